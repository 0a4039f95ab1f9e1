/*
 * Holds one experience record, filled by resolve from an already parsed JSONObject rather than by
 * a constructor, with success reported as a boolean.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONObject;

public class DatExperience {
	private long hisId;
	private String eKey;
	private String eDesc;
	private int eValue;
	
	/**
	 * Returns false only when a read throws, such as a NullPointerException for a null argument.
	 * Fields assigned before the failure keep their new values.
	 */
	public boolean resolve(JSONObject experienceJson) {
		boolean result = false;
		try {
			hisId = experienceJson.optLong("hisId");
			eKey = JsonUtils.getStringOrEmpty(experienceJson, "eKey");
			eDesc = JsonUtils.getStringOrEmpty(experienceJson, "eDesc");
			eValue = experienceJson.optInt("eValue");
			result = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	public long getHisId() {
		return hisId;
	}
	public void setHisId(long hisId) {
		this.hisId = hisId;
	}
	public String geteKey() {
		return eKey;
	}
	public void seteKey(String eKey) {
		this.eKey = eKey;
	}
	public String geteDesc() {
		return eDesc;
	}
	public void seteDesc(String eDesc) {
		this.eDesc = eDesc;
	}
	public int geteValue() {
		return eValue;
	}
	public void seteValue(int eValue) {
		this.eValue = eValue;
	}
}
