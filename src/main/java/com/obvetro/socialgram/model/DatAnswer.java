package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A nature-test question with the user's answer. answer is "" while unanswered, otherwise the
 * index of the chosen option; it is never null.
 */
public class DatAnswer implements Serializable {
	private long questionId;
	private String questionContent;
	private String answer = "";
	private ArrayList<DatOption> options;
	private boolean same;

	/**
	 * Returns false for a null object or one without a questionId.
	 */
	public boolean resolve(JSONObject json) {
		if (json == null || !json.has("questionId")) {
			return false;
		}
		questionId = json.optLong("questionId");
		questionContent = JsonUtils.getStringOrEmpty(json, "questionContent");
		answer = JsonUtils.getStringOrEmpty(json, "answer");
		options = new ArrayList<DatOption>();
		JSONArray array = json.optJSONArray("options");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject option = array.optJSONObject(i);
				if (option != null) {
					options.add(new DatOption(JsonUtils.getStringOrEmpty(option, "index"),
							JsonUtils.getStringOrEmpty(option, "content")));
				}
			}
		}
		same = json.optBoolean("isSame", json.optInt("isSame") == 1);
		return true;
	}

	public long getQuestionId() {
		return questionId;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer == null ? "" : answer;
	}

	public ArrayList<DatOption> getOptions() {
		return options;
	}

	public boolean isSame() {
		return same;
	}

	public void setSame(boolean same) {
		this.same = same;
	}

	/**
	 * The question and its chosen answer; NatureTestActivity compares the list's string form from
	 * load time with the current one to tell whether any answer changed.
	 */
	@Override
	public String toString() {
		return "{\"questionId\":" + questionId + ",\"answer\":\"" + answer + "\"}";
	}
}
