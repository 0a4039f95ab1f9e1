/*
 * Gives each request model a new, empty JSONObject or JSONArray on every call, for it to fill in.
 */
package com.obvetro.socialgram.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFCommon {
	
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		return json;
	}
	
	public JSONArray getJSONArray() {
		JSONArray jsonArray = new JSONArray();
		return jsonArray;
	}
}
