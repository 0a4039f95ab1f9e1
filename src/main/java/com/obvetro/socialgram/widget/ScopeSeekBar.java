/*
 * A horizontal range slider with one or two round thumbs on a track, reporting integer values
 * between minValue and maxValue. valueToPixel and pixelToValue map linearly between values and the
 * pixel span trackStart to trackEnd, which onMeasure sets. Thumb pixels are recomputed in
 * onMeasure and setRange. Touches move leftThumbX and rightThumbX, notifyRangeChanged turns them
 * back into truncated, clamped values for the listener, and onDraw paints the segments and thumbs
 * from those two positions.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;

public class ScopeSeekBar extends View {

	// 触摸判定的容差
	private int touchTolerance;
	// 伸出的stoke
	private int strokeWidth;
	// 滑动区域的padding
	private int topPadding, bottomPadding;
	// 阴影高度
	private int shadowRadius;
	// 圆圈的size
	private int thumbSize;

	// 最小值
	private int minValue;
	// 最大值
	private int maxValue;

	// 滑动区域开始宽度
	private int trackStart;
	// 滑动区域结束宽度
	private int trackEnd;

	// 已经选择区域的最小值
	private float selectedMin;
	// 已经选择区域的最大值
	private float selectedMax;

	// 圆圈画笔
	private Paint thumbPaint;
	// 伸出去的线画笔
	private Paint trackPaint;

	// 被选中区域的颜色
	private int activeColor;
	// 未被选中区域的颜色
	private int inactiveColor;

	// 不同的圆circle滑动距离
	private float leftThumbX;
	private float rightThumbX;

	private boolean draggingLeft = false;
	private boolean draggingRight = false;

	// 总体的滑动个数，如果是二个就有左右滑动区域且包含一个没选择区域，如果是1即为一个滑动区域
	private int thumbCount;

	// 滑动范围变化的监听器
	private OnRangeChangedListener rangeListener;

	public ScopeSeekBar(Context context) {
		this(context, null);
	}

	public ScopeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedMin = minValue;
		selectedMax = maxValue;
		// Attribute indices are 0 for min (default 0), 1 for max (default 100), 2 and 3 for the
		// selected low and high (default 0), and 4 for the thumb count (default 2).
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScopeSeekBar);
		minValue = a.getInteger(0, 0);
		maxValue = a.getInteger(1, 100);
		selectedMax = a.getFloat(3, 0);
		selectedMin = a.getFloat(2, 0);
		thumbCount = a.getInteger(4, 2);
		a.recycle();
		initPaints();
	}

	private void initPaints() {
		thumbSize = DisplayUtils.dpToPx(23);
		topPadding = DisplayUtils.dpToPx(8);
		bottomPadding = DisplayUtils.dpToPx(8);
		touchTolerance = DisplayUtils.dpToPx(10);

		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		strokeWidth = DisplayUtils.dpToPx(1.5f);
		trackPaint.setStrokeWidth(strokeWidth);
		activeColor = ColorUtils.getProbeLineColor();
		inactiveColor = 0xffb2b2b2;

		thumbPaint = new Paint();
		thumbPaint.setColor(0xffffffff);
		thumbPaint.setAntiAlias(true);
		// On older platforms, hardware-accelerated canvases render shadow layers on shapes only in
		// software, which is why the view uses a software layer. Below API 11 shadowRadius stays
		// 0.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			shadowRadius = DisplayUtils.dpToPx(1.5f);
			thumbPaint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, 0xffd3d1d1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);

		// thumbSize / 2 is integer division, so ceil already receives a whole number. The track is
		// inset by half a thumb plus twice the shadow, so a thumb at either end stays visible. For
		// example, a 60 px thumb, a 4 px shadow and a 600 px width give trackStart 38 and trackEnd
		// 562.
		trackStart = (int) Math.ceil(thumbSize / 2) + shadowRadius * 2;
		trackEnd = width - trackStart;
		setMeasuredDimension(width, thumbSize + topPadding + bottomPadding);
		// 更新
		rightThumbX = valueToPixel(selectedMax);
		leftThumbX = valueToPixel(selectedMin);
	}

	public void setRange(int min, int max, float minDrawValue, float maxDrawValue, int thumbCount) {
		this.minValue = min;
		this.maxValue = max;
		this.selectedMin = minDrawValue;
		this.selectedMax = maxDrawValue;
		rightThumbX = valueToPixel(selectedMax);
		leftThumbX = valueToPixel(selectedMin);
		this.thumbCount = thumbCount;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Stops parents such as scrolling containers from taking over a gesture that started here.
		getParent().requestDisallowInterceptTouchEvent(true);
		float x;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			// Both flags can be set when the thumbs overlap. The left branch of the first
			// qualifying move then clears draggingRight.
			if (Math.abs(x - leftThumbX) < touchTolerance && thumbCount == 2) {
				// 这里还要判断x的位置要比right要小
				draggingLeft = true;
			}
			if (Math.abs(x - rightThumbX) < touchTolerance) {
				draggingRight = true;
			}
			// A tap on the track outside the thumbs moves a thumb there. A tap more than half a
			// thumb left of the left thumb moves that thumb, and one right of the right thumb
			// moves the right thumb. Taps between the thumbs move nothing, and with one thumb only
			// the right-hand area applies.
			if (x >= trackStart && x <= leftThumbX - thumbSize / 2 && thumbCount == 2) {
				leftThumbX = (int) x;
				notifyRangeChanged();
				postInvalidate();
			} else if (x <= trackEnd && x >= rightThumbX + thumbSize / 2) {
				rightThumbX = (int) x;
				notifyRangeChanged();
				postInvalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			x = event.getX();
			// The left thumb stays between trackStart and the right thumb and snaps to either one
			// within touchTolerance. With a 30 px tolerance, x 20 px past trackStart becomes
			// trackStart. Moves outside that band are ignored, not clamped.
			if (draggingLeft && x >= trackStart && x <= rightThumbX) {
				draggingRight = false;
				if (Math.abs(x - trackStart) < touchTolerance) {
					leftThumbX = trackStart;
				} else if (Math.abs(x - rightThumbX) < touchTolerance) {
					leftThumbX = rightThumbX;
				} else {
					leftThumbX = x;
				}
				notifyRangeChanged();
				postInvalidate();
			}
			// The same rule applies to the right thumb, bounded by the left thumb and trackEnd.
			if (draggingRight && x >= leftThumbX && x <= trackEnd) {
				draggingLeft = false;
				if (Math.abs(x - leftThumbX) < touchTolerance) {
					rightThumbX = leftThumbX;
				} else if (Math.abs(x - trackEnd) < touchTolerance) {
					rightThumbX = trackEnd;
				} else {
					rightThumbX = x;
				}
				notifyRangeChanged();
				postInvalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			draggingLeft = false;
			draggingRight = false;
			break;
		}
		return true;
	}

	private float pixelToValue(float pixel) {
		// This inverts valueToPixel. With min 0, max 100 and a track from 38 to 562, pixel 300
		// gives 262 * 100 / 524 = 50.
		return minValue + ((pixel - trackStart) * 1f * (maxValue - minValue)) / (trackEnd - trackStart);
	}

	private float valueToPixel(float value) {
		return trackStart + (trackEnd - trackStart) * 1f / (maxValue - minValue) * (value - minValue);
	}

	private void notifyRangeChanged() {
		// The int casts truncate, so 49.9 is reported as 49. Only the low end is clamped up to
		// minValue and the high end down to maxValue.
		selectedMin = (int) pixelToValue(leftThumbX);
		selectedMax = (int) pixelToValue(rightThumbX);
		selectedMin = selectedMin < minValue ? minValue : selectedMin;
		selectedMax = selectedMax > maxValue ? maxValue : selectedMax;
		if (rangeListener != null) {
			// The listener receives the selected low and high first, then the overall min and max.
			rangeListener.onRangeChanged((int) selectedMin, (int) selectedMax, minValue, maxValue);
		}
	}

	public void setOnRangeChangedListener(OnRangeChangedListener rangeListener) {
		this.rangeListener = rangeListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画选中的区域
		trackPaint.setColor(activeColor);
		// Despite their names, left and right are y coordinates, half a stroke above and below the
		// thumb's centre line.
		float left = topPadding + (thumbSize - strokeWidth) / 2f;
		float right = topPadding + (thumbSize + strokeWidth) / 2f;
		canvas.drawLine(leftThumbX, left, rightThumbX, right, trackPaint);

		// 未选中的背景色
		trackPaint.setColor(inactiveColor);
		// 前半段
		canvas.drawLine(trackStart, left, leftThumbX, right, trackPaint);
		// 后半段
		canvas.drawLine(rightThumbX, left, trackEnd, right, trackPaint);

		// 画圆圈
		if (thumbCount == 2) {
			// 左边的
			canvas.drawCircle(leftThumbX, topPadding + thumbSize / 2f, thumbSize / 2f, thumbPaint);
			// 右边的
			canvas.drawCircle(rightThumbX, topPadding + thumbSize / 2f, thumbSize / 2f, thumbPaint);
		} else {
			// 右边的圆
			canvas.drawCircle(rightThumbX, topPadding + thumbSize / 2f, thumbSize / 2f, thumbPaint);
		}
	}

	public interface OnRangeChangedListener {
		void onRangeChanged(int min, int max, int leftValue, int rightValue);
	}

	private int measureSize(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// Width is the given size under EXACTLY, at most 200 dp under AT_MOST, and 200 dp when
		// unspecified. The height spec is ignored.
		if (mode != MeasureSpec.EXACTLY) {
			int defaultSize = DisplayUtils.dpToPx(200);
			switch (mode) {
			case MeasureSpec.AT_MOST:
				size = Math.min(defaultSize, size);
				break;
			case MeasureSpec.UNSPECIFIED:
				size = defaultSize;
				break;
			}
		}
		return size;
	}

}
