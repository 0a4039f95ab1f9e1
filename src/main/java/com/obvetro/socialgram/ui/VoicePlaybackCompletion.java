/*
 * When playback ends, restores the static play icon on a voice row's text, replacing the animated
 * icon that VoiceMenuListener.playVoiceAnimation set.
 */
package com.obvetro.socialgram.ui;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;

class VoicePlaybackCompletion implements MediaPlayer.OnCompletionListener {
    
    private final EditInfoActivity.MenuAdapter.VoiceHolder holder;
    
    private final int width;
    
    private final int height;
    
    final VoiceMenuListener parent;
    
    VoicePlaybackCompletion(final VoiceMenuListener parent, final int width, final int height,
            final EditInfoActivity.MenuAdapter.VoiceHolder holder) {
        this.parent = parent;
        this.width = width;
        this.height = height;
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Drawable drawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself);
        // setCompoundDrawables draws each drawable with its own bounds, so they must be set first,
        // at the same size as the animated icon.
        drawable.setBounds(0, 0, width, height);
        holder.subText.setCompoundDrawables(null, null, drawable, null);
    }
    
}
