/*
 * TimerTask that asks the input method to show the soft keyboard for one EditText.
 * AppUtil.focusAndShowKeyboard schedules it 100 ms later, and it runs on the Timer's thread.
 */
package com.obvetro.socialgram.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * 
 * 激发虚拟键盘出现的定时任务
 */
class ShowKeyboardTask extends TimerTask {

	private final EditText editText;

	ShowKeyboardTask(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void run() {
		InputMethodManager mgr = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, 0);
	}
}
