/*
 * Builds the moment for a picture post. For each local path it reads the image size and EXIF
 * rotation and pairs the corrected size with the remote URL at the same index. A negative stored
 * latitude or longitude is replaced by PositionService's current fix, which is also saved to
 * preferences. The IFMoment goes to ShareService's handler as message 8, with the PicHandle in its
 * data bundle.
 */
package com.obvetro.socialgram.service;

import android.os.Bundle;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;

import java.util.ArrayList;
import java.util.List;

class PicPostTask implements Runnable {
	private final PicHandle handle;
	private final ShareService service;
	final ShareService.ShareHandler locator;

	PicPostTask(ShareService.ShareHandler shareHandler, PicHandle handle,
			ShareService shareService) {
		this.locator = shareHandler;
		this.handle = handle;
		this.service = shareService;
	}

	@Override
	public void run() {
		List<String> pathList = handle.getPaths();
		List<String> remotePathList = handle.getUrls();
		List<IFMedia> pics = new ArrayList<>();
		// Paths and URLs are read index by index, so getUrls() must hold at least as many entries
		// as getPaths().
		for (int i = 0; i < pathList.size(); i++) {
			String path = pathList.get(i);
			String imageSizeString = ImageUtils.getImageSizeString(path);
			int w1 = ImageUtils.parseImageWidth(imageSizeString);
			int h1 = ImageUtils.parseImageHeight(imageSizeString);
			int rotation = ImageUtils.readExifAttribute(path,
					"Orientation");
			int width = w1;
			int height = h1;
			// A rotation of 90 or 270 swaps the sides: a 4000x3000 file with rotation 90 is posted
			// as 3000 wide and 4000 high.
			if (rotation == 90 || rotation == 270) {
				width = h1;
				height = w1;
			}
			String remotePath = remotePathList.get(i);
			// IFMedia takes the height before the width.
			IFMedia media = new IFMedia(1, remotePath, "",
					height, width);
			pics.add(media);
		}
		String location = handle.getLocation();
		double lat = handle.getLat();
		double lon = handle.getLon();
		if ((lat < 0 || lon < 0) && service.positionService != null) {
			BDLocation dbLocation = service.positionService.getLocation();
			lat = dbLocation.getLatitude();
			lon = dbLocation.getLongitude();
			PrefManager.getInstance().setFloat("lat", (float) lat);
			PrefManager.getInstance().setFloat("lon", (float) lon);
		}
		String textContent = handle.getTextContent();
		List<String> subjects = handle.getSubject_list();
		List<Long> atMembers = handle.getAtSomeOne_list();
		int isPublic = handle.getIsPublic();
		int price = handle.getPrice();
		IFMoment model = new IFMoment(1, pics, textContent,
				subjects, atMembers, location, lat, lon, isPublic, price,
				handle.getCreateTime());
		Message message = service.handler.obtainMessage();
		message.obj = model;
		message.what = 8;
		Bundle b = new Bundle();
		b.putSerializable("videoHandleORpicHandle", handle);
		message.setData(b);
		service.handler.sendMessage(message);
	}
}
