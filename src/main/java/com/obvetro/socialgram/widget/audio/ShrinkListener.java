package com.obvetro.socialgram.widget.audio;

import android.graphics.RectF;

import com.c.a.y;

class ShrinkListener implements y.b {

    final RecordButton button;

    ShrinkListener(RecordButton button) {
        this.button = button;
    }

    @Override
    public void a(y animation) {
        // Uses the same centring as ExpandListener. For example, size 195 and currentSize 130 give
        // a rect from 32.5 to 162.5.
        button.currentSize = (float) animation.h();
        float start = (button.size - button.currentSize) / 2;
        float end = (button.size + button.currentSize) / 2;
        button.rect = new RectF(start, start, end, end);
        // Triggers a redraw so onDraw recomputes the corner radius for the new size.
        button.invalidate();
    }
}
