/*
 * Measures and places its children in rows from left to right, starting a new row when the next
 * child plus spacing would pass the available width; GONE children take no space. onMeasure and
 * onLayout apply the same break rule, so the measured height matches the rows laid out. setAdapter
 * builds one child per tag once and keeps no reference to the adapter, so later changes show only
 * after calling it again.
 */
package com.obvetro.socialgram.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * Lays its adapter's tag views out left to right, starting a new line when one does not fit.
 */
public class TagCloudLayout extends ViewGroup {

	private final int tagSpacing;
	private final int lineSpacing;

	public TagCloudLayout(Context context) {
		this(context, null);
	}

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagSpacing = DisplayUtils.dpToPx(context, 8f);
		lineSpacing = DisplayUtils.dpToPx(context, 8f);
	}

	public void setAdapter(TagAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every tag goes on one line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The first tag of a line is always placed, even when it alone is wider than the line.
			// E.g. width 300, spacing 16: tags of 120 and 150 fill 286, and a third tag of 40
			// would need 342, so it starts a new line.
			if (lineWidth > 0 && lineWidth + tagSpacing + w > maxWidth) {
				height += lineHeight + lineSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? tagSpacing : 0) + w;
			lineHeight = Math.max(lineHeight, h);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// x already includes the spacing after the previous tag, matching the lineWidth +
			// tagSpacing test in onMeasure.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + lineSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + tagSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
