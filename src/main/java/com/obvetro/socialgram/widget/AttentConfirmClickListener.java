package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 确认按钮点击监听器
 */
class AttentConfirmClickListener implements View.OnClickListener {
	final AttentDialog dialog;
	
	AttentConfirmClickListener(AttentDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(View view) {
        // Dismisses before notifying, so onAction runs while the dialog is already closing.
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onAction();
        }
    }
}
