/*
 * Close button handler for AttentDialog. It only dismisses the dialog, whereas the confirm handler
 * also calls onAction.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 关闭按钮点击监听器
 */
class AttentCloseClickListener implements View.OnClickListener {
	final AttentDialog dialog;
	
	AttentCloseClickListener(AttentDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
