/*
 * Draws a video-trim selector made of two rounded handles, a border between them, translucent
 * masks outside them and white grip lines. While scaling is on, it also draws a position
 * indicator. Dragging moves the left or right handle, keeps the space between their inner edges
 * within minGap and reports each change to HandleChangeListener, and a drag between the handles
 * goes to ScrollListener as pixel offsets. All geometry lives in shared rect fields: onMeasure
 * resets them, touch handling and the setters change them, and onDraw reads them.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;

public class VidHandle extends View {
    private Paint paint;
    private RectF leftRectF;
    private RectF rightRectF;
    private Rect leftMaskRect;
    private Rect rightMaskRect;
    private RectF outerRect;
    /**
     * The handle the current gesture drags. It is set on down, or on the first move when no down
     * was seen, and is null between gestures.
     */
    private HandleSide touchedHandle;
    /**
     * The previous x of the gesture, or -1 when none is active. Each move applies currentX - lastX
     * as its drag delta.
     */
    private float lastX = -1;
    /**
     * The x where the gesture began, or -1 when none is active. A move that finds -1 treats itself
     * as the start of the gesture.
     */
    private float touchDownX = -1;
    private int height;
    private int width;
    private int handleWidth;
    private int strokeWidth;
    private int cornerRadius;
    private Path handlePath;
    /**
     * The largest allowed space, in pixels, between the inner edges of the two handles. It is
     * 100dp until setScaleParams replaces it.
     */
    private int minGap;
    private int indicatorWidth;
    private boolean scaling;
    /**
     * Pixels per time unit, used with scaleScrollX to place the indicator.
     */
    private float scaleRatio;
    private float scaleStart;
    /**
     * Horizontal scroll offset subtracted whenever times are converted to x positions.
     */
    private int scaleScrollX;
    private Rect scrollIndicatorRect;
    private HandleChangeListener handleChangeListener;
    private ScrollListener scrollListener;

    /**
     * Returns the live rect, not a copy, so callers share the later changes this view makes to it.
     */
    public RectF getLefRectF() {
        return leftRectF;
    }

    public RectF getRigRectF() {
        return rightRectF;
    }

    // region listeners
    public void setOnScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public void setOnHandleChangeListener(HandleChangeListener l) {
        handleChangeListener = l;
    }
    // endregion

    public int getHandleWidth() {
        return handleWidth;
    }

    public VidHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The fixed sizes are converted from dp once here, and onDraw sets the paint's colour and
     * style again for each layer.
     */
    private void initView() {
        paint = new Paint();
        paint.setColor(0x88ffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        leftMaskRect = new Rect();
        rightMaskRect = new Rect();

        outerRect = new RectF();
        leftRectF = new RectF();
        rightRectF = new RectF();
        scrollIndicatorRect = new Rect();

        handlePath = new Path();
        handleWidth = DisplayUtils.dpToPx(10);
        strokeWidth = DisplayUtils.dpToPx(2);
        indicatorWidth = DisplayUtils.dpToPx(2);
        cornerRadius = DisplayUtils.dpToPx(2);
        minGap = DisplayUtils.dpToPx(100);
    }

    /**
     * Resets the geometry on every measure pass and discards positions set by touch or by
     * updateHandles. The left handle starts at 0, the right handle sits flush with the right edge,
     * both masks are empty, and the indicator is centred on the left handle's inner edge. Example:
     * width 1000, handleWidth 30 and minGap 300 give a gap of 940, which is greater than 300, so
     * the right handle moves to 330..360.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = measureSize(widthMeasureSpec);
        height = measureSize(heightMeasureSpec);

        outerRect.left = strokeWidth / 2.f;
        outerRect.top = outerRect.left;
        outerRect.right = width - outerRect.left;
        outerRect.bottom = height - outerRect.left;

        leftRectF.left = 0;
        leftRectF.top = 0;
        leftRectF.right = handleWidth;
        leftRectF.bottom = height;

        rightRectF.left = width - handleWidth;
        rightRectF.top = 0;
        rightRectF.right = width;
        rightRectF.bottom = height;

        leftMaskRect.left = 0;
        leftMaskRect.top = 0;
        leftMaskRect.right = (int) leftRectF.left;
        leftMaskRect.bottom = height;

        rightMaskRect.left = (int) rightRectF.right;
        rightMaskRect.top = 0;
        rightMaskRect.right = width;
        rightMaskRect.bottom = height;

        scrollIndicatorRect.left = (int) (leftRectF.right - indicatorWidth / 2.f);
        scrollIndicatorRect.top = 0;
        scrollIndicatorRect.right = (int) (leftRectF.right + indicatorWidth / 2.f);
        scrollIndicatorRect.bottom = height;

        if (rightRectF.left - leftRectF.right > minGap) {
            rightRectF.left = leftRectF.right + minGap;
            rightRectF.right = rightRectF.left + handleWidth;

            // When the right handle ends at minGap + 2 * handleWidth, the mask starts exactly
            // there. Otherwise it starts cornerRadius inside the handle's right edge, under the
            // rounded corner that is painted later on top of it.
            if (rightRectF.right == minGap + handleWidth * 2)
                rightMaskRect.left = minGap + handleWidth * 2;
            else
                rightMaskRect.left = (int) rightRectF.right - cornerRadius;

            // The border's right side is inset by half the stroke so that the stroke stays within
            // the handle's right edge.
            outerRect.right = rightRectF.right - strokeWidth / 2.0f;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0x88ffffff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(leftMaskRect, paint);
        canvas.drawRect(rightMaskRect, paint);

        // draw outer border
        paint.setColor(ColorUtils.getProbeLineColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, paint);

        // draw handles
        handlePath.rewind();
        paint.setColor(ColorUtils.getProbeLineColor());
        paint.setStyle(Paint.Style.FILL);

        // The radii are four x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. The left handle rounds only its left corners, and r2 rounds only the right
        // handle's right corners.
        float[] r = {cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        handlePath.addRoundRect(leftRectF, r, Path.Direction.CW);
        canvas.drawPath(handlePath, paint);
        handlePath.close();

        handlePath.rewind();
        float[] r2 = {0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
        handlePath.addRoundRect(rightRectF, r2, Path.Direction.CW);

        canvas.drawPath(handlePath, paint);
        handlePath.close();

        // draw indicator
        if (scaling) {
            // The indicator's x is scaleStart * scaleRatio - scaleScrollX + handleWidth, clamped
            // between the handles' inner edges. Example: 2 * 100 - 50 + 30 = 180.
            float scrollDis = scaleStart * scaleRatio - scaleScrollX;

            scrollIndicatorRect.left = (int) (scrollDis + handleWidth);
            if (scrollIndicatorRect.left < leftRectF.right)
                scrollIndicatorRect.left = (int) leftRectF.right;
            else if (scrollIndicatorRect.left > rightRectF.left)
                scrollIndicatorRect.left = (int) rightRectF.left;
            scrollIndicatorRect.right = scrollIndicatorRect.left + indicatorWidth;

            canvas.drawRect(scrollIndicatorRect, paint);
        }

        // draw touch lines
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The grip lines run down the centre of each handle over the middle three fifths of the
        // height, so a height of 100 spans y 20 to 80.
        float linex = (leftRectF.left + leftRectF.right) / 2;
        float liney1 = height / 5.f;
        float liney2 = height - height / 5.f;
        canvas.drawLine(linex, liney1, linex, liney2, paint);
        linex = (rightRectF.left + rightRectF.right) / 2;
        canvas.drawLine(linex, liney1, linex, liney2, paint);
    }

    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int defaultSize;

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            return specSize;
        } else {
            // The 200dp default applies to both non-exact modes.
            defaultSize = DisplayUtils.dpToPx(200);
            if (specMode == MeasureSpec.AT_MOST) {
                // the child can be as large as it wants up to the specified size
                return Math.min(defaultSize, specSize);
            } else {
                return defaultSize;
            }
        }
    }

    /**
     * 设置间距，在调整绘制范围时会用到
     */
    public void setScaleParams(int newGap, float newScaleRatio) {
        // The right handle is placed exactly minGap past the left handle's inner edge whatever the
        // previous gap was, so this call can widen the selection as well as narrow it, and the
        // left handle stays where it is.
        minGap = newGap;
        scaleRatio = newScaleRatio;

        rightRectF.left = leftRectF.right + minGap;
        rightRectF.right = rightRectF.left + handleWidth;

        if (rightRectF.right == handleWidth * 2 + minGap)
            rightMaskRect.left = handleWidth * 2 + minGap;
        else
            rightMaskRect.left = (int) rightRectF.right - cornerRadius;

        outerRect.right = rightRectF.right - strokeWidth / 2.0f;

        invalidate();
    }

    public void updateHandles(float startTime, float endTime, float newRatio) {
        // Times map to the handles' inner edges. Example: start 1, end 4, ratio 100, scroll 0 and
        // handleWidth 30 give a left handle at 100..130 and a right handle at 430..460. With
        // minGap 250, the right handle is then pulled in to 380..410. newRatio is used only here,
        // and scaleRatio is left unchanged.
        float newLeft = startTime * newRatio - scaleScrollX + handleWidth;
        float newRight = endTime * newRatio - scaleScrollX + handleWidth;

        leftRectF.right = newLeft;
        leftRectF.left = leftRectF.right - handleWidth;

        rightRectF.left = newRight;
        rightRectF.right = rightRectF.left + handleWidth;

        outerRect.left = leftRectF.left + strokeWidth / 2.0f;
        outerRect.right = rightRectF.right - strokeWidth / 2.0f;

        leftMaskRect.right = (int) leftRectF.left;
        rightMaskRect.left = (int) rightRectF.right;

        scrollIndicatorRect.left = (int) (leftRectF.right - indicatorWidth / 2.f);
        scrollIndicatorRect.right = (int) (leftRectF.right + indicatorWidth / 2.f);

        if (rightRectF.left - leftRectF.right > minGap) {
            rightRectF.left = leftRectF.right + minGap;
            rightRectF.right = rightRectF.left + handleWidth;

            if (rightRectF.right == minGap + handleWidth * 2)
                rightMaskRect.left = minGap + handleWidth * 2;
            else
                rightMaskRect.left = (int) rightRectF.right - cornerRadius;

            outerRect.right = rightRectF.right - strokeWidth / 2.0f;
        }

        invalidate();
    }

    /**
     * Returns true for every event so that this view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handleChangeListener != null)
                    handleChangeListener.onTouchDown();

                touchDownX = event.getX();
                lastX = event.getX();

                // 如果手指既在左滑块右边缘又在右滑块左边缘，点击在偏左区域时仍然选中右滑块
                // 如果手指既在左滑块右边又在右滑块左边，且左右滑块间距足够大（允许存在中间态），点击在偏右区域时仍然选中左滑块
                if (touchDownX <= leftRectF.right + handleWidth && touchDownX >= rightRectF.left - handleWidth) {
                    // Inside the zone near both inner edges, a touch at or left of 2 * handleWidth
                    // picks the right handle, and any other touch there picks the left.
                    if (touchDownX <= handleWidth * 2)
                        touchedHandle = HandleSide.Right;
                    else if (touchDownX >= minGap)
                        touchedHandle = HandleSide.Left;
                    else
                        touchedHandle = HandleSide.Left;
                } else {
                    // Example: with left.right 130, right.left 430 and handleWidth 30, x 150 picks
                    // Left, x 410 picks Right and x 300 picks Mid, which scrolls.
                    if (touchDownX <= leftRectF.right + handleWidth)
                        touchedHandle = HandleSide.Left;
                    else if (touchDownX >= rightRectF.left - handleWidth)
                        touchedHandle = HandleSide.Right;
                    else
                        touchedHandle = HandleSide.Mid;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting both values to -1 marks that no gesture is active, which the move
                // branch checks to detect a missed down.
                lastX = -1;
                touchDownX = -1;
                touchedHandle = null;
                invalidate();

                if (handleChangeListener != null)
                    handleChangeListener.onTouchUp();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();

                // the down event may have been missed
                if (touchDownX == -1) {
                    if (handleChangeListener != null)
                        handleChangeListener.onTouchDown();

                    touchDownX = currentX;

                    // 如果手指既在左滑块右边缘又在右滑块左边缘，点击在偏左区域时仍然选中右滑块
                    // 如果手指既在左滑块右边又在右滑块左边，且左右滑块间距足够大（允许存在中间态），点击在偏右区域时仍然选中左滑块
                    if (touchDownX <= leftRectF.right + handleWidth && touchDownX >= rightRectF.left - handleWidth) {
                        if (touchDownX <= handleWidth * 2)
                            touchedHandle = HandleSide.Right;
                        else if (touchDownX >= minGap)
                            touchedHandle = HandleSide.Left;
                        else
                            touchedHandle = HandleSide.Left;
                    } else {
                        if (touchDownX <= leftRectF.right + handleWidth)
                            touchedHandle = HandleSide.Left;
                        else if (touchDownX >= rightRectF.left - handleWidth)
                            touchedHandle = HandleSide.Right;
                        else
                            touchedHandle = HandleSide.Mid;
                    }

                    invalidate();
                }

                // On the first move, the delta is zero.
                if (lastX == -1)
                    lastX = currentX;

                if (touchedHandle == HandleSide.Left) {
                    // The new left edge is the old one plus the delta, clamped to the range 0 to
                    // rightRectF.left - handleWidth, so the handles can meet but not cross. A left
                    // edge of 100 moved by -150 becomes 0.
                    float newLeft = currentX - lastX + leftRectF.left;
                    if (newLeft < 0)
                        newLeft = 0;
                    else if (newLeft > rightRectF.left - handleWidth)
                        newLeft = rightRectF.left - handleWidth;

                    if (newLeft != leftRectF.left) {
                        leftRectF.left = newLeft;
                        leftRectF.right = leftRectF.left + handleWidth;

                        if (handleChangeListener != null)
                            handleChangeListener.onRangeChanged(leftRectF.left, rightRectF.left);

                        // If the drag pushes the gap past minGap, the right handle follows so that
                        // the gap stays at minGap, and the listener receives a second
                        // onRangeChanged with the corrected positions.
                        if (rightRectF.left - leftRectF.right > minGap) {
                            rightRectF.left = leftRectF.right + minGap;
                            rightRectF.right = rightRectF.left + handleWidth;

                            if (handleChangeListener != null)
                                handleChangeListener.onRangeChanged(leftRectF.left, rightRectF.left);

                            if (rightRectF.right == width)
                                rightMaskRect.left = width;
                            else
                                rightMaskRect.left = (int) rightRectF.right - cornerRadius;

                            outerRect.right = rightRectF.right - strokeWidth / 2.0f;
                        }


                        // At x 0 the left mask is empty. Otherwise it reaches cornerRadius into
                        // the handle, under its rounded corner.
                        if (leftRectF.left == 0)
                            leftMaskRect.right = 0;
                        else
                            leftMaskRect.right = (int) leftRectF.left + cornerRadius;
                        outerRect.left = leftRectF.left + strokeWidth / 2.0f;

                        invalidate();
                    }
                } else if (touchedHandle == HandleSide.Right) {
                    // The right handle's left edge is clamped to at most minGap + handleWidth, for
                    // example 330 with minGap 300 and handleWidth 30, and to at least the left
                    // handle's inner edge.
                    float newRight = currentX - lastX + rightRectF.left;
                    if (newRight > minGap + handleWidth)
                        newRight = minGap + handleWidth;
                    else if (newRight < leftRectF.right)
                        newRight = leftRectF.right;

                    if (newRight != rightRectF.left) {
                        rightRectF.left = newRight;
                        rightRectF.right = rightRectF.left + handleWidth;

                        if (handleChangeListener != null)
                            handleChangeListener.onRangeChanged(leftRectF.left, rightRectF.left);

                        // A gap wider than minGap drags the left handle along behind the right
                        // one.
                        if (rightRectF.left - leftRectF.right > minGap) {
                            leftRectF.right = rightRectF.left - minGap;
                            leftRectF.left = leftRectF.right - handleWidth;

                            if (handleChangeListener != null)
                                handleChangeListener.onRangeChanged(leftRectF.left, rightRectF.left);

                            if (leftRectF.left == 0)
                                leftMaskRect.right = 0;
                            else
                                leftMaskRect.right = (int) leftRectF.left + cornerRadius;

                            outerRect.left = leftRectF.left + strokeWidth / 2.0f;
                        }

                        if (rightRectF.right == width)
                            rightMaskRect.left = width;
                        else
                            rightMaskRect.left = (int) rightRectF.right - cornerRadius;
                        outerRect.right = rightRectF.right - strokeWidth / 2.0f;

                        invalidate();
                    }
                } else {
                    // The offset is the previous x minus the current x, truncated toward zero, and
                    // it is positive when the finger moves left. Example: lastX 100.0 and currentX
                    // 97.6 give an offset of 2 and a stored x of 98.0.
                    int offset = (int) (lastX - currentX);
                    if (scrollListener != null)
                        scrollListener.onScroll(offset);
                    // Keep the fractional remainder for the next move.
                    currentX = lastX - offset;
                }

                lastX = currentX;
                break;
        }
        return true;
    }

    /**
     * Turns the indicator on or off and sets the time it marks, then redraws.
     */
    public void setScaling(boolean scale, float scaleStartValue) {
        scaling = scale;
        scaleStart = scaleStartValue;
        invalidate();
    }

    /**
     * Takes effect on the indicator right away and on the next updateHandles call.
     */
    public void setScaleScrollX(int newScaleScrollX) {
        scaleScrollX = newScaleScrollX;
        invalidate();
    }

    // region classes

    public interface ScrollListener {
        /**
         * offset is in whole pixels and is positive when the finger moves left.
         */
        void onScroll(int offset);
    }

    /**
     * 滑动块发生改变时的监听器
     */
    public interface HandleChangeListener {
        /**
         * Called at the start of a gesture, either on down or on the first move when the down was
         * missed.
         */
        void onTouchDown();

        /**
         * Both values are the handles' left-edge x positions in pixels, leftRectF.left and
         * rightRectF.left.
         */
        void onRangeChanged(float left, float right);

        /**
         * Called on up or cancel, after the gesture state has been cleared.
         */
        void onTouchUp();
    }

    /**
     * 被按压的滑块类型（左边、右边、中间）
     */
    private enum HandleSide {
        Left,
        Mid,
        Right
    }
    // endregion
}
