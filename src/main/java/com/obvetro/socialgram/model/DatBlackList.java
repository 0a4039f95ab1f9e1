package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blocked user of myBlackList; createTime is when the user was blocked.
 */
public class DatBlackList {
	private long userId;
	private String nickname;
	private String imageUrl;
	private long createTime;

	/**
	 * Returns false when the text is not JSON or has no userId.
	 */
	public boolean resolve(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.has("userId")) {
				return false;
			}
			userId = json.optLong("userId");
			nickname = JsonUtils.getStringOrEmpty(json, "nickname");
			imageUrl = JsonUtils.getStringOrEmpty(json, "imageUrl");
			createTime = json.optLong("createTime");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public long getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getCreateTime() {
		return createTime;
	}
}
