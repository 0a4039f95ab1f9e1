/*
 * Draws a square, animated search indicator in one of two modes picked through setImage. In mode
 * 0, a circle is stroked around the center with a dot orbiting it, the bitmap is cut to a circle
 * in the middle, and each Wave is drawn as a ring whose radius updateWaves moves. In mode 1, two
 * stroked segments travel around a rounded-rectangle outline with a dot at each head, surrounding
 * a rounded-corner bitmap. layoutCircle or layoutRing computes the geometry from onMeasure, or
 * from setImage once the view has a width, and onDraw only reads it. SearchHandler drives frames
 * by reposting delayed messages that edit the view's fields and invalidate; the loops start and
 * stop only through setVisible.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.obvetro.socialgram.model.Wave;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RadarSearch extends View {

	/**
	 * The mode values double as handler message codes, and code 2 is the separate wave-growth
	 * loop.
	 */
	private static final int MODE_CIRCLE_WAVE = 0;
	private static final int MODE_CIRCLE_LINE = 1;

	/**
	 * Holds the view through a WeakReference so a queued message does not keep it alive; once the
	 * view is collected, the message is dropped and nothing reposts, so the loop ends.
	 */
	private static class SearchHandler extends Handler {
		private WeakReference<RadarSearch> ref;

		private SearchHandler(RadarSearch search) {
			ref = new WeakReference<RadarSearch>(search);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RadarSearch search = ref.get();
			if (search == null) {
				return;
			}

			switch (msg.what) {
			// Advances the orbit one degree per tick; sweepAngle is never reduced to 0..359
			// because onDraw only uses it through cos and sin.
			case MODE_CIRCLE_WAVE:
				search.sweepAngle++;
				search.invalidate();
				search.handler.sendEmptyMessageDelayed(MODE_CIRCLE_WAVE, search.frameDelay);
				break;

			// Moves the first head 5 pixels per tick; on a 600 pixel outline, 595 becomes 600,
			// which meets the length and restarts at waveStep, 1.
			case MODE_CIRCLE_LINE:
				search.scrollOffset += 5;
				float length = search.pathMeasure.getLength();
				if (search.scrollOffset >= length) {
					search.scrollOffset = search.waveStep;
				}
				search.invalidate();
				search.handler.sendEmptyMessageDelayed(MODE_CIRCLE_LINE, search.frameDelay);
				break;

			case 2:
				search.invalidate();
				search.updateWaves();
				search.handler.sendEmptyMessageDelayed(2, search.frameDelay);
				break;
			}
		}
	}

	/**
	 * Fraction of the view side taken by the centered bitmap; each layout method overwrites it,
	 * 0.81 for the ring and 0.6 for the circle.
	 */
	private float ringRatio = 0.6f;
	private float circleRatio = 0.3555f;
	private float dotRatio = 0.0266f;

	private float circleRadius = 0f;
	private float dotRadius = 0f;

	private Paint strokePaint;
	private Paint fillPaint;

	private int sweepAngle;
	private Point center;

	private float scrollOffset = 0f;

	private Path ringPath;

	private Path segmentPath;
	/**
	 * Subtracted from each half-perimeter segment, so the two segments leave gaps of this length
	 * between them.
	 */
	private float trailLength;

	private float cornerRadius;

	private PathMeasure pathMeasure;

	private float[] position;
	private Paint bitmapPaint;
	private Bitmap bitmap;
	private RectF bitmapRect;
	private RectF ringRect;
	private SearchHandler handler;

	private List<Wave> waves = new ArrayList<Wave>();
	private int waveCount = 2;
	private int waveStep = 1;
	private int frameDelay = 20;
	private float waveMaxRadius;
	private float halfSize;

	private int mode = 0;

	public RadarSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		int strokeWidth = DisplayUtils.dpToPx(getContext(), 1.0f);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		int color = ColorUtils.getProbeLineColor(getContext());
		fillPaint.setColor(color);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapRect = new RectF();

		center = new Point(0, 0);
		bitmap = null;
		handler = new SearchHandler(this);

		pathMeasure = new PathMeasure();

		ringPath = new Path();
		segmentPath = new Path();

		ringRect = new RectF();

		position = new float[2];

		for (int i = 0; i < waveCount; i++) {
			Wave wave = new Wave(getContext());
			waves.add(wave);
		}

		if (DisplayUtils.isHighDpi(context)) {
		}
		frameDelay = 20;
	}

	/**
	 * This does not start animation; call setVisible afterwards. With no width yet, layout is left
	 * to onMeasure. Mode 0 swaps in a circular copy of the bitmap, while mode 1 crops it in
	 * layoutRing each time that runs.
	 */
	public void setImage(Bitmap bitmap, int mode) {
		this.bitmap = bitmap;
		int size = getWidth();

		this.mode = mode;
		switch (mode) {
		case MODE_CIRCLE_WAVE:
			if (size != 0) {
				layoutCircle(size);
			}
			this.bitmap = ImageUtils.toCircleBitmap(this.bitmap);
			break;
		case MODE_CIRCLE_LINE:
			if (size != 0) {
				layoutRing(size);
			}
			break;
		}
	}

	/**
	 * Clears all three message codes before posting, so repeated calls never run two copies of a
	 * loop. Mode 0 starts the orbit and wave loops, mode 1 only the line loop, and any other
	 * visibility stops everything.
	 */
	public void setVisible(int visibility) {
		setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			handler.removeMessages(MODE_CIRCLE_WAVE);
			handler.removeMessages(MODE_CIRCLE_LINE);
			handler.removeMessages(2);

			switch (mode) {
			case MODE_CIRCLE_WAVE:
				handler.sendEmptyMessage(MODE_CIRCLE_WAVE);
				handler.sendEmptyMessage(2);
				break;
			case MODE_CIRCLE_LINE:
				handler.sendEmptyMessage(MODE_CIRCLE_LINE);
				break;
			}
		} else {
			handler.removeMessages(MODE_CIRCLE_WAVE);
			handler.removeMessages(MODE_CIRCLE_LINE);
			handler.removeMessages(2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square of the smaller side, so 300 by 200 becomes 200 by 200.
		int size = Math.min(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		setMeasuredDimension(size, size);

		switch (mode) {
		case MODE_CIRCLE_WAVE:
			layoutCircle(size);
			break;
		case MODE_CIRCLE_LINE:
			layoutRing(size);
			break;
		}
	}

	/**
	 * For a 200 pixel view, the bitmap box runs from 200 × 0.19 / 2 = 19 to 200 × (0.095 + 0.81) =
	 * 181 on both axes.
	 */
	public void layoutRing(int size) {
		ringRatio = 0.81f;
		bitmapRect.left = size * (1 - ringRatio) / 2f;
		bitmapRect.top = bitmapRect.left;
		bitmapRect.right = size * ((1 - ringRatio) / 2f + ringRatio);
		bitmapRect.bottom = bitmapRect.right;

		trailLength = DisplayUtils.dpToPx(18.0f);
		scrollOffset = trailLength;

		dotRadius = DisplayUtils.dpToPx(3.5f);

		int color = ColorUtils.getProbeLineColor();
		strokePaint.setColor(color);

		// Insets the outline by the dot radius so the dots drawn on it stay inside the view.
		ringRect.left = dotRadius;
		ringRect.top = ringRect.left;
		ringRect.right = size - dotRadius;
		ringRect.bottom = ringRect.right;
		cornerRadius = DisplayUtils.dpToPx(getContext(), 18.0f);

		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			bitmap = ImageUtils.cropRoundedBitmap(bitmap, 1f, (int) (cornerRadius * ringRatio));
		}

		// the ring is rebuilt on every layout, so drop the previous contour first
		ringPath.reset();
		ringPath.addRoundRect(ringRect, cornerRadius, cornerRadius, Path.Direction.CW);
		pathMeasure.setPath(ringPath, true);
	}

	/**
	 * For a 200 pixel view, the bitmap box spans 40 to 160, the center is (100, 100), the circle
	 * radius is 71.1 and the dot radius about 5.3.
	 */
	public void layoutCircle(int size) {
		ringRatio = 0.6f;
		bitmapRect.left = size * (1 - ringRatio) / 2f;
		bitmapRect.top = bitmapRect.left;
		bitmapRect.right = size * ((1 - ringRatio) / 2f + ringRatio);
		bitmapRect.bottom = bitmapRect.right;

		center.x = (int) (size / 2f);
		center.y = (int) (size / 2f);
		circleRadius = size * circleRatio;
		dotRadius = size * dotRatio;

		waveMaxRadius = circleRadius;
		halfSize = (int) (size / 2f);
		for (int i = 0; i < waves.size(); i++) {
			waves.get(i).initRadius(halfSize, waveMaxRadius);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		switch (mode) {
		case MODE_CIRCLE_WAVE:
			int color = ColorUtils.getProbeLineColor();
			strokePaint.setColor(color);
			canvas.drawCircle(center.x, center.y, circleRadius, strokePaint);
			// Converts sweepAngle to radians; at 0 the dot sits at the right-hand point, and
			// because screen y grows downward it moves clockwise.
			float x = (float) (center.x + circleRadius * Math.cos(sweepAngle * Math.PI / 180.0));
			float y = (float) (center.y + circleRadius * Math.sin(sweepAngle * Math.PI / 180.0));
			canvas.drawCircle(x, y, dotRadius, fillPaint);

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
			}

			for (int i = 0; i < waves.size(); i++) {
				Wave wave = waves.get(i);
				float radius = wave.getRadius();
				Paint paint = wave.getPaint();
				canvas.drawCircle(center.x, center.y, radius, paint);
			}
			break;
		case MODE_CIRCLE_LINE:
			float length = pathMeasure.getLength();

			drawSegment(scrollOffset, canvas);

			// second segment runs half a ring behind the first
			float offset = scrollOffset + length / 2;
			// Wraps past the end, e.g. length 600 and scrollOffset 400 give 700, which becomes
			// 100.
			if (offset >= length) {
				offset = offset - length;
			}
			drawSegment(offset, canvas);

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
			}
			break;
		}
	}

	// draws a segment along the ring starting at startOffset, wrapping past the path end, with a dot at its start
	private void drawSegment(float startOffset, Canvas canvas) {
		segmentPath.reset();
		segmentPath.lineTo(0, 0);

		float length = pathMeasure.getLength();
		// Each segment spans half the perimeter minus trailLength. With length 600, trail 18 and
		// start 400, the end is 682, past the end, so the pieces 400 to 600 and 0 to 82 are drawn
		// separately.
		float endOffset = startOffset + length / 2 - trailLength;
		if (endOffset > length) {
			pathMeasure.getSegment(startOffset, length, segmentPath, true);
			canvas.drawPath(segmentPath, strokePaint);
			segmentPath.reset();
			segmentPath.lineTo(0, 0);
			pathMeasure.getSegment(0, endOffset - length, segmentPath, true);
			canvas.drawPath(segmentPath, strokePaint);
		} else {
			pathMeasure.getSegment(startOffset, endOffset, segmentPath, true);
			canvas.drawPath(segmentPath, strokePaint);
		}

		// Places the dot at the segment's start, read into the shared position buffer.
		pathMeasure.getPosTan(startOffset, position, null);
		canvas.drawCircle(position[0], position[1], dotRadius, fillPaint);
	}

	// grows the first wave and spaces the others evenly between the circle and the view edge
	public void updateWaves() {
		int count = waves.size();
		if (count < 1) {
			return;
		}

		Wave wave = waves.get(0);
		float radius = wave.getRadius();
		radius += waveStep;
		// Example: halfSize 100, circle radius 71.1 and two waves give a span of 14.45. With the
		// first wave at 80, wave 1 would be 65.55, inside the circle, so it moves outward to
		// 94.45; only a result beyond 100 becomes 0.
		float span = (halfSize - waveMaxRadius) / waveCount;
		wave.setRadius(radius);

		for (int i = 1; i < count; i++) {
			wave = waves.get(i);

			float wavePosition = radius - i * span;
			if (wavePosition < waveMaxRadius) {
				wavePosition = radius + i * span;
				if (wavePosition > halfSize) {
					wavePosition = 0;
				}
			}
			wave.setRadius(wavePosition);
		}
	}

	/**
	 * EXACTLY keeps the given size, AT_MOST takes the smaller of 200dp and the limit, and
	 * UNSPECIFIED takes 200dp; measureHeight applies the same rule.
	 */
	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			int mSize = DisplayUtils.dpToPx(200.0f);
			if (mode == MeasureSpec.AT_MOST) {
				mSize = Math.min(mSize, size);
			}
			size = mSize;
		}
		return size;
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			int mSize = DisplayUtils.dpToPx(200.0f);
			if (mode == MeasureSpec.AT_MOST) {
				mSize = Math.min(mSize, size);
			}
			size = mSize;
		}
		return size;
	}
}
