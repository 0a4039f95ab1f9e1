package com.obvetro.socialgram.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One profile question with its answer, sent and stored as the one-key object {question: answer}.
 * index is its position in the list.
 */
public class DatQA implements Serializable {
	private int index;
	private String key;
	private String value;

	/**
	 * Reads the first key of the object as the question and its value as the answer. Returns false
	 * for text that is not a JSON object or has no non-empty key.
	 */
	public boolean resolve(int index, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> keys = json.keys();
			if (keys.hasNext()) {
				String k = keys.next();
				if (!TextUtils.isEmpty(k)) {
					this.index = index;
					this.key = k;
					this.value = json.optString(k);
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(key == null ? "" : key, value == null ? "" : value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
