/*
 * Represents one chat message that can be serialized. A message is either composed locally for
 * sending or rebuilt from values already known. The outgoing constructors build the id from the
 * saved user id plus a generated token, stamp the current time in milliseconds and the sending
 * state, and turn each carriage return or line feed in the text into <br/>. The picture and video
 * forms also read the file's pixel size and EXIF orientation to fill width and height. The other
 * constructors copy the values given, and getters and setters expose the fields afterwards.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.ImageUtils;

import java.io.Serializable;

public class SCMessage implements Serializable {

	/**
	 * Fixed at 1, so serialized messages are read back as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Subject codes are strings, stored in msgSubject and compared with equals. The constructor
	 * taking a tag tests it against SUBJECT_PIC.
	 */
	public static final String SUBJECT_FEEDBACK = "1";

	public static final String SUBJECT_TEXT = "2";

	public static final String SUBJECT_PIC = "3";

	public static final String SUBJECT_VOI = "4";

	public static final String SUBJECT_FACE = "5";

	public static final String SUBJECT_VID = "6";

	public static final String SUBJECT_LOC = "7";

	public static final String SUBJECT_GIFT = "8";

	public static final String SUBJECT_INVITE_INFO = "9";

	public static final String SUBJECT_INVITE_NATURE = "10";

	public static final String SUBJECT_INVITE_POST = "11";

	public static final String SUBJECT_BEAN = "13";

	public static final String SUBJECT_COIN = "14";

	public static final String SUBJECT_CHECK_FAIL = "15";

	public static final String SUBJECT_CHECK_SUC = "16";

	public static final String SUBJECT_MATCH = "-2";

	public static final String SUBJECT_WELCOME = "-1";

	/**
	 * Every constructor sets this type, except the one taking a message id and blackState and the
	 * one starting with the body. Those two leave type as "".
	 */
	public static final String TYPE_CHAT = "chat";

	/**
	 * These codes go in state. A new object defaults to STATE_NOTREAD, and every outgoing
	 * constructor switches it to STATE_SENDING.
	 */
	public static final String STATE_READ = "1";

	public static final String STATE_NOTREAD = "0";

	public static final String STATE_SENDING = "2";

	public static final String STATE_SEND_SUCCESS = "3";

	public static final String STATE_SEND_FAIL = "4";

	/**
	 * For outgoing messages this is the saved user id followed by a generated token.
	 */
	private String id = "";

	private String type = "";

	private String msgSubject = "";

	private String body = "";

	private int duration;

	private String latitude = "";

	private String longtitude = "";

	private String localString = "";

	/**
	 * Defaults to true. Outgoing constructors set false, and the restoring constructors set true
	 * only for the string "1".
	 */
	private boolean isReceive = true;

	private String nick = "";

	private String headUrl = "";

	private long friendId;

	/**
	 * The video constructor stores its file path here. The picture form measures its path but
	 * leaves this "".
	 */
	private String thumbpath = "";

	private String thumburl = "";

	private String time = "";

	private String state = STATE_NOTREAD;

	/**
	 * Width and height are -1 for voice, location and the plain-subject form. They stay 0 when the
	 * tag constructor gets a tag other than SUBJECT_PIC.
	 */
	private int width;

	private int height;

	private int distance = 0;

	/**
	 * Set from the blackState argument of the constructor taking a message id.
	 */
	private int notReadCount = 0;

	private long moniterTime = 0;

	private int age;

	private String professional;

	private String welcomeImage;
	
	private String welcomeUrl;

	/**
	 * Outgoing voice message: the subject is SUBJECT_VOI, there are no media dimensions, and the
	 * duration is kept as given.
	 */
	public SCMessage(long fromId, String headUrl, String toname,
			String context, int duration) {
		// Reads the user id saved under "userId" to prefix the message id.
		String tagid = String.valueOf(PrefManager.getInstance().getLong(
				"userId"));
		this.id = tagid + StringUtil.generateToken();
		this.type = TYPE_CHAT;
		this.msgSubject = SUBJECT_VOI;
		this.isReceive = false;
		this.nick = toname;
		this.headUrl = StringUtil.stripHost(headUrl);
		this.friendId = fromId;
		// The regex matches each CR and each LF on its own. So "a\r\nb" becomes "a<br/><br/>b",
		// and both line breaks are kept.
		context = context.replaceAll("\r|\n", "<br/>");
		this.body = StringUtil.stripHost(context);
		this.duration = duration;
		this.latitude = "";
		this.localString = "";
		this.longtitude = "";
		// The send time is kept as a decimal string of milliseconds.
		this.time = String.valueOf(System.currentTimeMillis());
		this.state = STATE_SENDING;
		this.setThumbpath("");
		this.thumburl = "";
		this.height = -1;
		this.width = -1;
	}

	/**
	 * Outgoing video message: path becomes thumbpath and is also measured for width and height.
	 */
	public SCMessage(long fromId, String headUrl, String toname,
			String context, int duration, String path) {
		String tagid = String.valueOf(PrefManager.getInstance().getLong(
				"userId"));
		this.id = tagid + StringUtil.generateToken();
		this.type = TYPE_CHAT;
		this.msgSubject = SUBJECT_VID;
		this.isReceive = false;
		this.nick = toname;
		this.headUrl = StringUtil.stripHost(headUrl);
		this.friendId = fromId;
		context = context.replaceAll("\r|\n", "<br/>");
		this.body = StringUtil.stripHost(context);
		this.duration = duration;
		this.latitude = "";
		this.localString = "";
		this.longtitude = "";
		this.time = String.valueOf(System.currentTimeMillis());
		this.state = STATE_SENDING;
		this.setThumbpath(path);
		this.thumburl = "";
		// For example, a file sized 640 by 480 with Orientation 90 ends up with width 480 and
		// height 640. Any other orientation value keeps 640 by 480.
		String size = ImageUtils.getImageSizeString(path);
		int tag = ImageUtils.readExifAttribute(path, "Orientation");
		if(tag == 90 || tag == 270){
			this.height = ImageUtils.parseImageWidth(size);
			this.width = ImageUtils.parseImageHeight(size);	
		}else{
			this.width = ImageUtils.parseImageWidth(size);
			this.height = ImageUtils.parseImageHeight(size);	
		}
	}

	/**
	 * Outgoing location message: the coordinates and the place text are stored as given, and
	 * duration is 0.
	 */
	public SCMessage(long fromId, String headUrl, String toname,
			String context, String latitude, String longtitude,
			String localString) {
		String tagid = String.valueOf(PrefManager.getInstance().getLong(
				"userId"));
		this.id = tagid + StringUtil.generateToken();
		this.type = TYPE_CHAT;
		this.msgSubject = SUBJECT_LOC;
		this.isReceive = false;
		this.nick = toname;
		this.headUrl = StringUtil.stripHost(headUrl);
		this.friendId = fromId;
		context = context.replaceAll("\r|\n", "<br/>");
		this.body = StringUtil.stripHost(context);
		this.duration = 0;
		this.latitude = latitude;
		this.localString = localString;
		this.longtitude = longtitude;
		this.time = String.valueOf(System.currentTimeMillis());
		this.state = STATE_SENDING;
		this.setThumbpath("");
		this.thumburl = "";
		this.width = -1;
		this.height = -1;
	}

	/**
	 * Like the other outgoing forms, except the subject is the caller's and the body skips
	 * stripHost after the newline replacement.
	 */
	public SCMessage(String subject, long fromId, String headUrl,
			String toname, String context) {
		String tagid = String.valueOf(PrefManager.getInstance().getLong(
				"userId"));
		this.id = tagid + StringUtil.generateToken();
		this.type = TYPE_CHAT;
		this.msgSubject = subject;
		this.isReceive = false;
		this.nick = toname;
		this.headUrl = StringUtil.stripHost(headUrl);
		this.friendId = fromId;
		this.body = context.replaceAll("\r|\n", "<br/>");
		this.duration = 0;
		this.latitude = "";
		this.localString = "";
		this.longtitude = "";
		this.time = String.valueOf(System.currentTimeMillis());
		this.state = STATE_SENDING;
		this.setThumbpath("");
		this.thumburl = "";
		this.width = -1;
		this.height = -1;
	}

	/**
	 * Outgoing message with a caller-chosen subject. The path is only measured when the tag is
	 * SUBJECT_PIC, and thumbpath stays "".
	 */
	public SCMessage(String tag, long fromId, String headUrl,
			String toname, String context, String path) {
		String tagid = String.valueOf(PrefManager.getInstance().getLong(
				"userId"));
		this.id = tagid + StringUtil.generateToken();
		this.type = TYPE_CHAT;
		this.msgSubject = tag;
		this.isReceive = false;
		this.nick = toname;
		this.headUrl = StringUtil.stripHost(headUrl);
		this.friendId = fromId;
		context = context.replaceAll("\r|\n", "<br/>");
		this.body = StringUtil.stripHost(context);
		this.duration = 0;
		this.latitude = "";
		this.localString = "";
		this.longtitude = "";
		this.time = String.valueOf(System.currentTimeMillis());
		this.state = STATE_SENDING;
		this.setThumbpath("");
		this.thumburl = "";
		// A null tag throws here, because equals is called on it.
		if (tag.equals(SUBJECT_PIC)) {
			String size = ImageUtils.getImageSizeString(path);
			int tag_temp = ImageUtils.readExifAttribute(path, "Orientation");
			if(tag_temp == 90 || tag_temp == 270){
				this.height = ImageUtils.parseImageWidth(size);
				this.width = ImageUtils.parseImageHeight(size);	
			}else{
				this.width = ImageUtils.parseImageWidth(size);
				this.height = ImageUtils.parseImageHeight(size);	
			}	
		} else if (tag.equals(SUBJECT_GIFT)) {

		}
	}

	/**
	 * Builds from listed values without a time stamp or token. Fields not passed keep their
	 * initial values: type "", isReceive true, coordinates and thumbnails empty, and width and
	 * height 0.
	 */
	public SCMessage(long fromId, String mess, String subject, String headUrl,
			String name, String state, String messid, String time,
			int blackState, int age, int distance, String professional,
			String welcomeImage) {
		this.id = messid;
		this.friendId = fromId;
		this.msgSubject = subject;
		this.body = mess.replaceAll("\r|\n", "<br/>");
		this.headUrl = headUrl;
		this.nick = name;
		this.time = time;
		this.notReadCount = blackState;
		this.state = state;
		this.age = age;
		this.distance = distance;
		this.professional = professional;
		this.welcomeImage = welcomeImage;
	}

	/**
	 * Fills only the content fields. The id, type, subject, time and nick stay "", and the state
	 * stays STATE_NOTREAD.
	 */
	public SCMessage(String mess, int duration, String latitude,
			String longtitude, String localString, String thumbpath,
			String thumburl, int width, int height, int age, int distance,
			String professional, String welcomeImage, String welcomeUrl) {
		this.body = mess.replaceAll("\r|\n", "<br/>");
		this.duration = duration;
		this.latitude = latitude;
		this.longtitude = longtitude;
		this.localString = localString;
		this.thumbpath = thumbpath;
		this.thumburl = thumburl;
		this.width = width;
		this.height = height;
		this.age = age;
		this.distance = distance;
		this.professional = professional;
		this.welcomeImage = welcomeImage;
		this.welcomeUrl = welcomeUrl;
		
	}

	/**
	 * Rebuilds a message from a full set of stored values, with the type forced to TYPE_CHAT.
	 */
	public SCMessage(String id, String msgSubject, long friendId,
			String nickName, String headUrl, String isReceive, String body,
			String time, String state, int duration, String latitude,
			String longtitude, String localString, String thumbpath,
			String thumburl, int width, int height, int age, int distance,
			String professional, String welcomeImage, String welcomeUrl) {
		this.id = id;
		this.type = TYPE_CHAT;
		this.msgSubject = msgSubject;
		this.friendId = friendId;
		this.nick = nickName;
		// Only the exact string "1" means received; any other string gives false, and null throws.
		this.isReceive = isReceive.equals("1");
		this.headUrl = headUrl;
		body = body.replaceAll("\r|\n", "<br/>");
		this.body = body;
		this.duration = duration;
		this.latitude = latitude;
		this.localString = localString;
		this.longtitude = longtitude;
		this.thumbpath = thumbpath;
		this.thumburl = thumburl;
		this.time = time;
		this.state = state;
		this.width = width;
		this.height = height;
		this.age = age;
		this.distance = distance;
		this.professional = professional;
		this.welcomeImage = welcomeImage;
		this.welcomeUrl = welcomeUrl;
	}

	/**
	 * Same as the restore form above, but it takes no friendId, so friendId stays 0.
	 */
	public SCMessage(String id, String msgSubject, String isReceive,
			String nickName, String headUrl, String body, String time,
			String state, String latitude, String longtitude,
			String localString, String thumbpath, String thumburl,
			int duration, int width, int height, int age, int distance,
			String professional, String welcomeImage, String welcomeUrl) {
		this.id = id;
		this.type = TYPE_CHAT;
		this.msgSubject = msgSubject;
		this.isReceive = isReceive.equals("1");
		this.nick = nickName;
		this.headUrl = headUrl;
		body = body.replaceAll("\r|\n", "<br/>");
		this.body = body;
		this.duration = duration;
		this.latitude = latitude;
		this.localString = localString;
		this.longtitude = longtitude;
		this.thumbpath = thumbpath;
		this.thumburl = thumburl;
		this.time = time;
		this.state = state;
		this.width = width;
		this.height = height;
		this.age = age;
		this.distance = distance;
		this.professional = professional;
		this.welcomeImage = welcomeImage;
		this.welcomeUrl = welcomeUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgSubject() {
		return msgSubject;
	}

	public void setMsgSubject(String msgSubject) {
		this.msgSubject = msgSubject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getLocalString() {
		return localString;
	}

	public void setLocalString(String localString) {
		this.localString = localString;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public long getMoniterTime() {
		return moniterTime;
	}

	public void setMoniterTime(long moniterTime) {
		this.moniterTime = moniterTime;
	}

	public String getThumbpath() {
		return thumbpath;
	}

	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}

	public String getThumburl() {
		return thumburl;
	}

	/**
	 * Unlike the constructors, which store thumburl as given, this setter passes the value through
	 * stripHost first.
	 */
	public void setThumburl(String thumburl) {
		this.thumburl = StringUtil.stripHost(thumburl);
	}

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * Stored as given, whereas the outgoing constructors pass headUrl through stripHost.
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "SCMessage [body=" + body + ", state=" + state + ", friendId="
				+ friendId + ", nick=" + nick + "]";
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public String getWelcomeImage() {
		return welcomeImage;
	}

	public void setWelcomeImage(String welcomeImage) {
		this.welcomeImage = welcomeImage;
	}

	public String getWelcomeUrl() {
		return welcomeUrl;
	}

	public void setWelcomeUrl(String welcomeUrl) {
		this.welcomeUrl = welcomeUrl;
	}

}
