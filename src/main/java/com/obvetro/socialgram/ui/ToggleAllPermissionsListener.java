/*
 * Makes one master toggle on the push screen set the at, chat, gift and like toggles to its own
 * state.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.CustomToggleButton;

class ToggleAllPermissionsListener implements CustomToggleButton.OnCheckChangedListener {
    final PushActivity owner;

    ToggleAllPermissionsListener(PushActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {

        // Each of the four toggles is changed only when it differs from the target, so toggles
        // already in that state are left untouched. Every change passes true as the second
        // argument.
        if (isChecked) {
            if (!owner.atToggle.isChecked()) {
                owner.atToggle.setChecked(true, true);
            }
            if (!owner.chatToggle.isChecked()) {
                owner.chatToggle.setChecked(true, true);
            }
            if (!owner.giftToggle.isChecked()) {
                owner.giftToggle.setChecked(true, true);
            }
            if (!owner.likeToggle.isChecked()) {
                owner.likeToggle.setChecked(true, true);
            }
        } else {
            if (owner.atToggle.isChecked()) {
                owner.atToggle.setChecked(false, true);
            }
            if (owner.chatToggle.isChecked()) {
                owner.chatToggle.setChecked(false, true);
            }
            if (owner.giftToggle.isChecked()) {
                owner.giftToggle.setChecked(false, true);
            }
            if (owner.likeToggle.isChecked()) {
                owner.likeToggle.setChecked(false, true);
            }
        }
    }
}
