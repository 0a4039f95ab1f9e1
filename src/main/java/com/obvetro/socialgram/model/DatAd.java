/*
 * Parses one ad object into its image and link url, each read with JsonUtils.getStringOrEmpty;
 * text that is not valid JSON is caught and logged, leaving both urls null.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad entry of adDefListByType. Both urls are relative to usResdomain.
 */
public class DatAd {
	private String adImgUrl;
	private String adLinkUrl;

	public DatAd(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			adImgUrl = JsonUtils.getStringOrEmpty(json, "adImgUrl");
			adLinkUrl = JsonUtils.getStringOrEmpty(json, "adLinkUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAdImgUrl() {
		return adImgUrl;
	}

	public String getAdLinkUrl() {
		return adLinkUrl;
	}
}
