/*
 * Transcodes one video for HandleService. Under the shared video-handle lock it finds a queued
 * handle with the same output path, and if that handle's user operation is 1 it removes the handle
 * and stops. Otherwise it marks the handle completed 1, broadcasts that, and clears the native
 * force-stop flag. Outside the lock it reads the video size, scales toward 720x1280 and filters
 * into outputPath. Back under the lock it broadcasts completed 2 on success or 3 on failure and
 * removes the handle.
 */
package com.obvetro.socialgram.service;

import android.content.Intent;

import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.media.FilterUtil;
import com.obvetro.socialgram.utils.media.VideoFilterHelper;

class VideoHandleTask implements Runnable {

	private final double lat;
	private final double lon;
	private final String inputPath;
	private final String outputPath;
	private final VideoHandle videoHandle;
	private final String coverPath;
	final HandleService service;

	VideoHandleTask(HandleService video, String outputPath,
			VideoHandle videoHandle, String inputPath, String coverPath,
			double lat, double lon) {
		this.service = video;
		this.outputPath = outputPath;
		this.videoHandle = videoHandle;
		this.inputPath = inputPath;
		this.coverPath = coverPath;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	public void run() {
		// The native probe and the filter run outside this lock, so the lock is held only while
		// the handle list is read and progress is broadcast.
		synchronized (StringUtil.SYN_VIDEO_HANDLE_KEY) {
			for (int i = 0; i < this.service.handles.size(); i++) {
				VideoHandle handle = this.service.handles.get(i);
				if (handle.getOutputPath().equals(this.outputPath)) {
					int userOperation = handle.getUserOperation();
					if (userOperation == 1) {
						this.service.removeHandle(handle);
						return;
					}
					break;
				}
			}
			this.service.currentPath = this.outputPath;
			videoHandle.setCompleted(1);
			Intent intent = new Intent(
					HandleService.ACTION_PROCESS_PROGRESS);
			intent.putExtra("vidhandle", videoHandle);
			this.service.sendBroadcast(intent);
			NativeUtil.setForceStop(false);
		}

		NativeUtil n = new NativeUtil();
		long initCover = n.createCover();
		n.init(initCover, inputPath);
		int videoWidth = n.getWidth(initCover);
		int videoHeight = n.getHeight(initCover);
		n.cleanup(initCover);
		// 按720x1280计算缩放比例
		float renderScale = ImageUtils.computeScaleFactor(720, 1280, videoWidth, videoHeight);
		// 设置转码
		boolean result = VideoFilterHelper.filterVideo(outputPath, inputPath, coverPath, 1f, null,
				FilterUtil.FilterType.CGE_BLEND_ADDREV, 1f, false,
				lat, lon, renderScale);
		synchronized (StringUtil.SYN_VIDEO_HANDLE_KEY) {
			videoHandle.setCompleted(result ? 2
					: 3);
			Intent intent = new Intent(
					HandleService.ACTION_PROCESS_PROGRESS);
			intent.putExtra("vidhandle", videoHandle);
			this.service.sendBroadcast(intent);
			this.service.removeHandle(videoHandle);
		}
	}
}
