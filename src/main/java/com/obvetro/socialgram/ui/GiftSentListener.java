/*
 * Called by GiftDialog after a gift is sent from the hint flow; it shows the gift-sent string as a
 * warning toast and ignores the gift itself.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.widget.GiftDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class GiftSentListener implements GiftDialog.OnGiftSentListener {

	final GiftHintDialogListener owner;

	GiftSentListener(GiftHintDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public void onGiftSent(DatGift gift) {
		ToastUtils.showWarning(owner.handler.fragment.activity
				.getString(R.string.postdetail_gift_send_suc));
	}

}
