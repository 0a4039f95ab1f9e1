/*
 * OK button handler for WarningDialog. It dismisses the dialog, then calls okCallback and then
 * viewCallback with the clicked view, each only when set, so both can run.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 确认按钮点击监听器
 */
class OkClickListener2 implements View.OnClickListener {
	final WarningDialog dialog;
	
    OkClickListener2(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        dialog.dismiss();
        if (dialog.okCallback != null) {
            dialog.okCallback.onClickOkBtn();
        }
        if (dialog.viewCallback != null) {
        	dialog.viewCallback.onViewClick(v);
        }
    }
}
