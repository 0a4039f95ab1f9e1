/*
 * Posted to the UI thread by BitmapSaveCallback: it shows errMsg as a warning only on failure and
 * enables the view again in both cases.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.ToastUtils;

class SaveResultRunnable implements Runnable {

    private final boolean result;
    final BitmapSaveCallback task;
    private final String errMsg;
    private final View view;

    SaveResultRunnable(BitmapSaveCallback bitmapSaveCallback, boolean z, String str, View view) {
        this.task = bitmapSaveCallback;
        this.result = z;
        this.errMsg = str;
        this.view = view;
    }

    @Override
    public void run() {
        if (!this.result) {
            ToastUtils.showWarning(this.errMsg);
        }
        this.view.setEnabled(true);
    }
}
