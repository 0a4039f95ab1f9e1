/*
 * Draws a rounded bar: a light grey track with a colored fill whose width animates from the bar's
 * height up to level. setup() starts a 2000ms Scroller, and each onDraw posts message 0 to
 * ScrollHandler, which copies the scroller's x into progressWidth, rebuilds progressRect,
 * invalidates and posts again after 50ms. When the scroller is finished it pins progressWidth to
 * level and sends message 1, which handleMessage does not act on. configure() and setColor() rerun
 * setup(), so the animation starts over.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.obvetro.socialgram.R;

import java.lang.ref.WeakReference;

public class LevelImproveProgress extends View{
	
	private RectF backgroundRect;
	private Paint backgroundPaint;
	private Scroller scroller;
	private ScrollHandler handler;
	private Context context;
	
	/**
	 * Holds the view only through a weak reference, so a queued message does nothing once the view
	 * has been collected.
	 */
	private static class ScrollHandler extends Handler {
		
		private WeakReference<LevelImproveProgress> ref;
		private ScrollHandler(LevelImproveProgress progress) {
			ref = new WeakReference<LevelImproveProgress>(progress);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LevelImproveProgress targetProgress = ref.get();
			if (targetProgress != null) {
				if (msg.what == 0) {
					if (targetProgress.scroller.computeScrollOffset()) {
						targetProgress.updateProgressRect();
						targetProgress.invalidate();
						targetProgress.progressWidth = (float) targetProgress.scroller.getCurrX();
						targetProgress.handler.sendEmptyMessageDelayed(0, 50);
					}else{
						targetProgress.progressWidth = targetProgress.level;
						targetProgress.updateProgressRect();
						targetProgress.invalidate();
						targetProgress.handler.sendEmptyMessageDelayed(1, 50);
					}
				}
			}
		}
	}
	
	private RectF progressRect;
	private Paint progressPaint;
	
	private float cornerRadius;
	
	/**
	 * Target fill width in pixels; setup() clamps it between height and width.
	 */
	private float level = 0.0f;
	private float minWidth;
	private float minHeight;
	private float progressWidth;
	private float cornerRatio  = 2.0f;
	private float width = 60.0f;
	private float height = 20.0f;
	private int color = 0xfffbe67b;
	
	public LevelImproveProgress(Context context, AttributeSet attrs) {
		super(context, attrs);  
		this.context = context;
		this.handler = new ScrollHandler(this); 
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LevelImproveProgress);
		// Attribute indices: 0 width, 1 height, 2 level, 3 color, 4 cornerRatio.
		width = a.getDimension(0, width);
		height = a.getDimension(1, height);
		cornerRatio = a.getFloat(4, cornerRatio);
		level = a.getDimension(2, level);
		color = a.getInt(3, color);
		a.recycle();
		setup();
	}

	public void setup() {
		minWidth = width;
		minHeight = height;
		// With width 60 and height 20, level 5 becomes 20 and level 80 becomes 60; if height
		// exceeds width, the second clamp wins.
		if (level > minWidth) {
			level = minWidth;
		}
		if (level < minHeight) {
			level = minHeight;
		}
		// With the defaults, 20 / 2 gives a radius of 10, which makes the ends fully round.
		cornerRadius = height / cornerRatio;
		// The fill starts as wide as the bar is tall, so its rounded ends fit from the first
		// frame.
		this.progressWidth = minHeight;
		updateProgressRect();
		backgroundRect = new RectF(0.0f, 0.0f, width, height);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(0xfff4f4f4);
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(color);
		scroller = new Scroller(context);
		// Scrolls x from minHeight by level - minHeight: with height 20 and level 50, x runs from
		// 20 to 50 over 2000ms; both values are truncated to ints.
		scroller.startScroll((int) minHeight, 0, (int) level - (int) minHeight, 0, 2000);
	}
	
	public void updateProgressRect() {
		progressRect = new RectF(0.0f, 0.0f, progressWidth, height);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's specs are ignored; the view is always exactly width by height pixels.
		setMeasuredDimension((int) width, (int) height);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
		canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
		// Every draw posts message 0 again, which keeps the animation loop running.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Takes sizes in pixels and restarts the animation toward the new level.
	 */
	public void configure(float wholeWidth, float wholeHeight, float level, int color) {
		this.width = wholeWidth;
		this.height = wholeHeight;
		this.level = level;
		this.color = color;
		setup();
		invalidate();
	}
	
	public void setColor(int color) {
		this.color = color;
		setup();
		invalidate();
	}
}
