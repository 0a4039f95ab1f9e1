/*
 * Holds one level entry, with its level, experience cap and two titles, filled from a JSON object
 * by resolve(), and orders entries by their numeric level.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONObject;

public class DatLevelTitle implements Comparable<DatLevelTitle> {
	private long hisId;
	private String level;
	private int maxExpreienceValue;
	private String manTitle;
	private String womanTitle;

	/**
	 * Reads with opt-style accessors that default instead of throwing for missing keys; returns
	 * false only when an exception escapes, such as with a null json.
	 */
	public boolean resolve(JSONObject json) {
		boolean result = false;
		try {
			this.hisId = json.optLong("hisId");
			this.level = JsonUtils.getStringOrEmpty(json, "level");
			this.maxExpreienceValue = json.optInt("maxExpreienceValue");
			this.manTitle = JsonUtils.getStringOrEmpty(json, "manTitle");
			this.womanTitle = JsonUtils.getStringOrEmpty(json, "womanTitle");

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compares levels as integers, so "3" sorts before "10" (this "3" against another "10" returns
	 * -1), where a string compare would not. A null argument or a non-numeric level yields 0,
	 * treating the pair as equal.
	 */
	@Override
	public int compareTo(DatLevelTitle another) {
		if (another instanceof DatLevelTitle) {
			try {
				String level1_string = another.getLevel();
				if (Integer.parseInt(level1_string) > Integer.parseInt(this.level)) {
					return -1;
				} else if (Integer.parseInt(level1_string) < Integer.parseInt(this.level)) {
					return 1;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public long getHisId() {
		return hisId;
	}

	public void setHisId(long hisId) {
		this.hisId = hisId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getMaxExpreienceValue() {
		return maxExpreienceValue;
	}

	public void setMaxExpreienceValue(int maxExpreienceValue) {
		this.maxExpreienceValue = maxExpreienceValue;
	}

	public String getManTitle() {
		return manTitle;
	}

	public void setManTitle(String manTitle) {
		this.manTitle = manTitle;
	}

	public String getWomanTitle() {
		return womanTitle;
	}

	public void setWomanTitle(String womanTitle) {
		this.womanTitle = womanTitle;
	}
}
