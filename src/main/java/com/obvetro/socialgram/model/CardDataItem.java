/*
 * Public-field record with no methods; four text fields start as empty strings, while the others
 * keep Java defaults.
 */
package com.obvetro.socialgram.model;

public class CardDataItem {
	public String imagePath;
	public String nickName;
	public String sex;
	public int age;
	public String signature;
	public String duration = "";
	public String distance;
	public String area;
	public int purpose;
	public String voicePathUrl = "";
	public int picNum;
	public String recIconUrl = "";
	public String recNick = "";
}
