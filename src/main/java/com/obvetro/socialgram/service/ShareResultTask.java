/*
 * Publishes one moment on a worker thread and reports the outcome to the service's handler as a
 * Message. An empty reply, a failure code or an unparseable body each save the moment locally
 * through DBAdapter and end the payload's handling with finishHandle. A success deletes the saved
 * copy and packs the new moment id, the create time and any earned experience into the message.
 * When the picture or video payload lists target platforms, it then builds a ShareContent and
 * hands it to shareToPlatform instead of calling finishHandle.
 */
package com.obvetro.socialgram.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ShareResultTask implements Runnable {
	/**
	 * Only a PicHandle or VideoHandle supplies platforms and a preview image; null or any other
	 * type skips sharing and goes straight to finishHandle.
	 */
	private final Serializable payload;
	private final ShareService service;
	private final IFMoment moment;
	final ShareService.ShareHandler handler;

	ShareResultTask(ShareService.ShareHandler handler, IFMoment moment, ShareService service, Serializable payload) {
		this.handler = handler;
		this.moment = moment;
		this.service = service;
		this.payload = payload;
	}

	@Override
	public void run() {
		// A null or empty result counts as a network failure; anything else must parse as a JSON
		// object carrying code and msg.
		String result = ConnectUtil.getInstance().publishMoment(moment);
		Message msg = service.handler.obtainMessage();
		if (TextUtils.isEmpty(result)) {
			DBAdapter adapter = new DBAdapter(service);
			adapter.saveMomentPost(moment);
			msg.what = 10;
			msg.obj = service.getString(R.string.if_net_error);
			service.finishHandle(payload);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String code = JsonUtils.getStringOrEmpty(jo, "code");
				String msgStr = JsonUtils.getStringOrEmpty(jo, "msg");
				// Codes 0 and 10033 both take the success path; every other code value saves the
				// moment again and reports getErrorMessage(code, msg).
				if (code.equals("0") || code.equals("10033")) {// 成功
					DBAdapter adapter = new DBAdapter(service);
					adapter.deletePost(moment.getCreateTime(), true);
					int experience = 0;
					int success = 0;
					int isUpgrade = 0;
					String newTitle = "";
					String newLevel = "";
					// Level info is optional; without it success and experience stay 0, so no
					// experience key is added.
					JSONObject joLevel = jo.optJSONObject("userLevelInfo");
					if (joLevel != null) {
						success = joLevel.optInt("isSuccess");
						experience = joLevel.optInt("ex");
						isUpgrade = joLevel.optInt("upgrade");
						newTitle = JsonUtils.getStringOrEmpty(joLevel, "newTitle");
						newLevel = JsonUtils.getStringOrEmpty(joLevel, "newLevel");
					}
					msg.what = 9;
					msg.obj = moment;
					String momentId = JsonUtils.getStringOrEmpty(jo, "data");
					Bundle bundle = new Bundle();
					bundle.putString("momentId", momentId);
					// Experience is only reported when there is no level upgrade to show
					if ((isUpgrade != 1 || TextUtils.isEmpty(newTitle) || TextUtils.isEmpty(newLevel))
							&& success == 1 && experience > 0) {
						// Example: isSuccess=1, ex=20, upgrade=0 stores 20. upgrade=1 with both
						// newTitle and newLevel non-empty stores nothing. upgrade=1 with an empty
						// newTitle still stores 20.
						bundle.putInt("experience", experience);
					}
					bundle.putLong("createTime", moment.getCreateTime());
					msg.setData(bundle);
					// Share link for the published moment
					long userId = PrefManager.getInstance().getLong("userId");
					// The moment id and then the stored user id fill the shareIvUrl template; the
					// same link serves as title link, origin link and site link.
					String shareUrl = String.format(ConnectUtil.shareIvUrl, momentId, userId);
					PicHandle picHandle = null;
					VideoHandle videoHandle = null;
					if (payload != null) {
						if (payload instanceof VideoHandle) {
							videoHandle = (VideoHandle) payload;
						} else if (payload instanceof PicHandle) {
							picHandle = (PicHandle) payload;
						}
					}
					// An empty platform list is treated like none and ends handling through
					// finishHandle.
					List<String> platfroms = null;
					if (picHandle != null) {
						platfroms = picHandle.getPlatforms();
					} else if (videoHandle != null) {
						platfroms = videoHandle.getPlatforms();
					}
					// 存在待分享平台
					if (platfroms != null && platfroms.size() > 0) {
						HashMap<String, String> hashMap = BaseService.parseParams("");
						ShareContent content = new ShareContent();
						String wxTitle = "";
						if (hashMap != null && hashMap.containsKey("SHARE_COMMON_TITLE")) {
							wxTitle = hashMap.get("SHARE_COMMON_TITLE");
						}
						// With no configured title the app-name title string is used; otherwise
						// the template is filled with the account nickname, or an empty string
						// when no account loads, plus the moment's text.
						if (TextUtils.isEmpty(wxTitle)) {
							wxTitle = service.getString(R.string.sharepopup_sharetitle, service.getString(R.string.app_name));
						} else {
							DatAccount me = ConnectUtil.getInstance().loadAccount();
							wxTitle = StringUtil.fillPlaceholders(wxTitle, "",
									me != null ? me.getNickname() : "", service.getString(R.string.sharepopup_posttitle_pic),
									moment.getTextContent(), 0);
						}
						content.setTitle(wxTitle);// 标题
						content.setTitleUrl(shareUrl);// 标题链接
						content.setOriginTitleUrl(shareUrl);
						String myPostContent = "";
						if (hashMap != null && hashMap.containsKey("SHARE_MYPOST_CONTENT")) {
							myPostContent = hashMap.get("SHARE_MYPOST_CONTENT");
							DatAccount me = ConnectUtil.getInstance().loadAccount();
							myPostContent = StringUtil.fillPlaceholders(myPostContent, "",
									me != null ? me.getNickname() : "", service.getString(R.string.sharepopup_posttitle_pic),
									moment.getTextContent(), 0);
						}
						if (TextUtils.isEmpty(myPostContent)) {
							myPostContent = service.getString(R.string.sharepopup_when_fatie, "");
						}
						content.setText(myPostContent);
						content.setSite(service.getString(R.string.app_name));// 内容来源
						content.setSiteUrl(shareUrl);// 内容来源链接

						String path = "";
						if (picHandle != null) {
							// A picture share previews its first path, so the handle needs at
							// least one path; a video share uses its cover image.
							path = picHandle.getPaths().get(0);
						} else if (videoHandle != null) {
							path = videoHandle.getCoverPath();
						}
						if (!TextUtils.isEmpty(path)) {
							content.setImagePath(path);// 分享图片路径
						} else {
							// Without a preview path the logo goes to a cached PNG that is only
							// rewritten when missing or empty, so later shares reuse the file.
							Bitmap icon = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
							File imgFile = FileUtil.getCacheFile("media", "share", "png", false);
							String iconPath = imgFile.getAbsolutePath();
							if (imgFile == null || !imgFile.exists() || imgFile.length() <= 0) {
								FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, icon, iconPath);
							}
							content.setImagePath(iconPath);// 分享图片路径
						}
						service.shareToPlatform(content, service, platfroms, payload);
					} else {
						service.finishHandle(payload);
					}
				} else {
					DBAdapter adapter = new DBAdapter(service);
					adapter.saveMomentPost(moment);
					msg.what = 10;
					msg.obj = ConnectUtil.getErrorMessage(code, msgStr);
					service.finishHandle(payload);
				}
			} catch (JSONException e) {
				DBAdapter adapter = new DBAdapter(service);
				adapter.saveMomentPost(moment);
				// This branch sends its own message and returns early, so the msg obtained at the
				// top is not sent.
				Message errorMsg = service.handler.obtainMessage();
				errorMsg.what = 10;
				errorMsg.obj = service.getString(R.string.connectutil_resolve_fail, e.getMessage());
				service.handler.sendMessage(errorMsg);
				e.printStackTrace();
				service.finishHandle(payload);
				return;
			}
		}
		// Reached on every path except an unparseable response, so each of those branches only fills in msg.
		service.handler.sendMessage(msg);
	}
}
