/*
 * RelativeLayout that, before each measure, rewrites its children's layout widths and heights as
 * fractions of its own spec sizes. The fractions come from the percentLayout attributes, which
 * PercentLayoutParams reads. A percent of 0 keeps the declared size, and square children get equal
 * sides. The rewritten values stay in the children's params.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;

public class PercentLayout extends RelativeLayout {

	public PercentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new PercentLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			float widthPercent = 0;
			float heightPercent = 0;
			boolean isSquare = false;
			View childView = getChildAt(i);
			ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
			// Children whose params are of another type keep zero percents and their declared
			// sizes.
			if (layoutParams instanceof PercentLayout.PercentLayoutParams) {
				widthPercent = ((PercentLayout.PercentLayoutParams) layoutParams).getWidthPercent();
				heightPercent = ((PercentLayout.PercentLayoutParams) layoutParams).getHeightPercent();
				isSquare = ((PercentLayout.PercentLayoutParams) layoutParams).isSquare();
			}
			if (isSquare) {
				// Each side is either derived from a percent or the declared value, which may be
				// negative for MATCH_PARENT or WRAP_CONTENT.
				int width = widthPercent != 0 ? (int) (widthSize * widthPercent) : layoutParams.width;
				int height = heightPercent != 0 ? (int) (heightSize * heightPercent) : layoutParams.height;
				int side = Math.min(width, height);
				// When exactly one side is negative, max picks the concrete one: a width of 300
				// with WRAP_CONTENT height gives 300 by 300.
				if ((width < 0) != (height < 0)) {
					side = Math.max(width, height);
				}
				layoutParams.width = side;
				layoutParams.height = side;
			} else {
				if (widthPercent != 0) {
					// A width spec of 1080 with 0.5 gives 540; the spec size is used whatever the
					// spec mode.
					layoutParams.width = (int) (widthSize * widthPercent);
				}
				if (heightPercent != 0) {
					layoutParams.height = (int) (heightSize * heightPercent);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public static class PercentLayoutParams extends LayoutParams {

		private float widthPercent;
		private float heightPercent;
		private boolean square = false;

		public PercentLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.percentLayout);
			// Attribute indices: 0 width percent, 1 square, 2 height percent.
			widthPercent = array.getFloat(0, widthPercent);
			heightPercent = array.getFloat(2, heightPercent);
			square = array.getBoolean(1, square);
			array.recycle();
		}

		public float getWidthPercent() {
			return widthPercent;
		}

		public float getHeightPercent() {
			return heightPercent;
		}

		public boolean isSquare() {
			return square;
		}
	}
}
