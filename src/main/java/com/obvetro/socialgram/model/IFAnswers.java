/*
 * update turns DatAnswer items into IFAnswer objects, and toJsonString serializes them as JSON
 * array text.
 */
package com.obvetro.socialgram.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFAnswers extends IFCommon {
	private List<IFAnswer> answers;
	
	/**
	 * 用每一个DatAnswer的对象更新IFAnswer的对象
	 * @return true if success,false otherwise
	 */
	public boolean update(List<DatAnswer> datAnswers) {
		// Null or empty input returns false and leaves any earlier answers in place; otherwise the
		// list is replaced.
		if (datAnswers != null && datAnswers.size() > 0) {
			answers = new ArrayList<IFAnswer>();
			for (int i = 0;i < datAnswers.size();i++) {
				DatAnswer daq = datAnswers.get(i);
				long qId = daq.getQuestionId();
				String anw = daq.getAnswer();
				IFAnswer q = new IFAnswer(qId, anw);
				answers.add(q);
			}
			return true;
		}
		return false;
	}
	
	public String toJsonString() {
		// Returns "" when no answers are held; otherwise each answer's object is appended to the
		// array from getJSONArray.
		String jsonStr = "";
		if (answers != null && answers.size() > 0) {
			JSONArray array = getJSONArray();
			for (int i = 0;i < answers.size();i++) {
				IFAnswer a = answers.get(i);
				JSONObject json = a.getJSONObject();
				array.put(json);
			}
			return array.toString();
		}
		return jsonStr;
	}
	
}
