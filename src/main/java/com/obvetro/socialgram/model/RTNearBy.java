/*
 * Builds a user record from the text of one JSON object and then keeps it as a mutable bean. The
 * constructor reads each key with a fallback, so a missing key gives a default value instead of an
 * error. The fields recSex, recIconUrl, recNick, seenCount, hasMore and dtls are not read from the
 * JSON and are filled only through their setters. Callers read the record through getters, and
 * toString prints part of it.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RTNearBy {
	private long userId;
	private String mobileId;
	private String nickName;
	private int sex;
	private int age;
	private String imageUrl;
	private String videoUrl;
	private int imageCount;
	/**
	 * This is public and starts as "" rather than null, so it stays empty even when parsing fails.
	 * The other string fields stay null in that case.
	 */
	public String voiceGreetingUrl = "";
	private int voiceGreetingSeconds;
	private String desc;
	private String distance;
	private String score;
	private int recSex;
	private String recIconUrl;
	private String recNick;
	private int seenCount;
	private boolean hasMore;
	/**
	 * Filled only by setDtls. getDtls returns the stored list reference itself, so a caller's
	 * changes to that list show through here.
	 */
	private ArrayList<DatTimeLine> dtls;
	private int isVip;
	private int likeMeCount;
	private int isLike;
	private int momentsCount;
	private long loginTime;
	private String title;
	private String level;

	/**
	 * If the text is not valid JSON, the JSONObject constructor throws before any assignment. The
	 * stack trace is printed and the object is still returned with every field at its initial
	 * value. A failed parse can therefore be told apart from a missing key by userId: it is 0
	 * after a failed parse and -1 when the key is absent.
	 */
	public RTNearBy(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			// An absent userId gives -1, so a parsed object never carries the 0 that a failed
			// parse leaves.
			userId = jo.optLong("userId", -1);
			nickName = JsonUtils.getStringOrEmpty(jo, "nickName");
			// When the key is absent, sex defaults to 1 rather than 0.
			sex = jo.optInt("sex", 1);
			// A missing age, and likewise voiceGreetingSeconds and the count fields below, comes
			// out as 0.
			age = jo.optInt("age");
			imageUrl = JsonUtils.getStringOrEmpty(jo, "imageUrl");
			videoUrl = JsonUtils.getStringOrEmpty(jo, "videoUrl");
			// A missing imageCount counts as 1, not 0.
			imageCount = jo.optInt("imageCount", 1);
			voiceGreetingUrl = JsonUtils.getStringOrEmpty(jo,
					"voiceGreetingUrl");
			voiceGreetingSeconds = jo.optInt("voiceGreetingSeconds");
			desc = JsonUtils.getStringOrEmpty(jo, "desc");
			distance = JsonUtils.getStringOrEmpty(jo, "distance");
			// Here optString is used instead of the JsonUtils helper, and for an absent key it
			// yields "".
			score = jo.optString("score");
			mobileId = JsonUtils.getStringOrEmpty(jo, "mobileId");
			isVip = jo.optInt("isVip");
			likeMeCount = jo.optInt("likeMeCount");
			momentsCount = jo.optInt("momentsCount");
			isLike = jo.optInt("isLike");
			// When the key is absent, loginTime is 0.
			loginTime = jo.optLong("loginTime");
			title = JsonUtils.getStringOrEmpty(jo, "title");
			level = JsonUtils.getStringOrEmpty(jo, "level");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getUserId() {
		return userId;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public String getVoiceGreetingUrl() {
		return voiceGreetingUrl;
	}

	public void setVoiceGreetingUrl(String voiceGreetingUrl) {
		this.voiceGreetingUrl = voiceGreetingUrl;
	}

	public int getVoiceGreetingSeconds() {
		return voiceGreetingSeconds;
	}

	public void setVoiceGreetingSeconds(int voiceGreetingSeconds) {
		this.voiceGreetingSeconds = voiceGreetingSeconds;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getRecSex() {
		return recSex;
	}

	public void setRecSex(int recSex) {
		this.recSex = recSex;
	}

	public String getRecIconUrl() {
		return recIconUrl;
	}

	public void setRecIconUrl(String recIconUrl) {
		this.recIconUrl = recIconUrl;
	}

	public String getRecNick() {
		return recNick;
	}

	public void setRecNick(String recNick) {
		this.recNick = recNick;
	}

	/**
	 * Leaves out mobileId, videoUrl, the VIP, like and moment fields, loginTime, seenCount,
	 * hasMore, dtls, title and level.
	 */
	@Override
	public String toString() {
		return "RTNearBy [userId=" + userId + ", nickName=" + nickName
				+ ", sex=" + sex + ", age=" + age + ", imageUrl=" + imageUrl
				+ ", imageCount=" + imageCount + ", voiceGreetingUrl="
				+ voiceGreetingUrl + ", voiceGreetingSeconds="
				+ voiceGreetingSeconds + ", desc=" + desc + ", distance="
				+ distance + ", score=" + score + ", recSex=" + recSex
				+ ", recIconUrl=" + recIconUrl + ", recNick=" + recNick + "]";
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public int getLikeMeCount() {
		return likeMeCount;
	}

	public void setLikeMeCount(int likeMeCount) {
		this.likeMeCount = likeMeCount;
	}

	public int getMomentsCount() {
		return momentsCount;
	}

	public void setMomentsCount(int momentsCount) {
		this.momentsCount = momentsCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getSeenCount() {
		return seenCount;
	}

	public void setSeenCount(int seenCount) {
		this.seenCount = seenCount;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public ArrayList<DatTimeLine> getDtls() {
		return dtls;
	}

	public void setDtls(ArrayList<DatTimeLine> dtls) {
		this.dtls = dtls;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
