/*
 * Hides the edit-info activity's hint view by setting it GONE, which also frees its layout space.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class HideViewRunnable implements Runnable {
    
    final EditInfoActivity.GoldInfoThread parent;
    
    HideViewRunnable(final EditInfoActivity.GoldInfoThread parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.hintView.setVisibility(View.GONE);
    }
    
}
