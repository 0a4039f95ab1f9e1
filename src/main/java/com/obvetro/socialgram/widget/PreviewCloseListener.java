/*
 * Click handler for the preview's close button; it calls PreviewDialog.dismiss, not the raw
 * Dialog's dismiss, so the showing flag is cleared.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class PreviewCloseListener implements View.OnClickListener {
    final PreviewDialog preview;

    PreviewCloseListener(PreviewDialog preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        this.preview.dismiss();
    }
}
