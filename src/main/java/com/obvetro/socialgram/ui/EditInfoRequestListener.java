/*
 * When the dialog's action fires, opens the info-editing screen with extra "target" set to 1,
 * awaiting its result under request code 1, and slides it in from the bottom.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.TwoLineHintDialog;

class EditInfoRequestListener implements TwoLineHintDialog.DialogActionListener {
    final PostDetailActivity activity;

    EditInfoRequestListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra("target", 1);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
