/*
 * Draws a busy indicator: eight dots spaced evenly on a circle in a fixed 30 dp square, whose
 * sizes shift one step around the ring on each frame. Positions are computed once at construction.
 * onDraw sizes each dot from the current rotation pattern and schedules a message that advances
 * frameIndex and invalidates. The animation therefore runs for as long as the view keeps being
 * drawn.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomProgress extends View {
	private Paint paint;
	private float minDotRadius, maxDotRadius;
	private List<Point> dotPositions = new ArrayList<>();
	private int[] dotColors = new int[] {
			0xcccccccc,
			0xcccccccc,
			0xcccccccc,
			0xcccccccc,
			0xcccccccc,
			0xcccccccc,
			0xcccccccc,
			0xcccccccc
	};
	private int width;
	private int height;

	private AnimationHandler animationHandler;

	private int dotCount = 8;

	private int[] pattern0 = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	private int[] pattern1 = new int[] { 7, 0, 1, 2, 3, 4, 5, 6 };
	private int[] pattern2 = new int[] { 6, 7, 0, 1, 2, 3, 4, 5 };
	private int[] pattern3 = new int[] { 5, 6, 7, 0, 1, 2, 3, 4 };
	private int[] pattern4 = new int[] { 4, 5, 6, 7, 0, 1, 2, 3 };
	private int[] pattern5 = new int[] { 3, 4, 5, 6, 7, 0, 1, 2 };
	private int[] pattern6 = new int[] { 2, 3, 4, 5, 6, 7, 0, 1 };
	private int[] pattern7 = new int[] { 1, 2, 3, 4, 5, 6, 7, 0 };

	private int[][] patterns = new int[][] { pattern0, pattern1, pattern2,
			pattern3, pattern4, pattern5, pattern6, pattern7 };

	private int frameIndex = 0;

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		minDotRadius = DisplayUtils.dpToPx(1);
		maxDotRadius = DisplayUtils.dpToPx(3.5f);
		width = DisplayUtils.dpToPx(30);
		height = DisplayUtils.dpToPx(30);

		computeDotPositions();

		paint = new Paint();
		paint.setAntiAlias(true);

		animationHandler = new AnimationHandler(this);
	}

	private void computeDotPositions() {
		Point center = new Point((int) (width / 2.0f), (int) (height / 2.0f));
		// The circle is shrunk by the largest dot radius so no dot is clipped at the view's edge.
		float radius = width / 2 - maxDotRadius;
		RectF rect = new RectF(
				center.x - radius,
				center.y - radius,
				center.x + radius,
				center.y + radius
		);
		float stareAngle = 0;
		float sweepAngle = 360 - stareAngle;
		Path path = new Path();
		path.addArc(rect, stareAngle, sweepAngle);

		PathMeasure pathMeasure = new PathMeasure(path, false);
		float length = pathMeasure.getLength();

		for (int i = 0; i < dotCount; i++) {
			// Sampling at equal arc lengths places the dots 45 degrees apart, starting from angle
			// 0 on the right and going clockwise.
			float step = length * i / dotCount;
			float[] position = new float[2];
			pathMeasure.getPosTan(step, position, null);

			Point point = new Point();
			point.x = (int) position[0];
			point.y = (int) position[1];

			dotPositions.add(point);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always 30 dp square, whatever the parent asks.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < dotCount; i++) {
			paint.setColor(dotColors[i]);
			float radiusDelta = (maxDotRadius - minDotRadius) / (dotCount - 1);
			// Each pattern is the previous one shifted by one place, so dot i gets size step (i -
			// frameIndex) mod 8. The largest dot sits at index 7 in frame 0 and at index 0 in
			// frame 1, moving one place round the ring per frame.
			int radius = (int) (minDotRadius + patterns[frameIndex][i] * radiusDelta);
			canvas.drawCircle(dotPositions.get(i).x, dotPositions.get(i).y, radius, paint);
		}

		// The pending check keeps redraws from other causes from stacking extra ticks, so frames
		// advance about every 50 ms and a full turn takes about 400 ms.
		if (!animationHandler.hasMessages(0))
			animationHandler.sendEmptyMessageDelayed(0, 50);
	}

	private static class AnimationHandler extends Handler {
		/**
		 * Held weakly so queued messages don't keep the view alive; once it is collected they are
		 * ignored.
		 */
		private WeakReference<CustomProgress> viewRef;

		private AnimationHandler(CustomProgress view) {
			this.viewRef = new WeakReference<CustomProgress>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			CustomProgress view = viewRef.get();
			if (view == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				view.frameIndex++;
				view.frameIndex %= 8;
				view.invalidate();
				break;
			default:
				break;
			}
		}
	}

}
