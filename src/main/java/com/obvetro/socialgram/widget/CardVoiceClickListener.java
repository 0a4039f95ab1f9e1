/*
 * On click, downloads the card's voice clip into a cache file under "media" and hands the outcome
 * to a CardVoiceDownloadCallback. The icon width and height are carried along to that callback,
 * which sizes the play icons with them.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;

class CardVoiceClickListener implements View.OnClickListener {
    final CardItemView cardItemView;
    private final String voiceUrl;
    private final int iconWidth;
    private final int iconHeight;

    CardVoiceClickListener(CardItemView cardItemView, String voiceUrl, int iconWidth, int iconHeight) {
        this.cardItemView = cardItemView;
        this.voiceUrl = voiceUrl;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public void onClick(View view) {
        // The save path is computed again from the voice URL on each click, with "0" passed as the
        // third argument to FileUtil.getCacheFile.
        String savePath = FileUtil.getCacheFile("media", this.voiceUrl, String.valueOf(0), true).getAbsolutePath();
        ImageDownloader.getInstance().download(savePath, this.voiceUrl, false, false, new CardVoiceDownloadCallback(this, this.iconWidth, this.iconHeight));
    }
}
