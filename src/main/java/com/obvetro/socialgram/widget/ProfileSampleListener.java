/*
 * Video player click handler that first runs the base click handling, then opens the card user's
 * profile, just as the profile click listener does.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvetro.socialgram.ui.OtherInfoActivity;
import com.obvetro.socialgram.widget.gsy.SampleListener;

class ProfileSampleListener extends SampleListener {
    final CardItemView cardView;
    private final Fragment fragment;

    ProfileSampleListener(CardItemView cardView, Fragment fragment) {
        this.cardView = cardView;
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        super.onClick();
        Intent goIntent = new Intent(cardView.context, OtherInfoActivity.class);
        goIntent.putExtra("fid", cardView.nearBy.getUserId());
        goIntent.putExtra("launchType", 0);
        fragment.startActivityForResult(goIntent, 0);
        fragment.getActivity().overridePendingTransition(0, 0);
    }
}
