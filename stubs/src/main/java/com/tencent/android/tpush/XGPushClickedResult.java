package com.tencent.android.tpush;

/** Stand-in for Tencent XG push's "opened from a notification" result. */
public class XGPushClickedResult {
	private final long actionType;
	private final String customContent;

	XGPushClickedResult(long actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}
}
