package com.obvetro.socialgram.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A square of six photo slots: slot 0 is large at the top left, slots 1 and 2 stand to its right
 * and slots 3 to 5 in a row below. Filled slots always come first. Pressing a filled item lifts
 * it; dragging it over another filled slot moves it there, the items in between shift along, and
 * on release every item springs into its slot.
 */
public class DraggableSquareView extends ViewGroup {

	/** The slots, by status. */
	public static int[] allStatus = { 0, 1, 2, 3, 4, 5 };

	private final int gap;
	private final int touchSlop;
	Handler anchorHandler;
	DraggableItemView draggingView;
	private boolean isDragging;
	private float downX, downY, lastX, lastY;

	public DraggableSquareView(Context context) {
		this(context, null);
	}

	public DraggableSquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (4 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		anchorHandler = new AnchorHandler(this);
		for (int status : allStatus) {
			addView(new DraggableItemView(context, this, status));
		}
	}

	public DraggableItemView getItemViewByStatus(int status) {
		for (int i = 0; i < getChildCount(); i++) {
			DraggableItemView item = (DraggableItemView) getChildAt(i);
			if (item.status == status) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Fills the slot of that status, or the first empty slot when that one is empty, so that the
	 * filled slots stay together at the front.
	 */
	public void fillItemImage(int status, String mediaPath, String mediaUrl, String thumbPath, String thumbUrl,
			boolean isVideo) {
		DraggableItemView item = getItemViewByStatus(status);
		if (item == null || !item.isDraggable()) {
			for (int s : allStatus) {
				item = getItemViewByStatus(s);
				if (!item.isDraggable()) {
					break;
				}
			}
		}
		item.fillImage(mediaPath, mediaUrl, thumbPath, thumbUrl, isVideo);
	}

	/** An item was emptied: it moves to the last slot and the items after it move up one. */
	public void onDedeleteImage(DraggableItemView deleted) {
		deleted.clear();
		moveItem(deleted, allStatus.length - 1);
	}

	/** Gives item the status to, shifting the items between its old and new slot by one. */
	private void moveItem(DraggableItemView item, int to) {
		int from = item.status;
		if (from == to) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			DraggableItemView other = (DraggableItemView) getChildAt(i);
			if (other == item) {
				continue;
			}
			if (from < to && other.status > from && other.status <= to) {
				other.status--;
			} else if (from > to && other.status >= to && other.status < from) {
				other.status++;
			}
		}
		item.status = to;
		requestLayout();
	}

	int getSmallSize() {
		return (getMeasuredWidth() - 4 * gap) / 3;
	}

	int getSlotSize(int status) {
		return status == 0 ? 2 * getSmallSize() + gap : getSmallSize();
	}

	int getSlotLeft(int status) {
		int small = getSmallSize();
		switch (status) {
		case 0:
		case 3:
			return gap;
		case 1:
		case 2:
			return 3 * gap + 2 * small;
		case 4:
			return 2 * gap + small;
		default:
			return 3 * gap + 2 * small;
		}
	}

	int getSlotTop(int status) {
		int small = getSmallSize();
		switch (status) {
		case 0:
		case 1:
			return gap;
		case 2:
			return 2 * gap + small;
		default:
			return 3 * gap + 2 * small;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
		for (int i = 0; i < getChildCount(); i++) {
			DraggableItemView item = (DraggableItemView) getChildAt(i);
			int size = MeasureSpec.makeMeasureSpec(getSlotSize(item.status), MeasureSpec.EXACTLY);
			item.measure(size, size);
		}
	}

	/** Items are laid out at the origin and placed in their slots by their springs. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			DraggableItemView item = (DraggableItemView) getChildAt(i);
			item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
			if (item.hasSetCurrentSpringValue && item != draggingView) {
				item.animateToSlot();
			}
		}
	}

	private DraggableItemView findItemAt(float x, float y) {
		for (int status : allStatus) {
			int left = getSlotLeft(status), top = getSlotTop(status), size = getSlotSize(status);
			if (x >= left && x < left + size && y >= top && y < top + size) {
				return getItemViewByStatus(status);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			isDragging = false;
			DraggableItemView item = findItemAt(downX, downY);
			draggingView = item != null && item.isDraggable() ? item : null;
			if (draggingView != null) {
				new AnchorThread(this).start();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (draggingView != null && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
				isDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isDragging && draggingView != null) {
				draggingView.dragBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				DraggableItemView target = findItemAt(event.getX(), event.getY());
				if (target != null && target != draggingView && target.isDraggable()) {
					moveItem(draggingView, target.status);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return true;
		default:
			return isDragging;
		}
	}

	/** Sets the lifted item down and lets it spring into its slot. */
	private void endDrag() {
		DraggableItemView item = draggingView;
		draggingView = null;
		isDragging = false;
		if (item != null) {
			item.endAnchorAnimation();
			item.animateToSlot();
			requestLayout();
		}
	}
}
