/*
 * Confirm handler for AtFriendsDialog. It dismisses the dialog first, then passes selectedFriends
 * to the listener's onConfirm, and skips that call when no listener is set.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 确认按钮点击监听器
 */
class AtFriendsConfirmClickListener implements View.OnClickListener {
	final AtFriendsDialog dialog;
	
    AtFriendsConfirmClickListener(AtFriendsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog.selectedFriends);
        }
    }
}
