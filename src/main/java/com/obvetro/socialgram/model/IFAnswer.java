/*
 * Carries one answer to a question, tagged with the stored user id, and serializes it as a JSON
 * object.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IFAnswer {
	private long userId;
	private long questionId;
	private String answer;
	
	public IFAnswer(long questionId,String answer) {
		// The user id is read from PrefManager once, when the answer is created.
		this.userId = PrefManager.getInstance().getLong("userId");
		this.questionId = questionId;
		this.answer = answer;
	}
	
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("questionId", questionId);
			// A null or empty answer is written as JSON null.
			json.put("answer", TextUtils.isEmpty(answer)?JSONObject.NULL:answer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
