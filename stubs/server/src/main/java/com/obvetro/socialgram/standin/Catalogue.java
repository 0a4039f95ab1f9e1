package com.obvetro.socialgram.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the backend stand-in: the data that only the server holds (gifts, sell packages, levels,
 * experience rules, nature-test questions, quick phrases, ads and the client parameters).
 */
final class Catalogue {

	/** Gold beans per yuan, for turning beans spent into coins earned. */
	static final int BEANS_PER_YUAN = 10;

	/** giftId, name, description, cost in beans; the image is gift/{giftId}.png on the media host. */
	static final Object[][] GIFTS = {
			{1L, "Rose", "A rose for you", 10},
			{2L, "Chocolate", "Something sweet", 20},
			{3L, "Teddy bear", "A hug to keep", 50},
			{4L, "Perfume", "You have taste", 100},
			{5L, "Diamond ring", "Shine bright", 520},
			{6L, "Sports car", "Let us go for a ride", 1314},
	};

	/** packageId, nameId, payAmount (yuan), chargeType, gold, months, days, description. */
	static final Object[][] PACKAGES = {
			{1L, "vip_month", 30, 2, 0, 1, 0, "VIP for one month"},
			{2L, "vip_quarter", 78, 2, 0, 3, 0, "VIP for three months"},
			{3L, "vip_week", 12, 3, 0, 0, 7, "VIP for seven days"},
			{11L, "gold_60", 6, 1, 60, 0, 0, "60 gold beans"},
			{12L, "gold_300", 30, 1, 300, 0, 0, "300 gold beans"},
			{13L, "gold_1000", 98, 1, 1000, 0, 0, "1000 gold beans"},
	};

	/** level, experience to reach the next level, man's title, woman's title. */
	static final Object[][] LEVELS = {
			{"1", 50, "Newcomer", "Newcomer"},
			{"2", 150, "Regular", "Regular"},
			{"3", 400, "Charmer", "Sweetheart"},
			{"4", 1000, "Gentleman", "Lady"},
			{"5", 3000, "Prince", "Princess"},
			{"6", 100000, "King", "Queen"},
	};

	/** eKey, description, experience gained. */
	static final Object[][] EXPERIENCE = {
			{"SIGN", "Sign in once a day", 5},
			{"PUBLISH_PUBLIC_MOMENT", "Post a moment", 10},
			{"PUBLISH_COMMENT", "Comment on a moment", 2},
			{"USER_INFO_COMPLETE", "Complete your profile", 20},
	};

	/** Beans given once for each reward activity type of getGoldActivity. */
	static final int[][] REWARDS = {{0, 20}, {1, 20}, {7, 30}, {102, 50}};

	/** questionId, question, then option index and text pairs. */
	static final Object[][] QUESTIONS = {
			{1L, "On a free weekend you would rather", "A", "go hiking", "B", "stay in with a film", "C", "meet friends in town"},
			{2L, "When you disagree with someone you", "A", "say so at once", "B", "think it over first", "C", "let it go"},
			{3L, "Your ideal holiday is", "A", "a beach and a book", "B", "a city full of museums", "C", "a road trip with no plan"},
			{4L, "At a party you are usually", "A", "in the middle of it", "B", "talking to one person", "C", "the first to leave"},
			{5L, "Plans for the evening change last minute. You feel", "A", "excited", "B", "a bit annoyed", "C", "it depends on the new plan"},
	};

	static final String[] WORDS = {"Hi, nice to meet you!", "What are you up to?", "I love your photos!",
			"Want to grab a coffee sometime?"};

	private Catalogue() {
	}

	static JSONObject gift(Object[] g) {
		return Backend.obj("giftId", g[0], "giftName", g[1], "giftDescription", g[2],
				"giftImageUrl", "gift/" + g[0] + ".png", "giftCost", g[3], "isForSell", 1);
	}

	static Object[] findGift(long giftId) {
		for (Object[] g : GIFTS) {
			if ((Long) g[0] == giftId) {
				return g;
			}
		}
		return null;
	}

	static Object[] findPackage(long packageId) {
		for (Object[] p : PACKAGES) {
			if ((Long) p[0] == packageId) {
				return p;
			}
		}
		return null;
	}

	static JSONObject sellPackage(Object[] p) {
		return Backend.obj("packageId", p[0], "nameId", p[1], "payAmount", p[2], "chargeType", p[3],
				"chargeGoldAmount", p[4], "chargeMonthAmount", p[5], "chargeDayAmount", p[6], "description", p[7]);
	}

	static int experience(String key) {
		for (Object[] e : EXPERIENCE) {
			if (e[0].equals(key)) {
				return (Integer) e[2];
			}
		}
		return 0;
	}

	static JSONArray ads(String type) {
		JSONArray ads = new JSONArray();
		String[] keys = type.equals("1") ? new String[] {"ad/1"}
				: type.equals("3") ? new String[] {"ad/3a", "ad/3b"}
				: type.equals("4") ? new String[] {"ad/4"} : new String[0];
		for (String key : keys) {
			ads.put(Backend.obj("adImgUrl", key + ".png", "adLinkUrl", key + ".html"));
		}
		return ads;
	}

	/** The client parameters; the domains point at the stand-in servers. */
	static Map<String, String> params(String apiUrl, String mediaUrl, String imHost) {
		Map<String, String> p = new TreeMap<String, String>();
		p.put("INTERFACE_DOMAIN", apiUrl);
		p.put("USER_DATA_DOMAIN", mediaUrl);
		p.put("RES_DATA_DOMAIN", mediaUrl);
		p.put("SHARE_DOMAIN_PREFIX", mediaUrl);
		p.put("IM_DOMAIN", imHost);
		p.put("RATIO_VERIFICATION_CODE", "self:100/smssdk1:0/smssdk2:0");
		p.put("OPEN_QINIU_FACE_DETECT", "1");
		p.put("PIC_QUALITY", "80");
		p.put("SHARE_USER_CONTENT_LIMIT", "140");
		p.put("RECORD_MAX_DURATION_VIP", "60");
		p.put("RECORD_MAX_DURATION_DEFAULT", "15");
		p.put("ALBUM_PHOTO_MAX_SEL_COUNT", "9");
		p.put("CASH_MONEY_LIMIT", "50");
		p.put("CASH_MAX_TIME", "2");
		p.put("LIKE_ME_ALLOW_CHECK_COUNT", "3");
		p.put("SLIDE_COMPLETE_INFO_NUM", "5");
		p.put("SLIDE_GIFT_NOTICE_NUM", "10");
		p.put("COMPLETE_INFO_PERSENT", "0.2");
		p.put("LAST_ACTIVE_TIME", "24");
		p.put("REVIEW_COMMENT_APP_PROMPT", "Enjoying Socialgram? Rate it and get 30 gold beans.");
		p.put("REVIEW_COMMENT_APP_SHOW_TIME_LENGTH", "7");
		p.put("WELCOME_SYSTEM_HEADURL", "sys/head.png");
		p.put("WELCOME_URL", "sys/welcome.html");
		p.put("PUSH_PLATFORM", "xinge");
		p.put("ALLOW_SHORT_SHARE_URL", "0");
		p.put("SHARE_COMMON_TITLE", "Socialgram");
		p.put("SHARE_MYPOST_CONTENT", "See my new moment on Socialgram");
		p.put("SHARE_MYPAEG_CONTENT", "This is me on Socialgram");
		p.put("SHARE_OTHER_HOME_PAEG_CONTENT", "Look who I found on Socialgram");
		p.put("SHARE_MY_LIKED_CONTENT", "See who likes me on Socialgram");
		p.put("SHARE_LIKE_MATCHED_CONTENT", "We like each other on Socialgram");
		p.put("SHARE_RECOMMEND_SOMEONE_CONTENT", "Someone you should meet on Socialgram");
		p.put("ALLOW_WECHAT_PAY", "1");
		p.put("ALLOW_SHOW_RED_PACKET", "1");
		p.put("COMMENT_GET_GOLD", "30");
		p.put("SHARE_GET_GOLD", "20");
		p.put("FOLLOW_WECHAT_GET_GOLD", "20");
		p.put("INVITE_URL", mediaUrl + "invite.html");
		p.put("INVITE_TITLE", "Join me on Socialgram");
		p.put("INVITE_CONTENT", "Meet people nearby and share your moments.");
		p.put("PAY_VIDEO_ALLOW_POSTS", "3");
		p.put("PAY_VIDEO_ALLOW_PRAISE", "10");
		p.put("PAY_VIDEO_ALLOW_LIKED", "10");
		p.put("PAY_VIDEO_ALLOW_A_VALUE", "50");
		return p;
	}
}
