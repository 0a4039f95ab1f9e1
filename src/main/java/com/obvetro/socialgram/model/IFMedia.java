package com.obvetro.socialgram.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture or video of a moment or profile. mediaType 1 is a picture, 2 a video whose image
 * is the cover. The urls are server keys; the paths are local files not uploaded yet.
 */
public class IFMedia implements Serializable {
	private int mediaType;
	private String imageUrl;
	private String videoUrl;
	private float height;
	private float width;
	private String imagePath;
	private String videoPath;

	public IFMedia() {
	}

	/**
	 * Height comes before width, as every caller passes them.
	 */
	public IFMedia(int mediaType, String imageUrl, String videoUrl, float height, float width) {
		this.mediaType = mediaType;
		this.imageUrl = imageUrl;
		this.videoUrl = videoUrl;
		this.height = height;
		this.width = width;
	}

	/**
	 * The keys that IFMoment and the moment lists read back: mediaType, imageUrl, videoUrl, width
	 * and height. A null url is written as "".
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("mediaType", mediaType);
			json.put("imageUrl", imageUrl == null ? "" : imageUrl);
			json.put("videoUrl", videoUrl == null ? "" : videoUrl);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * True when the item can be written into infoImageAndVideoUrls: a picture with an image key,
	 * or a video with both its cover and video keys (the rule of DatUserInfo.toUrls).
	 */
	public boolean canIntoInfoImageAndVideoUrls() {
		if (TextUtils.isEmpty(imageUrl)) {
			return false;
		}
		return mediaType == 1 || (mediaType == 2 && !TextUtils.isEmpty(videoUrl));
	}

	/**
	 * True when the item holds any image, uploaded or still local.
	 */
	public boolean hasInfoImageAndVideoUrls() {
		return !TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(imagePath);
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
