/*
 * When voice playback finishes, puts the static play icon back on the right side of the card's
 * voice text in place of the animated one, sized with the same icon width and height.
 */
package com.obvetro.socialgram.widget;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;

class VoicePlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final CardVoiceDownloadCallback owner;
    private final int iconWidth;
    private final int iconHeight;

    VoicePlayCompletionListener(CardVoiceDownloadCallback owner, int iconWidth, int iconHeight) {
        this.owner = owner;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public void onCompletion(MediaPlayer mServer) {
        Drawable leftDrawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself);
        // The bounds must be set before the drawable is attached, because setCompoundDrawables
        // uses them as given.
        leftDrawable.setBounds(0, 0, this.iconWidth, this.iconHeight);
        this.owner.owner.cardItemView.voiceText.setCompoundDrawables(null, null, leftDrawable, null);
    }
}
