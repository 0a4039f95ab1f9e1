/*
 * Parses one withdrawal record into its time, status code and amount.
 */
package com.obvetro.socialgram.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A withdrawal record: status 0 transferring, 1 done, 2 failed; withdrawRmb in yuan.
 */
public class DatWithDraw {
	private long createTime;
	private int status;
	private double withdrawRmb;

	public DatWithDraw(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			createTime = json.optLong("createTime");
			status = json.optInt("status");
			// The explicit 0 default covers a key that is absent or holds no number.
			withdrawRmb = json.optDouble("withdrawRmb", 0d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public double getWithdrawRmb() {
		return withdrawRmb;
	}
}
