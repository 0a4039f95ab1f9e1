/*
 * Holds a friend or liker, built from server JSON or from explicit column values. compareTo orders
 * friends by the initial letter that getSortKey returns, with "#" after all letters and then by
 * full nickname, so a sorted list groups rows under their header letter.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend (mutual like) or a liker, from the server or the friends table. createTime is when the
 * friendship or like happened. Lists sort by the nickname's initial letter.
 */
public class DatFriend implements Comparable<DatFriend> {
	private String imageUrl;
	private String nickname;
	private long userId;
	private String personalSign;
	private int sex;
	private int age;
	private long birthday;
	private long createTime;
	private int isVip;
	private long vipExpireTime;

	/**
	 * Absent numeric keys become 0 through optInt and optLong; text that is not JSON leaves every
	 * field at 0 or null.
	 */
	public DatFriend(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			imageUrl = JsonUtils.getStringOrEmpty(json, "imageUrl");
			nickname = JsonUtils.getStringOrEmpty(json, "nickname");
			userId = json.optLong("userId");
			personalSign = JsonUtils.getStringOrEmpty(json, "personalSign");
			sex = json.optInt("sex");
			age = json.optInt("age");
			birthday = json.optLong("birthday");
			createTime = json.optLong("createTime");
			isVip = json.optInt("isVip");
			vipExpireTime = json.optLong("vipExpireTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public DatFriend(String imageUrl, String nickname, long userId, String personalSign, int sex, int age,
			long birthday, long createTime, int isVip, long vipExpireTime) {
		this.imageUrl = imageUrl;
		this.nickname = nickname;
		this.userId = userId;
		this.personalSign = personalSign;
		this.sex = sex;
		this.age = age;
		this.birthday = birthday;
		this.createTime = createTime;
		this.isVip = isVip;
		this.vipExpireTime = vipExpireTime;
	}

	/**
	 * The row header letter: the nickname's initial, "#" for other first characters.
	 */
	public String getSortKey() {
		return StringUtil.getInitial(nickname);
	}

	/**
	 * "#" sorts after the letters, then by nickname within a letter.
	 */
	@Override
	public int compareTo(DatFriend another) {
		// Example: keys "A" and "#" return -1, so A rows come first; keys "B" and "B" fall through
		// to compare "Ben" with "Bob", putting Ben first.
		String key = getSortKey();
		String otherKey = another.getSortKey();
		if (!key.equals(otherKey)) {
			if (key.equals("#")) {
				return 1;
			}
			if (otherKey.equals("#")) {
				return -1;
			}
			return key.compareTo(otherKey);
		}
		// A null nickname compares as "", so it sorts before any other name under the same key;
		// the comparison is case-sensitive.
		String name = nickname == null ? "" : nickname;
		return name.compareTo(another.nickname == null ? "" : another.nickname);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public long getUserId() {
		return userId;
	}

	public String getPersonalSign() {
		return personalSign;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public long getBirthday() {
		return birthday;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getIsVip() {
		return isVip;
	}

	public long getVipExpireTime() {
		return vipExpireTime;
	}
}
