/*
 * Keeps closeAllToggle in step with the changed toggle and with the at, chat and gift toggles.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomToggleButton;

class PushToggleSecondListener implements CustomToggleButton.OnCheckChangedListener {
    final PushActivity activity;

    PushToggleSecondListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // closeAllToggle is set only when this toggle turns on while all three others are on;
        // otherwise it is cleared if it is checked.
        if (isChecked && activity.atToggle.isChecked() && activity.chatToggle.isChecked() && activity.giftToggle.isChecked() && !activity.closeAllToggle.isChecked()) {
            activity.closeAllToggle.setChecked(true, true);
        } else if (activity.closeAllToggle.isChecked()) {
            activity.closeAllToggle.setChecked(false, true);
        }
    }
}
