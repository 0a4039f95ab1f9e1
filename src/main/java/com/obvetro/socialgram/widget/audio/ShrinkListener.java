/*
 * Animation step used when a recording finishes: the animator runs from cornerRatio back to size.
 * Each frame sets currentSize, recentres the square inside the view and redraws, so the fill grows
 * back to a full circle. With size 90 and value 30, the rect spans 30 to 60.
 */
package com.obvetro.socialgram.widget.audio;

import android.graphics.RectF;

import com.nineoldandroids.animation.ValueAnimator;

class ShrinkListener implements ValueAnimator.AnimatorUpdateListener {

    final RecordButton button;

    ShrinkListener(RecordButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        button.currentSize = (float) animation.getAnimatedValue();
        float start = (button.size - button.currentSize) / 2;
        float end = (button.size + button.currentSize) / 2;
        button.rect = new RectF(start, start, end, end);
        button.invalidate();
    }
}
