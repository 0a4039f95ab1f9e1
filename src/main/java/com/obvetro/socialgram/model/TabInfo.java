package com.obvetro.socialgram.model;

/**
 * One tab of a CustomTabWidget.
 */
public class TabInfo {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
