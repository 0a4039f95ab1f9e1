/*
 * Builds a change-password request whose userId is taken from the stored preferences.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：修改密码接口。Both passwords are already encrypted; userId is the stored one.
 */
public class IFModifyPSW {
	private long userId;
	private String oldPwd;
	private String newPwd;

	public IFModifyPSW(String oldPwd, String newPwd) {
		// Read once, when the object is created, so the id stored at that moment is the one sent.
		this.userId = PrefManager.getInstance().getLong("userId");
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

	/**
	 * Returns "" if building the object throws.
	 */
	public String toJsonString() {
		String jsonStr = "";
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("oldPwd", oldPwd);
			json.put("newPwd", newPwd);
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	public String getNewPwd() {
		return newPwd;
	}
}
