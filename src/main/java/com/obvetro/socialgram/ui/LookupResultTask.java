package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main-thread callback for the lookup: when the response code is "0" it resets
 * the clicked notification count in the adapter and in the stored counts, then
 * broadcasts the change.
 */
class LookupResultTask implements Runnable {

	private final String response;
	private final String key;
	final KeyLookupTask task;

	LookupResultTask(KeyLookupTask task, String response, String key) {
		super();
		this.task = task;
		this.response = response;
		this.key = key;
	}

	@Override
	public void run() {
		try {
			// A null or empty response leaves all counts untouched.
			if (!TextUtils.isEmpty(response))
			{
				JSONObject jsonObj = new JSONObject(response);
				if (JsonUtils.getStringOrEmpty(jsonObj, "code").equals("0")) {
					// map must contain key. A missing entry unboxes null and throws.
					int i = ((Integer) this.task.adapter.map.get(key)).intValue();
					this.task.adapter.counts[i] = 0;
					this.task.adapter.notifyItemChanged(i);

					// countKeys is indexed in parallel with counts.
					String k1 = (String) this.task.adapter.countKeys.get(i);
					HashMap<String, Integer> counts = BaseService.parseNewMsgCounts();
					// The stored count is zeroed and broadcast only when it already holds this
					// key.
					if (counts != null && counts.containsKey(k1)) {
						counts.put(k1, Integer.valueOf(0));
						BaseService.saveNewMsgCounts(counts);
						Intent intent = new Intent(SysMSGFragment.ACTION_REMOVE_NEW_MSG);
						task.adapter.fragment.hostActivity.sendBroadcast(intent);
					}
				}
			}
		} catch (JSONException localJSONException) {
			// A malformed response is only logged; no count changes.
			localJSONException.printStackTrace();
		}
	}
}
