/*
 * Finishes an avatar download. The downloaded file is moved into the media cache under subDir and
 * decoded at full scale. The result is shown on the fragment's radarSearch view, whose margins are
 * then set from the stored loginSex value. The progress and error callbacks do nothing.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;

import java.io.File;

class AvatarDownloadCallback implements ImageDownloader.DownloadCallback {

	final CardFragment fragment;
	private final String subDir;

	AvatarDownloadCallback(CardFragment fragment, String subDir) {
		this.fragment = fragment;
		this.subDir = subDir;
	}

	@Override
	public void onProgress(long currentSize, long totalSize, boolean updated) {
	}

	@Override
	public void onSuccess(String file) {
		File source = new File(file);
		// The target name is always "0.tmp" inside subDir, so every download goes to the same file
		// name.
		File target = FileUtil.getCacheFile("media", subDir, 0 + ".tmp", true);
		// The rename is skipped when the downloader already wrote to the target path.
		if (!source.getAbsolutePath().equals(target.getAbsolutePath())) {
			source.renameTo(target);
		}
		// The moved file becomes the disk-cache entry keyed by subDir.
		com.imageloader.cache.DiskCache cache = AppUtil.createDiskCache();
		cache.refresh(subDir);
		Bitmap bmp = ImageUtils.decodeScaledFile(cache.getCachedFile(subDir).getPath(), 1f);
		int loginSex;
		if (PrefManager.getInstance().getInt("loginSex") == 1) {
			loginSex = 1;
		} else {
			loginSex = 0;
		}
		boolean boolSex = loginSex == 1;
		fragment.radarSearch.setImage(bmp, loginSex);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.radarSearch
				.getLayoutParams();
		// A stored loginSex of 1 gives 65dp side margins and a 110dp top margin; any other value
		// gives 40dp and 80dp.
		params.leftMargin = DisplayUtils.dpToPx(boolSex ? 65 : 40);
		params.rightMargin = DisplayUtils.dpToPx(boolSex ? 65 : 40);
		params.topMargin = DisplayUtils.dpToPx(boolSex ? 110 : 80);
		fragment.radarSearch.setLayoutParams(params);
	}

	@Override
	public void onError(String error) {
	}

}
