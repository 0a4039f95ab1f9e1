/*
 * Runnable that puts the cursor of an AtEditText after its last character.
 */
package com.obvetro.socialgram.widget;

class MoveCursorToEnd implements Runnable {
	final private AtEditText text;

	MoveCursorToEnd(AtEditText text) {
		this.text = text;
	}

	@Override
	public void run() {
		text.setSelection(text.getText().length());
	}
}
