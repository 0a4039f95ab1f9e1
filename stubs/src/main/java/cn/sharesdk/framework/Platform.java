package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for a MobTech ShareSDK platform (QQ, WeChat, Weibo, SMS, e-mail). No client or service
 * is reached, so share() shares nothing: the listener is told, on the main thread, that the share
 * was cancelled.
 */
public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCancel(Platform.this, ACTION_SHARE);
				}
			}
		});
	}

	/** What is shared, by field name. */
	public static class ShareParams extends HashMap<String, Object> {
		public void setTitle(String title) {
			put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setImagePath(String imagePath) {
			put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setAddress(String address) {
			put("address", address);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}
