/*
 * Reports a click on a card image to the panel's card-switch listener, with the panel's current
 * index. Views that are not ImageViews are ignored, as are views whose getViewScale is 0.92 or
 * less.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.widget.ImageView;

class CardSlideClickListener implements View.OnClickListener {
    final CardSlidePanel panel;

    CardSlideClickListener(CardSlidePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if ((v instanceof ImageView) && this.panel.cardSwitchListener != null && this.panel.getViewScale(v) > 0.92f) {
            this.panel.cardSwitchListener.onCardClick(v, this.panel.index);
        }
    }
}
