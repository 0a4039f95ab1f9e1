/*
 * Holds one user's profile parsed from a server JSON object, and lets an edited copy be compared
 * with the original. resolve fills the fields from JSON. Along the way it turns the
 * comma-separated infoImageAndVideoUrls string into IFMedia entries through resolveUrls and parses
 * the nested video-tag and QA arrays. toUrls writes such a media list back into the string form.
 * The long constructor merges an edit screen's values with an existing instance, and hasChange
 * then compares the editable text, the media list and the video tag list of two instances.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nickname;
	private String userImageUrl;
	private int sex;
	private String birthdayTime;// 生日时间
	private int age;// 年龄
	private String starSign;// 星座
	
	private String personalTags;//个人个性标签
	private String personalSign;//个性签名
	
	private String profession;// 职业
	private String workArea;// 工作工作区域
	
	private String voiceGreetingUrl;// 语音打招呼
	private int voiceGreetingSeconds;// 语音打招呼的时长,单位为秒
	/**
	 * Kept in step with imgsAndVids: resolve parses this string into that list, and the long
	 * constructor rebuilds this string from the list through toUrls.
	 */
	private String infoImageAndVideoUrls;// 用户信息图片和视频链接,格式为：imageUrl|videoUrl,imageUrl,...
	private ArrayList<IFMedia> imgsAndVids;// 用户信息的照片及视频
	private List<String> eating;// 吃
	private List<String> sports;// 运动
	private List<String> movies;// 影视
	private List<String> musics;// 音乐
	/**
	 * Set to -1 by resolve when the JSON has no userId; the long constructor copies it from the
	 * source object.
	 */
	private long userId;
	
	private long lastLoginTime;
	private double similarityDegree;//匹配度
	private List<String> sameEating;
	private List<String> sameSports;
	private List<String> sameMovies;
	private List<String> sameMusics;
	
	private int momentCount;//朋友圈动态总数
	private String lastMomentImageUrl;//朋友圈动态中最新上传的照片(如果有)
	private long lastMomentTimezone;//朋友圈动态中最新上传到时间的时间戳(如果有)
	private String lastMomentContent;//朋友圈动态中最新上传的文字(如果有)
	private int isOnlyOneMoment;//只有一条朋友圈动态
	private ArrayList<String> momentUrls;//朋友圈动态的图片或视频Url
	
	private long vipExpireTime; // VIP到期时间
	private int isVip; // 是否是VIP
	private int forbidStrangeSendMsg; // 是否禁止陌生人发送消息
	private int isLike;//是否被我喜欢了
	private int isLikeMe;//是否喜欢我
	private int likeMeCount;//喜欢我的人数
	private String city;
	private String county;
	private String region;
	private int isInSameCity;//是否在同一城市
	private String distance;
	private int myLikeCount;//我喜欢的人数
	private int height;
	private String homeland;//家乡
	private int lastLoginDeviceType;//最后登录设备类型
	
	private String title;//称号
	private String level;//称号级别
	
	private String education;// 教育程度
	private String income;// 年收入
	private String purchase;// 购房情况
	private String buyCar;// 购车情况
	
	private ArrayList<IFVideoIntro> userVideoTagList;// 视频标签列表
	private ArrayList<DatQA> qa;// QA列表
	
	/**
	 * These three completion values are set only through setCompleteInfo; resolve and the long
	 * constructor leave them at false and 0.
	 */
	private boolean firVideo;//资料完成度--是否已录制第一个视频介绍
	private boolean aboveTwo;//资料完成度--是否超过两个
	private float degree;//总完成度
	
	public DatUserInfo() {}
	
    /**
     * @return 返回空字符串代表成功,其它为失败的消息
     */
    public String resolve(String jsonString) {
		// Overwrites this object's fields from jsonString. On a JSONException the result is the
		// string resource connectutil_resolve_fail filled with the exception message. Any fields
		// assigned before the exception keep their new values.
		JSONObject json;
        try {
			json = new JSONObject(jsonString);
			// Missing keys fall back as follows: userId to -1, plain optInt and optLong reads to 0
			// unless another default is given below, and strings to whatever
			// JsonUtils.getStringOrEmpty returns.
			userId = json.optLong("userId", -1);
			nickname = JsonUtils.getStringOrEmpty(json, "nickname");
			userImageUrl = JsonUtils.getStringOrEmpty(json, "userImageUrl");
			sex = json.optInt("sex");
			birthdayTime = JsonUtils.getStringOrEmpty(json, "birthdayTime");
			age = json.optInt("age");
			starSign = JsonUtils.getStringOrEmpty(json, "starSign");
			infoImageAndVideoUrls = JsonUtils.getStringOrEmpty(json, "infoImageAndVideoUrls");
			// The media list is derived from the string just read, so an empty or rejected string
			// gives an empty list rather than null.
			imgsAndVids = resolveUrls(infoImageAndVideoUrls);
			personalTags = JsonUtils.getStringOrEmpty(json, "personalTags");
			personalSign = JsonUtils.getStringOrEmpty(json, "personalSign");
			profession = JsonUtils.getStringOrEmpty(json, "profession");// 职业
			workArea = JsonUtils.getStringOrEmpty(json, "workArea");// 工作工作区域
			voiceGreetingUrl = JsonUtils.getStringOrEmpty(json, "voiceGreetingUrl");// 语音打招呼
			lastLoginTime = json.optLong("lastLoginTime");
			voiceGreetingSeconds = json.optInt("voiceGreetingSeconds");// 语音打招呼的时长,单位为秒
			similarityDegree = json.optDouble("similarityDegree", 0);
			JSONArray eatingArray = json.optJSONArray("eating");
			// Each interest list is built new on every call, so after a successful parse it is
			// non-null even when the key is absent or not an array. Blank entries are skipped,
			// e.g. ["rice","","noodles"] gives [rice, noodles].
			eating = new ArrayList<String>();
			if (eatingArray != null) {
				for (int i = 0; i < eatingArray.length(); i++) {
					String e = eatingArray.optString(i);
					if (!TextUtils.isEmpty(e)) eating.add(e);
				}
			}
			JSONArray sportsArray = json.optJSONArray("sports");
			sports = new ArrayList<String>();
			if (sportsArray != null) {
				for (int i = 0; i < sportsArray.length(); i++) {
					String s = sportsArray.optString(i);
					if (!TextUtils.isEmpty(s)) sports.add(s);
				}
			}
			JSONArray moviesArray = json.optJSONArray("movies");
			movies = new ArrayList<String>();
			if (moviesArray != null) {
				for (int i = 0; i < moviesArray.length(); i++) {
					String m = moviesArray.optString(i);
					if (!TextUtils.isEmpty(m)) movies.add(m);
				}
			}
			JSONArray musicsArray = json.optJSONArray("musics");
			musics = new ArrayList<String>();
			if (musicsArray != null) {
				for (int i = 0; i < musicsArray.length(); i++) {
					String m = musicsArray.optString(i);
					if (!TextUtils.isEmpty(m)) musics.add(m);
				}
			}
			
			// The same* lists follow the same rule: a new list each time, with blank entries
			// dropped.
			JSONArray sameEatingArray = json.optJSONArray("sameEating");
			sameEating = new ArrayList<String>();
			if (sameEatingArray != null) {
				for (int i = 0; i < sameEatingArray.length(); i++) {
					String e = sameEatingArray.optString(i);
					if (!TextUtils.isEmpty(e)) sameEating.add(e);
				}
			}
			JSONArray sameSportsArray = json.optJSONArray("sameSports");
			sameSports = new ArrayList<String>();
			if (sameSportsArray != null) {
				for (int i = 0; i < sameSportsArray.length(); i++) {
					String s = sameSportsArray.optString(i);
					if (!TextUtils.isEmpty(s)) sameSports.add(s);
				}
			}
			JSONArray sameMoviesArray = json.optJSONArray("sameMovies");
			sameMovies = new ArrayList<String>();
			if (sameMoviesArray != null) {
				for (int i = 0; i < sameMoviesArray.length(); i++) {
					String m = sameMoviesArray.optString(i);
					if (!TextUtils.isEmpty(m)) sameMovies.add(m);
				}
			}
			JSONArray sameMusicsArray = json.optJSONArray("sameMusics");
			sameMusics = new ArrayList<String>();
			if (sameMusicsArray != null) {
				for (int i = 0; i < sameMusicsArray.length(); i++) {
					String m = sameMusicsArray.optString(i);
					if (!TextUtils.isEmpty(m)) sameMusics.add(m);
				}
			}
			
			momentCount = json.optInt("momentCount");
			lastMomentImageUrl = JsonUtils.getStringOrEmpty(json, "lastMomentImageUrl");
			lastMomentTimezone = json.optLong("lastMomentTimezone");
			lastMomentContent = JsonUtils.getStringOrEmpty(json, "lastMomentContent");
			// Falls back to -1 when the key is absent, unlike the 0 fallback used for momentCount.
			isOnlyOneMoment = json.optInt("isOnlyOneMoment", -1);
			
			JSONArray momentUrlsArray = json.optJSONArray("momentUrls");
			momentUrls = new ArrayList<String>();
			if (momentUrlsArray != null) {
				for (int i = 0; i < momentUrlsArray.length(); i++) {
					String m = momentUrlsArray.optString(i);
					if (!TextUtils.isEmpty(m)) momentUrls.add(m);
				}
			}
			
			vipExpireTime = json.optLong("vipExpireTime");
			// When absent, isVip and forbidStrangeSendMsg default to 1, while isLike and isLikeMe
			// default to 0.
			isVip = json.optInt("isVip", 1);
			forbidStrangeSendMsg = json.optInt("forbidStrangeSendMsg", 1);
			isLike = json.optInt("isLike", 0);
			isLikeMe = json.optInt("isLikeMe", 0);
			likeMeCount = json.optInt("likeMeCount");
			city = JsonUtils.getStringOrEmpty(json, "city");
			county = JsonUtils.getStringOrEmpty(json, "county");
			region = JsonUtils.getStringOrEmpty(json, "region");
			isInSameCity = json.optInt("isInSameCity");
			distance = JsonUtils.getStringOrEmpty(json, "distance");
			myLikeCount = json.optInt("myLikeCount");
			height = json.optInt("height");
			homeland = JsonUtils.getStringOrEmpty(json, "homeland");
			lastLoginDeviceType = json.optInt("lastLoginDeviceType");
			title = JsonUtils.getStringOrEmpty(json, "title");
			level = JsonUtils.getStringOrEmpty(json, "level");
			
			education = JsonUtils.getStringOrEmpty(json, "education");
			income = JsonUtils.getStringOrEmpty(json, "income");
			purchase = JsonUtils.getStringOrEmpty(json, "purchase");
			buyCar = JsonUtils.getStringOrEmpty(json, "buyCar");
			
			JSONArray userVideoTagListArray = json.optJSONArray("userVideoTagList");
			// Non-object entries are skipped, and an entry is kept only when IFVideoIntro.resolve
			// returns true on its serialized text.
			userVideoTagList = new ArrayList<IFVideoIntro>();
			if (userVideoTagListArray != null) {
				for (int i = 0; i < userVideoTagListArray.length(); i++) {
					JSONObject temp = userVideoTagListArray.optJSONObject(i);
					if (temp != null) {
						IFVideoIntro vt = new IFVideoIntro();
						if (vt.resolve(temp.toString())) {
							userVideoTagList.add(vt);
						}
					}
				}
			}
			
			JSONArray qaArray = json.optJSONArray("qa");
			qa = new ArrayList<DatQA>();
	    	if (qaArray != null) {
	    		for (int i = 0;i < qaArray.length();i++) {
					JSONObject qtemp = qaArray.optJSONObject(i);
					if (qtemp != null) {
						DatQA q = new DatQA();
						// Each DatQA receives its position in the JSON array. Skipped entries
						// still use up a position, so kept items can carry indexes 0 and 2 with no
						// 1.
						if (q.resolve(i, qtemp.toString())) {
							qa.add(q);
						}
					}
	    		}
			}
			
			return "";
		} catch (JSONException e) {
			e.printStackTrace();
			return MyApplication.getAppContext().getString(R.string.connectutil_resolve_fail, e.getMessage());
		}
    }
    
    /**
     * copy构造器(拷贝DatUserInfo中的某部分字段,然后使用传进来的参数)
     */
    public DatUserInfo(String nickname,int sex,String birthdayTime,
    		ArrayList<IFMedia> imgsAndVids,String personalTags,String personalSign,
    		String profession,String workArea,String voiceGreetingUrl,int voiceGreetingSeconds,
    		List<String> eating,List<String> sports,List<String> movies,List<String> musics,
    		int height,String homeland,String education,String income,String purchase,String buyCar,
    		ArrayList<DatQA> qa,ArrayList<IFVideoIntro> userVideoTagList,DatUserInfo u) {
    	// Editable fields come from the parameters and every other copied field from u, which must
    	// not be null. The passed lists are stored by reference, so later changes to them show
    	// through here. starSign, the four same* lists and the completion values are not set and
    	// keep their defaults.
    	this.nickname = nickname;
    	this.sex = sex;
    	this.birthdayTime = birthdayTime;
    	this.imgsAndVids = imgsAndVids;
		// Rebuilt from the given media list so the string and list agree; a null or empty list
		// gives "".
		this.infoImageAndVideoUrls = toUrls(imgsAndVids);
    	this.personalTags = personalTags;
    	this.personalSign = personalSign;
    	this.profession = profession;
    	this.workArea = workArea;
    	this.voiceGreetingUrl = voiceGreetingUrl;
    	this.voiceGreetingSeconds = voiceGreetingSeconds;
    	this.eating = eating;
    	this.sports = sports;
    	this.movies = movies;
    	this.musics = musics;
    	this.height = height;
    	this.homeland = homeland;
		this.education = education;
		this.income = income;
		this.purchase = purchase;
		this.buyCar = buyCar;
    	this.qa = qa;
    	this.userVideoTagList = userVideoTagList;
    	this.userId = u.getUserId();
    	this.userImageUrl = u.getUserImageUrl();
    	this.age = u.getAge();
    	this.lastLoginTime = u.getLastLoginTime();
    	this.similarityDegree = u.getSimilarityDegree();
    	this.momentCount = u.getMomentCount();
    	this.lastMomentImageUrl = u.getLastMomentImageUrl();
    	this.lastMomentTimezone = u.getLastMomentTimezone();
    	this.lastMomentContent = u.getLastMomentContent();
    	this.isOnlyOneMoment = u.getIsOnlyOneMoment();
    	this.momentUrls = u.getMomentUrls();
    	this.vipExpireTime = u.getVipExpireTime();
    	this.isVip = u.getIsVip();
    	this.forbidStrangeSendMsg = u.getForbidStrangeSendMsg();
    	this.isLike = u.getIsLike();
    	this.isLikeMe = u.getIsLikeMe();
    	this.likeMeCount = u.getLikeMeCount();
    	this.city = u.getCity();
    	this.county = u.getCounty();
    	this.region = u.getRegion();
    	this.isInSameCity = u.getIsInSameCity();
    	this.distance = u.getDistance();
    	this.myLikeCount = u.getMyLikeCount();
    	this.lastLoginDeviceType = u.getLastLoginDeviceType();
    	this.title = u.getTitle();
    	this.level = u.getLevel();
    }

	public String getNickname() {
		return nickname;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthdayTime() {
		return birthdayTime;
	}
	
	public int getAge() {
		return age;
	}

	public String getStarSign() {
		return starSign;
	}

	public String getPersonalSign() {
		return personalSign;
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes affect this object and what
	 * hasChange later compares.
	 */
	public ArrayList<IFMedia> getImgsAndVids() {
		return imgsAndVids;
	}

	public String getProfession() {
		return profession;
	}

	public String getWorkArea() {
		return workArea;
	}

	public String getVoiceGreetingUrl() {
		return voiceGreetingUrl;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}
	
	public int getVoiceGreetingSeconds() {
		return voiceGreetingSeconds;
	}

	public List<String> getEating() {
		return eating;
	}

	public List<String> getSports() {
		return sports;
	}

	public List<String> getMovies() {
		return movies;
	}

	public List<String> getMusics() {
		return musics;
	}

	public List<String> getSameEating() {
		return sameEating;
	}

	public List<String> getSameSports() {
		return sameSports;
	}

	public List<String> getSameMovies() {
		return sameMovies;
	}

	public List<String> getSameMusics() {
		return sameMusics;
	}

	public int getMomentCount() {
		return momentCount;
	}

	public String getLastMomentImageUrl() {
		return lastMomentImageUrl;
	}

	public long getLastMomentTimezone() {
		return lastMomentTimezone;
	}

	public String getLastMomentContent() {
		return lastMomentContent;
	}

	public long getVipExpireTime() {
		return vipExpireTime;
	}

	public int getIsVip() {
		return isVip;
	}

	public int getForbidStrangeSendMsg() {
		return forbidStrangeSendMsg;
	}

	public int getIsLike() {
		return isLike;
	}

	public int getIsLikeMe() {
		return isLikeMe;
	}

	public int getLikeMeCount() {
		return likeMeCount;
	}

	public String getCity() {
		return city;
	}
	
	public int getMyLikeCount() {
		return myLikeCount;
	}
	
	public int getHeight() {
		return height;
	}
	
	public String getHomeland() {
		return homeland;
	}
	
	public int getLastLoginDeviceType() {
		return lastLoginDeviceType;
	}
	
	public String getPersonalTags() {
		return personalTags;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public String getCounty() {
		return county;
	}
	
	public String getDistance() {
		return distance;
	}

	public String getRegion() {
		return region;
	}

	public int getIsInSameCity() {
		return isInSameCity;
	}

	public int getIsOnlyOneMoment() {
		return isOnlyOneMoment;
	}

	public ArrayList<String> getMomentUrls() {
		return momentUrls;
	}

	public double getSimilarityDegree() {
		return similarityDegree;
	}

	public String getTitle() {
		return title;
	}

	public String getLevel() {
		return level;
	}
	
	public String getEducation() {
		return education;
	}
	
	public String getIncome() {
		return income;
	}
	
	public String getPurchase() {
		return purchase;
	}
	
	public String getBuyCar() {
		return buyCar;
	}

	public ArrayList<IFVideoIntro> getUserVideoTagList() {
		return userVideoTagList;
	}

	public ArrayList<DatQA> getQa() {
		return qa;
	}

	/**
	 * Only way to set the three completion values.
	 */
	public void setCompleteInfo(boolean firVideo,boolean aboveTwo,float degree) {
		this.firVideo = firVideo;
		this.aboveTwo = aboveTwo;
		this.degree = degree;
	}
	
	public boolean isFirVideo() {
		return firVideo;
	}
	
	public boolean isAboveTwo() {
		return aboveTwo;
	}
	
	public float getDegree() {
		return degree;
	}

	/**
	 * 解析服务器返回的图片和视频列表字符串
	 * 此方法会丢弃infoImageAndVideoUrlsString中为空的url
	 * @param infoImageAndVideoUrlsString 用户信息图片和视频链接列表字符串,格式为: <code>image_url1|video_url1,image_url2,...</code>
	 * @return IFMedia的ArrayList列表,格式不正确时为空列表
	 */
	public static ArrayList<IFMedia> resolveUrls(String infoImageAndVideoUrlsString) {
		// A new list is returned on every path. Null or empty input, or input rejected by the
		// StringUtil.matches2 check, yields an empty list.
		ArrayList<IFMedia> imgsAndVids = new ArrayList<IFMedia>();
		if (!TextUtils.isEmpty(infoImageAndVideoUrlsString)) {
			// A trailing comma is added before the check when missing, so "a|b,c" is tested as
			// "a|b,c,".
			if (StringUtil.matches2("([\\s\\S]+,)+", infoImageAndVideoUrlsString.endsWith(",") ? infoImageAndVideoUrlsString : infoImageAndVideoUrlsString + ",")) {
				String imgAndVid[] = infoImageAndVideoUrlsString.split(",");
				for (int i = 0; i < imgAndVid.length; i++) {
					String urlAndTimetamp = imgAndVid[i];
					// Empty pieces are skipped, e.g. "a,,b" splits into a, "", b and only a and b
					// are used.
					if (!TextUtils.isEmpty(urlAndTimetamp)) {
						// A piece with a bar is treated as image|video only if it also passes the
						// matches2 check; a piece failing that check goes whole to the image
						// branch below.
						if (urlAndTimetamp.contains("|") && StringUtil.matches2("([\\s\\S]+\\|)+", urlAndTimetamp.endsWith("|") ? urlAndTimetamp : urlAndTimetamp + "|")) {
							// Split at the first bar only, so "i|v|w" gives image i and video
							// "v|w". If either side is empty, as in "|v", the piece is dropped
							// rather than kept as an image.
							int separatorIndex = urlAndTimetamp.indexOf("|");
							String imageUrl = urlAndTimetamp.substring(0, separatorIndex);
							String videoUrl = urlAndTimetamp.substring(separatorIndex + 1);
							if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(videoUrl)) {
								imageUrl = StringUtil.stripHost(imageUrl);
								videoUrl = StringUtil.stripHost(videoUrl);
								// Type 2 holds an image plus a video; both URLs pass through
								// StringUtil.stripHost, and the two float arguments are 0. Tracing
								// "a|b,c" gives [type 2 (a, b), type 1 (c)].
								imgsAndVids.add(new IFMedia(2, imageUrl, videoUrl, 0.0F, 0.0F));
							}
						} else {//图片
							String imageUrl = StringUtil.stripHost(urlAndTimetamp);
							// Type 1 is an image only, with a null video URL.
							imgsAndVids.add(new IFMedia(1, imageUrl, null, 0.0F, 0.0F));
						}
					}
				}
				return imgsAndVids;
			}
		}
		return imgsAndVids;
	}
	
	/**
	 * Inverse of resolveUrls. After stripHost on both URLs, each type 2 entry becomes
	 * "image|video," and each type 1 entry becomes "image,". Entries with an empty image URL, type
	 * 2 entries without a video URL, and other types are left out. Example: [type 2 (a, b), type 1
	 * (c)] gives "a|b,c,". A null or empty list gives "".
	 */
	public static String toUrls(ArrayList<IFMedia> imgAndVideos) {
		String urlsStr = "";
		if (imgAndVideos != null && imgAndVideos.size() > 0) {
			for (int i = 0; i < imgAndVideos.size(); i++) {
				IFMedia iv = imgAndVideos.get(i);
				int type = iv.getMediaType();
				String imageUrl = iv.getImageUrl();
				String videoUrl = iv.getVideoUrl();
				imageUrl = StringUtil.stripHost(imageUrl);
				videoUrl = StringUtil.stripHost(videoUrl);
				if (!TextUtils.isEmpty(imageUrl)) {
					if ((type == 2 && !TextUtils.isEmpty(videoUrl)) || type == 1) {
						if (type == 2) {
							urlsStr += imageUrl + "|" + videoUrl + ",";
						} else {
							urlsStr += imageUrl + ",";
						}
					}
				}
			}
			return urlsStr;
		}
		return urlsStr;
	}
	
	/**
	 * 比较本DatUserInfo类与参数DatUserInfo中的字符串生日,字符串标签,字符串问答字段,
	 * 图片和视频等是否完全相同
	 * @return true表示有不同,false表示完全相同
	 */
	public boolean hasChange(DatUserInfo u) {
		// The non-media text is compared first, and any difference returns true before either list
		// is examined.
		if (!u.getNonUrlString().equals(getNonUrlString())) {
			return true;
		} else {
			ArrayList<IFMedia> ivs = u.getImgsAndVids();//参数中的
			// For the media lists, both null counts as equal, while exactly one null or differing
			// sizes counts as a change.
			ArrayList<IFMedia> ivs2 = this.getImgsAndVids();
			//现在的
			if (ivs == null && ivs2 == null) {
			} else if (ivs != null && ivs2 != null) {
				if (ivs2.size() == ivs.size()) {
					// Only the first six positions are compared, so equal-size lists that differ
					// only after index 5 report no change.
					for (int i = 0;i < Math.min(6, ivs2.size());i++) {
						IFMedia iv = ivs.get(i);
						IFMedia iv2 = ivs2.get(i);
						if (iv == null && iv2 == null) {
						} else if (iv == null || iv2 == null) {
							return true;
						} else {
							// Entries are compared by position through their JSON text, so
							// reordering the same media counts as a change.
							if (!iv.toJsonString().equals(iv2.toJsonString())) {
								return true;
							} else {
								// When the JSON matches, a change is still reported in two cases.
								// One is when exactly one of the pair passes
								// canIntoInfoImageAndVideoUrls. The other is when neither passes
								// and the argument's entry passes hasInfoImageAndVideoUrls while
								// this object's does not.
								if (iv.canIntoInfoImageAndVideoUrls() && iv2.canIntoInfoImageAndVideoUrls()) {
									if (!iv.toJsonString().equals(iv2.toJsonString())) {
										return true;
									}
								} else if (iv.canIntoInfoImageAndVideoUrls() || iv2.canIntoInfoImageAndVideoUrls()) {
									return true;
								} else {
									if (!iv.canIntoInfoImageAndVideoUrls() && !iv2.canIntoInfoImageAndVideoUrls()) {
										if (iv.hasInfoImageAndVideoUrls()) {
											if (!iv2.hasInfoImageAndVideoUrls()) return true;
										}
									}
								}
							}
						}
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
			
			// Video tag lists use the same null and size rules, but every position is compared.
			ArrayList<IFVideoIntro> vs = u.getUserVideoTagList();
			ArrayList<IFVideoIntro> vs2 = this.getUserVideoTagList();
			if (vs == null && vs2 == null) {
			} else if (vs != null && vs2 != null) {
				if (vs.size() == vs2.size()) {
					for (int i = 0;i < vs.size();i++) {
						IFVideoIntro v = vs.get(i);
						IFVideoIntro v2 = vs2.get(i);
						if (v == null && v2 == null) {
						} else if (v == null || v2 == null) {
							return true;
						} else {
							// If both entries have a network video, their JSON is compared; if
							// exactly one has, that is a change. If neither has, any argument
							// entry with a local video counts as a change, because this object's
							// entry already has no network video at that point.
							if (v.hasNetVid() && v2.hasNetVid()) {
								if (!v.toJsonString().equals(v2.toJsonString())) {
									return true;
								}
							} else if (v.hasNetVid() || v2.hasNetVid()) {
								return true;
							} else {
								if (!v.hasNetVid() && !v2.hasNetVid()) {
									if (v.hasLocalVid()) {
										if (!v2.hasNetVid()) return true;
									}
								}
							}
						}
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
			// Reached only when the text, the compared media positions and every video tag pair
			// match.
			return false;
		}
	}
	
	/**
	 * Joins the editable non-media fields into one string for hasChange. Null lists contribute ""
	 * and null strings become "null" through concatenation. Lists render through toString, so
	 * ["a","b"] and ["b","a"] differ. The voice URL goes through StringUtil.stripHost, as the
	 * media URLs do.
	 */
	private String getNonUrlString() {
		String sportsString = sports!=null ? sports.toString() : "";
		String musicsString = musics!=null ? musics.toString() : "";
		String eatingString = eating!=null ? eating.toString() : "";
		String moviesString = movies!=null ? movies.toString() : "";
		String qaString = qa!=null ? qa.toString() : "";
		return getNickname() + getBirthdayTime() + getSex() + StringUtil.stripHost(getVoiceGreetingUrl()) + getVoiceGreetingSeconds() + getProfession()
				+ getWorkArea() + getHeight() + getHomeland() + getPersonalSign()+getPersonalTags()+getEducation()+getIncome()+getPurchase()+getBuyCar()+sportsString+musicsString+eatingString
				+moviesString+qaString;
	}
	
	
}
