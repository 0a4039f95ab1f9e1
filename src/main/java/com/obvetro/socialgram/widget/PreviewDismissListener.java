/*
 * Dismiss listener for picture-mode previews; it does nothing, so closing the dialog runs no
 * cleanup.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;

class PreviewDismissListener implements DialogInterface.OnDismissListener {
    final PreviewDialog preview;

    PreviewDismissListener(PreviewDialog preview) {
        this.preview = preview;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
