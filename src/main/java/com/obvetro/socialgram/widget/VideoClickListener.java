/*
 * Tap handler for the video surface; it closes the preview through PreviewDialog.dismiss, so the
 * showing flag is cleared.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
    final PreviewDialog preview;

    VideoClickListener(PreviewDialog preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        this.preview.dismiss();
    }
}
