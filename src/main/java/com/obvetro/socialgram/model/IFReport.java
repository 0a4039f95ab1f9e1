/*
 * Builds the JSON body for reporting a user, a moment or a comment, with the reporter's id read
 * from PrefManager at construction. toJsonString always writes userId, type and accDesc, then
 * chooses the target ids by type. Any other type sends no target ids.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：举报接口
 * 使用方法:1:举报用户时，type=1，传accusationUserId
2:举报动态时，type=2，传momentId和accusationUserId
3:举报评论时，type=3，传commentId、momentId和accusationUserId
 */
public class IFReport extends IFCommon {

	private long userId;
	private int type;
	private long accusationUserId;
	private String momentId;
	private long commentId;
	private String accDesc;
	
	public IFReport(int type, long accusationUserId, String momentId,long commentId, String accDesc) {
		this.userId = PrefManager.getInstance().getLong("userId");;
		this.type = type;
		this.accusationUserId = accusationUserId;
		this.momentId = momentId;
		this.commentId = commentId;
		this.accDesc = accDesc;
	}
	
	public String toJsonString() {
		String jsonStr = "";
		try {
			JSONObject json = getJSONObject();
			json.put("userId", userId);
			json.put("type", type);
			// For example, type 3 with commentId 7 writes commentId 7, momentId and
			// accusationUserId. Type 1 writes only accusationUserId and ignores momentId and
			// commentId.
			switch (type) {
			case 1:
				json.put("accusationUserId", accusationUserId);
				break;
			case 2:
				json.put("momentId", momentId);
				json.put("accusationUserId", accusationUserId);
				break;
			case 3:
				json.put("commentId", commentId);
				json.put("momentId", momentId);
				json.put("accusationUserId", accusationUserId);
			default:
				break;
			}

			json.put("accDesc", accDesc);
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

}
