/*
 * Receives check changes from the share screen's toggle button but takes no action on them.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomToggleButton;

class ShareToggleListener implements CustomToggleButton.OnCheckChangedListener {

    final ShareActivity activity;

    ShareToggleListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onCheckChanged(boolean b) {

    }

}
