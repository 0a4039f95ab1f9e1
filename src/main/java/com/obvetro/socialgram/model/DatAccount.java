/*
 * Holds one account's profile, VIP, balance, counter and level data. The constructor builds it by
 * parsing a JSON string, and toJSONString turns it back into JSON. Both use the same key names, so
 * output from toJSONString can be fed back into the constructor. Callers then read or change
 * fields through plain getters and setters, which do no checks. The one exception to the JSON
 * mapping is isCommented, which neither method touches.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DatAccount {
	private long userId;
	private String nickname;
	private String imageUrl;;
	private int isVip;
	private long vipExpireTime;
	private int totalPays;
	private int goldBean;
	private double goldCoin;
	private int momentLikedTotalCount;
	private int momentSeenTotalCount;
	private int giftsTotalCount;
	private int likeMeCount;
	private int myLikeCount;
	private int seenCount;
	private int publicMomentCount;
	private int privateMomentCount;
	private String alipayNickname;
	private String alipayAccount;
	
	/**
	 * Never read from or written to JSON, so it is 0 for every new instance and changes only
	 * through setIsCommented.
	 */
	private int isCommented = 0;
	private int beInvited = 0;
	private int gettedPraise = 0;
	private int qaIsComplete = 0;
	private String level;
	private String title;
	private int experienceValue;
	private int maxExperienceValue;
	
	/**
	 * If the string fails to parse, the JSONException is caught and printed, so the object is
	 * still built with every field at its declared start value (0, or null for strings) and the
	 * caller sees no error.
	 */
	public DatAccount (String accountJsonString) {
		try {
			JSONObject json = new JSONObject(accountJsonString);
			
			// optLong falls back to -1 when the key is absent or not a number, so a missing id
			// reads as -1 rather than 0.
			userId = json.optLong("userId", -1);
			nickname = JsonUtils.getStringOrEmpty(json, "nickname");
			imageUrl = JsonUtils.getStringOrEmpty(json, "imageUrl");
			// Unlike the other counters, a missing isVip defaults to 1, not 0.
			isVip = json.optInt("isVip", 1);
			// Without an explicit fallback, optLong and optInt give 0 for a missing or non-numeric
			// value.
			vipExpireTime = json.optLong("vipExpireTime");
			totalPays = json.optInt("totalPays");
			goldBean = json.optInt("goldBean");
			// goldCoin keeps fractions such as 12.5, while optInt would truncate the same value to
			// 12 for an int field like goldBean.
			goldCoin = json.optDouble("goldCoin", 0);
			momentLikedTotalCount = json.optInt("momentLikedTotalCount");
			momentSeenTotalCount = json.optInt("momentSeenTotalCount");
			giftsTotalCount = json.optInt("giftsTotalCount");
			likeMeCount = json.optInt("likeMeCount");
			myLikeCount = json.optInt("myLikeCount");
			seenCount = json.optInt("seenCount");
			publicMomentCount = json.optInt("publicMomentCount");
			privateMomentCount = json.optInt("privateMomentCount");
			alipayNickname = JsonUtils.getStringOrEmpty(json, "alipayNickname");
			alipayAccount = JsonUtils.getStringOrEmpty(json, "alipayAccount");
			beInvited = json.optInt("beInvited");
			gettedPraise = json.optInt("gettedPraise");
			qaIsComplete = json.optInt("qaIsComplete");
			
			level = JsonUtils.getStringOrEmpty(json, "level");
			title = JsonUtils.getStringOrEmpty(json, "title");
			experienceValue = json.optInt("experienceValue");
			maxExperienceValue = json.optInt("maxExperienceValue");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the fields under the same keys the constructor reads, leaving out isCommented.
	 * Returns an empty string if a put fails, for instance when goldCoin is NaN or infinite, which
	 * JSONObject rejects.
	 */
	public String toJSONString() {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			// JSONObject.put with a null value drops the key, so string fields still null after a
			// failed parse are missing from the output.
			json.put("nickname", nickname);
			json.put("imageUrl", imageUrl);
			json.put("isVip", isVip);
			json.put("vipExpireTime", vipExpireTime);
			json.put("totalPays", totalPays);
			json.put("goldBean", goldBean);
			json.put("goldCoin", goldCoin);
			json.put("momentLikedTotalCount", momentLikedTotalCount);
			json.put("momentSeenTotalCount", momentSeenTotalCount);
			json.put("giftsTotalCount", giftsTotalCount);
			json.put("likeMeCount", likeMeCount);
			json.put("myLikeCount", myLikeCount);
			json.put("seenCount", seenCount);
			json.put("publicMomentCount", publicMomentCount);
			json.put("privateMomentCount", privateMomentCount);
			json.put("alipayNickname", alipayNickname);
			json.put("alipayAccount", alipayAccount);
			json.put("beInvited", beInvited);
			json.put("gettedPraise", gettedPraise);
			json.put("qaIsComplete", qaIsComplete);
			
			json.put("level", level);
			json.put("title", title);
			json.put("experienceValue", experienceValue);
			json.put("maxExperienceValue", maxExperienceValue);
			
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Plain accessors follow. None validate, so negative counts or an experienceValue above
	 * maxExperienceValue are stored as given.
	 */
	public int getPublicMomentCount() {
		return publicMomentCount;
	}

	public void setPublicMomentCount(int publicMomentCount) {
		this.publicMomentCount = publicMomentCount;
	}

	public int getPrivateMomentCount() {
		return privateMomentCount;
	}

	public void setPrivateMomentCount(int privateMomentCount) {
		this.privateMomentCount = privateMomentCount;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns the raw int as parsed, which is 1 when the JSON had no isVip key.
	 */
	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public long getVipExpireTime() {
		return vipExpireTime;
	}

	public void setVipExpireTime(long vipExpireTime) {
		this.vipExpireTime = vipExpireTime;
	}

	public int getTotalPays() {
		return totalPays;
	}

	public void setTotalPays(int totalPays) {
		this.totalPays = totalPays;
	}

	public int getGoldBean() {
		return goldBean;
	}

	public void setGoldBean(int goldBean) {
		this.goldBean = goldBean;
	}

	public double getGoldCoin() {
		return goldCoin;
	}

	public void setGoldCoin(double goldCoin) {
		this.goldCoin = goldCoin;
	}

	public int getMomentLikedTotalCount() {
		return momentLikedTotalCount;
	}

	public void setMomentLikedTotalCount(int momentLikedTotalCount) {
		this.momentLikedTotalCount = momentLikedTotalCount;
	}

	public int getMomentSeenTotalCount() {
		return momentSeenTotalCount;
	}

	public void setMomentSeenTotalCount(int momentSeenTotalCount) {
		this.momentSeenTotalCount = momentSeenTotalCount;
	}

	public int getGiftsTotalCount() {
		return giftsTotalCount;
	}

	public void setGiftsTotalCount(int giftsTotalCount) {
		this.giftsTotalCount = giftsTotalCount;
	}

	public int getLikeMeCount() {
		return likeMeCount;
	}

	public void setLikeMeCount(int likeMeCount) {
		this.likeMeCount = likeMeCount;
	}

	public int getMyLikeCount() {
		return myLikeCount;
	}

	public void setMyLikeCount(int myLikeCount) {
		this.myLikeCount = myLikeCount;
	}

	public int getSeenCount() {
		return seenCount;
	}

	public void setSeenCount(int seenCount) {
		this.seenCount = seenCount;
	}

	public String getAlipayNickname() {
		return alipayNickname;
	}

	public void setAlipayNickname(String alipayNickname) {
		this.alipayNickname = alipayNickname;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public int getIsCommented() {
		return isCommented;
	}

	public void setIsCommented(int isCommented) {
		this.isCommented = isCommented;
	}

	public int getBeInvited() {
		return beInvited;
	}

	public void setBeInvited(int beInvited) {
		this.beInvited = beInvited;
	}

	public int getGettedPraise() {
		return gettedPraise;
	}

	public void setGettedPraise(int gettedPraise) {
		this.gettedPraise = gettedPraise;
	}

	public int getQaIsComplete() {
		return qaIsComplete;
	}

	public void setQaIsComplete(int qaIsComplete) {
		this.qaIsComplete = qaIsComplete;
	}

	/**
	 * level and title are kept as strings, filled through JsonUtils.getStringOrEmpty in the
	 * constructor.
	 */
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getExperienceValue() {
		return experienceValue;
	}

	public void setExperienceValue(int experienceValue) {
		this.experienceValue = experienceValue;
	}

	public int getMaxExperienceValue() {
		return maxExperienceValue;
	}

	public void setMaxExperienceValue(int maxExperienceValue) {
		this.maxExperienceValue = maxExperienceValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
