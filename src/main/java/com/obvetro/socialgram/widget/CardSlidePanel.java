/*
 * Stacks its child CardItemView cards, binds them to a list of RTNearBy items, and lets the user
 * drag or fling the top card off either side through a ViewDragHelper. While a card is dragged,
 * its like and dislike hints fade with its horizontal offset, and the two cards behind it slide up
 * and grow. On release, settleCard picks a target and queues the card in releasedViews.
 * SettleHandler then steps the animation and, once the helper is idle, advanceCards moves the card
 * to the back of the stack and rebinds it to the item four ahead. cardViews holds the cards top
 * first, and setData must run before any drag can be captured.
 */
package com.obvetro.socialgram.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CardSlidePanel extends ViewGroup {
	Context context;
	private Fragment fragment;
	/**
	 * Cards ordered top first. Index 0 is the draggable card, and advanceCards moves a swiped card
	 * to the end.
	 */
	private List<CardItemView> cardViews = new ArrayList<CardItemView>();
	/**
	 * Hint views are stored in inflation order, so a card's hints are found by 4 minus its tag,
	 * not by its current place in cardViews.
	 */
	private List<ImageView> likeHints = new ArrayList<ImageView>();
	private List<ImageView> disLikeHints = new ArrayList<ImageView>();
	private List<RTNearBy> dataList;

	public List<RTNearBy> getDataList() {
		return dataList;
	}

	/**
	 * Cards thrown off but not yet recycled, handled oldest first by advanceCards.
	 */
	private List<View> releasedViews = new ArrayList<View>();
	/**
	 * Resting position of the top card, read back after onLayout places it.
	 */
	private int baseLeft = 0;
	private int baseTop = 0;
	/**
	 * The panel's own measured size, used as the throw distance.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Vertical step in pixels between stacked cards, overridable by the styleable attribute.
	 */
	private int cardOffset = 40;
	private final ViewDragHelper dragHelper;
	private boolean touchInEdge;
	private float edgeX;
	private GestureDetectorCompat gestureDetector;
	private SettleHandler handler;
	CardSwitchListener cardSwitchListener;
	private OnClickListener clickListener;
	/**
	 * Position in dataList of the item shown on the top card.
	 */
	int index = 0;
	// while set, no card can be captured for dragging
	private boolean locked = false;

	/**
	 * Holds the panel weakly so that delayed messages do not keep it alive. Message 4 advances the
	 * settle animation and reposts itself every 10 ms until continueSettling reports done, then
	 * posts 5.
	 */
	private static class SettleHandler extends Handler {
		private WeakReference<CardSlidePanel> panelRef;

		private SettleHandler(CardSlidePanel panel) {
			panelRef = new WeakReference<CardSlidePanel>(panel);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			CardSlidePanel panel = panelRef.get();
			if (panel == null) {
				return;
			}
			switch (msg.what) {
			case 4:
				if (panel.dragHelper.continueSettling(true)) {
					panel.handler.sendEmptyMessageDelayed(4, 10);
				} else {
					panel.handler.sendEmptyMessage(5);
				}
				break;
			case 5:
				synchronized (this) {
					// A new drag may have been captured since settling ended, so the stack
					// advances only while the helper is idle.
					if (panel.dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
						panel.advanceCards();
						panel.locked = false;
					}
					break;
				}
			}
		}
	}

	public CardSlidePanel(Context context) {
		this(context, null);
	}

	public CardSlidePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = DisplayUtils.dpToPx(context, 20f);
		float s = DisplayUtils.getScreenWidth(context);

		// Marks a 20dp strip along the right screen edge, checked by canScrollHorizontally.
		edgeX = s - d;
		this.context = context;
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.card);
		cardOffset = (int) t.getDimension(0, cardOffset);
		// A sensitivity of 10 shrinks the helper's touch slop below the default, so drags start
		// sooner.
		dragHelper = ViewDragHelper.create(this, 10f, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		t.recycle();
		clickListener = new CardSlideClickListener(this);
		gestureDetector = new GestureDetectorCompat(context,
				new SwipeGestureListener());
		handler = new SettleHandler(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cardViews.clear();
		int count = getChildCount();
		// Walks the children last to first, so the last child, which is drawn on top, becomes
		// cardViews[0]. With four children the top card gets tag 4 and hint slot 4 - 4 = 0, and
		// the bottom card gets tag 1 and slot 3.
		for (int i = count - 1; i >= 0; i--) {
			CardItemView v = (CardItemView) getChildAt(i);
			v.setTag(i + 1);
			v.cardImage.setOnClickListener(clickListener);
			cardViews.add(v);
			ImageView like = (ImageView) v.findViewById(R.id.iv_likeHint);
			likeHints.add(like);
			ImageView dislike = (ImageView) v.findViewById(R.id.iv_disLikeHint);
			disLikeHints.add(dislike);
		}
	}

	private void advanceCards() {
		synchronized (StringUtil.SYN_CARD_KEY) {
			if (releasedViews.size() != 0) {
				CardItemView g = (CardItemView) releasedViews.get(0);
				// A card back at baseLeft was not thrown away, so it is only dequeued after its
				// images are recycled.
				if (g.getLeft() != baseLeft) {
					removeView(g);
					// Re-adding the card at child index 0 draws it beneath the others.
					addView(g, 0);

					g.offsetLeftAndRight(baseLeft - g.getLeft());
					// Puts the card in the third slot, two offsets down at scale 0.84, which
					// matches the slot onLayout gives it.
					g.offsetTopAndBottom(baseTop + cardOffset * 2 - g.getTop());
					setViewScale(g, 1 - 0.08f * 2);

					// Asks for more data once fewer than 16 items lie past the cards in use, or
					// when the list holds 16 or fewer. For example, with 30 items this first holds
					// at index 11, since 15 > 14.
					boolean left = index + 4 > dataList.size() - 16
							|| dataList.size() <= 16;
					// Fires while the final item is being swiped, before index is incremented.
					boolean last = index == dataList.size() - 1;

					// With four cards showing items index to index + 3, the recycled card takes
					// the next unseen item. Past the end of the list it is hidden instead.
					int t = index + 4;
					if (left && cardSwitchListener != null) {
						cardSwitchListener.onNeedMoreData();
					}
					if (last && cardSwitchListener != null) {
						cardSwitchListener.onLastCard();
					}
					if (t < dataList.size()) {
						g.bind(dataList.get(t), fragment);
					} else {
						g.setVisibility(View.INVISIBLE);
					}

					// Moving the card to the end keeps cardViews in stack order, top first.
					cardViews.remove(g);
					cardViews.add(g);

					releasedViews.remove(0);
					// index stops one past the last item, once that item is swiped, and never runs further.
					if (index < dataList.size()) {
						index++;
					}
					if (cardSwitchListener != null) {
						CardItemView top = cardViews.get(0);
						cardSwitchListener.onCardChanged(top, index);
					}

					CardItemView top = cardViews.get(0);
					top.resumeVideo();
					// Clears the hints of the card now at the back, which may still hold alpha
					// left over from the drag.
					int p = 4 - (Integer) cardViews.get(cardViews.size() - 1)
							.getTag();

					VersionCompat.setViewAlpha(likeHints.get(p), 0);
					VersionCompat.setViewAlpha(disLikeHints.get(p), 0);
				} else {
					g.recycleImages();
					releasedViews.remove(0);
				}
			}
		}
	}

	/**
	 * Adds horizontal and vertical distance from rest and scales it over 400 px, with the second
	 * card behind lagging by 0.2. A drag of 200 px right and 40 px down gives 240 / 400 = 0.6 for
	 * the first card behind and 0.4 for the second. p is clamped at 1 and p2 to the range 0..1.
	 */
	private void updateCardProgress(View releasedChild, int changedLeft) {
		int l = releasedChild.getLeft();
		int t = Math.abs(releasedChild.getTop() - baseTop);
		float xoffsetProgress = t + Math.abs(l - baseLeft);

		float p = xoffsetProgress / 400;

		float p2 = 0;
		float p3 = p - .2f;
		if (p3 < 0) {
			p2 = 0;
		} else if (p3 > 1) {
			p2 = 1;
		} else {
			p2 = p3;
		}

		if (p > 1) {
			p = 1;
		}
		layoutBehindCard(releasedChild, p, 1);
		layoutBehindCard(releasedChild, p2, 2);
	}

	/**
	 * Moves the card pos places behind the dragged one from its own slot toward the next slot up.
	 * Its offset runs from cardOffset*pos to cardOffset*(pos-1), and its scale from 1 - 0.08*pos
	 * to 1 - 0.08*(pos-1). With cardOffset 40, pos 1 and progress 0.5, this gives offset 20 and
	 * scale 0.96.
	 */
	private void layoutBehindCard(View releasedChild, float progress, int pos) {
		int index = cardViews.indexOf(releasedChild);

		int xp = cardOffset * pos;
		float scaleP = 1 - 0.08f * pos;
		xp = (int) ((cardOffset * (pos - 1) - xp) * progress + xp);
		scaleP = scaleP + (1 - 0.08f * (pos - 1) - scaleP) * progress;

		// Does nothing when the stack has no card that far behind.
		if (index + pos < cardViews.size()) {

			CardItemView next = (CardItemView) cardViews.get(index + pos);
			int p = 4 - (Integer) next.getTag();
			VersionCompat.setViewAlpha(likeHints.get(p), 0);
			VersionCompat.setViewAlpha(disLikeHints.get(p), 0);
			next.offsetTopAndBottom(baseTop + xp - next.getTop());
			setViewScale(next, scaleP);
		}
	}

	/**
	 * The card returns to rest unless it was flung faster than 900 px/s or dragged more than 300
	 * px to one side. In that case it flies to the panel edge along the line of its drag.
	 */
	private void settleCard(View card, float xvel, float yvel) {
		int resultX = baseLeft;
		int resultY = baseTop;

		int c = card.getLeft() - baseLeft;
		int b = card.getTop() - baseTop;
		// c divides resultY below, so zero is replaced.
		if (c == 0)
			c = 1;
		int type = -1;

		String portraitinfo = PrefManager.getInstance()
				.getString("portraitinfo");
		boolean hasFace = PrefManager.getInstance().getBoolean(
				"hasFace");
		// When portraitinfo is set or hasFace is false, a DetailDialog opens instead, the card
		// returns to rest and type stays -1.
		if (!TextUtils.isEmpty(portraitinfo) || !hasFace) {
			DetailDialog dialog = new DetailDialog(context, 0);
			dialog.show();
			dialog.setListener(new EditInfoCallback(this));

		} else if (xvel > 900 || c > 300) {
			// swipe right
			resultX = screenWidth;
			// Extends the drag slope to the edge: c 400, b 100 and width 1080 give 270 px below
			// baseTop.
			resultY = screenWidth * b / c + baseTop;
			type = 1;
		} else {
			if (xvel < -900 || c < -300) {
				// swipe left
				resultX = -screenWidth;
				// Mirrors the right case. Dividing by a negative c keeps the sign of b, so c -400
				// and b 100 also give 270.
				resultY = -b * screenWidth / c + baseTop;
				type = 0;
			}
		}
		// Limits the end height to between half a panel above and one full panel below.
		if (resultY > screenHeight) {
			resultY = screenHeight;
		} else if (resultY < -screenHeight / 2) {
			resultY = -screenHeight / 2;
		}

		// Only thrown cards are queued for advanceCards.
		if (resultX != baseLeft) {
			releasedViews.add(card);
		}
		// Returns true only while motion remains, so the handler loop starts only then.
		if (dragHelper.settleCapturedViewAt(resultX, resultY)) {
			handler.sendEmptyMessage(4);

		}

		if (type >= 0) {
			if (cardSwitchListener != null) {
				cardSwitchListener.onCardSwiped(card, index, type, false);
			}
		}
		if (resultX!=baseLeft) {
			((CardItemView)card).pauseVideo();
		}
	}

	/**
	 * Throws the top card without a drag: type 0 goes left and type 1 goes right, each 100 px past
	 * the panel edge and half a panel down. The call is ignored when the top card is hidden or
	 * already queued.
	 */
	public void swipeTopCard(int type, boolean isClick) {
		int resultX = 0;
		int resultY = baseTop + screenHeight / 2;
		CardItemView view = (CardItemView) cardViews.get(0);
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (releasedViews.contains(view)) {
			return;
		}
		switch (type) {
		case 0:
			// swipe left
			resultX = -screenWidth - 100;
			break;
		case 1:
			// swipe right
			resultX = screenWidth + 100;
			break;

		default:
			break;
		}

		if (resultX != 0) {
			releasedViews.add(view);

			if (dragHelper.smoothSlideViewTo(view, resultX, resultY)) {
				handler.sendEmptyMessage(4);
			}
		}

		if (type >= 0 && cardSwitchListener != null) {
			cardSwitchListener.onCardSwiped(view, index, type, isClick);
		}
		view.pauseVideo();
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the top card can be picked up, and only while data is loaded, the card is
			// visible and the panel is not locked.
			return dataList != null && dataList.size() != 0
					&& child.getVisibility() == View.VISIBLE && !locked
					&& cardViews.indexOf(child) <= 0;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			settleCard(releasedChild, xvel, yvel);

			// 4 - tag gives the released card's hint slot.
			int p = 4 - (Integer) releasedChild.getTag();
			VersionCompat.setViewAlpha(likeHints.get(p), 0);
			VersionCompat.setViewAlpha(disLikeHints.get(p), 0);

		}

		/**
		 * A non-zero range lets the helper accept horizontal drags at its touch-slop check. The
		 * clamps below return the proposed position unchanged, so the card moves freely on both
		 * axes.
		 */
		@Override
		public int getViewHorizontalDragRange(View child) {
			return 256;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return left;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return top;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {

			// Since right = left + width, swipeProgress reduces to (left - baseLeft) / (width /
			// 2), and dislikeProgress is its negative. A card 800 px wide moved 200 px right gives
			// 0.5 and -0.5. These values reach the hints' alpha unclamped.
			int width = changedView.getRight() - changedView.getLeft();
			float swipeProgress = (float) (changedView.getRight()
					- baseLeft - width / 2)
					/ ((float) width / 2) - 1;

			float dislikeProgress = ((float) (baseLeft - changedView.getLeft()))
					/ ((float) width / 2);
			if (cardSwitchListener != null) {
				cardSwitchListener.onCardDragging(changedView, swipeProgress,
						dislikeProgress);
			}

			int index = cardViews.indexOf(changedView);

			int p = 4 - (Integer) changedView.getTag();
			VersionCompat.setViewAlpha(likeHints.get(p), swipeProgress);
			VersionCompat.setViewAlpha(disLikeHints.get(p), dislikeProgress);

			synchronized ("offset") {
				// Updates the cards behind only when at least one card lies behind the dragged
				// one.
				if (index + 2 <= cardViews.size()) {
					updateCardProgress(changedView, left);
				}
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			super.onViewDragStateChanged(state);
			dragHelper.getViewDragState();
		}

	}

	/**
	 * Reports no horizontal scrolling while the latest touch began inside the right-edge strip.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {

		return !touchInEdge;
	}

	/**
	 * Counts the gesture as a scroll once the combined movement passes 5 px.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			if (Math.abs(distanceY) + Math.abs(distanceX) > 5) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Intercepts only when the drag helper wants the gesture and the detector has seen a scroll.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean handled = dragHelper.shouldInterceptTouchEvent(ev);

		boolean detected = gestureDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any settle in progress and finishes the pending advance at once,
			// so the next card is ready to grab.
			if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
				dragHelper.abort();
			}

			advanceCards();

			touchInEdge = ev.getX() >= edgeX;
			dragHelper.processTouchEvent(ev);

		}
		return handled && detected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Errors from the helper are printed and dropped, and every event is consumed.
		try {
			dragHelper.processTouchEvent(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the panel's own specs. The panel takes the full spec size,
		// which is kept as screenWidth and screenHeight.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int measuredWidth = resolveChildSize(wSpecSize, widthMeasureSpec, 0);
		int measuredHeight = resolveChildSize(hSpecSize, heightMeasureSpec, 0);
		setMeasuredDimension(measuredWidth, measuredHeight);
		screenWidth = getMeasuredWidth();
		screenHeight = getMeasuredHeight();
	}

	private String getReleastList() {
		String text = "";
		for (int i = 0; i < releasedViews.size(); i++) {
			text = text + (TextUtils.isEmpty(text) ? "" : ",")
					+ releasedViews.get(i).getTag();
		}
		return text;
	}

	private String getViewList() {
		String text = "";
		for (int i = 0; i < cardViews.size(); i++) {
			text = text + (TextUtils.isEmpty(text) ? "" : ",")
					+ cardViews.get(i).getTag();
		}
		return text;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int dragOffset = DisplayUtils.dpToPx(20f);

		// Skipped while thrown cards wait for advanceCards, so a relayout does not put them back
		// at rest. Card i is pushed down cardOffset*i and scaled 1 - 0.08*i, capped at slot 2.
		// With cardOffset 40 the offsets are 0, 40, 80, 80 and the scales are 1, 0.92, 0.84, 0.84.
		if (releasedViews.size() <= 0) {
			final int count = cardViews.size();
			for (int i = 0; i < count; i++) {
				View child = cardViews.get(i);

				child.layout(0, dragOffset, r - l, dragOffset
						+ child.getMeasuredHeight());
				int xp = cardOffset * i;
				float scaleP = 1 - 0.08f * i;
				if (i > 2) {
					xp = cardOffset * 2;
					scaleP = 1 - 0.08f * 2;
				}
				child.offsetTopAndBottom(xp);
				setViewScale(child, scaleP);
			}

			// The top card's final position becomes the rest point that drags are measured from.
			baseLeft = cardViews.get(0).getLeft();
			baseTop = cardViews.get(0).getTop();
		}

	}

	/**
	 * Returns spec unless the mode is EXACTLY, which gives the spec's size, or AT_MOST with a
	 * smaller size, which gives that size flagged MEASURED_STATE_TOO_SMALL. It then ORs in the
	 * state bits of childDimension. onMeasure passes the spec's own size and 0, so it always gets
	 * the spec size back.
	 */
	public static int resolveChildSize(int spec, int childMeasureSpec,
			int childDimension) {
		int size = spec;
		final int mode = MeasureSpec.getMode(childMeasureSpec);
		final int rawSize = MeasureSpec.getSize(childMeasureSpec);
		switch (mode) {
		case MeasureSpec.EXACTLY:
			size = rawSize;
			break;
		case MeasureSpec.AT_MOST:
			if (rawSize < spec) {
				size = rawSize | MEASURED_STATE_TOO_SMALL;
			}
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		}
		size |= (childDimension & MEASURED_STATE_MASK);
		return size;
	}

	/**
	 * Below API 11 scaling is skipped: the getter returns 1 and the setter does nothing.
	 */
	@TargetApi(11)
	float getViewScale(View v) {
		float scale = 1.0f;
		// 适配
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= 11) {
			scale = v.getScaleX();
		}
		return scale;
	}

	@TargetApi(11)
	private void setViewScale(View v, float scale) {
		// 适配
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= 11) {
			v.setScaleX(scale);
			v.setScaleY(scale);
		}
	}

	/**
	 * Keeps the caller's list itself, which appendData later trims and extends. It binds the first
	 * items to the cards and hides any card with no item. At least one card must exist, since the
	 * top card is read.
	 */
	public void setData(List<RTNearBy> list) {
		dataList = list;
		index = 0;
		int count = cardViews.size();
		for (int i = 0; i < count; i++) {
			CardItemView child = cardViews.get(i);
			if (i < list.size()) {
				child.bind(list.get(i), fragment);
				child.setVisibility(View.VISIBLE);
			} else {
				child.setVisibility(View.INVISIBLE);
			}
		}
		if (cardSwitchListener != null) {
			cardSwitchListener.onCardChanged(cardViews.get(0), 0);
		}
		CardItemView top = cardViews.get(0);
		top.resumeVideo();
		int p = 4 - (Integer) cardViews.get(0).getTag();
		VersionCompat.setViewAlpha(likeHints.get(p), 0);
		VersionCompat.setViewAlpha(disLikeHints.get(p), 0);
	}

	public void appendData(List<RTNearBy> list) {
		// Drops the items already swiped past, which brings index down to 0. Each hidden card then
		// gets the item matching its place in the stack.
		synchronized (dataList) {
			int remove = index;
			for (int i = 0; i < remove; i++) {
				if (dataList.size() > 0) {
					dataList.remove(0);
					index--;
				}
			}
			dataList.addAll(list);

			int count = cardViews.size();
			for (int i = 0; i < Math.min(count, dataList.size()); i++) {
				CardItemView child = cardViews.get(i);
				if (child.getVisibility() != View.VISIBLE) {
					child.setVisibility(View.VISIBLE);
					child.bind(dataList.get(index + i), fragment);
				}
			}
		}

	}

	public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
		this.cardSwitchListener = cardSwitchListener;
	}

	/**
	 * onCardSwiped gets type 0 for left and 1 for right, with isClick true only when a caller of
	 * swipeTopCard passes it. onCardDragging gets the right and left drag fractions.
	 */
	public interface CardSwitchListener {
		public void onLastCard();

		public void onCardDragging(View dragView, float roatate, float scale);

		public void onCardSwiped(View view, int pos, int type, boolean isClick);

		public void onCardClick(View view, int index);

		public void onCardChanged(View child, int pos);

		public void onNeedMoreData();
	}

	public void refreshAll() {
		for (int i = 0; i < cardViews.size(); i++) {
			cardViews.get(i).release();
		}
	}

	/**
	 * The fragment is passed to each bind, so set it before setData.
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;

	}

}
