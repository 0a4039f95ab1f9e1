/*
 * Round, fixed-size record control for tap-to-start, tap-to-stop. The first press starts the
 * shared AudioRecorder and animates the fill down to a small rounded square. A second press, or
 * reaching maxSeconds, animates it back and reports duration and path through
 * RecordButtonCallBack. Timing begins only when the recorder reports its start: that posts
 * RECORD_START to a WeakHandler, which runs PressTimerTask on a new thread. pressed and
 * pressSeconds are shared with that thread and PressTick.
 */
package com.obvetro.socialgram.widget.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class RecordButton extends View {

    /**
     * Matches the value ButtonRecordStartListener posts.
     */
    private final static int RECORD_START = 0x110;

    public interface RecordButtonCallBack {
        void onPressStart();

        void onFinish(float durationS, String path);

        void onTick(float durationS);
    }

    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * Side of the fill while recording, a third of size; it is also the end value of the starting
     * animation.
     */
    private float cornerRatio;

    private float cornerRadius;
    private float strokeWidth;

    /**
     * Side of the view in pixels, set to 65 dp in initPaints.
     */
    int size = 40;
    /**
     * Current side of the fill, animated between size and cornerRatio.
     */
    float currentSize;

    RectF rect;

    private ValueAnimator animator;

    RecordButtonCallBack callBack;

    /**
     * Holds the view weakly, so messages arriving after the view is gone are dropped.
     */
    WeakHandler<RecordButton> handler;

    private AudioRecorder recorder;

    float pressSeconds = 0;

    int maxSeconds = 30;

    /**
     * True from the starting press until finish or cancel; the timer loop ends when it goes false.
     */
    boolean pressed = false;

    private Runnable pressTask = new PressTimerTask(this);

    public void setRecordCallBack(RecordButtonCallBack callBack) {
        this.callBack = callBack;
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        int fillColor = ColorUtils.getProbeLineColor();
        fillPaint.setColor(fillColor);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ColorUtils.withAlpha(fillColor, 0.5f));
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        strokePaint.setStyle(Paint.Style.STROKE);

        size = DisplayUtils.dpToPx(65.0F);
        currentSize = size;
        // Half the size, so the fill starts as a circle; onDraw recomputes it every frame.
        cornerRadius = size / 2.0f;
        strokeWidth = DisplayUtils.dpToPx(2.0F);
        cornerRatio = size / 3.0f;

        // currentSize equals size here, so the rect covers the whole view, from 0 to size.
        float start = (size - currentSize) / 2;
        float end = (size + currentSize) / 2;
        rect = new RectF(start, start, end, end);

        recorder = AudioRecorder.getInstance();
        // The recorder singleton keeps one start listener, so this replaces any listener set
        // earlier.
        recorder.setListener(new ButtonRecordStartListener(this));
        handler = new WeakHandler<>(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and is always size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw outer circle
        canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f - DisplayUtils.dpToPx(1.0F), strokePaint);


        //盘算内角弧半径 调停弧度
        cornerRadius = (size * currentSize + strokeWidth * 2 * size - cornerRatio * size - strokeWidth * 2 * currentSize) / (2 * size - cornerRatio * 2);
        // The radius is linear in currentSize. At currentSize == size it gives size/2, a circle;
        // at currentSize == cornerRatio it gives strokeWidth. For example, size 90 and strokeWidth
        // 6 give 45 at full size and 6 when shrunk.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A second press within the first second is ignored, as is any press while an
                // animation is running.
                if (pressed && pressSeconds < 1) {
                    return super.onTouchEvent(event);
                } else if (animator != null && animator.isRunning()) {
                    return super.onTouchEvent(event);
                } else if (!pressed) {
                    if (recorder != null) {
                        // Deletes the file left by the previous recording and clears its path.
                        recorder.deleteOutputFile();
                    }
                    pressed = true;

                    // Shrinks the fill from full size to a third over 100 ms.
                    animator = ValueAnimator.ofFloat(size, cornerRatio);
                    animator.addUpdateListener(new ExpandListener(this));
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.setDuration(100);
                    animator.start();
                    recorder.startRecording();
                    if (callBack != null) {
                        callBack.onPressStart();
                    }
                } else {
                    // A press after the first second of recording stops it.
                    finishRecording();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    final void finishRecording() {
        if (pressed) {
            animator = ValueAnimator.ofFloat(cornerRatio, size);
            animator.addUpdateListener(new ShrinkListener(this));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(100);
            animator.start();
            // Stopped before reporting, so the file is closed when the callback receives its path.
            recorder.stopRecording();
            pressed = false;
            if (callBack != null) {
                callBack.onFinish(pressSeconds, recorder.getOutputPath());
            }
            // Reset after the callback so it still receives the final count.
            pressSeconds = 0;
        }
    }

    /**
     * Stops without animation or callback; the file stays until discardRecording.
     */
    public void cancelRecording() {
        if (pressed) {
            recorder.stopRecording();
            pressed = false;
            pressSeconds = 0;
        }
    }

    public void discardRecording() {
        recorder.deleteOutputFile();
    }

    static class WeakHandler<T> extends Handler {

        private WeakReference<T> reference;

        private WeakHandler(T t) {
            reference = new WeakReference<T>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast relies on the handler being built with a RecordButton, as initPaints does.
            RecordButton record = (RecordButton) reference.get();
            if (record == null) {
                return;
            }
            switch (msg.what) {
                case RECORD_START:
                    // A new timer thread for each start; its loop ends once pressed goes false.
                    new Thread(record.pressTask).start();
                    break;

            }
        }
    }
}
