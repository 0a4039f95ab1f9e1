/*
 * Watches the reward box on the share screen and resets it to 0 whenever a positive reward fails
 * the activity's quota check.
 */
package com.obvetro.socialgram.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ShareCountWatcher implements TextWatcher {

    final ShareActivity activity;

    ShareCountWatcher(ShareActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        int reward = 0;
        try {
            String input = this.activity.rewardInput.getText().toString();
            // An empty box counts as 0. Text that is not a number or is too large for an int, such
            // as "99999999999", throws, leaves reward at 0 and skips the quota check.
            reward = Integer.parseInt(TextUtils.isEmpty(input) ? "0" : input);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (reward > 0) {
            boolean allowed = this.activity.checkQuota();
            if (!allowed) {
                this.activity.rewardInput.setText("0");
                // Putting the cursor at index 1 leaves it after the single "0" just written, so
                // typing continues from the end.
                this.activity.rewardInput.setSelection(1);
            }
        }

    }

    public void afterTextChanged(Editable editable) {
    }

}
