/*
 * Draws a recording progress bar timed by ProgressHandler. Message 0 repaints every 20 ms and,
 * while recording, adds 20 ms to elapsedTime; once the limit is reached it posts message 1, which
 * stops recording and calls onFinish. The constructor reads size and colors from attributes and
 * sets the static maxDuration from preferences (seconds × 1000), picking the key by the stored
 * account's VIP flag, so the last instance built sets it for all. start, pause, undo, discard and
 * clear change the recording flag, the pause marks and the tick loop, and report to the listener.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordProgress extends View {

	public static long maxDuration;

	private static class ProgressHandler extends Handler {

		private WeakReference<RecordProgress> ref;

		private ProgressHandler(RecordProgress p) {
			ref = new WeakReference<RecordProgress>(p);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			RecordProgress p = ref.get();
			if (p == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				p.invalidate();
				if (p.recording)
					p.elapsedTime += 20;
				if (p.elapsedTime < maxDuration) {
					p.handler.sendEmptyMessageDelayed(0, 20);
				} else {
					p.handler.sendEmptyMessageDelayed(1, 20);
				}
				break;

			case 1:
				p.recording = false;
				p.invalidate();
				if (p.listener != null) {
					p.listener.onFinish();
				}
				break;
			}
		}

	}

	private ProgressListener listener;

	private Paint progressPaint;

	private Paint markPaint;

	private int bgColor = 0xFFF05251;
	private int fgColor = 0xFFffffff;

	private float barWidth;

	private float barHeight;

	private ProgressHandler handler;

	private List<Long> marks = new ArrayList<Long>();

	private boolean recording = false;

	private int[] gradientColors;

	private float[] gradientStops;

	private Paint shimmerPaint;

	private float shimmerPhase = 0;

	private float shimmerStep = 0.025f;

	private long elapsedTime = 0;

	public RecordProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.recordProgress);
		barWidth = arr.getDimension(0, barWidth);
		// A negative width falls back to the full screen width.
		if (barWidth < 0) {
			barWidth = DisplayUtils.getScreenWidth();
		}

		barHeight = arr.getDimension(1, barHeight);

		TypedValue bgTv = arr.peekValue(2);
		// Only a color resource reference or an eight-digit ARGB literal is applied; other value
		// types, and a literal of exactly opaque white, keep the default.
		switch (bgTv == null ? TypedValue.TYPE_NULL : bgTv.type) {
		case TypedValue.TYPE_REFERENCE:
			int res = arr.getResourceId(2, -1);
			if (res != -1) {
				bgColor = VersionCompat.getColorRes(res);
			}
			break;

		case TypedValue.TYPE_INT_COLOR_ARGB8:
			int color = arr.getColor(2, 0xFFffffff);
			if (color != 0xFFffffff) {
				bgColor = color;
			}
			break;
		}

		TypedValue fgTv = arr.peekValue(3);
		// Same rules for the foreground color at index 3, which colors the pause marks.
		switch (fgTv == null ? TypedValue.TYPE_NULL : fgTv.type) {
		case TypedValue.TYPE_REFERENCE:
			int res = arr.getResourceId(3, -1);
			if (res != -1) {
				fgColor = VersionCompat.getColorRes(res);
			}
			break;

		case TypedValue.TYPE_INT_COLOR_ARGB8:
			int color = arr.getColor(3, 0xFFffffff);
			if (color != 0xFFffffff) {
				fgColor = color;
			}
			break;
		}
		arr.recycle();

		handler = new ProgressHandler(this);

		markPaint = new Paint();
		markPaint.setColor(fgColor);
		markPaint.setAntiAlias(true);
		markPaint.setStrokeWidth(barHeight);

		// These arrays are reused; onDraw rewrites the second color and second stop on each frame.
		gradientColors = new int[] { 0xFFffffff, 0x00ffffff };
		gradientStops = new float[] { 0, 0 };

		shimmerPaint = new Paint();
		shimmerPaint.setAntiAlias(true);

		progressPaint = new Paint();
		progressPaint.setColor(bgColor);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(barHeight);

		DatAccount u = ConnectUtil.getInstance().loadAccount();
		int vip = 0;
		if (u != null) {
			vip = u.getIsVip();
		}
		if (vip == 1) {
			maxDuration = PrefManager.getInstance().getInt("maxSecond") * 1000;
		} else {
			maxDuration = PrefManager.getInstance().getInt("postContentLimitNormal") * 1000;
		}
	}

	public long getTotalTime() {
		return elapsedTime;
	}

	public void setOnProgressListener(ProgressListener l) {
		this.listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension((int) barWidth, (int) barHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (elapsedTime != 0) {
			// A barWidth of 1080 and maxDuration of 15000 give 0.072 pixels per ms, so 5000 ms
			// fills 360 pixels.
			float ratio = barWidth / maxDuration;
			float c = ratio * elapsedTime;
			float y = barHeight / 2;

			canvas.drawLine(0, y, c, y, progressPaint);

			if (marks.size() > 0) {

				int markSize = marks.size();

				// Once the limit has been reached, the last mark is left out.
				if (!recording && elapsedTime >= maxDuration) {
					markSize = markSize - 1;
				}

				float lineSize = DisplayUtils.dpToPx(3.0f);
				float lineToSize = DisplayUtils.dpToPx(9.0f);

				for (int i = 0; i < markSize; i++) {
					// Each mark is a 3dp tick ending 6dp before its pause point; at density 3, a
					// mark at 360 px spans 333 to 342. A mark within 9dp of the left edge is
					// pinned to 0.
					float s = marks.get(i) * ratio;
					if (s < lineToSize) {
						s = 0;
					} else {
						s -= lineToSize;
					}
					canvas.drawLine(s, y, s + lineSize, y, markPaint);
				}

				// blinking highlight at the last mark while paused
				if (!recording && elapsedTime < maxDuration) {
					float s = marks.get(markSize - 1) * ratio;
					if (s < lineToSize) {
						s = 0;
					} else {
						s -= lineToSize;
					}
					gradientColors[1] = ColorUtils.withAlpha(0xFFffffff, shimmerPhase);
					gradientStops[0] = 0.0f;
					gradientStops[1] = shimmerPhase < 0.5f ? 0.5f : shimmerPhase;
					LinearGradient lg = new LinearGradient(s, 0, s + lineToSize, 0, gradientColors, gradientStops,
							Shader.TileMode.MIRROR);
					shimmerPaint.setShader(lg);
					canvas.drawRect(s, 0, s + lineToSize, barHeight, shimmerPaint);

					// The phase bounces between 0 and 1 in 0.025 steps, one step per drawn frame,
					// so one direction takes 40 frames; the clamps hold it inside 0 to 1.
					if (shimmerPhase >= 1f)
						shimmerStep = -0.025f;
					if (shimmerPhase <= 0f)
						shimmerStep = 0.025f;

					shimmerPhase += shimmerStep;
					shimmerPhase = shimmerPhase > 1f ? 1f : shimmerPhase;
					shimmerPhase = shimmerPhase < 0f ? 0f : shimmerPhase;
				}
			}
		}

	}

	/**
	 * Removing pending ticks first keeps a single tick loop running.
	 */
	public void start() {
		recording = true;
		if (listener != null) {
			listener.onStart();
		}
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	public void discard() {
		recording = false;
		handler.removeMessages(0);
		if (listener != null) {
			// Reports the elapsed time before it is zeroed and every mark is dropped.
			listener.onStop(elapsedTime);
		}
		elapsedTime = 0;
		marks.clear();
		invalidate();
	}

	/**
	 * Records the elapsed time as a mark. Below the limit the tick loop keeps running so the
	 * paused shimmer animates, while elapsedTime stays fixed because recording is false.
	 */
	public void pause() {
		shimmerPhase = 0;
		recording = false;
		if (listener != null) {
			listener.onPause();
		}
		marks.add(elapsedTime);
		handler.removeMessages(0);
		if (elapsedTime < maxDuration)
			handler.sendEmptyMessage(0);
	}

	public void clear() {
		recording = false;
		handler.removeMessages(0);
		if (listener != null) {
			listener.onReset();
		}
		elapsedTime = 0;
		marks.clear();
		invalidate();
	}

	/**
	 * Marks [3000, 7000, 9000] become [3000, 7000] with elapsedTime 7000; a single mark resets to
	 * 0. The loop restarts so the bar redraws.
	 */
	public void undo() {

		int markSize = marks.size();

		if (markSize == 0) {
			elapsedTime = 0;
		} else if (markSize == 1) {
			marks.remove(0);
			elapsedTime = 0;
		} else if (markSize > 1) {
			marks.remove(markSize - 1);
			elapsedTime = marks.get(markSize - 2);
		}

		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	public interface ProgressListener {

		public void onStart();

		public void onStop(long total);

		public void onPause();

		public void onFinish();

		public void onReset();

	}
}
