/*
 * Parses a JSON string into one content record: ids, text, coordinates, visibility and price
 * values, counters, user image and forwarding-user fields, and a list of media items. Each object
 * in media_list becomes an IFMedia, with default dimensions when width or height is missing. Apart
 * from the constructor, the class has only getters and setters, which store values without checks.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatNew {
	private String momentId;
	private int mediaType;
	private long userId;
	/**
	 * Stays null if rsp fails to parse, since it is assigned only after the JSON object is built;
	 * otherwise it is non-null, possibly empty.
	 */
	private List<IFMedia> media_list;
	private String textContent;
	private double lat;
	private double lon;
	private int isPublic;
	private int price;
	private long createTime;
	private int seenCount;
	private int likedCount;
	private int commentsCount;
	private int giftsCount;
	private int forwardCount;
	private String userImageUrl;
	private long fromUserId;
	private String fromUserImageUrl;
	private String fromUsername;

	public DatNew(String rsp) {
		try {
			JSONObject json = new JSONObject(rsp);
			this.momentId = JsonUtils.getStringOrEmpty(json, "momentId");
			this.mediaType = json.optInt("mediaType");
			this.userId = json.optLong("userId");

			JSONArray list = json.optJSONArray("media_list");
			media_list = new ArrayList<IFMedia>();
			// A missing or non-array media_list leaves the list empty. Entries that are not JSON
			// objects are skipped, so indexes in the result may not match the source array.
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.optJSONObject(i);
					if (obj != null) {
						String imageUrl = JsonUtils.getStringOrEmpty(obj, "imageUrl");
						String videoUrl = JsonUtils.getStringOrEmpty(obj, "videoUrl");
						int media_type = obj.optInt("mediaType");
						// Missing dimensions default to 320 wide by 480 high, so an item lacking
						// them still gets a usable size.
						int width = obj.optInt("width", 320);
						int height = obj.optInt("height", 480);
						// IFMedia takes height before width; swapping these arguments would
						// silently transpose every item's size.
						IFMedia media = new IFMedia(media_type, imageUrl, videoUrl, height, width);
						media_list.add(media);
					}
				}
			}
			this.textContent = JsonUtils.getStringOrEmpty(json, "textContent");
			// Coordinates, isPublic and price default to 0 when absent; the counters use optInt,
			// which also yields 0.
			this.lat = json.optDouble("lat", 0);
			this.lon = json.optDouble("lon", 0);
			this.isPublic = json.optInt("isPublic", 0);
			this.price = json.optInt("price", 0);
			this.createTime = json.optLong("createTime");
			this.seenCount = json.optInt("seenCount");
			this.likedCount = json.optInt("likedCount");
			this.commentsCount = json.optInt("commentsCount");
			this.giftsCount = json.optInt("giftsCount");
			this.forwardCount = json.optInt("forwardCount");
			this.userImageUrl = JsonUtils.getStringOrEmpty(json, "userImageUrl");
			this.fromUserId = json.optLong("fromUserId");
			this.fromUserImageUrl = JsonUtils.getStringOrEmpty(json, "fromUserImageUrl");
			this.fromUsername = JsonUtils.getStringOrEmpty(json, "fromUsername");
		} catch (JSONException e) {
			// If rsp is not valid JSON, the exception is printed and every field keeps its Java
			// default: strings and media_list null, numbers 0.
			e.printStackTrace();
		}
	}

	public String getMomentId() {
		return momentId;
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public List<IFMedia> getMedia_list() {
		return media_list;
	}

	/**
	 * Stores the given list reference as is, replacing the parsed list.
	 */
	public void setMedia_list(List<IFMedia> media_list) {
		this.media_list = media_list;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getSeenCount() {
		return seenCount;
	}

	public void setSeenCount(int seenCount) {
		this.seenCount = seenCount;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getGiftsCount() {
		return giftsCount;
	}

	public void setGiftsCount(int giftsCount) {
		this.giftsCount = giftsCount;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserImageUrl() {
		return fromUserImageUrl;
	}

	public void setFromUserImageUrl(String fromUserImageUrl) {
		this.fromUserImageUrl = fromUserImageUrl;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public int getForwardCount() {
		return forwardCount;
	}

	public void setForwardCount(int forwardCount) {
		this.forwardCount = forwardCount;
	}

}
