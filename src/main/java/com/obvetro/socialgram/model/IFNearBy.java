/*
 * Builds the nearby-users query from the given position and page. It adds the user id and the
 * filter settings (sex, age range, distance), which are read from PrefManager at construction.
 * toJsonString sends the sex filter only for 1 or 2, and drops maxAge when it is 50 and differs
 * from minAge.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：附近查询接口
 *  使用方法:
 *	IFNearBy nearBy = new IFNearBy(lat, lon, 1);
     String str = nearBy.toJsonString();
 */
public class IFNearBy extends IFCommon {

	private double lat;
	private double lon;
	private long userId;
	private int page;
	private int sex;
	private int minAge;
	private int maxAge;
	private int maxDistance;

	public IFNearBy(double lat, double lon, int page) {
		this.lat = lat;
		this.lon = lon;
		this.userId = PrefManager.getInstance().getLong("userId");
		this.page = page;
		int minAgeTemp = PrefManager.getInstance().getInt("minAge");
		int maxAgeTemp = PrefManager.getInstance().getInt("maxAge");
		int maxDistanceTemp = PrefManager.getInstance().getInt("maxDistance");
		int sexTemp = PrefManager.getInstance().getInt("sex");
		minAge = minAgeTemp;
		maxAge = maxAgeTemp;
		maxDistance = maxDistanceTemp;
		sex = sexTemp;
	}
	
	
	public String toJsonString() {
		String jsonStr = "";
		try {
			JSONObject json = getJSONObject();
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("userId", userId);
			json.put("page", page);
			// 仅选定单个性别时才传
			if (sex == 1 || sex == 2) {
				json.put("sex", sex);
			}
			// Examples: min 18 and max 50 sends only minAge 18; min 18 and max 30 sends both; min
			// 50 and max 50 sends both, because the ages are equal.
			if (minAge != maxAge) {

				// 最大年龄为50时不传maxAge
				if (50 == maxAge) {
					json.put("minAge", minAge);
				}else {
					json.put("minAge", minAge);
					json.put("maxAge", maxAge);
				}
			}else {
				json.put("minAge", minAge);
				json.put("maxAge", maxAge);
			}
			json.put("maxDistance", maxDistance);
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

}
