/*
 * Places the AtEditText caret after the last character. For the text "abc", the selection becomes
 * 3.
 */
package com.obvetro.socialgram.widget;

/**
 * 移动光标到文末任务
 */
class MoveCursorToEndTask implements Runnable {
	final AtEditText editText;
	
	MoveCursorToEndTask(AtEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public void run() {
        editText.setSelection(editText.getText().length());
    }
}
