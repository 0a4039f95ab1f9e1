/*
 * Builds the JSON request body for posting a comment on a moment or replying to an existing
 * comment. Both constructors store the caller's values and read the current user id from
 * PrefManager. toJsonString then serializes them. It adds the reply target only when destCommentId
 * was set, and adds the @-mention arrays only when ids and names pair up one to one.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：评论接口
 * 使用方法：// 传参说明：1.@好友ID  2.@好友名称
 * IFComment  ifComment2 = new IFComment(102l, "评论xxxx",  "102_1481255224213476", 103l, 555l, list1, list2);
String str =  ifComment2.toJsonString();
 */
public class IFComment extends IFCommon {

	private long momentUserId;
	private String content;
	private long userId;
	private String momentId;
	/**
	 * -1 means the comment is not a reply. The text-comment constructor leaves both fields at -1,
	 * so toJsonString skips the reply keys.
	 */
	private long destCommentId = -1;
	private long destUserId = -1;
	private ArrayList<Long> atUserIds;
	private ArrayList<String> atUserNames;

	/**
     * 回复一条评论构造函数
     */
    public IFComment(long momentUserId, String content,
                     String momentId, long destCommentId, long destUserId,
                     ArrayList<Long> atUserIds, ArrayList<String> atUserNames) {
		this.momentUserId = momentUserId;
		this.content = content;
		// The id is read once, here, so a later change to the stored userId does not reach this
		// object unless setUserId is called.
		this.userId = PrefManager.getInstance().getLong("userId");
		this.momentId = momentId;
		this.destCommentId = destCommentId;
		this.destUserId = destUserId;
		this.atUserIds = atUserIds;
		this.atUserNames = atUserNames;
	}

    /**
     * 发表评论(文本)
     */
    public IFComment(long momentUserId, String content,
                     String momentId, ArrayList<Long> atUserIds,
                     ArrayList<String> atUserNames) {
		this.momentUserId = momentUserId;
		this.content = content;
		this.userId = PrefManager.getInstance().getLong("userId");
		this.momentId = momentId;
		this.atUserIds = atUserIds;
		this.atUserNames = atUserNames;
	}

	public String toJsonString() {
		String jsonStr = "";
		try {
			JSONObject json = getJSONObject();
			json.put("momentUserId", momentUserId);
			json.put("content", content);
			json.put("userId", userId);
			json.put("momentId", momentId);
			// 仅回复评论时带上目标评论和目标用户
			if (destCommentId != -1) {				
				json.put("destCommentId", destCommentId);
				json.put("destUserId", destUserId);
			}
			JSONArray jsonArray = new JSONArray();
			JSONArray atNameAry = new JSONArray();
			// Ids and names are paired by index, so both lists must be non-null, non-empty and the
			// same size. For example, 2 ids with 1 name matches neither branch, and both keys are
			// left out.
			if (atUserIds != null && atUserIds.size() > 0 && atUserNames != null && atUserNames.size() > 0 && atUserNames.size() == atUserIds.size()) {				
				for (int i = 0; i < atUserIds.size(); i++) {
					jsonArray.put(atUserIds.get(i).longValue());
					atNameAry.put(atUserNames.get(i));
				}
				json.put("atUserIds", jsonArray);
				json.put("atUserNames", atNameAry);
			}else if (atUserIds == null || (atUserIds != null && atUserIds.size() == 0)) {
				// In org.json, putting null removes the key, so a null or empty id list also gives
				// a body without atUserIds and atUserNames.
				json.put("atUserIds", null);
				json.put("atUserNames", null);
			}
			jsonStr = json.toString();
		} catch (JSONException e) {
			// A JSONException is only printed, and the method returns the empty string.
			e.printStackTrace();
		}
		return jsonStr;
	}

	public long getMomentUserId() {
		return momentUserId;
	}

	public void setMomentUserId(long momentUserId) {
		this.momentUserId = momentUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getMomentId() {
		return momentId;
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	public long getDestCommentId() {
		return destCommentId;
	}

	public void setDestCommentId(long destCommentId) {
		this.destCommentId = destCommentId;
	}

	public long getDestUserId() {
		return destUserId;
	}

	public void setDestUserId(long destUserId) {
		this.destUserId = destUserId;
	}
	
}
