/*
 * Updates the camera screen after a segment ends. It appends outputFile's path to recordedSegments
 * and shows or hides the complete and cancel buttons.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.RecordProgress;

class RecordEndRunnable implements Runnable {
    final RecordEndCallback holder;

    RecordEndRunnable(RecordEndCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The first segment is kept only if outputFile exists and is non-empty. Once any segment
        // is listed, each later end appends outputFile's path without checking the file.
        if (holder.listener.activity.recordedSegments.size() > 0 || (holder.listener.activity.recordedSegments.size() == 0 && holder.listener.activity.outputFile != null && holder.listener.activity.outputFile.exists() && holder.listener.activity.outputFile.length() > 0)) {
            holder.listener.activity.recordedSegments.add(holder.listener.activity.outputFile.getAbsolutePath());
            holder.listener.activity.cancelButton.setVisibility(View.VISIBLE);
            holder.listener.activity.completeButton.setVisibility(View.VISIBLE);
        } else {
            holder.listener.activity.cancelButton.setVisibility(View.GONE);
            holder.listener.activity.completeButton.setVisibility(View.GONE);
        }
        // When the total reaches exactly maxDuration, both buttons are hidden and discard is
        // called on the progress widget.
        if (holder.listener.activity.recordProgress.getTotalTime() == RecordProgress.maxDuration) {
            holder.listener.activity.completeButton.setVisibility(View.GONE);
            holder.listener.activity.cancelButton.setVisibility(View.GONE);
            holder.listener.activity.recordProgress.discard();
        }
    }
}
