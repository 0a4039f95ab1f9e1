/*
 * Feeds a list made of an optional banner carousel as row 0, followed by one card per timeline
 * entry; every card index shifts by one when banners exist. The banner row holds a ViewPager whose
 * pages are the supplied banner views. A Handler posts message 2 every three seconds to advance
 * it. The touch listener, scroll listener and recycle hook pause or re-arm that same message.
 * Cards size their photo from the first media entry, load images through the shared downloader and
 * shrink their counter text until it fits. A companion decoration adds gutters in staggered grids,
 * and recycleImages frees card bitmaps on request.
 */
package com.obvetro.socialgram.widget.recycler;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 推荐
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type of the banner row; getItemViewType returns it only at position 0 and only when
	 * banners is non-null and non-empty.
	 */
	public static final int BANNER_BOTTOM_1 = 0;
	public static final int NORMAL = 1;

	/**
	 * Two separate cache configurations: the constructor makes headOptions circular for avatars,
	 * while portraitOptions stays as created for photos.
	 */
	private com.imageloader.cache.DiskCache portraitOptions;
	private com.imageloader.cache.DiskCache headOptions;

	ArrayList<DatTimeLine> timeLines;
	/**
	 * Null and empty both mean "no banner row"; the adapter, its listeners and the decoration all
	 * test this same condition before shifting indices.
	 */
	List<View> banners;
	Fragment fragment;
	/**
	 * Shared with BannerTouchListener and ScrollListener; every caller uses message code 2 for the
	 * auto-scroll tick.
	 */
	AutoScrollHandler handler;
	PullLoadMoreRecyclerView pullLoadMoreView;
	private int screenWidth;
	private Bitmap eyeIcon;
	private Bitmap zanIcon;
	/**
	 * Reference width for the two counters, measured from a sample string at the first card bind
	 * and reused afterwards; zero means it has not been measured yet.
	 */
	private float textWidth;

	public List<DatTimeLine> getTimeLines() {
		return timeLines;
	}

	/**
	 * Changes getItemCount and the index shift for every row; nothing here notifies the
	 * RecyclerView.
	 */
	public void setBanners(List<View> banners) {
		this.banners = banners;
	}

	public List<View> getBanners() {
		return banners;
	}

	String interfaceType;

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public RecommendAdapter(PullLoadMoreRecyclerView pullLoadMoreView, Fragment fragment, ArrayList<DatTimeLine> timeLines, List<View> banners, String interfaceType) {
		this.timeLines = timeLines;
		this.interfaceType = interfaceType;
		this.pullLoadMoreView = pullLoadMoreView;

		portraitOptions = AppUtil.createDiskCache();
		headOptions = AppUtil.createDiskCache();
		headOptions.setCircular(true);
		this.fragment = fragment;
		this.banners = banners;

		// The handler keeps only a weak reference back to this adapter, so a queued tick does not
		// by itself keep the adapter reachable.
		handler = new AutoScrollHandler(this);

		screenWidth = DisplayUtils.getScreenWidth();
		// Both icons are tinted the same grey once here and reused by every card.
		eyeIcon = ImageUtils.createTintedResourceBitmap(R.drawable.newzan_eye, 0xFFA4A4A4, 1);
		zanIcon = ImageUtils.createTintedResourceBitmap(R.drawable.sysmsg_zan, 0xFFA4A4A4, 1);
	}

	/**
	 * Drops any pending tick; startAutoScroll below removes before posting, so repeated calls keep
	 * one pending tick instead of stacking several.
	 */
	public void stopAutoScroll() {
		if (handler != null) {
			handler.removeMessages(2);
		}
	}

	public void startAutoScroll() {
		if (handler != null) {
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 3000);
		}
	}

	/**
	 * In a staggered grid, the banner row is stretched across all spans; rows under other layout
	 * managers are left untouched.
	 */
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
		if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
			// The flag is set only when the layout position is 0 and at least one banner exists.
			if (holder.getLayoutPosition() == 0 && banners != null && banners.size() > 0) {
				((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
			}
		}
	}

	/**
	 * Only position 0 can be the banner type; without banners, position 0 is an ordinary card.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		switch (position) {
			case 0:
				type = BANNER_BOTTOM_1;
				if (banners == null || banners.size() <= 0) {
					type = NORMAL;
				}
				break;
			default:
				type = NORMAL;
				break;
		}
		return type;
	}

	/**
	 * A recycled banner row stops the tick unless position 0 is still reported first; a recycled
	 * card releases its bitmaps.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof BannerViewHolder) {
			int firstVisibleItemPosition;

			RecyclerView.LayoutManager layoutManager = pullLoadMoreView.getRecyclerView().getLayoutManager();
			if (layoutManager instanceof GridLayoutManager) {
				GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
				firstVisibleItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
			} else if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
			} else if (layoutManager instanceof StaggeredGridLayoutManager) {
				StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
				int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
				staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
				// In a staggered grid, the first visible position of span 0 decides.
				firstVisibleItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions)[0];
			} else {
				// Any other layout manager counts as position 0, so the tick is left running.
				firstVisibleItemPosition = 0;
			}

			if (firstVisibleItemPosition != 0) {
				handler.removeMessages(2);
			}
		} else if (holder instanceof RecommendViewHolder) {
			// Bitmaps are released only for holders with a non-negative adapter position.
			if (holder.getAdapterPosition() >= 0) {
				RecommendViewHolder h = (RecommendViewHolder) holder;
				ImageUtils.recycleImageViewBitmap(h.avatar);
				ImageUtils.recycleImageViewBitmap(h.photo);
			}
		}
	}

	/**
	 * viewType comes from getItemViewType, so only the two declared types arrive here; anything
	 * else would return null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case BANNER_BOTTOM_1:
				View view = View.inflate(fragment.getActivity(), R.layout.recycler_probe_recommend_banner, null);
				holder = new BannerViewHolder(view);

				final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
				ViewGroup.LayoutParams params = bannerHolder.bannerPager.getLayoutParams();
				// Scales the pager height from a 320 by 103 reference: on a 1080 px wide screen,
				// perWidth is 3.375 and the height is 347 px.
				float perWidth = DisplayUtils.getScreenWidth() / (float) 320;
				params.height = (int) (103 * perWidth);
				bannerHolder.bannerPager.setLayoutParams(params);

				bannerHolder.bannerPager.addOnPageChangeListener(new IndicatorPageListener(this, bannerHolder));
				bannerHolder.bannerPager.setOnTouchListener(new BannerTouchListener(this));

				// Auto-scroll is armed only when there are at least two pages; banners is non-null
				// here because this view type requires it.
				if (banners.size() >= 2) {
					handler.removeMessages(2);
					handler.sendEmptyMessageDelayed(2, 3000);
				}
				break;
			case NORMAL:
				View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_probe_recommend, parent, false);
				holder = new RecommendViewHolder(contentView);
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position_) {
		DatTimeLine timeLine;
		int position;

		// The type is recomputed from the position, not read from the holder, so it must match the
		// holder created for that position.
		int itemViewType = getItemViewType(position_);
		switch (itemViewType) {
			case BANNER_BOTTOM_1:
				BannerViewHolder bannerHolder = (BannerViewHolder) holder;
				if (banners.size() > 0) {
					bannerHolder.bannerPager.setVisibility(View.VISIBLE);
				} else {
					bannerHolder.bannerPager.setVisibility(View.GONE);
				}
				// The dots are rebuilt on every bind, one 7 dp dot per banner. The first dot has
				// no left margin; the others sit 18 dp apart with three or fewer banners and 7 dp
				// apart otherwise.
				bannerHolder.indicatorLayout.removeAllViews();
				for (int i = 0; i < banners.size(); i++) {
					StateListDrawable stateShape = ImageUtils.createCircleStrokeToFillState(DisplayUtils.dpToPx(1f), 0xEEFFFFFF, android.R.attr.state_selected);
					ImageView imageView = new ImageView(fragment.getContext());
					VersionCompat.setViewBackground(imageView, stateShape);
					bannerHolder.indicatorLayout.addView(imageView);
					// These params are non-null only because addView above gave the view default
					// LinearLayout params; reading them before addView would return null.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					layoutParams.width = DisplayUtils.dpToPx(7f);
					layoutParams.height = DisplayUtils.dpToPx(7f);
					if (i != 0) {
						if (banners.size() <= 3) {
							layoutParams.leftMargin = DisplayUtils.dpToPx(18f);
						} else {
							layoutParams.leftMargin = DisplayUtils.dpToPx(7f);
						}
					} else {
						layoutParams.leftMargin = DisplayUtils.dpToPx(0f);
					}
				}
				if (banners.size() > 0) {
					bannerHolder.indicatorLayout.getChildAt(0).setSelected(true);
				}
				if (banners.size() >= 2) {
					handler.removeMessages(2);
					handler.sendEmptyMessageDelayed(2, 3000);
				}
				// A fresh pager adapter on each bind resets the pages, and setCurrentItem(0)
				// matches the first dot selected above.
				BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();
				bannerHolder.bannerPager.setAdapter(pagerAdapter);
				bannerHolder.bannerPager.setCurrentItem(0);
				break;
			case NORMAL:
				RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
				position = position_;
				// With banners, position 3 maps to timeline index 2, the same shift
				// ItemClickListener applies.
				if (banners != null && banners.size() > 0) {
					position--;
				}
				timeLine = timeLines.get(position);
				int seenCount = timeLine.getSeenCount();
				int likedCount = timeLine.getLikedCount();
				String headurl = timeLine.getUserImageUrl();
				List<IFMedia> media_list = timeLine.getMedia_list();
				// Only the first media entry drives the thumbnail and its size; an empty media
				// list throws here.
				IFMedia im = media_list.get(0);
				String url = StringUtil.buildSlimUrl(im.getImageUrl());
				float width = im.getWidth();
				float height = im.getHeight();
				float percent = width / height;
				// Clamp the displayed aspect ratio between 2:3 and 1:1
				if (percent < 0.6666666666666666) {
					// For example, 600 by 1200 (ratio 0.5) becomes 600 by 900, and 1200 by 600
					// becomes 1200 by 1200; ratios in between keep their height.
					height = width / 2 * 3;
				} else if (percent > 1) {
					height = width;
				}

				ImageDownloader.getInstance().display(portraitOptions, recommendHolder.photo, url, null);

				RelativeLayout.LayoutParams photoLp = (RelativeLayout.LayoutParams) recommendHolder.photo.getLayoutParams();
				// The photo width is half the screen minus 15 dp, and the height keeps the clamped
				// ratio. On a 1080 px screen where 15 dp is 45 px, the width is 495 px, so a
				// clamped 600 by 900 image gets 742 px.
				photoLp.width = (int) ((screenWidth / 2f - DisplayUtils.dpToPx(15f)));
				photoLp.height = (int) (height * (photoLp.width / width));
				recommendHolder.photo.setLayoutParams(photoLp);

				int approot = DisplayUtils.dpToPx(55f);
				String imageUrlApp = StringUtil.buildThumbnailUrl(approot, approot, headurl);
				// Clearing first keeps a reused holder from showing the previous card's avatar
				// while the new one loads.
				recommendHolder.avatar.setImageBitmap(null);
				ImageDownloader.getInstance().display(headOptions, recommendHolder.avatar, imageUrlApp, null);

				GradientDrawable d = ImageUtils.createCircleDrawable(0xFFFFFFFF);
				VersionCompat.setViewBackground(recommendHolder.avatar, d);

				int isVip = timeLine.getIsVip();
				// Only a value of exactly 1 shows the VIP badge.
				recommendHolder.vipBadge.setVisibility(isVip == 1 ? View.VISIBLE : View.GONE);

				String userName = timeLine.getUsername();
				recommendHolder.nickName.setText(userName);
				String content = timeLine.getTextContent();
				// Null or empty text becomes "", so the view always gets a string.
				if (android.text.TextUtils.isEmpty(content)) {
					content = "";
				}
				recommendHolder.contentText.setText(content);

				recommendHolder.seenCountText.setText(formatCount(seenCount));
				boolean scale = DisplayUtils.isHighDpi();
				// The eye icon is 15 dp wide on high-density screens and 18 dp otherwise; the
				// heart below is 12 dp and 15 dp.
				int defaultH = DisplayUtils.dpToPx(scale ? 15 : 18);

				ViewGroup.LayoutParams layoutParams = recommendHolder.eyeIcon.getLayoutParams();
				layoutParams.width = defaultH;
				recommendHolder.eyeIcon.setLayoutParams(layoutParams);
				recommendHolder.eyeIcon.setImageBitmap(eyeIcon);

				recommendHolder.likedCountText.setText(formatCount(likedCount));
				int defaultH1 = DisplayUtils.dpToPx(scale ? 12 : 15);
				ViewGroup.LayoutParams layoutParams1 = recommendHolder.heartIcon.getLayoutParams();
				layoutParams1.width = defaultH1;
				recommendHolder.heartIcon.setLayoutParams(layoutParams1);
				recommendHolder.heartIcon.setImageBitmap(zanIcon);

				// Media type 1 shows a badge with the number of media entries; every other type
				// hides it.
				if (timeLine.getMediaType() == 1) {
					recommendHolder.picNumLayout.setVisibility(View.VISIBLE);
					GradientDrawable picBg = ImageUtils.createRoundRectDrawable(0x4C646464, (float) (DisplayUtils.dpToPx(10f)));
					VersionCompat.setViewBackground(recommendHolder.picNumLayout, picBg);

					int imageCount = media_list.size();
					recommendHolder.picNumText.setText(String.valueOf(imageCount));
				} else {
					recommendHolder.picNumLayout.setVisibility(View.GONE);
				}

				int price = timeLine.getPrice();
				// A zero or negative price hides the pay badge.
				if (price <= 0) {
					recommendHolder.payBadge.setVisibility(View.GONE);
				} else {
					recommendHolder.payBadge.setVisibility(View.VISIBLE);
					GradientDrawable bd = ImageUtils.createCircleDrawable(0x66000000);
					VersionCompat.setViewBackground(recommendHolder.payBadge, bd);
				}
				// The listener reads the position from the clicked view at click time, so it stays
				// correct after items move.
				recommendHolder.itemView.setOnClickListener(new ItemClickListener(this));
				float textSize = 11;
				recommendHolder.picNumText.setTextSize(10);
				recommendHolder.contentText.setTextSize(10);
				recommendHolder.nickName.setTextSize(10);
				recommendHolder.seenCountText.setTextSize(textSize);
				recommendHolder.likedCountText.setTextSize(textSize);
				// Both counters are measured with the seen counter's paint; setTextSize on that
				// view updates this same paint, so the loop below sees each new size.
				TextPaint textPaint = recommendHolder.seenCountText.getPaint();
				if (textWidth == 0) {
					textWidth = textPaint.measureText("8.1w3214");
				}
				// Shrink both counters until they fit into the reference width
				float widths = textPaint.measureText(formatCount(seenCount) + formatCount(likedCount));
				// Each pass lowers both counters by 0.5 and remeasures. textSize is a local
				// starting at 11 on every bind, so shrinking never carries over to the next card.
				while (textWidth < widths) {
					textSize -= 0.5f;
					recommendHolder.seenCountText.setTextSize(textSize);
					recommendHolder.likedCountText.setTextSize(textSize);
					widths = textPaint.measureText(formatCount(seenCount) + formatCount(likedCount));
				}
				break;
		}
	}

	/**
	 * Returns the timeline count plus one banner row when banners is non-empty; a null timeline
	 * list with banners gives 1.
	 */
	@Override
	public int getItemCount() {
		int count = 0;
		if (timeLines != null) {
			count = timeLines.size();
		}
		if (banners != null && banners.size() > 0) {
			count++;
		}
		return count;
	}

	// Formats a count, using "w" (ten thousand) units from 10000 on
	private String formatCount(float result) {
		// For example, 12345 becomes "1.2w", 20000 formats as "2.0" and becomes "2w", 9990000
		// becomes "999w", and anything larger becomes ">999w". The US symbols keep "." as the
		// separator, so the ".0" check works in every locale.
		String countStr = "";
		if (result < 10000) {
			// Below 10000 the value is truncated, so 9999.9 shows as 9999.
			countStr = String.valueOf((int) result);
		} else if (result >= 10000 && result <= 9990000) {
			DecimalFormat myformat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
			float temp = (float) (result / 10000);
			countStr = myformat.format(temp);
			if (countStr.endsWith(".0")) {
				countStr = countStr.replace(".0", "");
			}
			countStr = countStr + "w";
		} else {
			countStr = ">999w";
		}

		return countStr;
	}

	/**
	 * Walks every timeline index, shifts it by one when the banner row exists, and frees bitmaps
	 * only for holders the RecyclerView currently keeps for that position.
	 */
	public void recycleImages(RecyclerView recyclerView) {
		if (timeLines != null && recyclerView != null) {
			for (int i = 0; i < timeLines.size(); i++) {
				int position = i;
				if (getItemViewType(0) == BANNER_BOTTOM_1) {
					position++;
				}
				RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
				if (viewHolder != null && viewHolder instanceof RecommendViewHolder) {
					RecommendViewHolder holder = (RecommendViewHolder) viewHolder;
					ImageUtils.recycleImageViewBitmap(holder.avatar);
					ImageUtils.recycleImageViewBitmap(holder.photo);
				}
			}
		}
	}

	/**
	 * The pages are the banner views themselves, added to and removed from the pager directly, so
	 * each view may sit in only this pager at a time.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = banners.get(position);
			ViewPager vp = (ViewPager) container;
			vp.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Skips removal when banners has been nulled or has shrunk since the page was created.
			if (banners != null && position < banners.size()) {
				ViewPager vp = (ViewPager) container;
				vp.removeView(banners.get(position));
			}
		}

		@Override
		public int getCount() {
			// Reads banners on every call, so the count follows a replaced list.
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Looks up each card's child views once per inflated layout, so binds don't search the view
	 * tree.
	 */
	public static class RecommendViewHolder extends RecyclerView.ViewHolder {
		public ImageView photo;
		public ImageView avatar;
		public ImageView vipBadge;
		public TextView nickName;
		public TextView contentText;
		public TextView seenCountText;
		public TextView likedCountText;
		public ImageView eyeIcon;
		public ImageView heartIcon;
		public LinearLayout picNumLayout;
		public ImageView payBadge;
		public TextView picNumText;

		public RecommendViewHolder(View root) {
			super(root);
			photo = (ImageView) root.findViewById(R.id.iv_portrait);
			avatar = (ImageView) root.findViewById(R.id.iv_head);
			vipBadge = (ImageView) root.findViewById(R.id.iv_vip);
			nickName = (TextView) root.findViewById(R.id.tv_nick);
			contentText = (TextView) root.findViewById(R.id.tv_content);
			seenCountText = (TextView) root.findViewById(R.id.tv_eye);
			likedCountText = (TextView) root.findViewById(R.id.tv_heart);
			eyeIcon = (ImageView) root.findViewById(R.id.iv_eye);
			heartIcon = (ImageView) root.findViewById(R.id.iv_heart);
			picNumLayout = (LinearLayout) root.findViewById(R.id.ll_picNum);
			payBadge = (ImageView) root.findViewById(R.id.iv_pay);
			picNumText = (TextView) root.findViewById(R.id.tv_picNum);
		}
	}

	/**
	 * Each message 2 advances the carousel one page, wrapping from the last page to the first,
	 * then posts itself again 3000 ms later. The chain continues until something removes message
	 * 2. When no banner holder is laid out at position 0, the page stays put but the tick still
	 * reposts.
	 */
	static class AutoScrollHandler extends Handler {
		WeakReference<RecommendAdapter> adapterRef;

		private AutoScrollHandler(RecommendAdapter adapter) {
			adapterRef = new WeakReference<RecommendAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any exception thrown while advancing is swallowed and skips the repost below, which
			// ends the chain.
			try {
				RecommendAdapter adapter = adapterRef.get();
				if (adapter != null) {
					switch (msg.what) {
						case 2:
							RecyclerView.ViewHolder holder = adapter.pullLoadMoreView.getRecyclerView().findViewHolderForAdapterPosition(0);
							if (holder instanceof BannerViewHolder) {
								BannerViewHolder bannerHolder = (BannerViewHolder) holder;
								int nextItem = bannerHolder.bannerPager.getCurrentItem() + 1;
								// With 3 banners, current page 2 gives next 3, which wraps to 0.
								int targetItem = nextItem >= adapter.banners.size() ? 0 : nextItem;
								bannerHolder.bannerPager.setCurrentItem(targetItem);
							}
							adapter.handler.sendEmptyMessageDelayed(2, 3000);
							break;
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Holds the banner pager and the row of indicator dots that the page listener updates.
	 */
	public class BannerViewHolder extends RecyclerView.ViewHolder {
		private ViewPager bannerPager;
		LinearLayout indicatorLayout;

		public BannerViewHolder(View itemView) {
			super(itemView);
			bannerPager = (ViewPager) itemView.findViewById(R.id.vp_ads);
			indicatorLayout = (LinearLayout) itemView.findViewById(R.id.ll_remind);
		}
	}

	/**
	 * The banner tick pauses while the list moves, and restarts when the list comes to rest with
	 * the banner row still laid out and at least two banners to cycle.
	 */
	public class ScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
			if (newState == RecyclerView.SCROLL_STATE_IDLE && holder instanceof BannerViewHolder && banners.size() >= 2) {
				startAutoScroll();
			} else {
				stopAutoScroll();
			}
		}
	}

	/**
	 * Adds spacing only under a staggered grid. Span 0 gets 11 dp left and 4 dp right, and other
	 * spans get the mirror image. Every card gets an 8 dp top, or 12 dp in the first row under a
	 * banner. The banner row itself gets no spacing.
	 */
	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

			if (layoutManager instanceof StaggeredGridLayoutManager) {
				int itemPos = parent.getChildLayoutPosition(view);
				boolean isTargetHasBanner = false;
				if (banners != null && banners.size() > 0) {
					isTargetHasBanner = true;
				}
				int position = itemPos;
				if (isTargetHasBanner) {
					position--;
				}
				int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
				int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
				boolean isFirstRow;
				// With 2 spans and a banner, layout positions 1 and 2 become timeline indices 0
				// and 1, forming the first row that gets the 12 dp top gap.
				isFirstRow = position < spanCount ? true : false;

				// A shifted position of -1 is the banner row at layout position 0.
				if (position == -1) {
					outRect.set(0, 0, 0, 0);
				} else {
					boolean includeBannerTopSpacing = false;
					if (isFirstRow && isTargetHasBanner) {
						includeBannerTopSpacing = true;
					}
					if (spanIndex == 0) {
						outRect.set(DisplayUtils.dpToPx(11f), DisplayUtils.dpToPx(includeBannerTopSpacing ? 12f : 8f), DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(0f));
					} else {
						outRect.set(DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(includeBannerTopSpacing ? 12f : 8f), DisplayUtils.dpToPx(11f), DisplayUtils.dpToPx(0f));
					}
				}
			}
		}
	}

}
