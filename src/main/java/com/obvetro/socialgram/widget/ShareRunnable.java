/*
 * Builds the share parameters for one platform and hands them to the share SDK, running on the
 * main thread after ShortUrlThread. run reads the content fields once and picks a branch by
 * comparing platformName with each localized platform string. Each branch shapes title, text, URL
 * and image to that platform's limits. The Weibo branch returns early when the app is missing, and
 * the copy branch returns after filling the clipboard. Every other branch ends by attaching
 * SharePlatformActionListener and calling share, so platformName must equal one of the eight
 * strings.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.io.File;

class ShareRunnable implements Runnable {
	private final ShareContent shareContent;
	private final String platformName;
	private final Context context;
	private final SharePopup.ShareCallback callback;
	final ShortUrlThread shortUrlThread;

	ShareRunnable(ShortUrlThread shortUrlThread, ShareContent shareContent,
			String platformName, Context context, SharePopup.ShareCallback callback) {
		this.shortUrlThread = shortUrlThread;
		this.shareContent = shareContent;
		this.platformName = platformName;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {

		String tempTitle = shareContent.getTitle();
		String tempTitleUrl = shareContent.getTitleUrl();
		String tempSiteUrl = shareContent.getSiteUrl();
		String tempText = shareContent.getText();
		String tempSite = shareContent.getSite();
		String tempImagePath = shareContent.getImagePath();
		String tempOriginTitleUrl = shareContent.getOriginTitleUrl();
		Platform platform = null;
		Platform.ShareParams sp = new Platform.ShareParams();

		// Names are compared with the strings SharePopup used to label the cells, so both must be
		// resolved in the same language.
		if (platformName.equals(context.getString(R.string.sharepopup_qq))) {
			sp.setTitle(tempTitle);
			sp.setTitleUrl(tempTitleUrl);
			sp.setText(tempText);
			sp.setImagePath(tempImagePath);

			platform = ShareSDK.getPlatform(QQ.NAME);
		} else if (platformName
				.equals(context.getString(R.string.sharepopup_qq_moment))) {
			sp.setTitleUrl(tempTitleUrl);
			if (!TextUtils.isEmpty(tempText)) {
				// Text over 600 characters keeps its first 590 plus an ellipsis, so 700 becomes
				// 591. The title, read here without a null check, is cut the same way past 200
				// characters to 190 plus an ellipsis.
				if (600 < tempText.length())
					tempText = tempText.substring(0, 590) + "…";

				sp.setText(tempText);
				if (200 < tempTitle.length())
					tempTitle = tempTitle.substring(0, 190) + "…";

				sp.setTitle(tempTitle);
			} else {
				// With no text, the title moves into the text field under the 600-character limit
				// and the title itself is sent empty.
				if (600 < tempTitle.length())
					tempTitle = tempTitle.substring(0, 590) + "…";

				sp.setText(tempTitle);
				sp.setTitle("");
			}
			sp.setImagePath(tempImagePath);

			platform = ShareSDK.getPlatform(QZone.NAME);
		} else if (platformName.equals(context
				.getString(R.string.sharepopup_wechat))) {
			if (TextUtils.isEmpty(tempImagePath)) {// 如果是纯文本内容
				sp.setShareType(Platform.SHARE_TEXT);
				sp.setText(tempText);
				sp.setTitle(tempTitle);
			} else {
				// With an image the share becomes a webpage card linking to the title URL; missing
				// text is sent as an empty string.
				sp.setShareType(Platform.SHARE_WEBPAGE);

				if (!TextUtils.isEmpty(tempText)) {
					sp.setText(tempText);
					sp.setTitle(tempTitle);
				} else {
					sp.setText("");
					sp.setTitle(tempTitle);
				}
				sp.setImagePath(tempImagePath);
				sp.setUrl(tempTitleUrl);
			}

			platform = ShareSDK.getPlatform(Wechat.NAME);
		} else if (platformName.equals(context
				.getString(R.string.sharepopup_wechat_moment))) {
			if (TextUtils.isEmpty(tempImagePath)) {
				sp.setShareType(Platform.SHARE_TEXT);
				// The title is the text if there is any, otherwise the title. Under 100 characters
				// it is kept; otherwise it becomes its first 90 plus an ellipsis, so 150 becomes
				// 91.
				if (!TextUtils.isEmpty(tempText)) {
					if (tempText.length() < 100) {
						sp.setTitle(tempText);
					} else {
						sp.setTitle(tempText.substring(0, 90) + "…");
					}
				} else {
					if (tempTitle.length() < 100) {
						sp.setTitle(tempTitle);
					} else {
						sp.setTitle(tempTitle.substring(0, 90) + "…");
					}
				}

				// Text under 200 characters is kept, otherwise it is cut to 190 plus an ellipsis.
				// Its length is read even when the title came from the title field, so text must
				// not be null.
				if (tempText.length() < 200) {
					sp.setText(tempText);
				} else {
					sp.setText(tempText.substring(0, 190) + "…");
				}
			} else {
				// Uses the same title and text limits as the text-only case, with the image and
				// title URL added as a webpage card.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				if (!TextUtils.isEmpty(tempText)) {
					if (tempText.length() < 100) {
						sp.setTitle(tempText);
					} else {
						sp.setTitle(tempText.substring(0, 90) + "…");
					}
				} else {
					if (tempTitle.length() < 100) {
						sp.setTitle(tempTitle);
					} else {
						sp.setTitle(tempTitle.substring(0, 90) + "…");
					}
				}

				if (tempText.length() < 200) {
					sp.setText(tempText);
				} else {
					sp.setText(tempText.substring(0, 190) + "…");
				}
				sp.setImagePath(tempImagePath);
				sp.setUrl(tempTitleUrl);
			}

			platform = ShareSDK.getPlatform(WechatMoments.NAME);
		} else if (platformName.equals(context
				.getString(R.string.sharepopup_weibo))) {

			boolean weiboInstalled = false;
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, and that
				// is the only signal used for the installed check.
				context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
				weiboInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				weiboInstalled = false;
			}

			// Without the app the user is warned and run returns before any platform is chosen.
			if (!weiboInstalled) {
				ToastUtils.showWarning(context
						.getString(R.string.sharepopup_weibo_notinstalled));
				return;
			}

			String resultStr = "";

			// The message is the text, or the title when there is no text, followed by a space and
			// the title URL.
			if (!TextUtils.isEmpty(tempText)) {
				resultStr += tempText;
			} else if (!TextUtils.isEmpty(tempTitle)) {
				resultStr += tempTitle;
			}

			if (!TextUtils.isEmpty(tempTitleUrl)) {
				resultStr = resultStr + " " + tempTitleUrl;
			}

			// At 140 characters or more the whole string, URL included, is cut to 130 plus an
			// ellipsis. For example, 100 characters of text, a space and a 45-character URL make
			// 146, which becomes 131.
			if (resultStr.length() >= 140) {
				resultStr = resultStr.substring(0, 130) + "…";
			}

			sp.setText(resultStr);
			sp.setImagePath(tempImagePath);
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		} else if (platformName.equals(context
				.getString(R.string.sharepopup_shortmsg))) {
			// The recipient is left empty, and the body is built as for Weibo but without a length
			// limit.
			sp.setAddress("");

			sp.setTitle(tempTitle);

			String resultStr = "";

			if (!TextUtils.isEmpty(tempText)) {
				resultStr += tempText;
			} else if (!TextUtils.isEmpty(tempTitle)) {
				resultStr += tempTitle;
			}

			if (!TextUtils.isEmpty(tempTitleUrl)) {
				resultStr = resultStr + " " + tempTitleUrl;
			}

			sp.setText(resultStr);

			// Images without a .png, .jpg or .jpeg suffix (case-sensitive) are copied to share.png
			// in the same folder. An empty path is skipped; otherwise it must contain
			// File.separator, or substring fails.
			String tempUrl = tempImagePath;
			if (!TextUtils.isEmpty(tempUrl) && !tempUrl.endsWith(".png") && !tempUrl.endsWith(".jpg")
					&& !tempUrl.endsWith(".jpeg")) {
				int index = tempUrl.lastIndexOf(File.separator);
				tempUrl = tempUrl.substring(0, index) + File.separator
						+ "share.png";
				FileUtil.copyFile(tempImagePath, tempUrl);
			}
			sp.setImagePath(tempUrl);

			platform = ShareSDK.getPlatform(ShortMessage.NAME);
		} else if (platformName.equals(context
				.getString(R.string.sharepopup_email))) {
			sp.setAddress("");

			sp.setTitle(tempTitle);

			String resultStr = "";

			if (!TextUtils.isEmpty(tempText)) {
				resultStr += tempText;
			} else if (!TextUtils.isEmpty(tempTitle)) {
				resultStr += tempTitle;
			}

			if (!TextUtils.isEmpty(tempTitleUrl)) {
				resultStr = resultStr + " " + tempTitleUrl;
			}

			sp.setText(resultStr);

			// Uses the same image rule as the message branch: other suffixes are copied to
			// share.png beside the original.
			String tempUrl = tempImagePath;
			if (!TextUtils.isEmpty(tempUrl) && !tempUrl.endsWith(".png") && !tempUrl.endsWith(".jpg")
					&& !tempUrl.endsWith(".jpeg")) {
				int index = tempUrl.lastIndexOf(File.separator);
				tempUrl = tempUrl.substring(0, index) + File.separator
						+ "share.png";
				FileUtil.copyFile(tempImagePath, tempUrl);

			}
			sp.setImagePath(tempUrl);

			platform = ShareSDK.getPlatform(Email.NAME);
		} else if (platformName.equals(context
				.getString(R.string.sharepopup_copy))) {
			// Joins title, text and title URL with single spaces, skipping empty parts; with no
			// title the result starts with a space.
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(tempTitle)) {
				sb.append(tempTitle);
			}

			if (!TextUtils.isEmpty(tempText)) {
				sb.append(" ").append(tempText);
			}

			if (!TextUtils.isEmpty(tempTitleUrl)) {
				sb.append(" ").append(tempTitleUrl);
			}

			String resultStr = sb.toString();

			// Copying needs no platform, so the branch returns here after the toast.
			VersionCompat.copyToClipboard(resultStr);
			ToastUtils
					.showWarning(context.getString(R.string.customtoast_copied));
			return;
		}

		// The listener is set before share so the SDK already has it when results come back.
		platform.setPlatformActionListener(new SharePlatformActionListener(
				this, callback));
		platform.share(sp);
	}
}
