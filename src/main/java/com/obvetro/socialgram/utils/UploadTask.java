/*
 * Runs one upload on its own thread. It fetches an upload token, then passes the file, key, token,
 * handler and options to put on MediaUploader's shared uploadManager. The upload result goes to
 * that handler; only token failures reach callback.onFailure.
 */
package com.obvetro.socialgram.utils;

import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UploadTask extends Thread {
	private final int type;
	private final File file;
	private final String key;
	private final com.qiniu.android.storage.UpCompletionHandler options;
	private final com.qiniu.android.storage.UploadOptions completionHandler;
	private final MediaUploader.UploadCallback callback;
	final MediaUploader owner;
	UploadTask(MediaUploader owner,int type, File file, String key, com.qiniu.android.storage.UpCompletionHandler options,
			com.qiniu.android.storage.UploadOptions completionHandler,MediaUploader.UploadCallback callback) {
		this.owner=owner;
		this.type=type;
		this.file = file;
		this.key=key;
		this.options=options;
		this.completionHandler=completionHandler;
		this.callback=callback;
	}
	@Override
	public void run() {
		boolean suc=true;
		String error="";
		try {
			String data = ConnectUtil.getInstance().fetchToken();
			// Code "0" means the JSON data field holds the token; any other code becomes a message
			// from ConnectUtil.getErrorMessage.
			if (!TextUtils.isEmpty(data)) {
				JSONObject json = new JSONObject(data);
				String code = json.optString("code");
				String msg = json.optString("msg");
				if (code.equals("0")) {
					data = json.optString("data");
					MediaUploader.uploadManager.put(file.getAbsolutePath(), key, data, options, completionHandler);
				} else {
					error = ConnectUtil.getErrorMessage(code, msg);
					suc=false;
				}
			} else {
				// A null or empty response is treated as a network error.
				error = MyApplication.getAppContext().getString(R.string.connectutil_net_error);
				suc=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = MyApplication.getAppContext().getString(R.string.connectutil_resolve_fail,e.getMessage());
			suc=false;
		}
		if(!suc && callback!=null){
			callback.onFailure(error);
		}
	}
}
