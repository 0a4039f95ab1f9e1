package com.obvetro.socialgram.utils;

import org.json.JSONObject;

/**
 * String reads that never give null: a missing key or a JSON null reads as the default.
 */
public class JsonUtils {

	public static String getStringOrEmpty(JSONObject json, String key) {
		return getStringOrDefault(json, key, "");
	}

	/**
	 * Unlike optString, a JSON null gives defaultValue and not the text "null".
	 */
	public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
		if (json == null || json.isNull(key)) {
			return defaultValue;
		}
		return json.optString(key, defaultValue);
	}
}
