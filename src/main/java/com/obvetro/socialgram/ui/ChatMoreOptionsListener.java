/*
 * Dispatches the chat screen's options popup, whose choices arrive as string resource ids. Report
 * opens an input dialog, and pull-black queues HistoryThread. Clear-chat deletes the friend's
 * stored messages, broadcasts the friend id and leaves the screen. View-profile opens
 * OtherInfoActivity with the friend id as "fid".
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.SexPickerPopup;

class ChatMoreOptionsListener implements SexPickerPopup.SexSelectListener {

	final ChatDetailActivity activity;

	ChatMoreOptionsListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSexSelected(int resId) {
		switch (resId) {
		case R.string.sexpopup_report:
			final String reportHint = activity
					.getString(R.string.input_report_moment_hint);
			String cancelText = activity.getString(R.string.input_cancel);
			String confirmText = activity.getString(R.string.input_ok);
			// The report dialog starts with empty text, and its hint is also the warning shown
			// when the reason is left blank.
			InputDialog inputDialog = new InputDialog(activity, reportHint, "",
					cancelText, confirmText, false);
			inputDialog.show();
			inputDialog.setDismissListener(new InputDismissHandler(this));
			inputDialog.setInputListener(new InputConfirmHandler(this,
					reportHint));
			break;
		case R.string.sexpopup_pullblack:
			activity.executor.execute(activity.new HistoryThread());
			break;
		case R.string.sexpopup_clear_chat:
			DBAdapter dba = new DBAdapter(activity);
			// The stored messages are deleted before the broadcast is sent and the screen is
			// closed.
			dba.deleteMessagesByFriend(activity.friendId);
			Intent intent = new Intent(ChatDetailActivity.delDialogAction);
			intent.putExtra(ChatDetailActivity.friendIdKey, activity.friendId);
			activity.sendBroadcast(intent);
			activity.onBackPressed();
			break;
		case R.string.sexpopup_view_profile:
			intent = new Intent(activity, OtherInfoActivity.class);
			intent.putExtra("fid", activity.friendId);
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
