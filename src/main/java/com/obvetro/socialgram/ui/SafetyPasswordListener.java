/*
 * Checks a password typed into an input dialog against the stored one before opening
 * FindPSWActivity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class SafetyPasswordListener implements InputDialog.InputConfirmListener {
    final SafetyActivity activity;

    SafetyPasswordListener(SafetyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmed(String input) {
        String savedPassword = PrefManager.getInstance().getString("password");
        // The input is encrypted with CryptoUtil and has its CR and LF characters removed before
        // it is compared with the "password" preference; null input counts as a mismatch.
        if (input == null || !CryptoUtil.encrypt(input).replaceAll("\r|\n", "").equals(savedPassword)) {
            // On a mismatch, bindLayout is clicked programmatically and a wrong-password warning
            // is shown.
            activity.bindLayout.performClick();
            ToastUtils.showWarning(activity.getString(R.string.safety_psw_wrong));
        } else {
            Intent intent = new Intent(activity, FindPSWActivity.class);
            // On a match, FindPSWActivity starts for a result with request code 0 and type extra
            // 4.
            intent.putExtra("type", 4);
            activity.startActivityForResult(intent, 0);
        }
    }
}
