package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class InputConfirmHandler implements InputDialog.InputConfirmListener {

	final ChatMoreOptionsListener owner;
	private final String hint;

	InputConfirmHandler(ChatMoreOptionsListener owner, String hint) {
		this.owner = owner;
		this.hint = hint;
	}

	@Override
	public void onConfirmed(String reason) {
		AppUtil.hideKeyboard(owner.activity);
		// An empty reason sends nothing and shows the hint as a warning; otherwise ReportThread runs
		// on the executor.
		if (!TextUtils.isEmpty(reason)) {
			owner.activity.executor
					.execute(owner.activity.new ReportThread(reason));
		} else {
			ToastUtils.showWarning(hint);
		}
	}

}
