/*
 * When its hint dialog action fires, it opens EditInfoActivity from the adapter's activity under
 * request code 3 with a bottom slide transition, sending no "target" extra.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.TwoLineHintDialog;

class EditInfoOpener implements TwoLineHintDialog.DialogActionListener {
    final OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter owner;

    EditInfoOpener(OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter videoIntroGridAdapter) {
        owner = videoIntroGridAdapter;
    }

    @Override
    public void onAction() {
        Intent intent = new Intent(owner.infoAdapter.activity, EditInfoActivity.class);
        // The result returns to the activity's onActivityResult under code 3.
        owner.infoAdapter.activity.startActivityForResult(intent, 3);
        owner.infoAdapter.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
