/*
 * On a tap, opens the other-user profile screen for the card's user, passing the user id as "fid"
 * and launch type 0.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvetro.socialgram.ui.OtherInfoActivity;

class OpenProfileClickListener implements View.OnClickListener {
    final CardItemView cardView;
    private final Fragment fragment;

    OpenProfileClickListener(CardItemView cardView, Fragment fragment) {
        this.cardView = cardView;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent goIntent = new Intent(cardView.context, OtherInfoActivity.class);
        goIntent.putExtra("fid", cardView.nearBy.getUserId());
        goIntent.putExtra("launchType", 0);
        // Started for a result with request code 0, so the fragment receives the outcome; the 0, 0
        // transition turns off the switch animation.
        fragment.startActivityForResult(goIntent, 0);
        fragment.getActivity().overridePendingTransition(0, 0);
    }
}
