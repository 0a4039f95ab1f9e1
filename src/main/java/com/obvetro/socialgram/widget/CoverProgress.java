/*
 * Draws a horizontal picker: a track of fixed 42:8 proportions centred in the view, with a thumb
 * one seventh of the track wide. The thumb is outlined in white, and the track on either side of
 * it is covered by translucent white masks. onMeasure lays out the track and places the thumb at
 * the left end. Dragging or setProgress moves the thumb and reports its position as a fraction
 * from 0 to 1. setProgress uses the sizes from onMeasure, so it should be called after measuring.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

public class CoverProgress extends View {
	private int viewHeight; // 总高度
	private int viewWidth; // 总宽度
	private int paddingY; // 高度的padding
	private int paddingX; // 宽度的padding

	private Paint fillPaint; // 填充画笔
	private Paint strokePaint; // 轮廓画笔

	private int thumbWidth; // 块宽度
	private Rect leftMaskRect, rightMaskRect, frameRect;

	private int strokeWidth;

	public interface OnProgressListener {
		void onProgress(float progress);
	}

	public OnProgressListener progressListener;

	public void setOnProgressListener(OnProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public CoverProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setColor(0x88ffffff);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokeWidth = DisplayUtils.dpToPx(2);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);

		// The frame is inset by half the stroke so the outline's outer edge lines up with the
		// thumb's bounds.
		frameRect = new Rect((int) (strokeWidth / 2.0f), (int) (strokeWidth / 2.0f), 0, 0);

		leftMaskRect = new Rect(0, 0, 0, 0);
		rightMaskRect = new Rect(0, 0, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = measureSize(widthMeasureSpec);
		viewHeight = measureSize(heightMeasureSpec);

		int paddingWidth = 0;

		// Taken while a full-width track fits the height: 520x100 needs 99, which fits.
		if ((int) (viewWidth / (42 / 8.0f)) <= viewHeight) { // if we need paddingY
			paddingWidth = viewWidth;
			paddingX = 0;
			paddingY = (viewHeight - (int) (paddingWidth / (42 / 8.0f))) / 2;
		} else {
			paddingY = DisplayUtils.dpToPx(5);
			paddingWidth = (int) ((viewHeight - paddingY * 2) * (42 / 8.0f));
			paddingX = (viewWidth - paddingWidth) / 2;
		}

		// A 520 track gives a 74 px thumb.
		thumbWidth = (int) (paddingWidth / 7.0f);

		frameRect.left = paddingX + (int) (strokeWidth / 2.0f);
		frameRect.top = paddingY + (int) (strokeWidth / 2.0f);
		frameRect.right = (int) (frameRect.left + thumbWidth - strokeWidth / 2.0f);
		frameRect.bottom = (int) (viewHeight - paddingY - strokeWidth / 2.0f);

		// The left mask starts empty because the thumb starts at the left end.
		leftMaskRect.left = paddingX;
		leftMaskRect.top = paddingY;
		leftMaskRect.right = paddingX;
		leftMaskRect.bottom = viewHeight - paddingY;

		rightMaskRect.left = frameRect.left + thumbWidth;
		rightMaskRect.top = paddingY;
		rightMaskRect.right = viewWidth - paddingX;
		rightMaskRect.bottom = viewHeight - paddingY;

		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(frameRect, strokePaint);
		canvas.drawRect(leftMaskRect, fillPaint);
		canvas.drawRect(rightMaskRect, fillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int midPointX = (int) event.getX();
			// The thumb is centred on the finger and clamped so it stays whole inside the track.
			int leftX = (int) (midPointX - thumbWidth / 2.0f);
			int rightX = (int) (midPointX + thumbWidth / 2.0f);
			if (leftX < paddingX) {
				leftX = paddingX;
				rightX = paddingX + thumbWidth;
			} else if (rightX > viewWidth - paddingX) {
				leftX = viewWidth - paddingX - thumbWidth;
				rightX = viewWidth - paddingX;
			}

			frameRect.left = (int) (leftX + strokeWidth / 2.0f);
			frameRect.right = (int) (rightX - strokeWidth / 2.0f);

			leftMaskRect.right = leftX;
			rightMaskRect.left = rightX;
			invalidate();

			if (progressListener != null) {
				// progress is the thumb's left edge over its travel. Track 520 and thumb 74 leave
				// 446, so a finger at x 260 gives leftX 223 and progress 0.5.
				float progress = (leftX - paddingX) * 1.0f / (viewWidth - paddingX * 2 - thumbWidth);
				progressListener.onProgress(progress);
			}
			break;
		default:
			break;
		}

		// Consumes every event so the moves after a press keep arriving; only moves reposition the
		// thumb, so a tap alone changes nothing.
		return true;
	}

	/**
	 * Clamps to [0, 1] before placing the thumb, and the listener receives the clamped value.
	 */
	public void setProgress(float progress) {
		if (progress < 0)
			progress = 0;
		if (progress > 1)
			progress = 1;
		
		int leftX = paddingX + (int) ((viewWidth - paddingX * 2 - thumbWidth) * progress);
		int rightX = leftX + thumbWidth;

		frameRect.left = (int) (leftX + strokeWidth / 2.0f);
		frameRect.right = (int) (rightX - strokeWidth / 2.0f);

		leftMaskRect.right = leftX;
		rightMaskRect.left = rightX;
		invalidate();

		if (progressListener != null) {
			progressListener.onProgress(progress);
		}
	}

	private int measureSize(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// wrap_content sizes default to 200 dp, capped at the parent's limit under AT_MOST.
		if (mode != MeasureSpec.EXACTLY) { //width or height is wrap_content
			int temp = DisplayUtils.dpToPx(200);
			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(temp, size);
			} else // mode == MeasureSpec.UNSPECIFIED
			{
				size = temp;
			}
		}

		return size;
	}
}
