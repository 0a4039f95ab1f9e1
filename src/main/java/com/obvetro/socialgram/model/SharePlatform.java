/*
 * Describes a share target by name and icon resource, and sorts targets by priority.
 */
package com.obvetro.socialgram.model;

/**
 * A share target shown in the share popup, ordered by priority.
 */
public class SharePlatform implements Comparable<SharePlatform> {
	private String name;
	private int resId;
	private int priority;

	@Override
	public int compareTo(SharePlatform another) {
		// Sorts ascending, so priority 1 comes before priority 3.
		return Integer.compare(priority, another.priority);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
