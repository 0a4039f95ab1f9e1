/*
 * Handles the result of a voice-clip download. On success it puts an animated icon on the right
 * side of the card's voice text, starts the animation and plays the file, passing a
 * VoicePlayCompletionListener that later restores the static icon. On failure it shows a warning
 * toast, and progress reports are ignored.
 */
package com.obvetro.socialgram.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.audio.AudioPlayer;

class CardVoiceDownloadCallback implements ImageDownloader.DownloadCallback {
    final CardVoiceClickListener owner;
    private final int iconWidth;
    private final int iconHeight;

    CardVoiceDownloadCallback(CardVoiceClickListener owner, int iconWidth, int iconHeight) {
        this.owner = owner;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public void onProgress(long current, long total, boolean completed) {
    }

    @Override
    public void onSuccess(String path) {
        Drawable leftDrawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself_anim);
        // setCompoundDrawables draws a drawable with the bounds it already has, so without
        // setBounds the icon would have no size.
        leftDrawable.setBounds(0, 0, this.iconWidth, this.iconHeight);
        this.owner.cardItemView.voiceText.setCompoundDrawables(null, null, leftDrawable, null);
        ((AnimationDrawable) this.owner.cardItemView.voiceText.getCompoundDrawables()[2]).start();
        AudioPlayer.play(path, new VoicePlayCompletionListener(this, this.iconWidth, this.iconHeight));
    }

    @Override
    public void onError(String msg) {
        ToastUtils.showWarning(this.owner.cardItemView.getContext().getString(R.string.widget_card_voice_getfail));
    }
}
