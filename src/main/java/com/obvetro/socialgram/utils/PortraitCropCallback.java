/*
 * Upload callback that records the uploaded crop's path as cropPath in the portraitinfo JSON
 * preference, keeping its other keys, and reports failures with AppUtil.trackError.
 */
package com.obvetro.socialgram.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PortraitCropCallback implements MediaUploader.UploadCallback {
	final ConnectUtil owner;
	
	PortraitCropCallback(ConnectUtil owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSuccess(String filePath) {
		try {
			JSONObject jsonObject = null;
			String portraitinfo = PrefManager.getInstance().getString("portraitinfo");
			if (TextUtils.isEmpty(portraitinfo)) {
				jsonObject = new JSONObject();
			} else {
				// A malformed stored value throws and is only printed, so nothing is saved.
				jsonObject = new JSONObject(portraitinfo);
			}
			jsonObject.put("cropPath", filePath);
			
			PrefManager.getInstance().setString("portraitinfo", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		AppUtil.trackError(errorMsg);
	}

}
