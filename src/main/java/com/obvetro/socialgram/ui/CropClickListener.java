/*
 * On click, shows the activity's spinning dialog and queues a crop task for the crop view on the
 * activity's executor, so the crop does not run inside the click handler.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.widget.crop.CropImageView;

class CropClickListener implements View.OnClickListener {
  final CropActivity activity;

  private final CropImageView cropView;

  CropClickListener(CropActivity activity, CropImageView cropView) {
    this.activity = activity;
    this.cropView = cropView;
  }

  @Override
  public void onClick(View v) {
    // The dialog is shown before queuing so it is up before the task can finish.
    activity.spinningDialog.show();
    activity.executor.execute(new CropImageTask(this, cropView));
  }

}
