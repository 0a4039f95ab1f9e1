/*
 * A Parcelable model of one timeline moment, holding its media list, text, place, counters,
 * per-viewer flags and a local upload/publish state. An instance can come from server JSON, from a
 * DatNew, from an IFMoment plus the signed-in account, from a local draft through
 * resolveFromHandle, or from a bare id. A later server reply can be merged in with updateData.
 * writeToParcel and the Parcel constructor must keep the same field order. getStateDesc turns the
 * STATE_ constants into short text labels.
 */
package com.obvetro.socialgram.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatTimeLine implements Parcelable {
	/**
	 * resolveFromHandle sets 2 for a VideoHandle draft and 1 for a PicHandle draft, and the JSON
	 * constructor falls back to 1 when the key is absent.
	 */
	private int mediaType;
	private String momentId;
	/**
	 * Null until a constructor or resolveFromHandle assigns it; the default and seven-argument
	 * constructors leave it null.
	 */
	private List<IFMedia> media_list;
	private String textContent;
	private String location;
	private double lat;
	private double lon;
	/**
	 * The seven-argument constructor forces this to 1; the JSON constructor falls back to 0.
	 */
	private int isPublic;
	private int price;
	private int seenCount;
	private int likedCount;
	private int commentsCount;
	private int giftsCount;
	private int forwardCount;
	private String userImageUrl;
	private String username;
	private long createTime;
	private int likedThisMoment = 0; // 是否已赞这条moment， 1：已赞， 0：没赞
	private int likedThisUser = 0; // 是否已赞这个用户, 1:已赞， 0：没赞
	private int forbidStrangeComment = 1; // 是否禁止陌生人评论，1:是，0：否
	private int forbidStrangeSendMsg = 1; // 是否禁止陌生人发消息，1:是，0：否
	private int forbidMomentDownload = 1; // 是否禁止下载，1:是，0：否
	private int payed = 0; // 是否已支付
	private int isVip = 0;
	private List<String> subject_list;
	/**
	 * Numeric user ids; the JSON constructor drops any entry that cannot be read as a long.
	 */
	private List<Long> atSomeOne_list;
	/**
	 * Mentioned user names as strings, filled only by updateData or the setter.
	 */
	private List<String> atSomeOneList;
	/**
	 * Taken from "userId" in the JSON constructor, but updateData prefers "momentUserId" when both
	 * keys exist.
	 */
	private long momentUserId;
	/**
	 * Not part of the parcel, so a copy rebuilt from a Parcel has page 0.
	 */
	private int page;
	/**
	 * Holds one of the STATE_ constants and starts at STATE_NONE_VALUE (13) until a draft or
	 * setter changes it.
	 */
	private int state = STATE_NONE_VALUE;
	
	/**
	 * Like page, not written to the parcel; only updateData, the seven-argument constructor and
	 * the setter assign it.
	 */
	private int likeMe;

	/**
	 * Values 0 to 13, each with a label in getStateDesc; resolveFromHandle copies a draft's state
	 * or forces STATE_PUBLISH_FAIL.
	 */
	public static final int STATE_SELECT = 0;
	public static final int STATE_WAIT_PROCESS = 1;
	public static final int STATE_PROCESSING = 2;
	public static final int STATE_PROCESS_SUC = 3;
	public static final int STATE_PROCESS_FAIL = 4;
	public static final int STATE_WAIT_UPLOAD = 5;
	public static final int STATE_UPLOADING = 6;
	public static final int STATE_UPLOAD_SUC = 7;
	public static final int STATE_UPLOAD_FAIL = 8;
	public static final int STATE_WAIT_PUBLISH = 9;
	public static final int STATE_PUBLISH_SUC = 10;
	public static final int STATE_PUBLISH_FAIL = 11;
	public static final int STATE_UNKNOWN_FAIL = 12;
	public static final int STATE_NONE_VALUE = 13;
	
	/**
	 * Parcelled last, after cover, and assigned only through setProgress.
	 */
	private float progress;
	private String cover;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these back in exactly this order and with matching types,
		// so adding, removing or reordering a field here needs the same change there.
		dest.writeInt(mediaType);
		dest.writeString(momentId);
		dest.writeList(media_list);
		dest.writeString(textContent);
		dest.writeString(location);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeInt(isPublic);
		dest.writeInt(price);
		dest.writeInt(seenCount);
		dest.writeInt(likedCount);
		dest.writeInt(commentsCount);
		dest.writeInt(giftsCount);
		dest.writeInt(forwardCount);
		dest.writeString(userImageUrl);
		dest.writeString(username);
		dest.writeLong(createTime);
		dest.writeInt(likedThisMoment);
		dest.writeInt(likedThisUser);
		dest.writeInt(forbidStrangeComment);
		dest.writeInt(forbidStrangeSendMsg);
		dest.writeInt(forbidMomentDownload);
		dest.writeInt(payed);
		dest.writeInt(isVip);
		// A null list is written as a length of -1 and comes back from the Parcel constructor as
		// an empty list, not null.
		dest.writeStringList(subject_list);
		dest.writeList(atSomeOne_list);
		dest.writeList(atSomeOneList);
		dest.writeLong(momentUserId);
		dest.writeInt(state);
		dest.writeString(cover);
		dest.writeFloat(progress);
	}
	
	/**
	 * Each list is created before it is read because readList and readStringList fill an existing
	 * list. This class's loader resolves the element classes.
	 */
	public DatTimeLine(Parcel in){
		mediaType = in.readInt();
		momentId = in.readString();
		media_list = new ArrayList<IFMedia>();
		in.readList(media_list, getClass().getClassLoader());
		textContent = in.readString();
		location = in.readString();
		lat = in.readDouble();
		lon = in.readDouble();
		isPublic = in.readInt();
		price = in.readInt();
		seenCount = in.readInt();
		likedCount = in.readInt();
		commentsCount = in.readInt();
		giftsCount = in.readInt();
		forwardCount = in.readInt();
		userImageUrl = in.readString();
		username = in.readString();
		createTime = in.readLong();
		likedThisMoment = in.readInt();
		likedThisUser = in.readInt();
		forbidStrangeComment = in.readInt();
		forbidStrangeSendMsg = in.readInt();
		forbidMomentDownload = in.readInt();
		payed = in.readInt();
		isVip = in.readInt();
		subject_list = new ArrayList<String>();
		in.readStringList(subject_list);
		atSomeOne_list = new ArrayList<Long>();
		in.readList(atSomeOne_list, getClass().getClassLoader());
		atSomeOneList = new ArrayList<String>();
		in.readList(atSomeOneList, getClass().getClassLoader());
		momentUserId = in.readLong();
		state = in.readInt();
		cover = in.readString();
		progress = in.readFloat();
	}

	/**
	 * Leaves every field at its declared default: lists null, flags as initialised above and state
	 * STATE_NONE_VALUE.
	 */
	public DatTimeLine(){
		
	}

	/**
	 * Copies counters, coordinates, media and author data from the other model. location,
	 * username, forwardCount and the flags keep their defaults, and the media field holds whatever
	 * list getMedia_list returns.
	 */
	public DatTimeLine(DatNew dat) {
		super();
		this.commentsCount = dat.getCommentsCount();
		this.createTime = dat.getCreateTime();
		this.giftsCount = dat.getGiftsCount();
		this.isPublic = dat.getIsPublic();
		this.lat = dat.getLat();
		this.likedCount = dat.getLikedCount();
		this.lon = dat.getLon();
		this.media_list = dat.getMedia_list();
		this.mediaType = dat.getMediaType();
		this.momentId = dat.getMomentId();
		this.price = dat.getPrice();
		this.seenCount = dat.getSeenCount();
		this.textContent = dat.getTextContent();
		this.momentUserId = dat.getUserId();
		this.userImageUrl = dat.getUserImageUrl();
	}

	/**
	 * Builds a moment for the signed-in user from a draft. The author fields come from the loaded
	 * account, or fall back to empty strings and isVip 0 when none is loaded. The counters start
	 * at 0, payed is set to 1, and momentUserId is read from the "userId" preference. momentId and
	 * createTime are left unset; the three-argument constructor fills them.
	 */
	public DatTimeLine(IFMoment moment) {
		mediaType = moment.getMediaType();
		media_list = moment.getMedia_list();
		textContent = moment.getTextContent();
		location = moment.getLocation();
		lat = moment.getLat();
		lon = moment.getLon();
		isPublic = moment.getIsPublic();
		price = moment.getPrice();
		DatAccount user = ConnectUtil.getInstance().loadAccount();
		if (user != null) {
			isVip = user.getIsVip();
			userImageUrl = user.getImageUrl();
			username = user.getNickname();
		}else{
			isVip = 0;
			userImageUrl = "";
			username = "";
		}
		seenCount = 0;
		likedCount = 0;
		commentsCount = 0;
		giftsCount = 0;
		forwardCount = 0;
		momentUserId = PrefManager.getInstance().getLong("userId");
		payed = 1;
		atSomeOne_list = moment.getAtSomeOne_list();
		subject_list = moment.getSubject_list();
	}

	/**
	 * Parses one timeline item. Only the JSONObject constructor can throw here, because every
	 * later read uses opt methods. A bad string is therefore logged, and every field keeps its
	 * default. subject_list, atSomeOneList and the liked/forbid flags are not read from this JSON.
	 */
	public DatTimeLine(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			momentId = JsonUtils.getStringOrEmpty(jo, "momentId");
			// Media entries that are not JSON objects are skipped. An entry without "mediaType"
			// gets type 0, and one without a size gets 320 wide by 480 high.
			mediaType = jo.optInt("mediaType", 1);
			JSONArray jsonarray = jo.optJSONArray("media_list");
			media_list = new ArrayList<IFMedia>();
			if (jsonarray != null) {
				JSONObject item;
				String imageUrl;
				String videoUrl;
				int type, width, height;
				IFMedia newmedia;
				for (int i = 0; i < jsonarray.length(); i++) {
					item = jsonarray.optJSONObject(i);
					if (item != null) {
						imageUrl = JsonUtils.getStringOrEmpty(item, "imageUrl");
						videoUrl = JsonUtils.getStringOrEmpty(item, "videoUrl");
						type = item.optInt("mediaType");
						width = item.optInt("width", 320);
						height = item.optInt("height", 480);
						// IFMedia takes height before width, so the argument order differs from
						// the two reads above.
						newmedia = new IFMedia(type, imageUrl, videoUrl, height, width);
						media_list.add(newmedia);
					}
				}
			}
			textContent = JsonUtils.getStringOrEmpty(jo, "textContent");
			location = JsonUtils.getStringOrEmpty(jo, "location");
			lat = jo.optDouble("lat", 0d);
			lon = jo.optDouble("lon", 0d);
			isPublic = jo.optInt("isPublic", 0);
			price = jo.optInt("price", 0);
			isVip = jo.optInt("isVip", 0);
			// The counters use optInt without a fallback, so a missing or non-numeric key gives 0.
			seenCount = jo.optInt("seenCount");
			likedCount = jo.optInt("likedCount");
			commentsCount = jo.optInt("commentsCount");
			giftsCount = jo.optInt("giftsCount");
			forwardCount = jo.optInt("forwardCount");
			userImageUrl = JsonUtils.getStringOrEmpty(jo, "userImageUrl");
			username = JsonUtils.getStringOrEmpty(jo, "username");
			momentUserId = jo.optLong("userId");
			payed = jo.optInt("payed", 0);
			createTime = jo.optLong("createTime");
			jsonarray = jo.optJSONArray("atSomeOne_list");
			atSomeOne_list = new ArrayList<Long>();
			if (jsonarray != null) {
				long optLong;
				for (int i = 0; i < jsonarray.length(); i++) {
					// -1 marks an entry that cannot be read as a long. For [5, "x", 7] the list
					// becomes [5, 7], and a real id of -1 would be dropped as well.
					optLong = jsonarray.optLong(i, -1);
					if (optLong != -1) {
						atSomeOne_list.add(optLong);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * A light instance that knows only the id, owner, location, media type, VIP flag, mentioned
	 * ids and likeMe. It is always public, and media_list, text and counters stay unset.
	 */
	public DatTimeLine(String momentId, long momentUserId, String location,int mediaType,int isVip,
			List<Long> atSomeOne_list, int likeMe) {
		this.momentId = momentId;
		this.momentUserId = momentUserId;
		this.location = location;
		this.mediaType = mediaType;
		this.isVip = isVip;
		this.isPublic = 1;
		this.atSomeOne_list = atSomeOne_list;
		this.likeMe = likeMe;
	}

	/**
	 * Fills this object from a local draft and returns true, or returns false for any other type,
	 * null included. In that case only momentId has changed, to "". The draft branches take their
	 * state from the handle, while the IFMoment branch forces STATE_PUBLISH_FAIL. location, the
	 * author fields and forwardCount are not touched in any branch.
	 */
	public boolean resolveFromHandle(Serializable handle) {
		momentId = "";
		if (handle instanceof VideoHandle) {
			VideoHandle now = (VideoHandle) handle;
			createTime = now.getCreateTime();
			mediaType = 2;
			media_list = new ArrayList<IFMedia>();
			String coverPath=now.getCoverPath();
			String localUrl=now.getInputPath();
			// A video draft becomes one media entry with the cover path as its image and the input
			// path as its video, with both sizes 0.
			IFMedia newmedia = new IFMedia(mediaType, coverPath, localUrl, 0, 0);
			media_list.add(newmedia);
			textContent = now.getTextContent();
			isPublic = now.getIsPublic();
			price = now.getPrice();
			seenCount = 0;
			likedCount = 0;
			commentsCount = 0;
			giftsCount = 0;
			state = now.getState();
			return true;
		} else if (handle instanceof PicHandle) {
			PicHandle now = (PicHandle) handle;
			createTime = now.getCreateTime();
			mediaType = 1;
			media_list = new ArrayList<IFMedia>();
			// Each original path becomes one picture entry with an empty video url. A null or
			// empty path list leaves media_list empty, not null.
			List<String> picPath = now.getOriginPaths();
			String path,localUrl;
			if (picPath != null && picPath.size() > 0) {
				for (int i = 0; i < picPath.size(); i++) {
					path = picPath.get(i);
					localUrl="";
					IFMedia newmedia = new IFMedia(mediaType, path, localUrl, 0, 0);
					media_list.add(newmedia);
				}
			}
			textContent = now.getTextContent();
			isPublic = now.getIsPublic();
			price = now.getPrice();
			seenCount = 0;
			likedCount = 0;
			commentsCount = 0;
			giftsCount = 0;
			state = now.getState();
			return true;
		} else if (handle instanceof IFMoment) {
			IFMoment now = (IFMoment) handle;
			createTime = now.getCreateTime();
			mediaType = now.getMediaType();
			media_list = now.getMedia_list();
			textContent = now.getTextContent();
			isPublic = now.getIsPublic();
			price = now.getPrice();
			seenCount = 0;
			likedCount = 0;
			commentsCount = 0;
			giftsCount = 0;
			state = STATE_PUBLISH_FAIL;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Calls the IFMoment constructor first, then sets the id and time, which that constructor
	 * leaves unset.
	 */
	public DatTimeLine(IFMoment moment, String momentId, long createTime) {
		this(moment);
		this.momentId = momentId;
		this.createTime = createTime;
	}

	/**
	 * Merges a server reply into this object. It returns "" on success, or a localized message
	 * when the reply is empty, the code is not "0", data is missing or parsing fails. Most data
	 * fields fall back to their current value, so an absent key keeps what is already there.
	 * momentId, textContent and both subject/mention lists are always reassigned, and the flags
	 * near the end reset to 0 when absent.
	 */
	public String updateData(String json) {
		String msg = "";
		Context context = MyApplication.getAppContext();
		try {
			if (TextUtils.isEmpty(json)) {
				msg = context.getString(R.string.if_net_error);
			} else {
				JSONObject jo = new JSONObject(json);
				String code = JsonUtils.getStringOrEmpty(jo, "code");
				// Only code "0" counts as success; any other code, including an empty one, goes to
				// ConnectUtil.getErrorMessage together with the reply's "msg".
				if (code.equals("0")) {
					JSONObject data = jo.optJSONObject("data");
					if (data != null) {
						momentId = JsonUtils.getStringOrEmpty(data, "momentId");
						mediaType = data.optInt("mediaType", mediaType);
						// This key is "mediaList", not the "media_list" used by the JSON
						// constructor. The list is replaced only when the key exists; otherwise
						// the old media is kept.
						JSONArray jsonarray = data.optJSONArray("mediaList");
						if (jsonarray != null) {
							media_list = new ArrayList<IFMedia>();
							JSONObject item;
							String imageUrl;
							String videoUrl;
							int type, width, height;
							IFMedia newmedia;
							for (int i = 0; i < jsonarray.length(); i++) {
								item = jsonarray.optJSONObject(i);
								if (item != null) {
									imageUrl = JsonUtils.getStringOrEmpty(item,
											"imageUrl");
									videoUrl = JsonUtils.getStringOrEmpty(item,
											"videoUrl");
									type = item.optInt("mediaType");
									width = item.optInt("width", 320);
									height = item.optInt("height", 480);
									newmedia = new IFMedia(type, imageUrl,
											videoUrl, height, width);
									media_list.add(newmedia);
									// Each entry overwrites mediaType, so the last one wins. For
									// item types [1, 2] the moment ends up with mediaType 2.
									mediaType = type;
								}
							}
						}
						textContent = JsonUtils.getStringOrEmpty(data, "content");
						
						 //解析subject_list
						 JSONArray subjects = data.optJSONArray("topicList");
						 // Rebuilt on every successful reply, so an absent "topicList" clears the
						 // old subjects. Empty strings are skipped.
						 subject_list = new ArrayList<String>();
						 if(subjects!=null){
							 String subject;
							 for(int i=0;i<subjects.length();i++){
								 subject = subjects.optString(i);
								 if(!TextUtils.isEmpty(subject)){
									 subject_list.add(subject);
								 }
							 }
						 }
						 
						 //解析atSomeOneList
						 JSONArray ava = data.optJSONArray("atSomeOneList");
						 // Rebuilt in the same way as subject_list; blank names are not added.
						 atSomeOneList = new ArrayList<String>();
						 if(ava!=null){
							 String userName;
							 for(int i=0;i<ava.length();i++){
								 userName = ava.optString(i, "");
								 if(!TextUtils.isEmpty(userName)){
									 atSomeOneList.add(userName);
								 }
							 }
						 }
						 
						 // When neither key exists, momentUserId keeps its current value.
						 if(data.has("momentUserId")){
							 momentUserId = data.optLong("momentUserId");
						 }else if(data.has("userId")){
							 momentUserId = data.optLong("userId");
						 }
						 
						location = JsonUtils.getStringOrDefault(data, "location", location);
						lat = data.optDouble("lat", lat);
						lon = data.optDouble("lon", lon);
						isPublic = data.optInt("isPublic", isPublic);
						price = data.optInt("price", price);
						// Here the creation time comes from "publishTime".
						createTime = data.optLong("publishTime", createTime);
						seenCount = data.optInt("seenCount", seenCount);
						likedCount = data.optInt("likedCount", likedCount);
						
						commentsCount = data.optInt("commentsCount", commentsCount);
						forwardCount = data.optInt("forwardCount", forwardCount);
						giftsCount = data.optInt("giftsCount", giftsCount);
						
						userImageUrl = JsonUtils.getStringOrDefault(data,"momentUserImageUrl", userImageUrl);
						username = JsonUtils.getStringOrDefault(data,"momentUserNickname", username);

						// These reads have no fallback, so an absent key sets the flag to 0. The
						// forbid flags therefore drop from their default of 1 to 0 when the reply
						// omits them.
						likedThisUser = data.optInt("likedThisUser");
						likedThisMoment = data.optInt("likedThisMoment");
						forbidStrangeComment = data.optInt("forbidStrangeComment");
						forbidStrangeSendMsg = data.optInt("forbidStrangeSendMsg");
						forbidMomentDownload = data.optInt("forbidMomentDownload");
						payed = data.optInt("payed", 0);
						likeMe = data.optInt("likeMe", 0);
						msg = "";
					} else {
						msg = context.getString(
								R.string.connectutil_resolve_fail,
								context.getString(R.string.if_data_null));
					}
				} else {
					msg = ConnectUtil.getErrorMessage(code,
							JsonUtils.getStringOrEmpty(jo, "msg"));
				}
			}
		} catch (JSONException e) {
			// The message from the JSONException goes into the resolve-fail text. Fields assigned
			// before the failure keep their new values.
			e.printStackTrace();
			msg = context.getString(R.string.connectutil_resolve_fail,
					e.getMessage());
		}
		return msg;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public List<String> getAtSomeOneList() {
		// Null unless updateData or the setter has filled it.
		return atSomeOneList;
	}

	public void setAtSomeOneList(List<String> atSomeOneList) {
		this.atSomeOneList = atSomeOneList;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public List<IFMedia> getMedia_list() {
		return media_list;
	}

	public void setMedia_list(List<IFMedia> media_list) {
		this.media_list = media_list;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getSeenCount() {
		return seenCount;
	}

	public void setSeenCount(int seenCount) {
		this.seenCount = seenCount;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getGiftsCount() {
		return giftsCount;
	}

	public void setGiftsCount(int giftsCount) {
		this.giftsCount = giftsCount;
	}

	public int getForwardCount() {
		return forwardCount;
	}

	public void setForwardCount(int forwardCount) {
		this.forwardCount = forwardCount;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getLikedThisMoment() {
		return likedThisMoment;
	}

	public void setLikedThisMoment(int likedThisMoment) {
		this.likedThisMoment = likedThisMoment;
	}

	public int getLikedThisUser() {
		return likedThisUser;
	}

	public void setLikedThisUser(int likedThisUser) {
		this.likedThisUser = likedThisUser;
	}

	public int getForbidStrangeComment() {
		return forbidStrangeComment;
	}

	public void setForbidStrangeComment(int forbidStrangeComment) {
		this.forbidStrangeComment = forbidStrangeComment;
	}

	public int getForbidStrangeSendMsg() {
		return forbidStrangeSendMsg;
	}

	public void setForbidStrangeSendMsg(int forbidStrangeSendMsg) {
		this.forbidStrangeSendMsg = forbidStrangeSendMsg;
	}

	public int getForbidMomentDownload() {
		return forbidMomentDownload;
	}

	public void setForbidMomentDownload(int forbidMomentDownload) {
		this.forbidMomentDownload = forbidMomentDownload;
	}

	public List<String> getSubject_list() {
		return subject_list;
	}

	public void setSubject_list(List<String> subject_list) {
		this.subject_list = subject_list;
	}

	public List<Long> getAtSomeOne_list() {
		// Null after the default and DatNew constructors, and possibly null after the IFMoment and
		// seven-argument constructors, depending on what they are given.
		return atSomeOne_list;
	}

	public void setAtSomeOne_list(List<Long> atSomeOne_list) {
		this.atSomeOne_list = atSomeOne_list;
	}

	/**
	 * Android looks up this field by name to rebuild instances; createFromParcel relies on the
	 * Parcel constructor's read order.
	 */
	public static final Creator<DatTimeLine> CREATOR = new Parcelable.Creator<DatTimeLine>() {
		@Override
		public DatTimeLine createFromParcel(Parcel source) {
			return new DatTimeLine(source);
		}

		@Override
		public DatTimeLine[] newArray(int size) {
			return new DatTimeLine[size];
		}
	};

	public String getMomentId() {
		return momentId;
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	public int getPayed() {
		return payed;
	}

	public void setPayed(int payed) {
		this.payed = payed;
	}

	public long getMomentUserId() {
		return momentUserId;
	}

	public void setMomentUserId(long momentUserId) {
		this.momentUserId = momentUserId;
	}
	
	public int getPage() {
		// Only set through setPage; this class never reads it itself.
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public String toString() {
		// Includes only the id and author name.
		return "DatTimeLine [momentId=" + momentId + ", username=" + username + "]";
	}
	
	/**
	 * No range check is made; getStateDesc returns "" for values outside the STATE_ constants.
	 */
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return state;
	}

	/**
	 * 设置进程或上传进度
	 */
	public void setProgress(float progress) {
		this.progress=progress;
	}

	/**
	 * Parcelled after state, and not filled by any constructor or by updateData.
	 */
	public void setCover(String cover) {
		this.cover=cover;
	}
	
	/**
	 * Maps a state constant to a fixed label. For example, 6 (STATE_UPLOADING) gives "uploading",
	 * while a value outside 0 to 13 matches no case and gives "".
	 */
	public static String getStateDesc(int state){
		String descstr = "";
		switch(state){
		case STATE_NONE_VALUE:
			descstr = "novalue";
			break;
		case STATE_WAIT_PROCESS:
			descstr = "process_wait";
			break;
		case STATE_PROCESS_FAIL:
			descstr = "process_fail";
			break;
		case STATE_PROCESSING:
			descstr = "processing";
			break;
		case STATE_PROCESS_SUC:
			descstr = "process_suc";
			break;
		case STATE_SELECT:
			descstr = "select";
			break;
		case STATE_WAIT_UPLOAD:
			descstr = "upload_wait";
			break;
		case STATE_UPLOADING:
			descstr = "uploading";
			break;
		case STATE_UPLOAD_SUC:
			descstr = "upload_suc";
			break;
		case STATE_UPLOAD_FAIL:
			descstr = "upload_fail";
			break;
		case STATE_WAIT_PUBLISH:
			descstr = "publish_wait";
			break;
		case STATE_PUBLISH_SUC:
			descstr = "publish_suc";
			break;
		case STATE_PUBLISH_FAIL:
			descstr = "publish_fail";
			break;
		case STATE_UNKNOWN_FAIL:
			descstr = "unknown";
			break;
		}
		return descstr;
	}

	public int getLikeMe() {
		// Set by updateData from "likeMe" with a fallback of 0, or by the seven-argument
		// constructor.
		return likeMe;
	}

	public void setLikeMe(int likeMe) {
		this.likeMe = likeMe;
	}
}
