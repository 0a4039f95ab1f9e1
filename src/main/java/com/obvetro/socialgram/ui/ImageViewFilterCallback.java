/*
 * On the GL view's render callback, loads the activity's original bitmap into it first and then
 * applies the selected filter to that image.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.media.ImageGLSurfaceView;

class ImageViewFilterCallback implements ImageGLSurfaceView.OnRenderListener {

    final HandleIMGActivity activity;

    ImageViewFilterCallback(HandleIMGActivity handleIMGActivity) {
        this.activity = handleIMGActivity;
    }

    @Override
    public void onRender() {
        this.activity.glView.setImageBitmap(this.activity.originBitmap);
        this.activity.glView.setFilterWithConfig(this.activity.selectedFilter);
    }
}
