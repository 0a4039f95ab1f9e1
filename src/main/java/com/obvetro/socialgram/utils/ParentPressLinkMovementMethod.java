/*
 * Link movement method for a TextView. When a touch is not taken by a link, it passes the pressed
 * state and the click to the view's parent. The shared instance comes from getInstance.
 */
package com.obvetro.socialgram.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * TextView 中的链接未处理触摸时，把按下状态和点击交给父布局
 * 
 */
public class ParentPressLinkMovementMethod extends LinkMovementMethod {
	private static ParentPressLinkMovementMethod instance;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		// Link handling goes first; only a down or up that it leaves unhandled is forwarded.
		boolean result = super.onTouchEvent(widget, buffer, event);

		if (!result && event.getAction() == MotionEvent.ACTION_DOWN) {
			ViewParent parentViewGroup = widget.getParent();
			if (parentViewGroup instanceof ViewGroup) {
				((ViewGroup) parentViewGroup).setPressed(true);
			}
		}

		if (!result && event.getAction() == MotionEvent.ACTION_UP) {
			ViewParent parentViewGroup = widget.getParent();
			if (parentViewGroup instanceof ViewGroup) {
				((ViewGroup) parentViewGroup).setPressed(false);
				// The parent's performClick result becomes the return value, so the up counts as
				// handled when the parent has a click listener.
				result = ((ViewGroup) parentViewGroup).performClick();
			}
		}

		// A cancel, or an up that a link took, also releases the parent.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			ViewParent parentViewGroup = widget.getParent();
			if (parentViewGroup instanceof ViewGroup) {
				((ViewGroup) parentViewGroup).setPressed(false);
			}
		}

		return result;
	}

	public static ParentPressLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new ParentPressLinkMovementMethod();
		}
		return instance;
	}
}
