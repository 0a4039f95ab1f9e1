/*
 * After a gift is sent, shows a warning-style toast with the gift-sent text. The string is read
 * from the card view's context, reached through the owning ChatClickListener.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatGift;

class GiftSendCallback implements GiftDialog.OnGiftSentListener {
    final ChatClickListener owner;

    GiftSendCallback(ChatClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onGiftSent(DatGift gift) {
        ToastUtils.showWarning(this.owner.cardView.context.getString(R.string.postdetail_gift_send_suc));
    }
}
