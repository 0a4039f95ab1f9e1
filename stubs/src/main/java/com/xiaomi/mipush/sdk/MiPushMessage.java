package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Xiaomi MiPush's message (pass-through or notification). A push reaches the app as a
 * broadcast of PushMessageReceiver.ACTION carrying one of these.
 */
public class MiPushMessage implements Serializable {
	String content;
	String topic;
	String alias;
	String userAccount;
	String title;
	String description;
	HashMap<String, String> extra = new HashMap<String, String>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, String> getExtra() {
		return extra;
	}
}
