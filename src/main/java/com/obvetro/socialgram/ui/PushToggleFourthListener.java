/*
 * Keeps closeAllToggle in step with the changed toggle and with the like, chat and at toggles.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomToggleButton;

class PushToggleFourthListener implements CustomToggleButton.OnCheckChangedListener {
    final PushActivity activity;

    PushToggleFourthListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // closeAllToggle is set only when this toggle turns on while all three others are on;
        // otherwise it is cleared if it is checked.
        if (isChecked && activity.likeToggle.isChecked() && activity.chatToggle.isChecked() && activity.atToggle.isChecked() && !activity.closeAllToggle.isChecked()) {
            activity.closeAllToggle.setChecked(true, true);
        } else if (activity.closeAllToggle.isChecked()) {
            activity.closeAllToggle.setChecked(false, true);
        }
    }
}
