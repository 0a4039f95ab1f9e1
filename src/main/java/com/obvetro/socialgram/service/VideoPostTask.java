/*
 * Builds the moment for a video post from the output file's rotate, width and height metadata. If
 * width is missing or either side does not parse to a positive number, the post is saved as state
 * 4, if_vid_wrong_format is sent as handler message 10, and the handle is finished. Otherwise one
 * IFMedia with the cover URL, video URL and rotation-corrected size becomes an IFMoment, which
 * goes to ShareService's handler as message 8 with the VideoHandle in its data.
 */
package com.obvetro.socialgram.service;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

class VideoPostTask implements Runnable{

	private final VideoHandle videoHandle;
	private final ShareService shareService;
	final ShareService.ShareHandler locator;
	
	VideoPostTask(ShareService.ShareHandler locator, VideoHandle videoHandle,
			ShareService shareService) {
		super();
		this.locator = locator;
		this.videoHandle = videoHandle;
		this.shareService = shareService;
	}

	@Override
	public void run() {
		
		String videoInfo = NativeUtil.getVideoInfo(videoHandle.getOutputPath());
		String rotate = StringUtil.getVideoMeta(videoInfo, "rotate");
		String width = StringUtil.getVideoMeta(videoInfo, "width");
		String height = StringUtil.getVideoMeta(videoInfo, "height");
		// An empty width fails before any parsing is done.
		if (TextUtils.isEmpty(width)) {
			DBAdapter dbAdapter = new DBAdapter(shareService);
			videoHandle.setState(4);
			dbAdapter.saveVideoPost(videoHandle);
			String msg = shareService.getString(R.string.if_vid_wrong_format);
			Message message = shareService.handler.obtainMessage();
			message.what = 10;
			message.obj = msg;
			shareService.handler.sendMessage(message);
			shareService.finishHandle(videoHandle);
		} else {
			float w = 0;
			float h = 0;
			// If height does not parse, both sides stay 0; if only width fails, w stays 0. The
			// size check below rejects either case.
			try {
				h = Float.parseFloat(height);
				w = Float.parseFloat(width);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(w <= 0 || h <= 0){
				DBAdapter dbAdapter = new DBAdapter(shareService);
				videoHandle.setState(4);
				dbAdapter.saveVideoPost(videoHandle);
				String msg = shareService.getString(R.string.if_vid_wrong_format);
				Message message = shareService.handler.obtainMessage();
				message.what = 10;
				message.obj = msg;
				shareService.handler.sendMessage(message);
				shareService.finishHandle(videoHandle);
				return;
			}
			// rotate is parsed as a float and truncated, so "90.0" counts as 90. A rotation of 90
			// or 270 swaps the sides: a 1920x1080 stream with rotate 90 is posted 1080 wide and
			// 1920 high.
			int rotation = TextUtils.isEmpty(rotate) ? 0 : (int)Float.parseFloat(rotate);
			float newH = h;
			float newW = w;
			if (rotation == 90 || rotation == 270) {
				newH = w;
				newW = h;
			}
			String videoUrl = videoHandle.getOutputUrl();
			String imgUrl = videoHandle.getCoverUrl();
			IFMedia media = new IFMedia(2, imgUrl, videoUrl,
					newH, newW);
			List<IFMedia> medias = new ArrayList<>();
			medias.add(media);
			String location = videoHandle.getLocation();
			double lat = videoHandle.getLat();
			double lon = videoHandle.getLon();
			// As in PicPostTask, a negative coordinate is replaced by the bound location service's
			// fix, which is also saved in preferences as lat and lon floats.
			if ((lat < 0 || lon < 0) && shareService.positionService != null) {
				BDLocation dbLocation = shareService.positionService
						.getLocation();
				lat = dbLocation.getLatitude();
				lon = dbLocation.getLongitude();
				PrefManager.getInstance().setFloat("lat", (float) lat);
				PrefManager.getInstance().setFloat("lon", (float) lon);
			}
			String textContent = videoHandle.getTextContent();
			List<String> subjects = videoHandle.getSubject_list();
			List<Long> atMembers = videoHandle.getAtSomeOne_list();
			int isPublic = videoHandle.getIsPublic();
			int price = videoHandle.getPrice();
			IFMoment model = new IFMoment(2, medias,
					textContent, subjects, atMembers, location, lat, lon,
					isPublic, price, videoHandle.getCreateTime());
			Message message = shareService.handler.obtainMessage();
			message.what = 8;
			message.obj = model;
			Bundle b = new Bundle();
			b.putSerializable("videoHandleORpicHandle", videoHandle);
			message.setData(b);
			shareService.handler.sendMessage(message);
		}

	}

}
