/*
 * A dialog action that opens EditInfoActivity with a "target" extra of 2, under request code 2,
 * sliding in from the bottom.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.TwoLineHintDialog;

class EditInfoTargetOpener implements TwoLineHintDialog.DialogActionListener {
    final OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter owner;

    EditInfoTargetOpener(OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter videoIntroGridAdapter) {
        owner = videoIntroGridAdapter;
    }

    @Override
    public void onAction() {
        Intent intent = new Intent(owner.infoAdapter.activity, EditInfoActivity.class);
        // This extra and request code 2 set this launch apart from EditInfoOpener, which sends no
        // extra and uses code 3.
        intent.putExtra("target", 2);
        owner.infoAdapter.activity.startActivityForResult(intent, 2);
        owner.infoAdapter.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
