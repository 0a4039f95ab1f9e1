/*
 * Holds one comment, either parsed from server JSON (its replies parsed recursively into
 * subComments) or built from local values before sending. After the server answers,
 * updateAfterPublish stores the new id and updateAfterReply puts a published reply on its parent.
 * The Parcelable methods write and read every field in one fixed order, nested replies included,
 * so a whole comment tree can travel between screens.
 */
package com.obvetro.socialgram.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvetro.socialgram.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a moment, from the server or built locally before it is sent. A reply names the
 * comment and user it answers (dest*); a top-level comment keeps destCommentId -1. atUserNames are
 * the @-names as written, atNewUserNames the users' current names.
 */
public class DatComment implements Parcelable {
	private long commentId;
	private String momentId;
	private long momentUserId;
	private long userId;
	private String nickname;
	private String imageUrl;
	private String content;
	private long createTime;
	private int likeCount;
	private int isLike;
	/**
	 * Stays -1 in the JSON constructor when the key is absent; the local constructor takes
	 * whatever the caller passes.
	 */
	private long destCommentId = -1;
	private long destUserId = -1;
	private String destUserName;
	private int subCommentsCount;
	/**
	 * The lists are created here and only appended to, so the getters never return null, even
	 * after a JSON error or a parcel read.
	 */
	private ArrayList<DatComment> subComments = new ArrayList<DatComment>();
	private ArrayList<Long> atUserIds = new ArrayList<Long>();
	private ArrayList<String> atOldUserNames = new ArrayList<String>();
	private ArrayList<String> atNewUserNames = new ArrayList<String>();

	public DatComment(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// If the text is not JSON the exception is caught below, leaving fields that have no
			// initializer at 0 or null.
			commentId = json.optLong("commentId");
			momentId = JsonUtils.getStringOrEmpty(json, "momentId");
			momentUserId = json.optLong("momentUserId");
			userId = json.optLong("userId");
			nickname = JsonUtils.getStringOrEmpty(json, "nickname");
			imageUrl = JsonUtils.getStringOrEmpty(json, "imageUrl");
			content = JsonUtils.getStringOrEmpty(json, "content");
			createTime = json.optLong("createTime");
			likeCount = json.optInt("likeCount");
			isLike = json.optInt("isLike");
			destCommentId = json.optLong("destCommentId", -1);
			destUserId = json.optLong("destUserId", -1);
			destUserName = JsonUtils.getStringOrEmpty(json, "destUserName");
			subCommentsCount = json.optInt("subCommentsCount");
			JSONArray array = json.optJSONArray("subComments");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject sub = array.optJSONObject(i);
					if (sub != null) {
						// Each reply goes through this same constructor from its own text, so
						// replies of replies are kept; entries that are not objects are skipped.
						subComments.add(new DatComment(sub.toString()));
					}
				}
			}
			array = json.optJSONArray("atUserIds");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// optLong yields 0 for an entry that is not a number, so the list length
					// always matches the array's.
					atUserIds.add(array.optLong(i));
				}
			}
			readNames(json.optJSONArray("atUserNames"), atOldUserNames);
			readNames(json.optJSONArray("atNewUserNames"), atNewUserNames);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends each entry as a string; a missing array leaves the list empty.
	 */
	private static void readNames(JSONArray array, ArrayList<String> names) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				names.add(array.optString(i));
			}
		}
	}

	/**
	 * A comment written here: the @-names are current, so they serve as both old and new names.
	 */
	public DatComment(long momentUserId, long destCommentId, String destUserName, long destUserId, String momentId,
			String content, long userId, String imageUrl, String nickname, long createTime, int likeCount, int isLike,
			int subCommentsCount, ArrayList<DatComment> subComments, ArrayList<Long> atUserIds,
			ArrayList<String> atUserNames) {
		this.momentUserId = momentUserId;
		this.destCommentId = destCommentId;
		this.destUserName = destUserName;
		this.destUserId = destUserId;
		this.momentId = momentId;
		this.content = content;
		this.userId = userId;
		this.imageUrl = imageUrl;
		this.nickname = nickname;
		this.createTime = createTime;
		this.likeCount = likeCount;
		this.isLike = isLike;
		this.subCommentsCount = subCommentsCount;
		// addAll puts the caller's reply objects into this comment's own list, so later changes to
		// those objects show here as well.
		if (subComments != null) {
			this.subComments.addAll(subComments);
		}
		// Copies, because the callers clear their lists after sending.
		if (atUserIds != null) {
			this.atUserIds.addAll(atUserIds);
		}
		if (atUserNames != null) {
			this.atOldUserNames.addAll(atUserNames);
			this.atNewUserNames.addAll(atUserNames);
		}
	}

	/**
	 * Takes the id the server gave this comment once it is published.
	 */
	public void updateAfterPublish(long commentId) {
		// A locally built comment has commentId 0 until this is called.
		this.commentId = commentId;
	}

	/**
	 * Adds a published reply to this comment, newest first.
	 */
	public void updateAfterReply(DatComment reply) {
		// The count is raised by hand because it can exceed the loaded replies: with 3 counted and
		// 2 loaded, a reply makes it 4 counted and 3 loaded.
		subComments.add(0, reply);
		subCommentsCount++;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match DatComment(Parcel).
		dest.writeLong(commentId);
		dest.writeString(momentId);
		dest.writeLong(momentUserId);
		dest.writeLong(userId);
		dest.writeString(nickname);
		dest.writeString(imageUrl);
		dest.writeString(content);
		dest.writeLong(createTime);
		dest.writeInt(likeCount);
		dest.writeInt(isLike);
		dest.writeLong(destCommentId);
		dest.writeLong(destUserId);
		dest.writeString(destUserName);
		dest.writeInt(subCommentsCount);
		// Each reply is written through its own writeToParcel, so the whole tree is written; the
		// parcel constructor reads it back with CREATOR.
		dest.writeTypedList(subComments);
		// writeList tags each boxed Long with its type, and readList uses the class loader given
		// below to rebuild the values.
		dest.writeList(atUserIds);
		dest.writeStringList(atOldUserNames);
		dest.writeStringList(atNewUserNames);
	}

	private DatComment(Parcel in) {
		commentId = in.readLong();
		momentId = in.readString();
		momentUserId = in.readLong();
		userId = in.readLong();
		nickname = in.readString();
		imageUrl = in.readString();
		content = in.readString();
		createTime = in.readLong();
		likeCount = in.readInt();
		isLike = in.readInt();
		destCommentId = in.readLong();
		destUserId = in.readLong();
		destUserName = in.readString();
		subCommentsCount = in.readInt();
		in.readTypedList(subComments, CREATOR);
		in.readList(atUserIds, getClass().getClassLoader());
		in.readStringList(atOldUserNames);
		in.readStringList(atNewUserNames);
	}

	/**
	 * Android looks up this static field by name to rebuild a DatComment and to create arrays of
	 * it.
	 */
	public static final Creator<DatComment> CREATOR = new Parcelable.Creator<DatComment>() {
		@Override
		public DatComment createFromParcel(Parcel source) {
			return new DatComment(source);
		}

		@Override
		public DatComment[] newArray(int size) {
			return new DatComment[size];
		}
	};

	public long getCommentId() {
		return commentId;
	}

	public String getMomentId() {
		return momentId;
	}

	public long getMomentUserId() {
		return momentUserId;
	}

	public long getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public long getDestUserId() {
		return destUserId;
	}

	public String getDestUserName() {
		return destUserName;
	}

	public int getSubCommentsCount() {
		return subCommentsCount;
	}

	public void setSubCommentsCount(int subCommentsCount) {
		this.subCommentsCount = subCommentsCount;
	}

	public ArrayList<DatComment> getSubComments() {
		return subComments;
	}

	public ArrayList<Long> getAtUserIds() {
		return atUserIds;
	}

	public ArrayList<String> getAtOldUserNames() {
		return atOldUserNames;
	}

	public ArrayList<String> getAtNewUserNames() {
		return atNewUserNames;
	}
}
