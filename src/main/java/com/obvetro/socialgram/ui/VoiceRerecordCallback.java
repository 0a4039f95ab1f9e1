/*
 * Replaces the voice entry at position with a new recording from VoiceMenuListener's re-record
 * choice, storing length, local path and an empty url, then redraws the section. It reaches the
 * section through VoiceMenuListener's parent and otherwise does the same as VoiceRecordCallback.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.audio.RecordAudioDialog;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceRerecordCallback implements RecordAudioDialog.OnAudioCompleteListener {
    
    private final int position;
    
    final VoiceMenuListener parent;
    
    VoiceRerecordCallback(final VoiceMenuListener parent, final int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onComplete(float length, String path) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("length", length);
            obj.put("path", path);
            obj.put("url", "");
            parent.parent.section.info.put(position, obj.toString());
            parent.parent.section.refresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
}
