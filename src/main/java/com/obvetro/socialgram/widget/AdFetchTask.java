/*
 * Runs on the dialog's background executor to request the ad list and hand at most one ad to the
 * main thread. The reply must be non-empty JSON with "code" equal to "0" and a "data" array. Any
 * other reply, or a parse error, leaves the banner untouched.
 */
package com.obvetro.socialgram.widget;

import android.text.TextUtils;

import com.obvetro.socialgram.model.DatAd;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.MainThreadRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdFetchTask implements Runnable {
	final BothLikeDialog dialog;
	private final int imageSize;
	
	AdFetchTask(BothLikeDialog dialog, int imageSize) {
		this.dialog = dialog;
		this.imageSize = imageSize;
	}
	
    @Override
    public void run() {
        String adResult = ConnectUtil.getInstance().getAdList("4", 1);
        try {
			if (!TextUtils.isEmpty(adResult)) {
				JSONObject object = new JSONObject(adResult);
				String code = object.optString("code");
				object.optString("msg");
				if (code.equals("0")) {
					JSONArray dataArray = object.optJSONArray("data");
					if (dataArray != null) {
						// Math.min caps the loop at one ad. An array of three gives 1, and an
						// empty array gives 0, so nothing is posted.
						int adCount = Math.min(1, dataArray.length());
						for (int i = 0; i < adCount; i++) {
							JSONObject adObject = dataArray.optJSONObject(i);
							if (adObject != null) {
								final DatAd adItem = new DatAd(adObject.toString());
								// Image loading and listener setup are posted to the main thread,
								// because Android views must only be touched from that thread.
								MainThreadRunner.getInstance().runOnMainThread(new AdImageLoadTask(this, adItem, imageSize));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
