/*
 * A pill-shaped progress bar with a grey rounded background across the view and a gradient rounded
 * bar from the left that grows to the set fraction over two seconds. setProgress clamps the
 * fraction and starts a Scroller from 0 to fraction * 100. Each onDraw posts message 0.
 * TransitHandler turns the Scroller's current x into progressWidth, invalidates, and repeats every
 * 50 ms until the Scroller ends, then sets the exact final width.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;

import java.lang.ref.WeakReference;

public class TitleTransit extends LinearLayout {

	private RectF backgroundRect;

	private RectF progressRect;

	private float progressWidth;
	private Paint progressPaint;

	private Paint backgroundPaint;

	private Context context;

	private int startColor = 0xFFFBE67B;
	private int endColor = 0xFFFBE67B;

	private Scroller scroller;

	private float progress;

	private TransitHandler handler;

	private static class TransitHandler extends Handler {

		private WeakReference<TitleTransit> viewRef;

		private TransitHandler(TitleTransit transit) {
			viewRef = new WeakReference<TitleTransit>(transit);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TitleTransit transit = viewRef.get();
			if (transit != null) {
				switch (msg.what) {
				case 0:
					// With progress 0.6 and width 500, x runs from 0 to 60, so at x 30 the bar is
					// 150 px wide and at the end 0.6 * 500 = 300 px.
					if (transit.scroller.computeScrollOffset()) {
						transit.invalidate();
						int px = transit.scroller.getCurrX();
						transit.progressWidth = (px / 100f) * transit.getWidth();
						transit.handler.sendEmptyMessageDelayed(0, 50);
					} else {
						// The final width uses the unrounded fraction, while the animation steps
						// use the value truncated to a whole percent.
						transit.progressWidth = transit.progress * transit.getWidth();
						transit.invalidate();
						transit.handler.sendEmptyMessageDelayed(1, 50);
					}
					break;
				}
			}
		}
	}

	public TitleTransit(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.titleTransit);
		int color = ColorUtils.resolveColor(context, a, 0);
		if(color != -1){
			startColor = color;
		}
		color = ColorUtils.resolveColor(context, a, 1);
		if(color != -1){
			endColor = color;
		}
		a.recycle();
		handler = new TransitHandler(this);
		init();
	}

	public void init() {
		// Width and height are still 0 during construction, so onDraw sets right and bottom again
		// on every draw.
		backgroundRect = new RectF(0, 0, getWidth(), getHeight());
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(0xFFE1E1E1);

		progressRect = new RectF(0, 0, getHeight(), getHeight());
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);

		scroller = new Scroller(context);

		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		backgroundRect.right = getWidth();
		backgroundRect.bottom = getHeight();

		// The bar is never narrower than it is tall, so at low progress it shows as a circle.
		if (progressWidth <= getHeight()) {
			progressWidth = getHeight();
		}
		progressRect.right = progressWidth;
		progressRect.bottom = getHeight();

		float radius = getHeight() / 2f;

		// The shader spans the current bar width, so it is rebuilt on each draw as that width
		// changes.
		int[] colors = new int[] { startColor, endColor, endColor };
		LinearGradient shader = new LinearGradient(0, 0, progressWidth, getHeight(), colors, null, Shader.TileMode.MIRROR);
		progressPaint.setShader(shader);

		canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
		canvas.drawRoundRect(progressRect, radius, radius, progressPaint);

		// Posting message 0 from every draw keeps the handler polling the Scroller.
		handler.sendEmptyMessage(0);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// The fraction is clamped to 0..1, and each call restarts the animation from an empty bar.
		if (this.progress < 0) {
			this.progress = 0;
		}
		if (this.progress > 1) {
			this.progress = 1;
		}
		scroller.startScroll(0, 0, (int) (this.progress * 100), 0, 2000);
		invalidate();
	}
}
