/*
 * Draws a ruler along the bottom of the view. Ticks are spaced tickInterval pixels apart starting
 * at leftPadding, and every fifth tick is longer and labelled with i * secondsPerTick. setScale
 * supplies the total, the spacing and the padding, and recomputes secondsPerTick through
 * VidCutWidget.getMaxTickCount.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

public class VidScaleLine extends View {
    private Paint linePaint;
    private Paint textPaint;
    private int totalSeconds=30;
    private int tickInterval=60;
    private int shortTickLength;
    private int longTickLength;
    private int measuredWidth;
    private int measuredHeight;
    private int leftPadding;
    private int strokeWidth;
    private int secondsPerTick=1;

    public VidScaleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {

        linePaint = new Paint();
        linePaint.setColor(0xffa2a2a2);
        linePaint.setStyle(Paint.Style.STROKE);

        strokeWidth = DisplayUtils.dpToPx(1);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xffa2a2a2);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(DisplayUtils.dpToPx(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        leftPadding=DisplayUtils.dpToPx(5);
        shortTickLength = DisplayUtils.dpToPx(5);
        longTickLength = DisplayUtils.dpToPx(10);
        // The starting value comes from getMaxTickCount(0), which applies no length cap, so it
        // reflects the account and preference limit at construction time.
        secondsPerTick= VidCutWidget.getMaxTickCount(0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = measureSize(widthMeasureSpec);
        measuredHeight = measureSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;
        int positionInterval = tickInterval;
        int lineLength;
        float textStartX;
        float textStartY;
        // The tick count is totalSeconds / secondsPerTick rounded up, and the inclusive loop draws
        // one more mark than that. Example: 30 and 4 give 8, so marks are drawn for i 0..8, and
        // the labels at i 0 and 5 read 0 and 20.
        int ticks=VidCutWidget.ceilDivide(totalSeconds,secondsPerTick);
        for (i = 0; i <= ticks; i++) {
            float positionX = leftPadding + i * positionInterval;

            // every fifth tick is long and labelled
            if (i % 5 != 0)
                lineLength = shortTickLength;
            else
                lineLength = longTickLength;

            // Each tick hangs from the bottom edge upward by its length.
            float startY= measuredHeight-lineLength;
            float stopY=measuredHeight;
            canvas.drawLine(positionX,startY,positionX,stopY,linePaint);
            if (i % 5 == 0) {
                textStartX = positionX;
                // The label's baseline sits 15dp above the top of a long tick, and the CENTER
                // alignment centres the text on the tick's x.
                textStartY = measuredHeight - longTickLength - DisplayUtils.dpToPx(15);
                String  str = String.valueOf(i*secondsPerTick);
                canvas.drawText(str, textStartX, textStartY, textPaint);
            }

        }
    }

    public void setScale(int totalSeconds, int duration, int leftPadding)
    {
        this.totalSeconds = totalSeconds;
        // The value passed as duration becomes the pixel spacing between ticks.
        this.tickInterval = duration;
        this.leftPadding=leftPadding;
        this.secondsPerTick= VidCutWidget.getMaxTickCount(totalSeconds);
        invalidate();
    }

    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int defaultSize;

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            defaultSize = specSize;
        } else {
            // Unlike VidHandle, AT_MOST takes the full spec size here, and only UNSPECIFIED falls
            // back to 200dp.
            if (specMode == MeasureSpec.AT_MOST) {
                defaultSize = specSize;
            } else {// MeasureSpec.UNSPECIFIED
                defaultSize = DisplayUtils.dpToPx(200);
            }
        }

        return defaultSize;
    }

}
