/*
 * On a tap, resumes the video when the play layout is selected and pauses it otherwise.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final CardItemView cardView;

    ToggleClickListener(CardItemView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        if (cardView.playLayout.isSelected()) {
            cardView.resumeVideo();
        } else {
            cardView.pauseVideo();
        }
    }
}
