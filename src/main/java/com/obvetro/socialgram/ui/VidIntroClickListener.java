/*
 * Opens VidIntroActivity for the video intro at the tapped position. It passes that index and the
 * adapter's whole intro list, under request code 5, which differs from the codes 3, 4 and 6 used
 * by the other edit-info launches.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class VidIntroClickListener implements View.OnClickListener {
    
    private final int index;
    
    final EditInfoActivity.MenuAdapter.VidIntroAdapter parent;
    
    VidIntroClickListener(final EditInfoActivity.MenuAdapter.VidIntroAdapter parent, final int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Intent vidIntent = new Intent(parent.menuAdapter.activity, VidIntroActivity.class);
        vidIntent.putExtra("index", index);
        vidIntent.putExtra("vids", parent.videoIntros);
        parent.menuAdapter.activity.startActivityForResult(vidIntent, 5);
        parent.menuAdapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
}
