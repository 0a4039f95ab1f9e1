/*
 * Close button handler for WarningDialog. It dismisses the dialog without calling any of its
 * callbacks.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 关闭按钮点击监听器
 */
class CloseClickListener implements View.OnClickListener {
	final WarningDialog dialog;
	
    CloseClickListener(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        dialog.dismiss();
    }
}
