/*
 * ImageView whose height is forced to its width divided by ratio, which is read from the first
 * FixRatioImageView attribute and defaults to 1.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

public class FixRatioImageView
		extends ImageView {

	private float ratio = 1.0f;

	public FixRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixRatioImageView);
		ratio = ta.getFloat(0, ratio);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec passes through unchanged while the height becomes exact: a width of 400
		// with ratio 2 gives a height of 200.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec((int) (measureSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY)
		);
	}

	/**
	 * An exact size is kept; otherwise 200dp is used, capped by the AT_MOST limit, and an
	 * unspecified spec gives 200dp.
	 */
	private int measureSize(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			size = DisplayUtils.dpToPx(200f);
			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(size, MeasureSpec.getSize(measureSpec));
			}
		}
		return size;
	}
}
