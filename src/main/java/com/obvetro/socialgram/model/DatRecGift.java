/*
 * Holds one received-gift record parsed from JSON: the record id, the sender's id, name and
 * avatar, the gift's name and image, and when it was sent.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A received gift of giftsRecord: who sent which gift and when. imageUrl is the sender's avatar,
 * giftImageUrl is relative to usResdomain.
 */
public class DatRecGift {
	private long recordId;
	private long sendUserId;
	private String username;
	private String imageUrl;
	private String giftName;
	private String giftImageUrl;
	private long createTime;

	/**
	 * Absent numeric keys become 0 and string keys go through JsonUtils.getStringOrEmpty; text
	 * that is not JSON is logged and leaves every field at 0 or null.
	 */
	public DatRecGift(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			recordId = json.optLong("recordId");
			sendUserId = json.optLong("sendUserId");
			username = JsonUtils.getStringOrEmpty(json, "username");
			imageUrl = JsonUtils.getStringOrEmpty(json, "imageUrl");
			giftName = JsonUtils.getStringOrEmpty(json, "giftName");
			giftImageUrl = JsonUtils.getStringOrEmpty(json, "giftImageUrl");
			createTime = json.optLong("createTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getRecordId() {
		return recordId;
	}

	public long getSendUserId() {
		return sendUserId;
	}

	public String getUsername() {
		return username;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftImageUrl() {
		return giftImageUrl;
	}

	public long getCreateTime() {
		return createTime;
	}
}
