/*
 * Stores a finished recording as the voice entry at position, as JSON with its length, its local
 * path and an empty url, then redraws the section. The empty url makes a later play use the local
 * file.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.audio.RecordAudioDialog;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceRecordCallback implements RecordAudioDialog.OnAudioCompleteListener {
    
    final AudioRecordClickListener parent;
    
    private final int position;
    
    VoiceRecordCallback(final AudioRecordClickListener parent, final int position) {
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
            parent.section.info.put(position, obj.toString());
            parent.section.refresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
