/*
 * Draws a vertical list of items around the current one and turns drags, flings and snapping into
 * changes of currentItem. Every movement goes through doScroll, which adds pixels to scrollOffset
 * and turns each whole item height into a step of the current item, so rows are drawn shifted only
 * by the remainder. Flings and snaps run on a Scroller that computeScroll polls each frame, and
 * justify starts a short scroll to the nearest item when one stops off centre. Listeners hear each
 * change of the current item, during scrolling too.
 */
package com.obvetro.socialgram.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows VISIBLE_ITEMS items of its adapter with the current one in the middle,
 * scrolls with drag and fling, and always comes to rest on one item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_TEXT_COLOR = 0xFF888888;

	/** Item text size in pixels. */
	public int textSize;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int valueTextColor = Color.BLACK;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	// Pixels the items are shifted down from their rest place; within one item height.
	private int scrollOffset;
	private int lastScrollY;
	private boolean justifying;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 16 dp; the item height is twice this, so rows are 32 dp apart.
		textSize = (int) (16 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				justifying = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old minus the new position, so its negation makes a downward
				// drag positive, which shows earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// The scroller starts at 0 and lastScrollY is reset, so computeScroll passes on
				// only each frame's change. The limits are wide; the ends of a non-cyclic wheel
				// are handled in doScroll.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter (fewer days in the new month) keeps the current item within it.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		scrollOffset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are ignored on another one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	/**
	 * Moves the items by delta pixels (down is positive), turning whole item heights into a change
	 * of the current item.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollOffset += delta;
		// Integer division truncates toward zero: with item height 96, an offset of 100 gives one
		// step to the previous item and leaves 4, while -50 gives no step.
		int steps = scrollOffset / itemHeight;
		int pos = currentItem - steps;
		// A cyclic wheel wraps around: position -1 of 12 becomes 11.
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || pos >= count || (pos == 0 && scrollOffset > 0)
				|| (pos == count - 1 && scrollOffset < 0)) {
			// At an end of a wheel that does not wrap: stop there.
			pos = Math.max(0, Math.min(count - 1, pos));
			// Zeroing offset and steps makes the subtraction below leave the items exactly at rest
			// on the end item.
			scrollOffset = 0;
			steps = 0;
			scroller.forceFinished(true);
		}
		scrollOffset -= steps * itemHeight;
		setCurrentItem(pos);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			postInvalidate();
		} else if (!justifying && scrollOffset != 0) {
			justify();
		}
	}

	/** Scrolls to the nearest item so that it rests in the middle. */
	private void justify() {
		int itemHeight = getItemHeight();
		int delta;
		// Snaps to whichever item is nearer: with item height 96, an offset of 60 scrolls 36 more,
		// which doScroll turns into one step and offset 0; an offset of 30 scrolls back 30.
		if (scrollOffset > itemHeight / 2) {
			delta = itemHeight - scrollOffset;
		} else if (scrollOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollOffset;
		} else {
			delta = -scrollOffset;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, 300);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// If a fling is still running, the snap waits for computeScroll instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished() && scrollOffset != 0) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows tall: with 16 dp text at density 3, this is 96 × 5 = 480 pixels plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setTextSize(textSize);
		// This baseline offset centres the text between ascent and descent on the row's middle.
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		// half is 3, so seven rows are drawn, one beyond each visible edge, to fill the gap while
		// the items slide.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = adapter == null ? null : adapter.getItem(index);
			// Rows past the ends of a non-cyclic wheel are skipped, since the list and numeric
			// adapters return null there.
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Rows fade with distance from the middle: two rows off with no offset gives distance
			// 2 / 3.5 = 0.57 and alpha about 109.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
			if (i == 0) {
				paint.setColor(valueTextColor);
			} else {
				paint.setColor(ITEM_TEXT_COLOR);
				paint.setAlpha((int) (255 * (1f - distance)));
			}
			canvas.drawText(text, centerX, y + baseline, paint);
			if (i == 0 && label != null && label.length() > 0) {
				paint.setTextAlign(Paint.Align.LEFT);
				// The label is drawn left-aligned, just past the right end of the centred current
				// text.
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + textSize / 4f, y + baseline, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
		// The two lines that frame the current item.
		paint.setColor(valueTextColor);
		paint.setStrokeWidth(Math.max(1, textSize / 16));
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
	}
}
