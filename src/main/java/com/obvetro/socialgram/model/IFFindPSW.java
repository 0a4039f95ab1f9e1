/*
 * Holds the fields of a password-reset request and turns them into the JSON body sent to the
 * server.
 */
package com.obvetro.socialgram.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：重置密码接口。password is already encrypted by the caller.
 */
public class IFFindPSW {
	private String verifyCode;
	private String telNum;
	private String password;
	private String countryCode;

	public IFFindPSW(String verifyCode, String telNum, String password, String countryCode) {
		this.verifyCode = verifyCode;
		this.telNum = telNum;
		this.password = password;
		this.countryCode = countryCode;
	}

	/**
	 * Returns "" if building the object throws; a null field has its key left out, since org.json
	 * drops a key put with a null value.
	 */
	public String toJsonString() {
		String jsonStr = "";
		try {
			JSONObject json = new JSONObject();
			json.put("telNum", telNum);
			json.put("countryCode", countryCode);
			json.put("password", password);
			json.put("verifyCode", verifyCode);
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	public String getTelNum() {
		return telNum;
	}

	public String getPassword() {
		return password;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
