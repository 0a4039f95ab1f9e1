/*
 * Handles a tap on the voice entry of the profile edit menu. It parses the stored value for its
 * menu id as a JSON object and reads its "length" field to pick one of two flows. One flow is a
 * popup with play, re-record and delete choices, wired to VoiceMenuListener. The other is a
 * RecordAudioDialog whose finish callback is VoiceRecordCallback. The holder, index and type are
 * kept only to hand on to VoiceMenuListener.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.SexPickerPopup;
import com.obvetro.socialgram.widget.audio.RecordAudioDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AudioRecordClickListener implements View.OnClickListener {
	private final int menuId;
	private final EditInfoActivity.MenuAdapter.VoiceHolder audioInfo;
	private final int itemIndex;
	private final int itemType;
	final EditInfoActivity.MenuAdapter section;

	AudioRecordClickListener(final EditInfoActivity.MenuAdapter section, int menuId,
			EditInfoActivity.MenuAdapter.VoiceHolder audioInfo, int itemIndex, int itemType) {
		this.section = section;
		this.menuId = menuId;
		this.audioInfo = audioInfo;
		this.itemIndex = itemIndex;
		this.itemType = itemType;
	}

	@Override
	public void onClick(View v) {
		// The stored value is cast to String before parsing. Text that is not valid JSON is logged
		// and leaves length at 0, so it leads to a new recording.
		String val = (String) section.info.get(menuId);
		int length = 0;
		try {
			JSONObject obj = new JSONObject(val);
			// optInt returns 0 when "length" is missing or not numeric, which also sends the tap
			// to the recording branch.
			length = obj.optInt("length");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An existing recording offers play / re-record / delete, otherwise start recording
		if (length > 0) {
			List<Integer> choices = new ArrayList<Integer>();
			choices.add(R.string.editinfo_sex_play);
			choices.add(R.string.editinfo_sex_rerecord);
			choices.add(R.string.editinfo_sex_delete);
			SexPickerPopup voicePop = new SexPickerPopup(section.activity, choices);
			voicePop.show(v);
			// The menu listener receives this object and all the row data, so the chosen action
			// works on the same entry.
			voicePop.setListener(new VoiceMenuListener(this, menuId, audioInfo, itemIndex, itemType));
		} else {
			RecordAudioDialog recordAudioDialog = new RecordAudioDialog(section.activity);
			recordAudioDialog.show();
			recordAudioDialog.setFinishListener(new VoiceRecordCallback(this, menuId));
		}
	}
}
