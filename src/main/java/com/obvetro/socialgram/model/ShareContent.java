package com.obvetro.socialgram.model;

/**
 * What is shared to a platform: title and text, the link (titleUrl, siteUrl, and the link before
 * shortening, originTitleUrl), the site name and a local image.
 */
public class ShareContent {
	private String title;
	private String titleUrl;
	private String originTitleUrl;
	private String text;
	private String site;
	private String siteUrl;
	private String imagePath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getOriginTitleUrl() {
		return originTitleUrl;
	}

	public void setOriginTitleUrl(String originTitleUrl) {
		this.originTitleUrl = originTitleUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
