/*
 * Describes one picked image or video: its file path, thumbnail, size, mime type, dimensions or
 * duration, and the pending PicHandle or VideoHandle it came from. The two value constructors fill
 * either the image fields or the video fields. resolveFromPic and resolveFromVid instead fill the
 * object from a draft post handle after checking that its media is usable, and they return false
 * without touching any field when it is not. compareTo sorts by modifyTime with the newest first.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.NativeUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MediaInfo implements Serializable, Comparable<MediaInfo> {

    private static final long serialVersionUID = 1L;
    private long modifyTime;
	private String path;
	private String thumbPath;
	private boolean isVideo;
	private String duration;
	private String size;
	private String mimeType;
	private int width;
	private int height;
	private String id;
	
	/**
	 * Stays -1 until resolveFromPic or resolveFromVid copies the handle's creation time into it.
	 */
	private long selectTime = -1L;
	
	private int selectedId = 0;
	
	private PicHandle picHandle;
	
	private VideoHandle vidHandle;
	
	private IFMoment moment;
	
	public MediaInfo() {
		super();
	}

	/**
	 * Image constructor: duration stays null and isVideo is set false.
	 */
	public MediaInfo(String id, String path, String thumbPath, String size, String mimeType, int width, int height, long modifyTime) {
		super();
		this.id = id;
		this.path = path;
		this.thumbPath = thumbPath;
		this.size = size;
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.modifyTime = modifyTime;
		this.isVideo = false;
	}

	/**
	 * Video constructor: thumbPath stays null and width and height stay 0.
	 */
	public MediaInfo(String id, String path, String duration, String size, String mimeType, long modifyTime) {
		super();
		this.id = id;
		this.path = path;
		this.duration = duration;
		this.size = size;
		this.mimeType = mimeType;
		this.modifyTime = modifyTime;
		this.isVideo = true;
	}
	
	
	
	/**
	 * Accepts the handle only when its input path names an existing, non-empty file and the native
	 * probe gives a duration that rounds to at least one. On success, path, selectTime, duration,
	 * vidHandle and isVideo are all set from it.
	 */
	public boolean resolveFromVid(VideoHandle vidHanlde) {
		boolean flag = false;
		String path = vidHanlde.getInputPath();
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file != null && file.exists() && file.length() > 0)
				flag = true;
		}
		
		if(flag) {
			int dur = 0;
			NativeUtil ffmpegHandle = new NativeUtil();
	        // The handle from createCover is passed to init, getDuration and cleanup in that
	        // order, and cleanup runs whether or not the duration is then accepted.
	        long ffHandle = ffmpegHandle.createCover();
	        ffmpegHandle.init(ffHandle, path);
	        // The reading is divided by 1000 and rounded, so 2600 gives 3, while 400 rounds to 0
	        // and rejects the clip.
	        float fd = ffmpegHandle.getDuration(ffHandle) / 1000.0f;
	        dur = Math.round(fd);
	        ffmpegHandle.cleanup(ffHandle);
	        if(dur <= 0)
	        	flag = false;
			
			// only a video with a positive duration is accepted
			if(flag) {
				this.path = path;
				this.selectTime = vidHanlde.getCreateTime();
				// Duration is kept as a whole-number string such as "3", not as the raw reading.
				this.duration = String.valueOf(dur);
				this.vidHandle = vidHanlde;
				this.isVideo = true;
			}
		}
		return flag;
	}
	
	/**
	 * Takes the first origin path that is non-empty and whose image reports a positive width and
	 * height. The measured size is only used for this check and is not stored in width or height.
	 */
	public boolean resolveFromPic(PicHandle picHandle) {
		boolean flag = false;
		List<String> paths = picHandle.getOriginPaths();
		// A null list returns false before any field changes; an empty list falls through the loop
		// to the same result.
		if(paths == null)
			return flag;
		// first path whose image has a valid size, or "" if none
		String validPath = "";
		for(int i=0; i<paths.size(); ++i) {
			String candidate = paths.get(i);
			if(TextUtils.isEmpty(candidate))
				continue;
			String imageSize = ImageUtils.getImageSizeString(candidate);
			int width = ImageUtils.parseImageWidth(imageSize);
			int height = ImageUtils.parseImageHeight(imageSize);
			if(width > 0 && height > 0) {
				validPath = candidate;
				break;
			}
		}
		
		// With no usable image validPath stays empty, so nothing is assigned and false is
		// returned.
		if(!TextUtils.isEmpty(validPath)) {
			this.path = validPath;
			this.selectTime = picHandle.getCreateTime();
			this.isVideo = false;
			this.picHandle = picHandle;
			flag = true;
		}
		
		return flag;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Reverses the natural order of modifyTime: comparing 200 with 100 gives -1, so a sort puts
	 * the item modified at 200 first, and equal times give 0.
	 */
	@Override
	public int compareTo(MediaInfo another) {
		long anotherTime = another.getModifyTime();
		if(modifyTime > anotherTime) {
			return -1;
		} else if(modifyTime < anotherTime) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "MediaInfo [modifyTime=" + modifyTime + ", path=" + path
				+ ", thumbPath=" + thumbPath + ", isVideo=" + isVideo
				+ ", duration=" + duration + ", size=" + size + ", mimeType="
				+ mimeType + ", width=" + width + ", height=" + height
				+ ", id=" + id + "]";
	}

	public long getSelectTime() {
		return selectTime;
	}

	public void setSelectTime(long selectTime) {
		this.selectTime = selectTime;
	}

	public PicHandle getPicHandle() {
		return picHandle;
	}

	public void setPicHandle(PicHandle picHandle) {
		this.picHandle = picHandle;
	}

	public VideoHandle getVidHandle() {
		return vidHandle;
	}

	public void setVidHandle(VideoHandle vidHandle) {
		this.vidHandle = vidHandle;
	}

	public IFMoment getMoment() {
		return moment;
	}

	public void setMoment(IFMoment moment) {
		this.moment = moment;
	}

}
