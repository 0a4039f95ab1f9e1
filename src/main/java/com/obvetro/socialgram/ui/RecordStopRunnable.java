/*
 * Runs on the UI thread after a segment ends. It decides whether the recorded file counts as a new
 * segment and whether the cancel and complete buttons stay visible. Reaching the maximum duration
 * hides both buttons and discards the progress state.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.RecordProgress;

class RecordStopRunnable implements Runnable {
    final EndRecordCallback callback;

     RecordStopRunnable(EndRecordCallback endCallback) {
        this.callback = endCallback;
    }

    @Override
    public void run() {
        // The file is added if segments already exist, or if it is the first and exists with
        // non-zero length. For example, with no saved segments and a 0-byte file, nothing is added
        // and both buttons hide.
        if (this.callback.fragment.fragment.videoPaths.size() > 0 ||
                (this.callback.fragment.fragment.videoPaths.size() == 0 && this.callback.fragment.fragment.recordFile != null && this.callback.fragment.fragment.recordFile.exists() && this.callback.fragment.fragment.recordFile.length() > 0L)) {
            this.callback.fragment.fragment.videoPaths.add(this.callback.fragment.fragment.recordFile.getAbsolutePath());
            this.callback.fragment.fragment.cancelLayout.setVisibility(View.VISIBLE);
            this.callback.fragment.fragment.completeLayout.setVisibility(View.VISIBLE);
        } else {
            this.callback.fragment.fragment.cancelLayout.setVisibility(View.GONE);
            this.callback.fragment.fragment.completeLayout.setVisibility(View.GONE);
        }
        // This check runs last, so at maximum duration it hides both buttons even if the branch
        // above showed them.
        if (this.callback.fragment.fragment.recordProgress.getTotalTime() == RecordProgress.maxDuration) {
            this.callback.fragment.fragment.completeLayout.setVisibility(View.GONE);
            this.callback.fragment.fragment.cancelLayout.setVisibility(View.GONE);
            this.callback.fragment.fragment.recordProgress.discard();
        }
    }
}
