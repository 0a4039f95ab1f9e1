/*
 * Swaps the chat input's action controls as the text changes. While the input is empty the add
 * layout shows and the send button is gone, and once any character is typed the send button takes
 * its place.
 */
package com.obvetro.socialgram.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ChatDetailTextWatcher implements TextWatcher {

	final ChatDetailActivity activity;

	ChatDetailTextWatcher(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a zero-length input counts as empty, so whitespace alone shows the send button.
		if (TextUtils.isEmpty(s.toString())) {
			activity.addLayout.setVisibility(View.VISIBLE);
			activity.sendButton.setVisibility(View.GONE);
		} else {
			activity.addLayout.setVisibility(View.GONE);
			activity.sendButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
