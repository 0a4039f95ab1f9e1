/*
 * Once attached, this reports any dismiss of AtFriendsDialog to its listener as onCancel, however
 * the dialog was closed. It does nothing when the listener is null.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

/**
 * 消失监听器
 */
class AtFriendsDismissListener implements DialogInterface.OnDismissListener {
	final AtFriendsDialog dialog;
	
    AtFriendsDismissListener(AtFriendsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
    }
}
