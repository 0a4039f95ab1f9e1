/*
 * Holds one gift notice: the sender's portrait URL and nick, the gift's name, id and unit, and the
 * time it arrived, with timeStr precomputed by DateUtils.formatTimeAgo. compareTo sorts newer
 * gifts first.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.DateUtils;

public class NewGift implements Comparable<NewGift> {

	private String portaitUrl;
	private String nick;
	private String unit;
	private String giftName;
	private String giftId;
	private long time;
	private String timeStr;
	
	public NewGift(String portaitUrl,
			String nick,
			String unit,
			String giftName,
			String giftId,
			long time) {
		super();
		this.portaitUrl = portaitUrl;
		this.nick = nick;
		this.unit = unit;
		this.giftName = giftName;
		this.time = time;
		this.giftId = giftId;
		// Computed once from time; only setTime refreshes it afterward.
		this.timeStr = DateUtils.formatTimeAgo(time);
	}

	/**
	 * Returns 1 when this gift is older than the other, so sorting puts later gifts first.
	 */
	@Override
	public int compareTo(NewGift another) {
		long anotherTime = another.getTime();
		if(this.time < anotherTime) {
			return 1;
		} else if(this.time > anotherTime) {
			return -1;
		} else {
			return 0;
		}
	}

	public String getPortaitUrl() {
		return portaitUrl;
	}

	public void setPortaitUrl(String portaitUrl) {
		this.portaitUrl = portaitUrl;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Sets time before recomputing timeStr, keeping the cached text matched to the stored time.
	 */
	public void setTime(long time) {
		this.time = time;
		this.timeStr = DateUtils.formatTimeAgo(time);
	}

	public String getTimeStr() {
		return timeStr;
	}

	
	
	
}
