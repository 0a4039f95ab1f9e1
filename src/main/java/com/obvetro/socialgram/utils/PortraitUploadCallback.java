/*
 * Completion handler for the portrait upload. On success it runs face detection on the saved crop
 * and writes a new portraitinfo with the uploaded key, step 3 and a hasFace flag. It then starts a
 * FaceDetectThread that calls the owner's uploadPortrait. On failure it reports the response
 * error.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvetro.socialgram.utils.media.FaceTracker;

import org.json.JSONException;
import org.json.JSONObject;

class PortraitUploadCallback implements com.qiniu.android.storage.UpCompletionHandler {
	final ConnectUtil owner;
	
	PortraitUploadCallback(ConnectUtil owner) {
		this.owner = owner;
	}
	
	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo response, JSONObject json) {
		if (response.isOK()) {
			try {
				// cropPath is read from the old stored value below before this new object
				// overwrites it, so cropPath is not kept.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("headUrl", key);
				jsonObject.put("step", 3);
				
				boolean hasFace = false;
				try {
					String portraitinfo = PrefManager.getInstance().getString("portraitinfo");
					if (!TextUtils.isEmpty(portraitinfo)) {
						JSONObject pjson = new JSONObject(portraitinfo);
						String cropPath = pjson.optString("cropPath");
						Bitmap myBitmap = ImageUtils.decodeScaledFile(cropPath, 1f);
		            
						FaceTracker tracker = FaceTracker.getInstance();
						// hasFace stays 0 without a tracker, without a stored portraitinfo, or
						// when detectFaces returns null.
						if (tracker != null) {
							if (tracker.detectFaces(myBitmap, false) != null) {
								hasFace = true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				jsonObject.put("hasFace", hasFace ? 1 : 0);
				
				PrefManager.getInstance().setString("portraitinfo", jsonObject.toString());
				
				new FaceDetectThread(this).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AppUtil.trackError(response.error);
		}
	}

}
