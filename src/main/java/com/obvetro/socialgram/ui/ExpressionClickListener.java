/*
 * Sends an expression message when a grid item is tapped. The number in the item's label, minus
 * one, picks an entry from expressionNames. That entry becomes a type "5" SCMessage, which is
 * added to the list and sent through the IM binder, and a delayed scroll follows.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.utils.StringUtil;

class ExpressionClickListener implements AdapterView.OnItemClickListener {

	final ChatDetailActivity activity;

	ExpressionClickListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long l) {
		// Any failure in this block, such as a bad cast, stops the send and is only logged.
		try {
			LinearLayout linearLayout = (LinearLayout) view;
			TextView textView = (TextView) linearLayout.getChildAt(1);
			String content = textView.getText().toString();
			int index = 0;
			try {
				String digString = StringUtil.extractDigits(content);
				// Labels count from 1, so a label yielding 3 picks index 2; if parsing fails,
				// index stays 0.
				index = Integer.parseInt(digString) - 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			String expresStr = activity.expressionNames[index];
			SCMessage message = new SCMessage("5", activity.friendId,
					activity.friendUrl, activity.friendNick, expresStr);
			activity.messages.add(message);
			activity.imBinder.sendMessage(message);
			activity.messageAdapter.notifyDataSetChanged();
			activity.uiHandler.postDelayed(
					new ScrollAfterSendRunnable(this), 500);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
