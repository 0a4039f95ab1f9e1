/*
 * Opens NatureTestCoverActivity from the edit-info menu for a result under request code 3, so the
 * activity's result handling must use that code; the new screen slides in from the bottom.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class CoverClickListener implements View.OnClickListener {
    
    final EditInfoActivity.MenuAdapter parent;
    
    CoverClickListener(final EditInfoActivity.MenuAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(parent.activity, NatureTestCoverActivity.class);
        parent.activity.startActivityForResult(intent, 3);
        parent.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
    
}
