/*
 * Each click builds a new GoldInfoThread instance and submits it, so repeated clicks submit
 * repeated tasks to the activity's executor.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.DetailDialog.OnDetailClickListener;

/**
 * Detail dialog click: runs GoldInfoThread on the executor.
 */
class ExecuteTaskCallback implements OnDetailClickListener {
	final EditInfoActivity activity;
	ExecuteTaskCallback(EditInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick() {
		activity.executor.execute(activity.new GoldInfoThread());
	}

}
