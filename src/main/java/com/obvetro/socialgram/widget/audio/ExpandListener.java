/*
 * Animation step used when recording starts: the animator runs from size down to cornerRatio. Each
 * frame sets currentSize, recentres the square inside the view and redraws. With size 90 and value
 * 60, the rect spans 15 to 75.
 */
package com.obvetro.socialgram.widget.audio;

import android.graphics.RectF;

import com.nineoldandroids.animation.ValueAnimator;

class ExpandListener implements ValueAnimator.AnimatorUpdateListener {

    final RecordButton button;

    ExpandListener(RecordButton button) {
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
