/*
 * Close button handler for AtFriendsDialog. It only dismisses the dialog and calls no listener
 * method itself.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/**
 * 关闭按钮点击监听器
 */
class AtFriendsCloseClickListener implements View.OnClickListener {
	final AtFriendsDialog dialog;
	
    AtFriendsCloseClickListener(AtFriendsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
        dialog.dismiss();
    }
}
