/*
 * Click handler for a WarningDialog action button: it closes the dialog first, then runs
 * dismissCallback when one is set.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 操作按钮点击监听器
 */
class ActionClickListener implements View.OnClickListener {
	final WarningDialog dialog;
	
    ActionClickListener(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        dialog.dismiss();
        if (dialog.dismissCallback != null) {
            dialog.dismissCallback.onDismiss();
        }
    }
}
