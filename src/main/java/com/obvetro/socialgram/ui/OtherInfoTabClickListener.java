/*
 * A tab click that stores its fixed position as the grid adapter's selectedIndex before refreshing
 * the video intros, so the refresh runs with the new selection.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class OtherInfoTabClickListener implements View.OnClickListener {
    final OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter owner;
    private final int position;

    OtherInfoTabClickListener(OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter videoIntroGridAdapter, int i) {
        owner = videoIntroGridAdapter;
        position = i;
    }

    @Override
    public void onClick(View view) {
        owner.selectedIndex = position;
        owner.refreshVideoIntros();
    }
}
