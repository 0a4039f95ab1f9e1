/*
 * Keeps accounts, moments, comments, orders and reports in in-memory maps, and answers each
 * endpoint by reading or changing them and wrapping the result with ok or fail; fail looks its
 * text up in MESSAGES by code. A single counter, nextId, numbers moments, comments, account
 * records, orders and system IM messages, while users get their own ids from SYSTEM_USER + 1
 * upward. Attaching an ImServer with attachIm lets sign-up and mutual likes push messages; without
 * one, those pushes are skipped. setDomains replaces the whole params map, and withdraw and
 * withdrawState parse CASH_MONEY_LIMIT and CASH_MAX_TIME from it, so it has to run before any
 * withdrawal or account-record call.
 */
package com.obvetro.socialgram.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend: the state and rules behind every HTTP endpoint the client calls
 * (accounts, profiles, moments and comments, likes and friends, blacklist, gifts, beans and coins,
 * payment orders, nature test, levels, news counters, settings), all in memory.
 * {@link ApiServer} calls the endpoint methods while holding this object's lock; each answers the
 * JSON envelope {@code {"code","msg","data"}} the client reads.
 * <p>
 * Payment: {@code payRequire} opens an unpaid order; only {@link #markPaid(String)}, which only tests
 * call, pays it. SMS codes are random and kept per number ({@link #smsCode(String, String)}).
 */
public class Backend {

	static final long SYSTEM_USER = 10000;
	private static final int PAGE = 10;
	private static final int LIST_PAGE = 20;
	private static final long DAY = 24L * 3600 * 1000;
	private static final String[] NEWS_KEYS = {"1", "new_at_me_count", "2", "new_zf_count", "3", "new_comment_count",
			"4", "new_like_my_moment_count", "5", "new_like_me_count", "6", "new_gifts_count"};
	private static final String[] EDIT_FIELDS = {"voiceGreetingUrl", "voiceGreetingSeconds", "profession", "workArea",
			"height", "homeland", "personalSign", "personalTags", "education", "income", "purchase", "buyCar", "sports",
			"musics", "foods", "movies", "qa", "userVideoTagList"};
	private static final Map<String, String> MESSAGES = new HashMap<String, String>();

	static {
		String[] pairs = {"401", "content has forbidden words", "10001", "wrong password", "10002", "account locked",
				"10003", "phone number already registered", "10004", "parameter error", "10006", "wrong url",
				"10008", "request forbidden", "10009", "token invalid", "10033", "account not registered",
				"20002", "trade failed", "20004", "moment deleted", "50002", "wrong verification code",
				"60001", "alipay not bound", "60002", "wrong coin number", "60003", "not enough coins",
				"60006", "the last withdrawal is not done yet", "70001", "not enough gold beans",
				"80001", "reward already taken"};
		for (int i = 0; i < pairs.length; i += 2) {
			MESSAGES.put(pairs[i], pairs[i + 1]);
		}
	}

	private final MediaHost media;
	private ImServer im;
	private final SecureRandom random = new SecureRandom();
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> byPhone = new HashMap<String, User>();
	private final Map<String, Moment> moments = new LinkedHashMap<String, Moment>();
	private final Map<Long, Comment> comments = new HashMap<Long, Comment>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verifiedPhones = new HashSet<String>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private Map<String, String> params = new HashMap<String, String>();
	private JSONObject latestVersion;
	private long paramsTime = System.currentTimeMillis();
	private long nextUserId = SYSTEM_USER + 1;
	private long nextId = 1;

	Backend(MediaHost media) {
		this.media = media;
	}

	void attachIm(ImServer im) {
		this.im = im;
	}

	synchronized void setDomains(String apiUrl, String mediaUrl, String imHost) {
		params = Catalogue.params(apiUrl, mediaUrl, imHost);
	}

	// ---- for tests ----

	/** The verification code last sent to a number, or null. */
	public synchronized String smsCode(String telNum, String countryCode) {
		return smsCodes.get(phone(countryCode, telNum));
	}

	/** The reports received (accusation), oldest first. */
	public synchronized List<JSONObject> reports() {
		return new ArrayList<JSONObject>(reports);
	}

	/** Pays an order opened by payRequire: credits its beans or VIP time. False if unknown or paid. */
	public synchronized boolean markPaid(String orderId) {
		JSONObject order = orders.get(orderId);
		if (order == null || order.optBoolean("paid")) {
			return false;
		}
		Object[] pack = Catalogue.findPackage(order.optLong("sellPackageId"));
		User u = users.get(order.optLong("userId"));
		put(order, "paid", true);
		int pay = (Integer) pack[2];
		u.totalPays += pay;
		if ((Integer) pack[3] == 1) {
			u.goldBean += (Integer) pack[4];
			record(u, 8, (Integer) pack[4], 0, pay, 0);
		} else {
			int days = (Integer) pack[5] * 30 + (Integer) pack[6];
			u.vipExpireTime = Math.max(u.vipExpireTime, System.currentTimeMillis()) + days * DAY;
			record(u, 28, 0, 0, pay, days);
		}
		return true;
	}

	/** A user's moments as their owner sees them, deleted ones left out. */
	public synchronized JSONArray moments(long userId) {
		User u = users.get(userId);
		return momentArray(momentsOf(u), u);
	}

	/** An order opened by payRequire as kept here (userId, sellPackageId, paid, failedReason), or null. */
	public synchronized String order(String orderId) {
		JSONObject order = orders.get(orderId);
		return order == null ? null : order.toString();
	}

	/** Publishes a new app version for the update check; null withdraws it. */
	public synchronized void setLatestVersion(String clientVersion, String downloadKey, String content, boolean force) {
		latestVersion = clientVersion == null ? null : obj("clientVersion", clientVersion, "downloadUrl", downloadKey,
				"updateContent", content, "forceUpdate", force ? 1 : 0);
	}

	/** Publishes a client parameter (such as an announcement); null withdraws it. */
	public synchronized void setParam(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		paramsTime = System.currentTimeMillis();
	}

	// ---- system ----

	JSONObject clientParams() {
		return ok(obj("updateTime", paramsTime, "params", new JSONObject(params)));
	}

	JSONObject latestVersion(String clientVersion) {
		boolean newer = latestVersion != null && compareVersions(latestVersion.optString("clientVersion"), clientVersion) > 0;
		return ok(newer ? latestVersion : null);
	}

	JSONObject ads(String type) {
		return ok(Catalogue.ads(type));
	}

	JSONObject words() {
		JSONArray words = new JSONArray();
		for (String word : Catalogue.WORDS) {
			words.put(obj("word", word));
		}
		return ok(words);
	}

	JSONObject uploadToken() {
		return ok(media.uploadToken());
	}

	// ---- accounts ----

	JSONObject checkTelNum(String telNum, String countryCode) {
		return byPhone.containsKey(phone(countryCode, telNum)) ? fail("10003") : ok(null);
	}

	JSONObject sendVerifyCode(String telNum, String countryCode) {
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone(countryCode, telNum), code);
		System.out.println("stand-in SMS to +" + phone(countryCode, telNum) + ": " + code);
		return ok(null);
	}

	JSONObject verifySmsCode(JSONObject b) {
		if (!codeMatches(b.optString("countryCode"), b.optString("telNum"), b.optString("code"))) {
			return fail("50002");
		}
		verifiedPhones.add(phone(b.optString("countryCode"), b.optString("telNum")));
		return ok(null);
	}

	JSONObject signUp(JSONObject b) {
		String phone = phone(b.optString("countryCode"), b.optString("telNum"));
		if (byPhone.containsKey(phone)) {
			return fail("10003");
		}
		if (!verifiedPhones.remove(phone)) {
			return fail("50002");
		}
		User u = new User(nextUserId++, b.optString("telNum"), b.optString("countryCode"), phone);
		u.password = b.optString("password");
		put(u.info, "nickname", b.optString("nicknameZh"));
		put(u.info, "sex", Integer.parseInt(b.optString("sex", "1")));
		u.birthday = Long.parseLong(b.optString("birthdayTimezone", "0"));
		locate(u, b);
		users.put(u.id, u);
		byPhone.put(phone, u);
		u.token = newToken();
		if (im != null) {
			im.push(u.id, obj("from", String.valueOf(SYSTEM_USER), "to", String.valueOf(u.id), "msgType", "-1",
					"msgId", "sys" + (nextId++), "msg", obj("welcomeImg", "sys/welcome.png",
							"welcomeText", "Welcome to Socialgram! Swipe to meet people nearby.").toString()));
		}
		return ok(obj("userId", u.id, "token", u.token, "ip", "127.0.0.1"));
	}

	JSONObject signIn(JSONObject b) {
		User u = byPhone.get(phone(b.optString("countryCode"), b.optString("telNum")));
		if (u == null) {
			return fail("10033");
		}
		if (!u.password.equals(b.optString("password"))) {
			return fail("10001");
		}
		JSONObject data = login(u, b);
		JSONObject level = signInDaily(u);
		put(data, "isSignSuccess", level.optInt("isSuccess"));
		put(data, "ex", level.optInt("ex"));
		JSONObject answer = ok(data);
		put(answer, "userLevelInfo", level);
		return answer;
	}

	JSONObject signInWithCode(JSONObject b) {
		String cc = b.optString("countryCode");
		String tel = b.optString("telNum");
		if (!codeMatches(cc, tel, b.optString("verifyCode"))) {
			return fail("50002");
		}
		User u = byPhone.get(phone(cc, tel));
		if (u == null) {
			verifiedPhones.add(phone(cc, tel));
			return fail("10033");
		}
		JSONObject data = login(u, b);
		put(data, "pwd", u.password);
		signInDaily(u);
		return ok(data);
	}

	JSONObject validToken(JSONObject b) {
		User u = byToken(b.optString("token"));
		if (u == null) {
			return fail("10009");
		}
		return ok(obj("token", u.token, "ip", "127.0.0.1", "userId", u.id));
	}

	JSONObject resetPassword(JSONObject b) {
		String cc = b.optString("countryCode");
		String tel = b.optString("telNum");
		if (!codeMatches(cc, tel, b.has("verifyCode") ? b.optString("verifyCode") : b.optString("code"))) {
			return fail("50002");
		}
		User u = byPhone.get(phone(cc, tel));
		if (u == null) {
			return fail("10033");
		}
		u.password = b.optString("password");
		return ok(null);
	}

	JSONObject updatePassword(JSONObject b, long caller) {
		User u = users.get(b.optLong("userId", caller));
		if (u == null) {
			return fail("10033");
		}
		String old = b.has("oldPwd") ? b.optString("oldPwd") : b.optString("oldPassword");
		if (!u.password.equals(old)) {
			return fail("10001");
		}
		u.password = b.has("newPwd") ? b.optString("newPwd") : b.optString("newPassword");
		return ok(new JSONArray());
	}

	JSONObject updateTelNum(JSONObject b) {
		User u = users.get(b.optLong("userId"));
		String cc = b.optString("countryCode");
		String tel = b.optString("newTelNum");
		if (u == null) {
			return fail("10033");
		}
		if (!u.password.equals(b.optString("password"))) {
			return fail("10001");
		}
		if (!codeMatches(cc, tel, b.optString("verifyCode"))) {
			return fail("50002");
		}
		if (byPhone.containsKey(phone(cc, tel))) {
			return fail("10003");
		}
		byPhone.remove(u.phone);
		u.telNum = tel;
		u.countryCode = cc;
		u.phone = phone(cc, tel);
		byPhone.put(u.phone, u);
		return ok(null);
	}

	JSONObject account(long userId) {
		User u = users.get(userId);
		if (u == null) {
			return fail("10033");
		}
		int liked = 0;
		int seen = 0;
		int publicCount = 0;
		for (Moment m : momentsOf(u)) {
			liked += m.likers.size();
			seen += m.seenCount;
			publicCount += m.isPublic;
		}
		return ok(obj("userId", u.id, "nickname", nick(u), "imageUrl", avatar(u), "isVip", vip(u), "vipExpireTime",
				u.vipExpireTime, "totalPays", u.totalPays, "goldBean", u.goldBean, "goldCoin", u.goldCoin,
				"momentLikedTotalCount", liked, "momentSeenTotalCount", seen, "giftsTotalCount", u.gifts.size(),
				"likeMeCount", likers(u).size(), "myLikeCount", u.likes.size(), "seenCount", u.profileViews,
				"publicMomentCount", publicCount, "privateMomentCount", momentsOf(u).size() - publicCount,
				"alipayNickname", u.alipayNickname, "alipayAccount", u.alipayAccount, "beInvited", 0,
				"gettedPraise", u.gettedPraise, "qaIsComplete", u.answers.isEmpty() ? 0
						: u.answers.size() < Catalogue.QUESTIONS.length ? 1 : 2,
				"level", String.valueOf(u.level), "title", title(u), "experienceValue", u.experience,
				"maxExperienceValue", Catalogue.LEVELS[u.level - 1][1]));
	}

	// ---- profile ----

	JSONObject updateUserInfo(JSONObject b, long caller) throws JSONException {
		User u = users.get(b.optLong("userId", caller));
		if (u == null) {
			return fail("10033");
		}
		String media = b.optString("infoImageAndVideoUrls", null);
		if (media != null && !media.equals(u.info.optString("infoImageAndVideoUrls"))) {
			if (!firstImage(media).equals(avatar(u))) {
				u.headUpdateTime = System.currentTimeMillis();
			}
			u.info.put("infoImageAndVideoUrls", media);
		}
		for (String key : new String[] {"nickname", "sex", "imageAudit"}) {
			if (b.has(key)) {
				u.info.put(key, b.get(key));
			}
		}
		if (b.has("birthdayTime")) {
			u.birthday = b.optLong("birthdayTime");
		}
		if (!b.has("voiceGreetingUrl")) {
			return ok(null);
		}
		// the profile editor: a field it leaves out was emptied
		for (String key : EDIT_FIELDS) {
			u.info.put(key, b.opt(key));
		}
		JSONObject answer = ok(null);
		if (!u.profileRewarded) {
			u.profileRewarded = true;
			answer.put("userLevelInfo", gain(u, "USER_INFO_COMPLETE"));
		}
		return answer;
	}

	JSONObject userInfo(long targetId, long meId) {
		User t = users.get(targetId);
		User me = users.get(meId);
		if (t == null) {
			return fail("10004");
		}
		if (me != null && me != t) {
			t.profileViews++;
		}
		List<Moment> shown = new ArrayList<Moment>();
		for (Moment m : momentsOf(t)) {
			if (m.isPublic == 1) {
				shown.add(m);
			}
		}
		JSONArray momentUrls = new JSONArray();
		for (int i = shown.size() - 1; i >= 0 && momentUrls.length() < 4; i--) {
			momentUrls.put(shown.get(i).media.optJSONObject(0) == null ? "" : shown.get(i).media.optJSONObject(0).optString("imageUrl"));
		}
		Moment last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
		JSONObject info = obj("userId", t.id, "nickname", nick(t), "userImageUrl", avatar(t),
				"birthdayTime", t.birthday == 0 ? "" : birthDate(t).toString(), "starSign", starSign(t),
				"sex", sex(t), "age", age(t), "lastLoginTime", t.lastLoginTime, "similarityDegree", similarity(me, t),
				"eating", t.info.opt("foods"), "sameEating", same(me, t, "foods"), "sameSports", same(me, t, "sports"),
				"sameMovies", same(me, t, "movies"), "sameMusics", same(me, t, "musics"), "momentCount", shown.size(),
				"momentUrls", momentUrls, "vipExpireTime", t.vipExpireTime, "isVip", vip(t),
				"forbidStrangeSendMsg", t.privacy[0], "isLike", likes(me, t), "isLikeMe", likes(t, me),
				"likeMeCount", likers(t).size(), "myLikeCount", t.likes.size(), "city", t.city, "county", t.county,
				"region", t.region, "isInSameCity", me != null && !t.city.isEmpty() && t.city.equals(me.city) ? 1 : 0,
				"distance", distanceText(me, t), "lastLoginDeviceType", 1, "title", title(t),
				"level", String.valueOf(t.level));
		for (String key : new String[] {"infoImageAndVideoUrls", "voiceGreetingUrl", "voiceGreetingSeconds", "profession",
				"workArea", "height", "homeland", "personalSign", "personalTags", "education", "income", "purchase",
				"buyCar", "sports", "musics", "movies", "qa", "userVideoTagList"}) {
			put(info, key, t.info.opt(key));
		}
		if (last != null) {
			put(info, "lastMomentImageUrl", momentUrls.optString(0));
			put(info, "lastMomentContent", last.text);
			put(info, "lastMomentTimezone", last.createTime);
			put(info, "isOnlyOneMoment", shown.size() == 1 ? 1 : 0);
		}
		return ok(info);
	}

	// ---- moments ----

	JSONObject publishMoment(JSONObject b, long caller) {
		User u = users.get(b.optLong("userId", caller));
		if (u == null) {
			return fail("10033");
		}
		Moment m = new Moment();
		m.createTime = System.currentTimeMillis();
		m.id = u.id + "_" + m.createTime + (nextId++);
		m.userId = u.id;
		m.mediaType = b.optInt("mediaType", 1);
		m.media = array(b, "media_list");
		m.text = b.optString("textContent");
		m.location = b.optString("location");
		m.lat = b.optDouble("lat", -1);
		m.lon = b.optDouble("lon", -1);
		m.isPublic = b.optInt("isPublic", 1);
		m.price = b.optInt("price");
		m.subjects = array(b, "subject_list");
		m.atUsers = array(b, "atSomeOne_list");
		moments.put(m.id, m);
		for (int i = 0; i < m.atUsers.length(); i++) {
			notify(users.get(m.atUsers.optLong(i)), "1", u, m);
		}
		JSONObject answer = ok(m.id);
		put(answer, "userLevelInfo", gain(u, "PUBLISH_PUBLIC_MOMENT"));
		return answer;
	}

	boolean isMoment(String id) {
		return moments.containsKey(id);
	}

	JSONObject userMoments(long targetId, long meId, int seen) {
		List<Moment> list = new ArrayList<Moment>();
		User me = users.get(meId);
		for (Moment m : moments.values()) {
			if (m.userId == targetId && m.isPublic == 1 && !m.deleted && !blocked(me, users.get(m.userId))) {
				list.add(m);
			}
		}
		return timelines(list, me, seen);
	}

	JSONObject privateMoments(long meId, int seen) {
		List<Moment> list = new ArrayList<Moment>();
		for (Moment m : moments.values()) {
			if (m.userId == meId && m.isPublic == 0 && !m.deleted) {
				list.add(m);
			}
		}
		return timelines(list, users.get(meId), seen);
	}

	/** Public moments of the people I like. */
	JSONObject friendMoments(long meId, int seen) {
		User me = users.get(meId);
		List<Moment> list = new ArrayList<Moment>();
		for (Moment m : moments.values()) {
			if (me != null && me.likes.containsKey(m.userId) && m.isPublic == 1 && !m.deleted
					&& !blocked(me, users.get(m.userId))) {
				list.add(m);
			}
		}
		return timelines(list, me, seen);
	}

	JSONObject recommendMoments(long meId, int page) {
		User me = users.get(meId);
		List<Moment> list = feed(me, 0, 0, Integer.MAX_VALUE, null);
		int from = Math.max(0, page - 1) * PAGE;
		return ok(obj("timelines", momentArray(slice(list, from, PAGE), me), "hasMore", list.size() > from + PAGE ? 1 : 0));
	}

	JSONObject queryRecommend(Map<String, String> q) {
		User me = users.get(Long.parseLong(q.get("userId")));
		int sex = q.containsKey("sex") ? Integer.parseInt(q.get("sex")) : 0;
		List<Moment> list = feed(me, sex, Integer.parseInt(q.getOrDefault("minAge", "0")),
				Integer.parseInt(q.getOrDefault("maxAge", "200")), null);
		return ok(momentArray(slice(list, (Integer.parseInt(q.get("page")) - 1) * PAGE, PAGE), me));
	}

	JSONObject queryMoments(String keyword, long meId, int page) {
		User me = users.get(meId);
		List<Moment> list = feed(me, 0, 0, Integer.MAX_VALUE, keyword.toLowerCase());
		return ok(momentArray(slice(list, (page - 1) * PAGE, PAGE), me));
	}

	/** The moments I liked, the latest like first. */
	JSONObject likedMoments(long meId, int seen) {
		final User me = users.get(meId);
		List<Moment> list = new ArrayList<Moment>();
		for (Moment m : moments.values()) {
			if (me != null && m.likers.containsKey(me.id) && !m.deleted && (m.isPublic == 1 || m.userId == me.id)) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Moment>() {
			@Override
			public int compare(Moment a, Moment b) {
				return Long.compare(b.likers.get(me.id), a.likers.get(me.id));
			}
		});
		return ok(momentArray(slice(list, seen, PAGE), me));
	}

	JSONObject momentDetail(String momentId, long meId) {
		Moment m = moments.get(momentId);
		User me = users.get(meId);
		if (m == null || m.deleted || (m.isPublic == 0 && m.userId != meId)) {
			return fail("20004");
		}
		if (m.userId != meId) {
			m.seenCount++;
		}
		return ok(momentJson(m, me));
	}

	JSONObject likeMoment(long meId, String momentId, int like) {
		Moment m = moments.get(momentId);
		User me = users.get(meId);
		if (m == null || m.deleted || me == null) {
			return fail("20004");
		}
		if (like == 1 && !m.likers.containsKey(meId)) {
			m.likers.put(meId, System.currentTimeMillis());
			notify(users.get(m.userId), "4", me, m);
		} else if (like == 0) {
			m.likers.remove(meId);
		}
		return ok(null);
	}

	JSONObject removeMoment(String momentId, long meId) {
		Moment m = moments.get(momentId);
		if (m == null || m.deleted) {
			return fail("20004");
		}
		if (m.userId != meId) {
			return fail("10008");
		}
		m.deleted = true;
		return ok(null);
	}

	JSONObject setPublic(JSONObject b, int isPublic, long caller) {
		Moment m = moments.get(b.optString("momentId"));
		if (m == null || m.deleted) {
			return fail("20004");
		}
		if (m.userId != b.optLong("userId", caller)) {
			return fail("10008");
		}
		m.isPublic = isPublic;
		return ok(null);
	}

	/** Pays to watch a priced video: the viewer's beans go to the owner as coins. */
	JSONObject playTour(JSONObject b, long caller) {
		User me = users.get(b.optLong("userId", caller));
		Moment m = moments.get(b.optString("momentId"));
		if (me == null || m == null || m.deleted) {
			return fail(me == null ? "10033" : "20004");
		}
		if (m.price <= 0 || m.userId == me.id || m.payers.contains(me.id)) {
			return ok(null);
		}
		if (me.goldBean < m.price) {
			return fail("70001");
		}
		User owner = users.get(m.userId);
		me.goldBean -= m.price;
		record(me, 21, m.price, 0, 0, 0);
		double coins = m.price / (double) Catalogue.BEANS_PER_YUAN;
		owner.goldCoin += coins;
		record(owner, 22, 0, coins, 0, 0);
		m.payers.add(me.id);
		return ok(null);
	}

	JSONObject comment(JSONObject b, long caller) {
		User me = users.get(b.optLong("userId", caller));
		Moment m = moments.get(b.optString("momentId"));
		if (me == null) {
			return fail("10033");
		}
		if (m == null || m.deleted) {
			return fail("20004");
		}
		User owner = users.get(m.userId);
		if (blocked(me, owner) || (owner.privacy[1] == 1 && owner != me && !friends(me, owner))) {
			return fail("10008");
		}
		if (b.optString("content").trim().isEmpty()) {
			return fail("10004");
		}
		Comment c = new Comment();
		c.id = nextId++;
		c.momentId = m.id;
		c.userId = me.id;
		c.content = b.optString("content");
		c.createTime = System.currentTimeMillis();
		c.atIds = array(b, "atUserIds");
		c.atNames = array(b, "atUserNames");
		Comment dest = comments.get(b.optLong("destCommentId", -1));
		if (dest != null && dest.momentId.equals(m.id)) {
			c.destCommentId = dest.id;
			c.destUserId = b.optLong("destUserId", dest.userId);
			c.rootId = dest.rootId == 0 ? dest.id : dest.rootId;
		}
		comments.put(c.id, c);
		m.comments.add(c);
		notify(owner, "3", me, m);
		if (c.destUserId != 0 && c.destUserId != owner.id) {
			notify(users.get(c.destUserId), "3", me, m);
		}
		for (int i = 0; i < c.atIds.length(); i++) {
			notify(users.get(c.atIds.optLong(i)), "1", me, m);
		}
		JSONObject answer = ok(obj("commentId", c.id));
		put(answer, "userLevelInfo", gain(me, "PUBLISH_COMMENT"));
		return answer;
	}

	/** Top-level comments of a moment, the latest first, each with its first replies. */
	JSONObject comments(String momentId, long meId, int offset) {
		Moment m = moments.get(momentId);
		if (m == null || m.deleted) {
			return fail("20004");
		}
		List<Comment> top = new ArrayList<Comment>();
		for (Comment c : m.comments) {
			if (c.rootId == 0) {
				top.add(0, c);
			}
		}
		JSONArray list = new JSONArray();
		for (Comment c : slice(top, offset, LIST_PAGE)) {
			List<Comment> replies = replies(m, c.id);
			JSONObject json = commentJson(c, meId);
			JSONArray sub = new JSONArray();
			for (Comment r : slice(replies, 0, 3)) {
				sub.put(commentJson(r, meId));
			}
			put(json, "subComments", sub);
			put(json, "subCommentsCount", replies.size());
			list.put(json);
		}
		return ok(list);
	}

	JSONObject subComments(Map<String, String> q) {
		Moment m = moments.get(q.get("momentId"));
		if (m == null || m.deleted) {
			return fail("20004");
		}
		JSONArray list = new JSONArray();
		for (Comment r : slice(replies(m, Long.parseLong(q.get("commentId"))), Integer.parseInt(q.get("seenCount")), LIST_PAGE)) {
			list.put(commentJson(r, Long.parseLong(q.get("seeUserId"))));
		}
		return ok(list);
	}

	/** Deletes a comment (and its replies) for its writer or the moment's owner. */
	JSONObject removeComment(String momentId, long commentId, long meId) {
		Moment m = moments.get(momentId);
		Comment c = comments.get(commentId);
		if (m == null || c == null || !c.momentId.equals(momentId)) {
			return fail("10004");
		}
		if (c.userId != meId && m.userId != meId) {
			return fail("10008");
		}
		for (Iterator<Comment> it = m.comments.iterator(); it.hasNext();) {
			Comment each = it.next();
			if (each == c || each.rootId == c.id) {
				it.remove();
				comments.remove(each.id);
			}
		}
		return ok(null);
	}

	JSONObject likeComment(long commentId, long meId, boolean like) {
		Comment c = comments.get(commentId);
		if (c == null) {
			return fail("10004");
		}
		if (like) {
			c.likers.add(meId);
		} else {
			c.likers.remove(meId);
		}
		return ok(null);
	}

	// ---- people ----

	/** Like (1) or pass (0) a user; a like back makes a match: friends, and an IM -2 to both. */
	JSONObject slide(JSONObject b) {
		User me = users.get(b.optLong("uid"));
		User t = users.get(b.optLong("fid"));
		if (me == null || t == null || me == t) {
			return fail("10004");
		}
		if (blocked(me, t)) {
			return fail("10008");
		}
		if (b.optInt("isLike") != 1) {
			me.passed.add(t.id);
			return ok(null);
		}
		if (me.likes.containsKey(t.id)) {
			return fail("1");
		}
		me.likes.put(t.id, System.currentTimeMillis());
		me.passed.remove(t.id);
		notify(t, "5", me, null);
		if (t.likes.containsKey(me.id) && im != null) {
			im.push(me.id, matchMessage(t, me));
			im.push(t.id, matchMessage(me, t));
		}
		return ok(null);
	}

	JSONObject removeLike(JSONObject b) {
		User me = users.get(b.optLong("uid"));
		if (me == null) {
			return fail("10033");
		}
		me.likes.remove(b.optLong("fid"));
		return ok(null);
	}

	/** Friends made after the cursor, oldest first. */
	JSONObject friendList(long meId, long cursor) {
		User me = users.get(meId);
		List<Object[]> list = new ArrayList<Object[]>();
		for (User t : users.values()) {
			if (friends(me, t) && !blocked(me, t)) {
				long since = Math.max(me.likes.get(t.id), t.likes.get(me.id));
				if (since > cursor) {
					list.add(new Object[] {t, since});
				}
			}
		}
		Collections.sort(list, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) a[1], (Long) b[1]);
			}
		});
		JSONArray array = new JSONArray();
		for (Object[] f : slice(list, 0, LIST_PAGE)) {
			array.put(friendJson((User) f[0], (Long) f[1]));
		}
		return ok(array);
	}

	JSONObject likeMeList(long meId, int offset) {
		User me = users.get(meId);
		Map<User, Long> times = new HashMap<User, Long>();
		for (User t : likers(me)) {
			times.put(t, t.likes.get(meId));
		}
		return ok(people(times, offset));
	}

	JSONObject myLikeList(long meId, int offset) {
		User me = users.get(meId);
		Map<User, Long> times = new HashMap<User, Long>();
		if (me != null) {
			for (Map.Entry<Long, Long> like : me.likes.entrySet()) {
				times.put(users.get(like.getKey()), like.getValue());
			}
		}
		return ok(people(times, offset));
	}

	JSONObject blacklist(JSONObject b, boolean add) {
		User me = users.get(b.optLong("uid"));
		User t = users.get(b.optLong("fid"));
		if (me == null || t == null) {
			return fail("10004");
		}
		if (add) {
			me.blacklist.put(t.id, System.currentTimeMillis());
		} else {
			me.blacklist.remove(t.id);
		}
		return ok(null);
	}

	JSONObject blacklistOf(long meId, int seen) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		List<Long> ids = new ArrayList<Long>(me.blacklist.keySet());
		Collections.reverse(ids);
		JSONArray list = new JSONArray();
		for (Long id : slice(ids, seen, LIST_PAGE)) {
			User t = users.get(id);
			list.put(obj("userId", t.id, "nickname", nick(t), "imageUrl", avatar(t), "createTime", me.blacklist.get(id)));
		}
		return ok(list);
	}

	JSONObject report(JSONObject b) {
		put(b, "createTime", System.currentTimeMillis());
		reports.add(b);
		return ok(null);
	}

	/** Nearby users not yet liked or passed, the nearest first; each call gives the next ones. */
	JSONObject nearby(JSONObject b, long caller) {
		final User me = users.get(b.optLong("userId", caller));
		if (me == null) {
			return fail("10033");
		}
		locate(me, b);
		double maxDistance = b.optDouble("maxDistance", 0);
		List<User> list = new ArrayList<User>();
		for (User t : unswiped(me, b.optInt("sex"), b.optInt("minAge"), b.optInt("maxAge", 200))) {
			double d = distance(me, t);
			if (maxDistance <= 0 || d < 0 || d <= maxDistance) {
				list.add(t);
			}
		}
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				double da = distance(me, a);
				double db = distance(me, b);
				return da < 0 || db < 0 ? Double.compare(db, da) : Double.compare(da, db);
			}
		});
		return ok(nearByArray(slice(list, 0, PAGE), me));
	}

	/** Users whose avatar changed in a time range, not yet liked or passed, the latest first. */
	JSONObject headUpdated(JSONObject b, long caller) {
		User me = users.get(caller);
		if (me == null) {
			return fail("10033");
		}
		List<User> list = new ArrayList<User>();
		for (User t : unswiped(me, 0, 0, 200)) {
			if (t.headUpdateTime >= b.optLong("fromTime") && t.headUpdateTime <= b.optLong("toTime", Long.MAX_VALUE)) {
				list.add(0, t);
			}
		}
		return ok(nearByArray(slice(list, 0, PAGE), me));
	}

	JSONObject queryUser(Map<String, String> q) {
		User me = users.get(Long.parseLong(q.get("userId")));
		String keyword = q.get("keyword").trim().toLowerCase();
		if (me != null) {
			locate(me, obj("lat", Double.parseDouble(q.get("lat")), "lon", Double.parseDouble(q.get("lon"))));
		}
		List<User> list = new ArrayList<User>();
		for (User t : users.values()) {
			if (t != me && !blocked(me, t) && !keyword.isEmpty() && (nick(t).toLowerCase().contains(keyword)
					|| String.valueOf(t.id).equals(keyword) || t.telNum.equals(keyword))) {
				list.add(t);
			}
		}
		return ok(nearByArray(slice(list, (Integer.parseInt(q.get("page")) - 1) * LIST_PAGE, LIST_PAGE), me));
	}

	// ---- gifts and money ----

	JSONObject gifts() {
		JSONArray list = new JSONArray();
		for (Object[] g : Catalogue.GIFTS) {
			list.put(Catalogue.gift(g));
		}
		return ok(list);
	}

	JSONObject sendGift(JSONObject b, long caller) {
		User me = users.get(b.optLong("sendUserId", caller));
		User t = users.get(b.optLong("receiveUserId"));
		Object[] gift = Catalogue.findGift(b.optLong("giftId"));
		if (me == null || t == null || gift == null || me == t) {
			return fail("10004");
		}
		int cost = (Integer) gift[3] * Math.max(1, b.optInt("count", 1));
		if (me.goldBean < cost) {
			return fail("70001");
		}
		me.goldBean -= cost;
		record(me, 19, cost, 0, 0, 0);
		double coins = cost / (double) Catalogue.BEANS_PER_YUAN;
		t.goldCoin += coins;
		record(t, 20, 0, coins, 0, 0);
		Moment m = moments.get(b.optString("momentId"));
		if (m != null) {
			m.giftsCount++;
		}
		t.gifts.add(obj("sendUserId", me.id, "giftId", gift[0], "momentId", m == null ? "" : m.id,
				"createTime", System.currentTimeMillis()));
		notify(t, "6", me, m);
		return ok(null);
	}

	JSONObject giftsRecord(long meId, int offset) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		List<JSONObject> received = new ArrayList<JSONObject>(me.gifts);
		Collections.reverse(received);
		JSONArray list = new JSONArray();
		for (JSONObject g : slice(received, offset, LIST_PAGE)) {
			User from = users.get(g.optLong("sendUserId"));
			Object[] gift = Catalogue.findGift(g.optLong("giftId"));
			list.put(obj("sendUserId", from.id, "username", nick(from), "imageUrl", avatar(from),
					"giftId", gift[0], "giftName", gift[1], "giftImageUrl", "gift/" + gift[0] + ".png",
					"momentId", g.optString("momentId"), "createTime", g.optLong("createTime")));
		}
		return ok(list);
	}

	JSONObject sellPackages(boolean gold) {
		JSONArray list = new JSONArray();
		for (Object[] p : Catalogue.PACKAGES) {
			if (((Integer) p[3] == 1) == gold) {
				list.put(Catalogue.sellPackage(p));
			}
		}
		return ok(list);
	}

	/** Opens an order for a package; the charge answered stays unpaid (see markPaid). */
	JSONObject payRequire(JSONObject b, long caller) {
		User me = users.get(b.optLong("userId", caller));
		Object[] pack = Catalogue.findPackage(b.optLong("sellPackageId"));
		if (me == null || pack == null) {
			return fail("10004");
		}
		long now = System.currentTimeMillis();
		String id = "ch_" + now + (nextId++);
		orders.put(id, obj("userId", me.id, "sellPackageId", pack[0], "paid", false));
		return ok(obj("id", id, "object", "charge", "created", now / 1000, "livemode", false, "paid", false,
				"app", "app_standin", "channel", b.optString("channel"), "order_no", id.substring(3),
				"client_ip", "127.0.0.1", "amount", (Integer) pack[2] * 100, "currency", "cny", "subject", pack[7],
				"body", pack[7], "time_expire", now / 1000 + 3600, "credential", new JSONObject()));
	}

	JSONObject orderFailed(JSONObject b) {
		JSONObject order = orders.get(b.optString("chargeId"));
		if (order == null) {
			return fail("10004");
		}
		put(order, "failedReason", b.optString("failedReason"));
		return ok(null);
	}

	JSONObject accountRecord(JSONObject b, long caller) {
		User me = users.get(b.optLong("userId", caller));
		if (me == null) {
			return fail("10033");
		}
		List<JSONObject> list = new ArrayList<JSONObject>(me.records);
		Collections.reverse(list);
		JSONArray array = new JSONArray();
		for (JSONObject r : slice(list, b.optInt("seenCount"), PAGE)) {
			array.put(withdrawState(r));
		}
		return ok(array);
	}

	/** Withdrawals and red packets; a withdrawal is done CASH_MAX_TIME days after it was asked. */
	JSONObject withdrawRecord(long meId, int offset) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		double total = 0;
		for (JSONObject r : me.records) {
			int type = r.optInt("activityType");
			if (type == 204 || type == 14) {
				list.add(0, withdrawState(r));
				total += r.optDouble("withdrawRmb", 0);
			}
		}
		JSONArray array = new JSONArray();
		for (JSONObject r : slice(list, offset, PAGE)) {
			array.put(r);
		}
		return ok(obj("total", total, "records", array));
	}

	/** Withdraws coins to Alipay in multiples of CASH_MONEY_LIMIT, one withdrawal at a time. */
	JSONObject withdraw(JSONObject b, long caller) {
		User me = users.get(b.optLong("userId", caller));
		if (me == null) {
			return fail("10033");
		}
		int coins = b.optInt("goldCoin");
		int unit = Integer.parseInt(params.get("CASH_MONEY_LIMIT"));
		if (me.alipayAccount.isEmpty()) {
			return fail("60001");
		}
		if (coins <= 0 || coins % unit != 0) {
			return fail("60002");
		}
		if (coins > me.goldCoin) {
			return fail("60003");
		}
		for (JSONObject r : me.records) {
			if (r.optInt("activityType") == 204 && withdrawState(r).optInt("status") == 0) {
				return fail("60006");
			}
		}
		me.goldCoin -= coins;
		JSONObject r = record(me, 204, 0, coins, 0, 0);
		put(r, "withdrawRmb", (double) coins);
		put(r, "relatedTelNum", me.alipayAccount);
		return ok(null);
	}

	JSONObject updateAlipay(JSONObject b, long caller) {
		User me = users.get(b.optLong("userId", caller));
		if (me == null) {
			return fail("10033");
		}
		me.alipayAccount = b.optString("alipayAccount");
		me.alipayNickname = b.optString("alipayNickname");
		return ok(null);
	}

	/** Claims a reward once: following, recommending, rating the app, completing the profile. */
	JSONObject goldActivity(int type, long meId) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		for (int[] reward : Catalogue.REWARDS) {
			if (reward[0] == type) {
				if (!me.claimed.add(type)) {
					return fail("80001");
				}
				me.goldBean += reward[1];
				record(me, type, reward[1], 0, 0, 0);
				return ok(obj("goldBean", reward[1], "goldCoin", 0));
			}
		}
		return fail("10004");
	}

	/** Opens the red packet once: a random sum of coins. */
	JSONObject hongbao(long meId) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		if (me.gettedPraise == 1) {
			return fail("80001");
		}
		double coins = (50 + random.nextInt(451)) / 100.0;
		me.gettedPraise = 1;
		me.goldCoin += coins;
		record(me, 14, 0, coins, 0, 0);
		return ok(coins);
	}

	/** No invitation code reaches this server, so nobody has been invited yet. */
	JSONObject invitedData(long meId) {
		return users.containsKey(meId) ? ok(obj("count", 0.0)) : fail("10033");
	}

	// ---- nature test, levels ----

	/** The question bank with a user's answers; isSame compares them with the caller's. */
	JSONObject answers(long userId, long caller) {
		User u = users.get(userId);
		User me = users.get(caller);
		if (u == null) {
			return fail("10004");
		}
		JSONArray list = new JSONArray();
		for (Object[] q : Catalogue.QUESTIONS) {
			JSONArray options = new JSONArray();
			for (int i = 2; i + 1 < q.length; i += 2) {
				options.put(obj("index", q[i], "content", q[i + 1]));
			}
			String answer = u.answers.containsKey(q[0]) ? u.answers.get(q[0]) : "";
			boolean same = !answer.isEmpty() && me != null && answer.equals(me.answers.get(q[0]));
			list.put(obj("questionId", q[0], "questionContent", q[1], "answer", answer, "options", options, "isSame", same));
		}
		return ok(list);
	}

	JSONObject submitAnswers(JSONArray answers) {
		for (int i = 0; i < answers.length(); i++) {
			JSONObject a = answers.optJSONObject(i);
			User u = users.get(a.optLong("userId"));
			if (u == null) {
				return fail("10033");
			}
			if (a.isNull("answer") || a.optString("answer").isEmpty()) {
				u.answers.remove(a.optLong("questionId"));
			} else {
				u.answers.put(a.optLong("questionId"), a.optString("answer"));
			}
		}
		return ok(null);
	}

	JSONObject levelList() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < Catalogue.LEVELS.length; i++) {
			Object[] l = Catalogue.LEVELS[i];
			list.put(obj("hisId", i + 1, "level", l[0], "maxExpreienceValue", l[1], "manTitle", l[2], "womanTitle", l[3]));
		}
		return ok(list);
	}

	JSONObject experienceValues() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < Catalogue.EXPERIENCE.length; i++) {
			Object[] e = Catalogue.EXPERIENCE[i];
			list.put(obj("hisId", i + 1, "eKey", e[0], "eDesc", e[1], "eValue", e[2]));
		}
		return ok(list);
	}

	// ---- news ----

	JSONObject newMsg(long meId) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		JSONObject counts = new JSONObject();
		for (int i = 0; i < NEWS_KEYS.length; i += 2) {
			put(counts, NEWS_KEYS[i + 1], me.newCounts.containsKey(NEWS_KEYS[i]) ? me.newCounts.get(NEWS_KEYS[i]) : 0);
		}
		return ok(counts);
	}

	JSONObject clearNewMsg(long meId, String type) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		me.newCounts.remove(type);
		return ok(null);
	}

	/** News of one type (1 @me, 3 comments, 4 moment likes), the latest first. */
	JSONObject newMomentMsg(long meId, String type) {
		User me = users.get(meId);
		if (me == null) {
			return fail("10033");
		}
		JSONArray list = new JSONArray();
		for (int i = me.news.size() - 1; i >= 0; i--) {
			JSONObject n = me.news.get(i);
			Moment m = moments.get(n.optString("momentId"));
			if (n.optString("type").equals(type) && m != null && !m.deleted) {
				User from = users.get(n.optLong("fromUserId"));
				JSONObject item = momentJson(m, me);
				put(item, "fromUserId", from.id);
				put(item, "fromUserImageUrl", avatar(from));
				put(item, "fromUsername", nick(from));
				put(item, "createTime", n.optLong("createTime"));
				list.put(item);
			}
		}
		return ok(list);
	}

	// ---- settings ----

	JSONObject privacy(long meId) {
		User me = users.get(meId);
		return me == null ? fail("10033") : ok(obj("forbidStrangeLetter", me.privacy[0],
				"forbidStrangeComment", me.privacy[1], "forbidDownloadMoment", me.privacy[2]));
	}

	JSONObject setPrivacy(JSONObject b) {
		User me = users.get(b.optLong("userId"));
		if (me == null) {
			return fail("10033");
		}
		me.privacy = new int[] {b.optInt("forbidStrangeLetter"), b.optInt("forbidStrangeComment"),
				b.optInt("forbidDownloadMoment")};
		return ok(null);
	}

	JSONObject pushSetting(long meId) {
		User me = users.get(meId);
		return me == null ? fail("10033") : ok(obj("notifyWhenSomeoneLikeMe", me.push[0],
				"notifyWhenSomeoneSentMsgToMe", me.push[1], "notifyWhenSomeoneGrantToMe", me.push[2],
				"notifyWhenSomeoneMentionMe", me.push[3]));
	}

	JSONObject setPushSetting(JSONObject b) {
		User me = users.get(b.optLong("userId"));
		if (me == null) {
			return fail("10033");
		}
		me.push = new int[] {b.optInt("notifyWhenSomeoneLikeMe"), b.optInt("notifyWhenSomeoneSentMsgToMe"),
				b.optInt("notifyWhenSomeoneGrantToMe"), b.optInt("notifyWhenSomeoneMentionMe")};
		return ok(null);
	}

	// ---- IM ----

	/** "0" when from may send to to, else the refusal code the sender is shown. */
	synchronized String chatCheck(long fromId, long toId) {
		User from = users.get(fromId);
		User to = users.get(toId);
		if (from == null || to == null) {
			return "10004";
		}
		if (blocked(from, to) || (to.privacy[0] == 1 && !friends(from, to))) {
			return "10008";
		}
		return "0";
	}

	private JSONObject matchMessage(User other, User me) {
		double d = distance(me, other);
		String greeting = other.info.optString("personalSign");
		return obj("from", String.valueOf(other.id), "to", String.valueOf(me.id), "msgType", "-2",
				"msgId", "sys" + (nextId++), "msg", obj("userImage", avatar(other), "nickname", nick(other),
						"distance", d < 0 ? -1 : (int) Math.round(d), "age", age(other),
						"professional", other.info.optString("profession"),
						"greeting", greeting.isEmpty() ? "You like each other. Say hello!" : greeting).toString());
	}

	// ---- helpers ----

	private JSONObject login(User u, JSONObject b) {
		locate(u, b);
		u.lastLoginTime = System.currentTimeMillis();
		u.token = newToken();
		return obj("userId", u.id, "token", u.token, "ip", "127.0.0.1", "sex", sex(u), "imageAudit",
				u.info.optInt("imageAudit"));
	}

	private JSONObject signInDaily(User u) {
		long today = System.currentTimeMillis() / DAY;
		if (u.signDay == today) {
			return obj("upgrade", 0, "isSuccess", 0, "ex", 0);
		}
		u.signDay = today;
		return gain(u, "SIGN");
	}

	/** Adds experience; passing a level's maximum moves to the next level (its title). */
	private JSONObject gain(User u, String key) {
		int ex = Catalogue.experience(key);
		u.experience += ex;
		int upgrade = 0;
		while (u.level < Catalogue.LEVELS.length && u.experience >= (Integer) Catalogue.LEVELS[u.level - 1][1]) {
			u.experience -= (Integer) Catalogue.LEVELS[u.level - 1][1];
			u.level++;
			upgrade = 1;
		}
		return obj("upgrade", upgrade, "newTitle", upgrade == 1 ? title(u) : "", "newLevel",
				upgrade == 1 ? String.valueOf(u.level) : "", "isSuccess", 1, "ex", ex);
	}

	/** A change of the account; the amounts are unsigned, the type tells spending from earning. */
	private JSONObject record(User u, int type, int beans, double coins, int pay, int vipDays) {
		JSONObject r = obj("recordId", nextId++, "activityType", type, "userId", u.id, "goldBeanAmount", beans,
				"goldCoinAmount", coins, "payAmount", pay, "vipDayAmount", vipDays, "relatedTelNum", "",
				"createTime", System.currentTimeMillis());
		u.records.add(r);
		return r;
	}

	/** A withdrawal's record as shown now: pending (204, status 0) or done (205, status 1). */
	private JSONObject withdrawState(JSONObject r) {
		if (r.optInt("activityType") != 204 && r.optInt("activityType") != 205) {
			return r;
		}
		boolean done = System.currentTimeMillis() - r.optLong("createTime")
				>= Integer.parseInt(params.get("CASH_MAX_TIME")) * DAY;
		put(r, "activityType", done ? 205 : 204);
		put(r, "status", done ? 1 : 0);
		return r;
	}

	private void notify(User to, String type, User from, Moment m) {
		if (to == null || to == from) {
			return;
		}
		Integer count = to.newCounts.get(type);
		to.newCounts.put(type, count == null ? 1 : count + 1);
		to.news.add(obj("type", type, "momentId", m == null ? "" : m.id, "fromUserId", from.id,
				"createTime", System.currentTimeMillis()));
	}

	/** Public moments matching the filters, the latest first, hiding blocked authors. */
	private List<Moment> feed(User me, int sex, int minAge, int maxAge, String keyword) {
		List<Moment> list = new ArrayList<Moment>();
		for (Moment m : moments.values()) {
			User a = users.get(m.userId);
			if (m.deleted || m.isPublic != 1 || blocked(me, a) || (sex != 0 && sex(a) != sex)
					|| age(a) < minAge || age(a) > maxAge) {
				continue;
			}
			if (keyword != null && !(m.text + " " + m.location + " " + m.subjects).toLowerCase().contains(keyword)) {
				continue;
			}
			list.add(0, m);
		}
		return list;
	}

	private List<User> unswiped(User me, int sex, int minAge, int maxAge) {
		List<User> list = new ArrayList<User>();
		for (User t : users.values()) {
			if (t != me && !me.likes.containsKey(t.id) && !me.passed.contains(t.id) && !blocked(me, t)
					&& (sex != 1 && sex != 2 || sex(t) == sex) && age(t) >= minAge && age(t) <= maxAge) {
				list.add(t);
			}
		}
		return list;
	}

	private JSONObject timelines(List<Moment> list, User me, int seen) {
		Collections.reverse(list);
		JSONArray page = momentArray(slice(list, seen, PAGE), me);
		return ok(obj("timelines", page, "count", page.length()));
	}

	private JSONArray momentArray(List<Moment> list, User me) {
		JSONArray array = new JSONArray();
		for (Moment m : list) {
			array.put(momentJson(m, me));
		}
		return array;
	}

	/** A moment with the keys of both the list item and the detail. */
	private JSONObject momentJson(Moment m, User me) {
		User a = users.get(m.userId);
		long meId = me == null ? -1 : me.id;
		JSONArray atNames = new JSONArray();
		for (int i = 0; i < m.atUsers.length(); i++) {
			User at = users.get(m.atUsers.optLong(i));
			atNames.put(at == null ? "" : nick(at));
		}
		boolean paid = m.price == 0 || m.userId == meId || m.payers.contains(meId);
		return obj("momentId", m.id, "mediaType", m.mediaType, "media_list", m.media, "mediaList", m.media,
				"textContent", m.text, "content", m.text, "location", m.location, "lat", m.lat, "lon", m.lon,
				"isPublic", m.isPublic, "price", m.price, "isVip", vip(a), "seenCount", m.seenCount,
				"likedCount", m.likers.size(), "commentsCount", m.comments.size(), "giftsCount", m.giftsCount,
				"forwardCount", 0, "userImageUrl", avatar(a), "username", nick(a), "momentUserImageUrl", avatar(a),
				"momentUserNickname", nick(a), "userId", a.id, "momentUserId", a.id, "payed", paid ? 1 : 0,
				"createTime", m.createTime, "publishTime", m.createTime, "atSomeOne_list", m.atUsers,
				"atSomeOneList", atNames, "topicList", m.subjects, "subject_list", m.subjects,
				"likedThisUser", likes(me, a), "likedThisMoment", m.likers.containsKey(meId) ? 1 : 0,
				"likeMe", likes(a, me), "forbidStrangeComment", a.privacy[1], "forbidStrangeSendMsg", a.privacy[0],
				"forbidMomentDownload", a.privacy[2]);
	}

	private List<Comment> replies(Moment m, long rootId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : m.comments) {
			if (c.rootId == rootId) {
				list.add(c);
			}
		}
		return list;
	}

	private JSONObject commentJson(Comment c, long meId) {
		User u = users.get(c.userId);
		User dest = users.get(c.destUserId);
		return obj("commentId", c.id, "momentId", c.momentId, "momentUserId", moments.get(c.momentId).userId,
				"userId", u.id, "nickname", nick(u), "imageUrl", avatar(u), "content", c.content,
				"createTime", c.createTime, "likeCount", c.likers.size(), "isLike", c.likers.contains(meId) ? 1 : 0,
				"destCommentId", c.destCommentId, "destUserId", c.destUserId, "destUserName", dest == null ? "" : nick(dest),
				"atUserIds", c.atIds, "atUserNames", c.atNames);
	}

	private JSONArray people(final Map<User, Long> times, int offset) {
		List<User> list = new ArrayList<User>(times.keySet());
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return Long.compare(times.get(b), times.get(a));
			}
		});
		JSONArray array = new JSONArray();
		for (User t : slice(list, offset, LIST_PAGE)) {
			array.put(friendJson(t, times.get(t)));
		}
		return array;
	}

	private JSONObject friendJson(User t, long time) {
		return obj("userId", t.id, "nickname", nick(t), "imageUrl", avatar(t), "sex", sex(t), "age", age(t),
				"birthday", t.birthday == 0 ? "" : birthDate(t).toString(), "personalSign", t.info.optString("personalSign"),
				"isVip", vip(t), "vipExpireTime", t.vipExpireTime, "createTime", time);
	}

	private JSONArray nearByArray(List<User> list, User me) {
		JSONArray array = new JSONArray();
		for (User t : list) {
			String[] entries = mediaEntries(t);
			String video = "";
			for (String entry : entries) {
				if (video.isEmpty() && entry.contains("|")) {
					video = entry.substring(entry.indexOf('|') + 1);
				}
			}
			array.put(obj("userId", t.id, "nickName", nick(t), "sex", sex(t), "age", age(t), "imageUrl", avatar(t),
					"videoUrl", video, "imageCount", Math.max(1, entries.length),
					"voiceGreetingUrl", t.info.optString("voiceGreetingUrl"),
					"voiceGreetingSeconds", t.info.optInt("voiceGreetingSeconds"), "desc", t.info.optString("personalSign"),
					"distance", distanceText(me, t), "mobileId", t.telNum, "isVip", vip(t), "likeMeCount", likers(t).size(),
					"momentsCount", momentsOf(t).size(), "isLike", likes(me, t), "loginTime", t.lastLoginTime,
					"title", title(t), "level", String.valueOf(t.level)));
		}
		return array;
	}

	private List<Moment> momentsOf(User u) {
		List<Moment> list = new ArrayList<Moment>();
		for (Moment m : moments.values()) {
			if (m.userId == u.id && !m.deleted) {
				list.add(m);
			}
		}
		return list;
	}

	private List<User> likers(User u) {
		List<User> list = new ArrayList<User>();
		for (User t : users.values()) {
			if (u != null && t.likes.containsKey(u.id)) {
				list.add(t);
			}
		}
		return list;
	}

	private static int likes(User a, User b) {
		return a != null && b != null && a.likes.containsKey(b.id) ? 1 : 0;
	}

	private static boolean friends(User a, User b) {
		return likes(a, b) == 1 && likes(b, a) == 1;
	}

	private static boolean blocked(User a, User b) {
		return a != null && b != null && (a.blacklist.containsKey(b.id) || b.blacklist.containsKey(a.id));
	}

	private static int vip(User u) {
		return u.vipExpireTime > System.currentTimeMillis() ? 1 : 0;
	}

	private static String nick(User u) {
		return u.info.optString("nickname");
	}

	private static int sex(User u) {
		return u.info.optInt("sex", 1);
	}

	private static String title(User u) {
		return (String) Catalogue.LEVELS[u.level - 1][sex(u) == 2 ? 3 : 2];
	}

	/** The entries of infoImageAndVideoUrls ("img,img|video,"), the first image being the avatar. */
	private static String[] mediaEntries(User u) {
		String all = u.info.optString("infoImageAndVideoUrls");
		return all.isEmpty() ? new String[0] : all.split(",");
	}

	private static String avatar(User u) {
		return firstImage(u.info.optString("infoImageAndVideoUrls"));
	}

	private static String firstImage(String media) {
		String first = media.split(",")[0];
		return first.contains("|") ? first.substring(0, first.indexOf('|')) : first;
	}

	private static LocalDate birthDate(User u) {
		return Instant.ofEpochSecond(u.birthday).atOffset(ZoneOffset.UTC).toLocalDate();
	}

	private static int age(User u) {
		return u.birthday == 0 ? 0 : Period.between(birthDate(u), LocalDate.now(ZoneOffset.UTC)).getYears();
	}

	private static String starSign(User u) {
		if (u.birthday == 0) {
			return "";
		}
		String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
				"Libra", "Scorpio", "Sagittarius", "Capricorn"};
		int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
		LocalDate d = birthDate(u);
		int month = d.getMonthValue() - 1;
		return signs[d.getDayOfMonth() >= firstDay[month] ? month + 1 : month];
	}

	/** Share of the same nature-test answers; -1 when I have not taken it, -2 when they have not. */
	private static double similarity(User me, User t) {
		if (me == null || me.answers.isEmpty()) {
			return -1;
		}
		if (t.answers.isEmpty()) {
			return -2;
		}
		int same = 0;
		for (Map.Entry<Long, String> a : t.answers.entrySet()) {
			if (a.getValue().equals(me.answers.get(a.getKey()))) {
				same++;
			}
		}
		return same / (double) Catalogue.QUESTIONS.length;
	}

	private static JSONArray same(User me, User t, String key) {
		JSONArray same = new JSONArray();
		JSONArray mine = me == null ? null : me.info.optJSONArray(key);
		JSONArray theirs = t.info.optJSONArray(key);
		for (int i = 0; mine != null && theirs != null && i < theirs.length(); i++) {
			for (int j = 0; j < mine.length(); j++) {
				if (theirs.optString(i).equals(mine.optString(j))) {
					same.put(theirs.optString(i));
					break;
				}
			}
		}
		return same;
	}

	private static void locate(User u, JSONObject b) {
		if (b.optDouble("lat", -1) != -1 && b.optDouble("lon", -1) != -1) {
			u.lat = b.optDouble("lat", -1);
			u.lon = b.optDouble("lon", -1);
		}
		u.region = b.optString("region", u.region);
		u.city = b.optString("city", u.city);
		u.county = b.optString("county", u.county);
	}

	/** Kilometres between two users, or -1 when either has no position. */
	private static double distance(User a, User b) {
		if (a == null || b == null || a.lat == -1 || b.lat == -1) {
			return -1;
		}
		double dLat = Math.toRadians(b.lat - a.lat);
		double dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
				* Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static String distanceText(User a, User b) {
		double d = distance(a, b);
		return d < 0 ? "" : String.format(java.util.Locale.US, "%.1fkm", d);
	}

	private boolean codeMatches(String countryCode, String telNum, String code) {
		String sent = smsCodes.get(phone(countryCode, telNum));
		return sent != null && sent.equals(code);
	}

	private User byToken(String token) {
		for (User u : users.values()) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	/** A number with its country code, digits only; 86 when none is given. */
	private static String phone(String countryCode, String telNum) {
		String cc = countryCode == null ? "" : countryCode.replaceAll("\\D", "");
		return (cc.isEmpty() ? "86" : cc) + telNum;
	}

	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].replaceAll("\\D", "0")) : 0;
			int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i].replaceAll("\\D", "0")) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	private static JSONArray array(JSONObject b, String key) {
		JSONArray a = b.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private static <T> List<T> slice(List<T> list, int from, int size) {
		from = Math.max(0, from);
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	static JSONObject ok(Object data) {
		return obj("code", "0", "msg", "success", "data", data);
	}

	static JSONObject fail(String code) {
		return obj("code", code, "msg", MESSAGES.containsKey(code) ? MESSAGES.get(code) : "");
	}

	/** A JSON object from key, value pairs; a null value leaves its key out. */
	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static class User {
		final long id;
		String telNum;
		String countryCode;
		String phone;
		String password = "";
		String token = "";
		/** The profile as the client sends it: nickname, sex, infoImageAndVideoUrls and the edited fields. */
		final JSONObject info = new JSONObject();
		long birthday;
		double lat = -1;
		double lon = -1;
		String region = "";
		String city = "";
		String county = "";
		long lastLoginTime = System.currentTimeMillis();
		long headUpdateTime;
		long vipExpireTime;
		long signDay;
		int goldBean;
		double goldCoin;
		int totalPays;
		int gettedPraise;
		int profileViews;
		int level = 1;
		int experience;
		boolean profileRewarded;
		String alipayAccount = "";
		String alipayNickname = "";
		int[] privacy = {0, 0, 0};
		int[] push = {1, 1, 1, 1};
		final Map<Long, Long> likes = new LinkedHashMap<Long, Long>();
		final Set<Long> passed = new HashSet<Long>();
		final Map<Long, Long> blacklist = new LinkedHashMap<Long, Long>();
		final Map<Long, String> answers = new HashMap<Long, String>();
		final Set<Integer> claimed = new HashSet<Integer>();
		final List<JSONObject> records = new ArrayList<JSONObject>();
		final List<JSONObject> gifts = new ArrayList<JSONObject>();
		final List<JSONObject> news = new ArrayList<JSONObject>();
		final Map<String, Integer> newCounts = new HashMap<String, Integer>();

		User(long id, String telNum, String countryCode, String phone) {
			this.id = id;
			this.telNum = telNum;
			this.countryCode = countryCode;
			this.phone = phone;
		}
	}

	static class Moment {
		String id;
		long userId;
		int mediaType;
		JSONArray media;
		String text;
		String location;
		double lat;
		double lon;
		int isPublic;
		int price;
		JSONArray subjects;
		JSONArray atUsers;
		long createTime;
		int seenCount;
		int giftsCount;
		boolean deleted;
		final Map<Long, Long> likers = new LinkedHashMap<Long, Long>();
		final Set<Long> payers = new HashSet<Long>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		long id;
		String momentId;
		long userId;
		long rootId;
		long destCommentId;
		long destUserId;
		String content;
		long createTime;
		JSONArray atIds;
		JSONArray atNames;
		final Set<Long> likers = new HashSet<Long>();
	}
}
