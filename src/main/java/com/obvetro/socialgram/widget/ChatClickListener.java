/*
 * On a tap, opens a gift dialog for the user shown on the card, passing that user's id, nickname
 * and image URL.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class ChatClickListener implements View.OnClickListener {
    final CardItemView cardView;

    ChatClickListener(CardItemView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onClick(View view) {
        long idx = cardView.nearBy.getUserId();
        String nickName = cardView.nearBy.getNickName();
        String imageName = cardView.nearBy.getImageUrl();

        GiftDialog dialog = new GiftDialog(cardView.context, idx, nickName, imageName);
        dialog.show();

        // The sent listener is attached only after the dialog is shown.
        dialog.setOnGiftSentListener(new GiftSendCallback(this));
    }
}
