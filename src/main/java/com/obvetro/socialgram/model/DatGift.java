/*
 * Holds one gift's id, name, description, image URL, cost and isForSell value. These are parsed
 * once from a JSON string in the constructor and then read or changed through getters and setters
 * that do no checks.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DatGift {
	private long giftId;
	private String giftName;
	private String giftDescription;
	private String giftImageUrl;
	private int giftCost;
	private int isForSell;
	
	/**
	 * On a parse failure the JSONException is printed and swallowed, so the gift keeps id and cost
	 * at 0 and null strings. A merely missing key gives 0 for numbers and goes through
	 * JsonUtils.getStringOrEmpty for text.
	 */
	public DatGift(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			giftId = json.optLong("giftId");
			giftName = JsonUtils.getStringOrEmpty(json, "giftName");
			giftDescription = JsonUtils.getStringOrEmpty(json, "giftDescription");
			giftImageUrl = JsonUtils.getStringOrEmpty(json, "giftImageUrl");
			giftCost = json.optInt("giftCost");
			isForSell = json.optInt("isForSell");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftDescription() {
		return giftDescription;
	}

	public void setGiftDescription(String giftDescription) {
		this.giftDescription = giftDescription;
	}

	public String getGiftImageUrl() {
		return giftImageUrl;
	}

	public void setGiftImageUrl(String giftImageUrl) {
		this.giftImageUrl = giftImageUrl;
	}

	public int getGiftCost() {
		return giftCost;
	}

	public void setGiftCost(int giftCost) {
		this.giftCost = giftCost;
	}

	public int getIsForSell() {
		return isForSell;
	}

	public void setIsForSell(int isForSell) {
		this.isForSell = isForSell;
	}

}
