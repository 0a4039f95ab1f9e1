/*
 * Click handler for the gift hint dialog. It keeps the swiped card's user id, nickname and image
 * URL, so a click opens a GiftDialog for that user with a sent callback attached.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.DetailDialog;
import com.obvetro.socialgram.widget.GiftDialog;

class GiftHintDialogListener implements DetailDialog.OnDetailClickListener {

	final CardSwitchHandler handler;
	private final long userId;
	private final String nickName;
	private final String imageUrl;

	GiftHintDialogListener(CardSwitchHandler handler, long userId,
			String nickName, String imageUrl) {
		this.handler = handler;
		this.userId = userId;
		this.nickName = nickName;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onClick() {
		GiftDialog giftDialog = new GiftDialog(handler.fragment.activity,
				userId, nickName, imageUrl);
		giftDialog.show();
		giftDialog.setOnGiftSentListener(new GiftSentListener(this));
	}

}
