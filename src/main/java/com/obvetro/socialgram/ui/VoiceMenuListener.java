/*
 * Acts on a choice from a voice entry's popup menu (re-record, play or delete), whose ids are
 * string resource ids. Each voice entry is stored in the section's info map at position as JSON
 * holding length, local path and remote url. Play uses the local file when url is empty; otherwise
 * it first downloads the remote file into the media cache and VoiceUploadCallback2 plays it.
 * Delete removes both files and resets the entry. playVoiceAnimation shows an animated icon while
 * AudioPlayer plays, and VoicePlaybackCompletion restores the static one.
 */
package com.obvetro.socialgram.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SexPickerPopup;
import com.obvetro.socialgram.widget.audio.AudioPlayer;
import com.obvetro.socialgram.widget.audio.RecordAudioDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceMenuListener implements SexPickerPopup.SexSelectListener {

    final AudioRecordClickListener parent;
      
    private final EditInfoActivity.MenuAdapter.VoiceHolder holder;
    
	private final int position;
	
	private final int width;
	
	private final int height;
	
	VoiceMenuListener(final AudioRecordClickListener parent, final int position,
	        final EditInfoActivity.MenuAdapter.VoiceHolder holder, int width , int height) {
	    this.parent = parent;
	    this.position = position;
	    this.holder = holder;
	    this.width = width;
	    this.height = height;
	}
	
	@Override
	public void onSexSelected(int sex) {
		switch (sex) {
		case R.string.editinfo_sex_rerecord:
			RecordAudioDialog dialog = new RecordAudioDialog(parent.section.activity);
			dialog.show();
			// The new recording replaces this entry when VoiceRerecordCallback is called.
			dialog.setFinishListener(new VoiceRerecordCallback(this, position));
			break;

		case R.string.editinfo_sex_play:
			String json = parent.section.info.get(position);
			
			int length = 0;
			
			String url = "";
			
			String path = "";
			
			// A parse failure leaves path and url empty, which leads to the missing-file branch
			// below and a reset entry.
			try {
				JSONObject obj = new JSONObject(json);
				length = obj.optInt("length");
				url = JsonUtils.getStringOrEmpty(obj, "url");
				path = JsonUtils.getStringOrEmpty(obj, "path");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(url)) {
				File file = new File(path);
				// A local file that is missing or empty resets the entry to length 0 with no path
				// or url, and the section is redrawn instead of anything being played.
				if (file == null || !file.exists() || file.length() <= 0) {
					try {
						JSONObject obj = new JSONObject();
						obj.put("length", 0);
						obj.put("path", "");
						obj.put("url", "");
						parent.section.info.put(position, obj.toString());
						parent.section.refresh();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
				    playVoiceAnimation(holder, width, height, path);
				}
			} else {
				// The cache file is named from the url resolved against userResdomain; the delete
				// branch builds the same path, so it removes this copy.
				String tempFile = FileUtil.getCacheFile("media",
						StringUtil.resolveUrl(url, PrefManager.getInstance().getString("userResdomain"))
						, String.valueOf(0), true).getAbsolutePath();
				ImageDownloader.getInstance().download(tempFile, url, true, false,
				        new VoiceUploadCallback2(this, position, holder, width, height));
			}
			break;
		case R.string.editinfo_sex_delete:
			String json2 = parent.section.info.get(position);
			
			String path2 = "";
			
			String url2 = "";
			
			try {
				JSONObject obj2 = new JSONObject(json2);
				int length2 = obj2.optInt("length");
				url2 = JsonUtils.getStringOrEmpty(obj2, "url");
				path2 = JsonUtils.getStringOrEmpty(obj2, "path");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Playback is released before the files are deleted.
			AudioPlayer.release();

			if (!TextUtils.isEmpty(path2)) {
				File file2 = new File(path2);
				file2.delete();
			}

			if (!TextUtils.isEmpty(url2)) {
				String localPath = FileUtil
						.getCacheFile("media",
								StringUtil.resolveUrl(url2, PrefManager.getInstance().getString("userResdomain")),
								String.valueOf(0), true).getAbsolutePath();
				
				File localFile = new File(localPath);
				localFile.delete();
			}

			try {
				JSONObject ao = new JSONObject();
				ao.put("length", 0);
				ao.put("path", "");
				ao.put("url", "");
				parent.section.info.put(position, ao.toString());
				parent.section.refresh();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	void playVoiceAnimation(final EditInfoActivity.MenuAdapter.VoiceHolder holder,
	        final int width, final int height, String path) {
	    Drawable drawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself_anim);
        drawable.setBounds(0, 0, width, height);
        // Index 2 of getCompoundDrawables is the right-hand drawable, the one just set, so the
        // animation that starts is the one on screen.
        holder.subText.setCompoundDrawables(null, null, drawable, null);
        ((AnimationDrawable)holder.subText.getCompoundDrawables()[2]).start();
        
        AudioPlayer.play(path, new VoicePlaybackCompletion(this, width, height, holder));
	}
}
