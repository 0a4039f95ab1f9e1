/*
 * Describes one charge package parsed from a JSON string in the constructor, then exposed through
 * getters and setters that do no checks. Numeric fields fall back to 0 when absent, and text
 * fields are read through JsonUtils.getStringOrEmpty. There is no method to write it back to JSON.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DatCombo {
	private long packageId;
	private String nameId;
	private int payAmount; //价格
	private int chargeType;
	private int chargeGoldAmount;
	private int chargeMonthAmount;
	private int chargeDayAmount;
	private String description;
	
	/**
	 * Invalid JSON is caught and printed, leaving packageId and the int fields at 0 and both
	 * strings null. A failed parse then looks like an all-zero package except for the null
	 * strings.
	 */
	public DatCombo (String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			packageId = json.optLong("packageId");
			nameId = JsonUtils.getStringOrEmpty(json, "nameId");
			// optInt truncates a fractional price, so 9.9 is stored as 9.
			payAmount = json.optInt("payAmount");
			chargeType = json.optInt("chargeType");
			chargeGoldAmount = json.optInt("chargeGoldAmount");
			chargeMonthAmount = json.optInt("chargeMonthAmount");
			chargeDayAmount = json.optInt("chargeDayAmount");
			description = JsonUtils.getStringOrEmpty(json, "description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public long getPackageId() {
		return packageId;
	}
	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}
	public String getNameId() {
		return nameId;
	}
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}
	public int getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}
	public int getChargeType() {
		return chargeType;
	}
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	public int getChargeGoldAmount() {
		return chargeGoldAmount;
	}
	public void setChargeGoldAmount(int chargeGoldAmount) {
		this.chargeGoldAmount = chargeGoldAmount;
	}
	public int getChargeMonthAmount() {
		return chargeMonthAmount;
	}
	public void setChargeMonthAmount(int chargeMonthAmount) {
		this.chargeMonthAmount = chargeMonthAmount;
	}
	public int getChargeDayAmount() {
		return chargeDayAmount;
	}
	public void setChargeDayAmount(int chargeDayAmount) {
		this.chargeDayAmount = chargeDayAmount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
