/*
 * Routes a dialog action to the edit-info activity by a type code fixed at construction. Type 0
 * saves or finishes, type 1 submits, and any other type does nothing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.model.DatUserInfo;
import com.obvetro.socialgram.widget.NotCompleteDialog.DialogActionListener;

class ActionDialogCallback implements DialogActionListener {
	final EditInfoActivity activity;
	private final int type;
	ActionDialogCallback(EditInfoActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onAction() {
		switch (type) {
		case 0:
			DatUserInfo userInfo = activity.buildUserInfo();
			// A null result from buildUserInfo goes straight to finishWithResult; otherwise the
			// built info is passed to confirmSave.
			if (userInfo == null) {
				activity.finishWithResult();
			} else {
				activity.confirmSave(userInfo);

			}
			break;
		case 1:
			activity.submitInfo();
			break;
		default:
			break;
		}

	}
}
