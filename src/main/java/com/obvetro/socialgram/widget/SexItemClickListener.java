/*
 * Handles a tap on one row of the sex picker: it closes the popup first, then, if a listener is
 * set, reports that row's item value.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import java.util.List;

class SexItemClickListener implements View.OnClickListener {

	final SexPickerPopup sexPicker;	
	private final List items;
	private final int position;
	
	SexItemClickListener(SexPickerPopup sexPicker, List items, int position) {
		this.sexPicker = sexPicker;
		this.items = items;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		sexPicker.dismiss();
		if (sexPicker.listener != null) {
			sexPicker.listener.onSexSelected((Integer) items.get(position));
		}
	}
}
