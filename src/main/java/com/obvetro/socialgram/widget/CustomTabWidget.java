package com.obvetro.socialgram.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.model.TabInfo;
import com.obvetro.socialgram.utils.DisplayUtils;

import java.util.List;

/**
 * A row of equally wide text tabs with a line under the selected one. A tap selects a tab and
 * tells the listener; selectTab and updateScrollProgress follow a pager without telling it.
 */
public class CustomTabWidget extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChanged(int oldTab, int newTab);

		void onTabReselected(int tab);
	}

	private int selectedTab;
	private int normalColor = 0xFF888888;
	private int selectColor = 0xFF000000;
	private int footColor = 0xFF000000;
	// where the line stands, in tabs from the left
	private float footPosition;
	// a pager swipe's offset from the selected tab, -1 to 1
	private float scrollProgress;
	private ValueAnimator animator;
	private OnTabChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int lineHeight;

	public CustomTabWidget(Context context) {
		this(context, null);
	}

	public CustomTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		lineHeight = DisplayUtils.dpToPx(context, 2f);
	}

	public void setTabs(int selected, List<TabInfo> tabs) {
		removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			TextView tabView = new TextView(getContext());
			tabView.setText(tabs.get(i).getTitle());
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			final int index = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClicked(index);
				}
			});
			addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		selectedTab = Math.max(0, Math.min(selected, tabs.size() - 1));
		footPosition = selectedTab;
		scrollProgress = 0;
		updateTabColors();
	}

	private void onTabClicked(int index) {
		if (index == selectedTab) {
			if (listener != null) {
				listener.onTabReselected(index);
			}
			return;
		}
		int old = selectedTab;
		selectTab(index);
		if (listener != null) {
			listener.onTabChanged(old, index);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	public void setTabColors(int normalColor, int selectColor) {
		this.normalColor = normalColor;
		this.selectColor = selectColor;
		updateTabColors();
	}

	public void setFootColor(int footColor) {
		this.footColor = footColor;
		invalidate();
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	/** Selects a tab, sliding the line to it, without telling the listener. */
	public void selectTab(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		selectedTab = index;
		updateTabColors();
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(footPosition + scrollProgress, index);
		scrollProgress = 0;
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				footPosition = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** Moves the line with a pager swipe: the offset is in pages from the selected one. */
	public void updateScrollProgress(float progress) {
		if (animator != null && animator.isRunning()) {
			return;
		}
		footPosition = selectedTab;
		scrollProgress = progress;
		invalidate();
	}

	/** Whether a pager swipe has the line away from the selected tab. */
	public boolean isScrolling() {
		return scrollProgress != 0;
	}

	/** Whether the line is still sliding to a newly selected tab. */
	public boolean isShowing() {
		return animator != null && animator.isRunning();
	}

	private void updateTabColors() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == selectedTab ? selectColor : normalColor);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float tabWidth = getWidth() * 1f / count;
		float position = Math.max(0, Math.min(count - 1, footPosition + scrollProgress));
		float left = position * tabWidth + tabWidth / 4;
		paint.setColor(footColor);
		canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth / 2, getHeight(), paint);
	}
}
