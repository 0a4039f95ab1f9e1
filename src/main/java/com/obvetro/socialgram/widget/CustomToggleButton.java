package com.obvetro.socialgram.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * An on/off switch: a rounded track, coloured bgOnColor when on, with a white knob that slides to
 * the right when on. A tap flips it and tells the listener; setChecked only sets it.
 */
public class CustomToggleButton extends View {

	private static final int BG_OFF_COLOR = 0xFFD6D6D6;
	private static final int BTN_COLOR = 0xFFFFFFFF;

	public interface OnCheckChangedListener {
		void onCheckChanged(boolean isChecked);
	}

	private boolean checked;
	private int bgOnColor = 0xFF4CD964;
	private int widthDp = 44, heightDp = 25;
	// 0 = knob at the left (off), 1 = at the right (on)
	private float knobPosition;
	private ValueAnimator animator;
	private OnCheckChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public CustomToggleButton(Context context) {
		this(context, null);
	}

	public CustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked, true);
				if (listener != null) {
					listener.onCheckChanged(checked);
				}
			}
		});
	}

	public void setOnButtonCheckChangedListener(OnCheckChangedListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the state without telling the listener; animate slides the knob instead of moving it at
	 * once.
	 */
	public void setChecked(boolean checked, boolean animate) {
		this.checked = checked;
		float target = checked ? 1f : 0f;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (animate) {
			animator = ValueAnimator.ofFloat(knobPosition, target);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					knobPosition = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			knobPosition = target;
			invalidate();
		}
	}

	public void setBgOnColor(int color) {
		bgOnColor = color;
		invalidate();
	}

	/** The switch's size in dp. */
	public void setSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(DisplayUtils.dpToPx(getContext(), widthDp), widthMeasureSpec),
				resolveSize(DisplayUtils.dpToPx(getContext(), heightDp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float radius = h / 2;
		paint.setColor(knobPosition > 0.5f ? bgOnColor : BG_OFF_COLOR);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		float margin = Math.max(1f, h / 12);
		float knobRadius = radius - margin;
		float cx = radius + (w - 2 * radius) * knobPosition;
		paint.setColor(BTN_COLOR);
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}
}
