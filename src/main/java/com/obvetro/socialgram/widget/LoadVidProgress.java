/*
 * Circular progress view that draws a 1dp white ring and a translucent white pie wedge whose sweep
 * is progress / max of a full turn, starting at the three o'clock position. All geometry is
 * computed in onMeasure, so setProgress and setMaxProgress only store the value and invalidate.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * 圆形进度条
 */
public class LoadVidProgress extends View{

	private int max = 100;
	private int progress = 0;

	/**
	 * The value is in pixels, not dp, and sets the gap between the ring and the wedge.
	 */
	private int strokeWidth = 5;//圆环宽度

	Paint paint;

	public LoadVidProgress(Context context) {
		this(context, null);
	}

	public LoadVidProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(Context context){
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	private int radius;//半径
	private int arcRadius; //圆弧半径
	private int centerX;
	private int centerY;

	RectF arcBounds;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		// The 1dp inset applies only to the second branch: 100x80 gives 40, while 80x100 gives 40
		// minus 1dp.
		radius = measuredWidth > measuredHeight ?
				measuredHeight / 2 : measuredWidth / 2 - DisplayUtils.dpToPx(1f);

		arcRadius = radius - strokeWidth;
		centerX = measuredWidth / 2;
		centerY = measuredHeight / 2;

		arcBounds = new RectF(
				centerX - arcRadius,
				centerY - arcRadius,
				centerX + arcRadius,
				centerY + arcRadius
		);
	}

	public void setProgress(int value) {
		this.progress = value;
		invalidate();
	}

	public void setMaxProgress(int max) {
		this.max = max;
		invalidate();
	}

	public int getProgress(){
		return progress;
	}

	public int getMax(){
		return max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The paint is shared by both draws, so resetting it clears the alpha left from the
		// previous frame's wedge.
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtils.dpToPx(1f));//设置边框宽度

		canvas.drawCircle(
				centerX,
				centerY,
				radius,
				paint
		);

		paint.setStyle(Paint.Style.FILL);
		// The alpha is set after the color, keeping white at about half opacity (136 of 255).
		paint.setAlpha(136);
		// progress 25 with max 100 sweeps 90 degrees; useCenter true draws a filled pie instead of
		// an arc strip.
		canvas.drawArc(
				arcBounds,
				0,
				progress * 360f / max,
				true,
				paint
		);
	}
}
