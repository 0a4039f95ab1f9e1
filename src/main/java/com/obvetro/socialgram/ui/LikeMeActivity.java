/*
 * Shows the list of users who liked the current account, loading it page by page on one background
 * thread and handing each result to the UI thread through a handler. LoadThread fetches the page
 * at offset, drops users already shown, and stops accepting entries once a non-VIP account reaches
 * the display limit. It then posts either a DatFriend list (what 1) or an error text (what 0).
 * MessageHandler shows the empty layout, or creates or extends FriendAdapter, which adds one
 * bottom hint row while the limit hides part of the likes. NewLikeReceiver removes a row when a
 * like is withdrawn, and after a balance success it reloads the account and may trigger another
 * load. The adapter's list is shared between the loader thread and the UI thread, and both lock on
 * the list itself to copy or change it.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SharePopup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back title bar and the share button. It also owns the executor, handler, receiver
 * and disk cache, which onDestroy releases.
 */
public class LikeMeActivity extends BaseActivity implements View.OnClickListener {
	private MessageHandler handler;
	ExecutorService executor;
	RecyclerView recyclerView;
	FriendAdapter adapter;
	NewLikeReceiver receiver;
	/**
	 * Cleared when a page hits the non-VIP limit or the shown rows reach the account's like count.
	 * It is set true again after a balance success.
	 */
	boolean hasMore = true;
	/**
	 * Set true when a load starts on the worker thread and back to false when the handler receives
	 * either result.
	 */
	boolean loading = false;
	/**
	 * Server paging offset. It grows only by the number of users accepted from each page, so
	 * skipped duplicates do not advance it.
	 */
	public int offset;
	/**
	 * Pixel size of a row avatar, recomputed on every bind from the screen density.
	 */
	public int avatarSize;
	private com.imageloader.cache.DiskCache imageLoader;

	private TextView totalText;
	private TextView shareButton;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText1;
	private TextView emptyText2;
	private TextView conditionText;
	private RelativeLayout shareLayout;

	/**
	 * Maximum number of likers a non-VIP account may see. The code treats a negative value as no
	 * limit.
	 */
	private int showLikeCountLimit;
	/**
	 * May be null. Null disables the VIP checks, the count update and the avatar share image. It
	 * is replaced when a balance-success broadcast arrives.
	 */
	private DatAccount account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likeme);
		handler = new MessageHandler(this);
		// A single thread runs the loads one at a time in submission order. This keeps offset and
		// the duplicate check consistent between pages.
		executor = Executors.newSingleThreadExecutor();
		imageLoader = AppUtil.createDiskCache();
		imageLoader.setCircular(true);
		GradientDrawable defaultImage = ImageUtils.createCircleDrawable(0xFFF4F4F4);
		imageLoader.setFailedDrawable(defaultImage);
		imageLoader.setLoadingDrawable(defaultImage);
		// Read once here, so a later change to the preference does not affect this screen until it
		// is reopened.
		showLikeCountLimit = PrefManager.getInstance().getInt("KEY_INT_SHOWLIKECOUNT");
		receiver = new NewLikeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(OtherInfoActivity.ACTION_OTHER_INFO);
		filter.addAction(OtherInfoActivity.ACTION_RELATION_CHANGE);
		filter.addAction(ConnectUtil.balanceSucAction);
		// Registered on the application context, so onDestroy must unregister on that same
		// context, or the receiver outlives the activity.
		getApplicationContext().registerReceiver(receiver, filter);

		emptyLayout = (LinearLayout)findViewById(R.id.include_empty);
		emptyImage = (ImageView)emptyLayout.findViewById(R.id.iv_empty);
		emptyText1 = (TextView)emptyLayout.findViewById(R.id.tv_empty1);
		emptyText2 = (TextView)emptyLayout.findViewById(R.id.tv_empty2);
		emptyLayout.setVisibility(View.GONE);
		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.rl_back);
		titleBar.setOnClickListener(this);
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0, 0xFFFFFF, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		back.setImageDrawable(backDrawable);
		TextView likeText = (TextView)findViewById(R.id.tv_title);
		conditionText = (TextView)findViewById(R.id.tv_condition);
		shareLayout = (RelativeLayout)findViewById(R.id.rl_share);
		totalText = (TextView)findViewById(R.id.tv_total);
		account = ConnectUtil.getInstance().loadAccount();
		// An empty string hides the share area and the condition line until an account with a
		// count is available.
		updateCount(account != null ? String.valueOf(account.getLikeMeCount()) : "");
		shareButton = (TextView)findViewById(R.id.tv_share);
		shareButton.setOnClickListener(this);
		int radius = DisplayUtils.dpToPx(5.0f);
		// Eight values give an x and y radius for each of the four corners, all 5dp.
		float[] radiust = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
		int normalColor = ColorUtils.getProbeLineColor();
		int pressColor = ColorUtils.withAlpha(normalColor, 0.5f);
		StateListDrawable shareDrawable = ImageUtils.createRoundRectStateDrawable(normalColor, pressColor, radiust, android.R.attr.state_pressed);
		VersionCompat.setViewBackground(shareButton, shareDrawable);
		recyclerView = (RecyclerView)findViewById(R.id.rcv_newLike);
		recyclerView.setHasFixedSize(true);
		SpaceDecoration spaceDecoration = new SpaceDecoration();
		recyclerView.addItemDecoration(spaceDecoration);
		recyclerView.setLayoutManager(new VerticalLayoutManager(this));
		recyclerView.setOnTouchListener(new LikeMeTouchListener(this));

		// True on high-dpi screens, where every size below picks the smaller value.
		boolean normal = DisplayUtils.isHighDpi();
		float normalTitle = getResources().getDimension(R.dimen.title_small);
		float largeTitle = getResources().getDimension(R.dimen.title_large);
		// The dimension values are already in pixels, so the unit must be PX. The plain
		// setTextSize calls below use sp instead.
		likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normal ? normalTitle :largeTitle);
		totalText.setTextSize(normal ? 13 : 15);
		shareButton.setTextSize(normal ? 13 : 15);
		conditionText.setTextSize(normal ? 12 : 14);

		float emptyText1Small = getResources().getDimension(R.dimen.empty1_small);
		float emptyText1Large = getResources().getDimension(R.dimen.empty1_large);
		float emptyText2Normal = getResources().getDimension(R.dimen.empty2_small);
		float emptyText2large = getResources().getDimension(R.dimen.empty2_large);
		emptyText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, normal ? emptyText1Small : emptyText1Large);
		emptyText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, normal ? emptyText2Normal : emptyText2large);


		// Starts the first page at offset 0. Later pages are queued only through message 2.
		executor.execute(new LoadThread());
	}

	/**
	 * Builds the "liked me" caption and colours only the count. For count "12", the span covers
	 * the first "12" found in the formatted text and scales it by 7/6.5, about 1.08.
	 */
	private void updateCount(String count) {
		if (totalText != null) {
			String text = getString(R.string.likeme_num, "");
			// An empty count means no account, so only the bare caption is shown and the share
			// controls are hidden.
			if (TextUtils.isEmpty(count)) {
				shareLayout.setVisibility(View.GONE);
				conditionText.setVisibility(View.GONE);
				totalText.setText(text);
			} else {
				shareLayout.setVisibility(View.VISIBLE);
				conditionText.setVisibility(View.VISIBLE);
				text = getString(R.string.likeme_num, count);
				SpannableStringBuilder messageBuilder = new SpannableStringBuilder(text);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(VersionCompat.getColorRes(R.color.probe_line_color));
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(7.0f / 6.5f);
				int start = text.indexOf(count);
				messageBuilder.setSpan(blueSpan, start, start + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				messageBuilder.setSpan(sizeSpan, start, start + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				totalText.setText(messageBuilder);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_share:
			// Parsing an empty string may give a null or empty map. Both cases are guarded below,
			// and the resource texts are used instead.
			String messages = "";
			HashMap<String, String> map = BaseService.parseParams(messages);
			ShareContent shareContent = new ShareContent();
			String url;
			long user = PrefManager.getInstance().getLong("userId");
			// The share link is formatted with the user id stored in preferences, not the id in
			// the account object.
			url = String.format(ConnectUtil.shareLikeMeUrl, String.valueOf(user));
			shareContent.setOriginTitleUrl(url);
			shareContent.setSiteUrl(url);
			shareContent.setTitleUrl(url);
			boolean hasImage = false;
			int likeMeCount = 0;
			String nickName = "";
			if (account != null) {
				String imageUrl = account.getImageUrl();
				imageUrl = StringUtil.buildThumbnailUrl(PersonalFragment.AVATAR_SIZE, PersonalFragment.AVATAR_SIZE, imageUrl);
				// The avatar is shared only if the disk cache already holds the thumbnail at
				// PersonalFragment.AVATAR_SIZE. Nothing is downloaded here.
				File cacheFile = imageLoader.getCachedFile(imageUrl);
				if (cacheFile != null) {
					shareContent.setImagePath(cacheFile.getAbsolutePath());
					hasImage = true;
				}
				likeMeCount = account.getLikeMeCount();
				nickName = account.getNickname();
			}
			// Falls back to the app logo. The PNG is written only when the cache file is missing
			// or empty, so later shares reuse it.
			if (!hasImage) {
				Bitmap bmp = ImageUtils.decodeResourceScaled(R.drawable.logo, 1);
				String bmpPath = FileUtil.getCacheFile("media", "share", "png", false) .getAbsolutePath();
				File shareFile = new File(bmpPath);
				if ((shareFile != null)
						&& (!shareFile.exists() || (shareFile.exists() && shareFile.length() <= 0)))
					FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, bmp, bmpPath);
				shareContent.setImagePath(bmpPath);
			}
			String text = "";
			// A server template, if present, wins over the local string. Both are filled with the
			// nickname and the like count.
			if (map != null && map.containsKey("SHARE_MY_LIKED_CONTENT")) {
				text = StringUtil.fillPlaceholders(map.get("SHARE_MY_LIKED_CONTENT"), "", nickName,
						getString(R.string.sharepopup_posttitle_pic), "", likeMeCount);
			}
			shareContent.setText(TextUtils.isEmpty(text) ? getString(R.string.sharepopup_when_sharelikeme, getString(R.string.app_name), likeMeCount) : text);
			shareContent.setSite(getString(R.string.app_name));
			String title = "";
			if (map != null && map.containsKey("SHARE_COMMON_TITLE")) {
				title = StringUtil.fillPlaceholders(map.get("SHARE_COMMON_TITLE"), "", nickName,
						getString(R.string.sharepopup_posttitle_pic), "", likeMeCount);
			}
			shareContent.setTitle(TextUtils.isEmpty(title) ? getString(R.string.sharepopup_sharetitle, getString(R.string.app_name)) : title);

			// The popup is anchored to the tapped share button. Its result goes to LikeMeCallback.
			SharePopup sharePopup = new SharePopup(this, 1, shareContent);
			sharePopup.setCallback(new LikeMeCallback(this));
			sharePopup.show(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The executor is only shut down, so a load already running still finishes and posts to
		// the handler.
		if (imageLoader != null)
			imageLoader.release();
		if (executor != null)
			executor.shutdown();
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a finished
	 * activity alive. Messages that arrive after it is collected are dropped.
	 */
	private static class MessageHandler extends Handler {
		private WeakReference<LikeMeActivity> activityRef;
		private MessageHandler(LikeMeActivity activity) {
			activityRef = new WeakReference<LikeMeActivity>(activity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LikeMeActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Message codes: 0 carries an error string, 1 carries the page's DatFriend list, and 2
			// asks for another load.
			switch (msg.what) {
			//获取数据失败
			case 0:
				activity.loading = false;
				String err = (String) msg.obj;
				// A failed later page leaves the rows already shown in place.
				if (activity.adapter != null && activity.adapter.getItemCount() > 0) {
					break;
				}
				// The error text is compared with the network-error string to choose between the
				// offline picture and the generic failure picture.
				if (err.equals(activity.getString(R.string.if_net_error))) {
					activity.emptyImage.setImageResource(R.drawable.connectutil_net_error);
					activity.emptyText1.setText(R.string.include_empty_neterror1);
					activity.emptyText2.setText(R.string.include_empty_neterror2);
				} else {
					activity.emptyImage.setImageResource(R.drawable.friends_empty);
					activity.emptyText1.setText(R.string.connectutil_data_achieve_fail);
					activity.emptyText2.setText(err);
				}
				activity.recyclerView.setVisibility(View.GONE);
				activity.shareLayout.setVisibility(View.GONE);
				activity.conditionText.setVisibility(View.GONE);
				activity.emptyLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				activity.loading = false;
				ArrayList<DatFriend> result = (ArrayList<DatFriend>)msg.obj;
				ArrayList<DatFriend> currentList = null;
				if (activity.adapter != null) {
					currentList = activity.adapter.getFriends();
				}
				boolean hasOld = currentList != null && currentList.size() > 0;

				// The empty screen appears only when this page is empty and nothing was shown
				// before. An empty later page leaves the list alone.
				if ((result.size() <= 0) && !hasOld) { //没数据，显示空界面
					activity.recyclerView.setVisibility(View.GONE);
					activity.shareLayout.setVisibility(View.GONE);
					activity.conditionText.setVisibility(View.GONE);
					activity.emptyLayout.setVisibility(View.VISIBLE);
					activity.emptyImage.setImageResource(R.drawable.friends_empty);
					activity.emptyText1.setText(R.string.include_empty_likeyou1);
					activity.emptyText2.setText(R.string.include_empty_likeyou2);
					break;
				}

				activity.recyclerView.setVisibility(View.VISIBLE);
				activity.shareLayout.setVisibility(View.VISIBLE);
				activity.conditionText.setVisibility(View.VISIBLE);
				activity.emptyLayout.setVisibility(View.GONE);

				// Appends a page in place. With 20 friends plus a bottom row, adapterPos is 21 and
				// oldSize is 20. After adding 10, row 20 is rebound as a friend and rows 21 to 30
				// are inserted, giving 31 rows with the bottom row last.
				if (activity.adapter != null && result.size() > 0) {
					int oldSize = currentList.size();
					// Read before addAll, because getItemCount() is derived from friends.size(). If it equals
					// oldSize, the list had no trailing bottom row.
					int adapterPos = activity.adapter.getItemCount();
					synchronized (currentList) {
						currentList.addAll(result);
					}
					//如果旧列表没有尾部视图，则添加后通知项插入
					if (adapterPos == oldSize) {
						activity.adapter.notifyItemRangeInserted(oldSize, result.size());
					} else { //否则先更新尾部位置，然后再通知项插入
						activity.adapter.notifyItemChanged(oldSize);
						activity.adapter.notifyItemRangeInserted(oldSize + 1, result.size());
					}
				} else {
					// The first non-empty page creates the adapter around the result list itself.
					// That list then becomes the shared list for later pages.
					if (activity.adapter == null) {
						activity.adapter = activity.new FriendAdapter(activity, activity.recyclerView, result);
						activity.recyclerView.setAdapter(activity.adapter);
					}
				}
				break;
			// Queues a fresh LoadThread at the current offset, then drops into default.
			case 2: //重刷新
				activity.executor.execute(activity.new LoadThread());
			default:
				break;
			}
		}
	}

	/**
	 * Submitted to the executor rather than started, so run() executes on the executor's single
	 * thread.
	 */
	class LoadThread extends Thread {
		@Override
		public void run() {
			loading = true;
			// A blocking network call for the page at the current offset.
			String result = ConnectUtil.getInstance().getLikeMeList(offset);
			Message msg = handler.obtainMessage();
			try {
				// An empty response is reported with the network-error text, which the handler
				// recognises.
				if (TextUtils.isEmpty(result)) {
					msg.what = 0;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject json = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(json, "code");
					if (code.equals("0")) {
						JSONArray msgs = json.optJSONArray("data");
						ArrayList<DatFriend> friends = new ArrayList<>();
						if (msgs != null) {
							// Copies the shown list under its lock, so the duplicate check can
							// iterate while the UI thread appends or removes rows.
							ArrayList<DatFriend> currentList = null;
							if (adapter != null) {
								ArrayList<DatFriend> shown = adapter.getFriends();
								synchronized (shown) {
									currentList = new ArrayList<>(shown);
								}
							}
							DatFriend friend;
							int currentListSize = currentList != null ? currentList.size() : 0;
							boolean vipLimit;
							for (int i = 0; i < msgs.length(); i++) {
								JSONObject jOb = msgs.getJSONObject(i);
								if (jOb != null) {
									friend = new DatFriend(jOb.toString());
									if (currentList == null || AppUtil.indexOfFriend(friend, currentList) < 0) { //过滤重复项
										vipLimit = account != null ? account.getIsVip() == 1 : false;
										// The ternary binds after ||, so a VIP account or a
										// negative limit accepts every entry. Otherwise an entry
										// is accepted only while shown plus accepted is below the
										// limit. With limit 10 and 8 shown, two are taken, then
										// loading stops.
										vipLimit = vipLimit || showLikeCountLimit < 0 ? true : (currentListSize + friends.size() < showLikeCountLimit); //判断VIP权限
										if (!vipLimit) { //非vip停止获取
											hasMore = false;
											break;
										}
										friends.add(friend);
									}
								}
							}

							// Only accepted entries advance the offset. A page cut short by the
							// limit leaves the offset at the last accepted item.
							offset += friends.size();

							if (account != null) {
								int count = account.getLikeMeCount();
								// Stops paging once shown plus new rows reach the account's like
								// count.
								if (currentListSize + friends.size() >= count) {
									hasMore = false;
								}
							}
						}
						// A success code with no data array still posts an empty list, which leads
						// to the empty screen if nothing is shown yet.
						msg.what = 1;
						msg.obj = friends;
					} else {
						String message = JsonUtils.getStringOrEmpty(json, "msg");
						msg.what = 0;
						// A non-zero code is turned into user text from the code and the server
						// message.
						msg.obj = ConnectUtil.getErrorMessage(code, message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 0;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			// Every path sets what and obj before this point, so each load posts exactly one
			// message.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Shows one row per DatFriend, plus an optional trailing hint row. Its list object is shared
	 * with the handler and the receiver.
	 */
	class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final LikeMeActivity activity = LikeMeActivity.this;
		private Activity context;
		RecyclerView recyclerView;
		ArrayList<DatFriend> friends;

		public ArrayList<DatFriend> getFriends() {
			return friends;
		}

		private FriendAdapter(Activity context, RecyclerView recyclerView, ArrayList<DatFriend> friend) {
			super();
			this.context = context;
			this.recyclerView = recyclerView;
			this.friends = friend;
		}

		// item count
		@Override
		public int getItemCount() {
			// The count depends on the current account. A VIP gets size. A non-VIP with limit 10
			// and 25 likes gets size + 1. With limit 30 and 25 likes, it gets size. With a null
			// account and a non-negative limit, the count is -1, which gives size + 1.
			int limit = 0;
			int count = -1;
			boolean vipLimit;
			if (account != null) {
				vipLimit = account.getIsVip() == 1;
				count = account.getLikeMeCount();
			} else {
				vipLimit = false;
			}
			if (vipLimit) {
				limit = friends.size(); //取消尾部显示
			} else {
				if (showLikeCountLimit >= 0) {
					if (count >= 0 && showLikeCountLimit >= count) { //获取的已经是全部就算不是vip也调整数目到正确
						limit = friends.size(); //取消尾部显示
					} else {
						limit = friends.size() + 1;
					}
				} else {
					limit = friends.size();
				}
			}
			return limit;
		}

		// view type: 0 friend item, 1 bottom hint
		@Override
		public int getItemViewType(int position) {
			int type = 0;
			int count = -1;
			boolean vipLimit;
			boolean overLimit = false;
			if (account != null) {
				vipLimit = account.getIsVip() == 1;
				count = account.getLikeMeCount();
			} else {
				vipLimit = false;
			}
			if (!vipLimit && showLikeCountLimit >= 0) { //不是vip的情况
				if ((count < 0 || showLikeCountLimit < count)) //不是最后一页
					overLimit = false;
				else
					overLimit = true;
			} else {
				overLimit = true;
			}
			if (!overLimit) {
				if (position >= friends.size()) {
					type = 1;
				}
			}
			return type;
		}

		// create view holder
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			switch (viewType) {
			case 0:
				// Inflated without a parent, so the row takes the RecyclerView's default layout
				// params rather than the layout's root params.
				View parentView = View.inflate(context, R.layout.recycler_newlike, null);
				viewHolder = new FriendViewHolder(parentView);
				//按下效果
				StateListDrawable imageDrawable = ImageUtils.createRectStateDrawable(0xFFFFFFFF, 0x88FFFFFF, android.R.attr.state_pressed);
				VersionCompat.setViewBackground(viewHolder.itemView, imageDrawable);
				boolean normal = DisplayUtils.isHighDpi();
				((FriendViewHolder)viewHolder).nameText.setTextSize(normal ? 13.7f : 15.7f);
				((FriendViewHolder)viewHolder).timeText.setTextSize(normal ? 12 : 14);
				break;
			case 1:
				// Inflated against the parent without attaching, so the layout's own root params
				// apply.
				View bottomView = getLayoutInflater().inflate(R.layout.recycler_likeme_bottom, parent, false);
				viewHolder = new BottomViewHolder(bottomView);
				imageDrawable = ImageUtils.createRectStateDrawable(0xFFFFFFFF, 0x88FFFFFF, android.R.attr.state_pressed);
				VersionCompat.setViewBackground(viewHolder.itemView, imageDrawable);
				normal = DisplayUtils.isHighDpi();
				((BottomViewHolder)viewHolder).tipText.setTextSize(normal ? 12 : 14);
				break;
			}
			return viewHolder;
		}

		// bind view holder
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
			case 0:
				FriendViewHolder viewHolder = (FriendViewHolder)holder;
				// Safe because type 0 is returned only for positions below friends.size().
				DatFriend friend = friends.get(position);
				String headUrl = friend.getImageUrl();
				String name = friend.getNickname();
				long likeDate = friend.getCreateTime();
				// A creation time of zero or less shows no time text.
				String likeTime = likeDate > 0 ? DateUtils.formatTimeAgo(likeDate) : "";
				ViewGroup.LayoutParams avatarParams = viewHolder.avatar.getLayoutParams();
				boolean normal = DisplayUtils.isHighDpi();
				// The avatar size is set on the view and also used to request a thumbnail of the
				// same pixel size.
				avatarSize = DisplayUtils.dpToPx(normal ? 42 : 45);
				avatarParams.width = avatarSize;
				avatarParams.height = avatarSize;
				headUrl = StringUtil.buildThumbnailUrl(avatarSize, avatarSize, headUrl);
				ImageDownloader.getInstance().display(imageLoader, viewHolder.avatar, headUrl, null);
				viewHolder.nameText.setText(name);
				viewHolder.timeText.setText(likeTime);
				// A new listener is attached on each bind, replacing the one from the holder's
				// previous position.
				viewHolder.itemView.setOnClickListener(new LikeMeItemClickListener(this));
				break;
			case 1:
				BottomViewHolder bottomViewHolder = (BottomViewHolder)holder;
				// Tapping the hint row is handled by LikeMeMemberClickListener.
				bottomViewHolder.itemView.setOnClickListener(new LikeMeMemberClickListener(this));
				break;
			default:
				break;
			}
		}
		/**
		 * Caches the avatar, name and time views of a friend row.
		 */
		private class FriendViewHolder extends RecyclerView.ViewHolder {
			private ImageView avatar;
			private TextView nameText;
			private TextView timeText;
			public FriendViewHolder(View v) {
				super(v);
				avatar = (ImageView)v.findViewById(R.id.iv_icon);
				nameText = (TextView)v.findViewById(R.id.tv_name);
				timeText = (TextView)v.findViewById(R.id.tv_time);
			}
		}
		/**
		 * Caches the hint text view of the trailing row.
		 */
		private class BottomViewHolder extends RecyclerView.ViewHolder {

			private TextView tipText;
			public BottomViewHolder(View v) {
				super(v);
				tipText = (TextView)v.findViewById(R.id.tv_hint);
			}

		}

	}
	public class VerticalLayoutManager extends LinearLayoutManager {

		public VerticalLayoutManager(Context context) {
			super(context);
			// 1 is LinearLayoutManager.VERTICAL.
			setOrientation(1); // vertical orientation
		}
	}

	/**
	 * Adds top spacing only. onDraw paints nothing extra.
	 */
	public class SpaceDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}

		// item offsets
		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			// The first row gets a 3dp top gap and every other row a 1px gap, which shows the
			// background between rows.
			if (parent.getLayoutManager() instanceof LinearLayoutManager) {
				if (parent.getChildAdapterPosition(view) == 0) //第一项空出背景色
					outRect.set(0, DisplayUtils.dpToPx(3), 0, 0);
				else
					outRect.set(0, 1, 0, 0);
			}
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread alongside the handler and
	 * adapter.
	 */
	private class NewLikeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(OtherInfoActivity.ACTION_RELATION_CHANGE)) {
				if (adapter != null) {
					if (intent != null) {
						// Only likeMe 0 removes a row. A missing extra reads as -1 and is ignored.
						int likeMe = intent.getIntExtra("likeMe", -1);
						long uid = intent.getLongExtra("fid", -1);
						ArrayList<DatFriend> list = adapter.getFriends();
						if (list != null && likeMe == 0) {
							for (int i = 0; i < list.size(); i++) {
								// Removes the first row with the matching user id, then breaks, so
								// the loop index is never used after the list shrinks.
								if (uid == list.get(i).getUserId()) {
									synchronized (list) {
										list.remove(i);
									}
									adapter.notifyItemRemoved(i);
									if (account != null) {
										int count = account.getLikeMeCount();
										// The decremented count is saved and broadcast so the
										// personal screen can refresh its own figure.
										account.setLikeMeCount(count - 1);
										ConnectUtil.getInstance().saveAccount(account);
										String countString = String.valueOf(count - 1);
										updateCount(countString);
										intent = new Intent(PersonalFragment.ACTION_LIKE_COUNT);
										sendBroadcast(intent);
									}
									break;
								}
							}

						}
					}
				}
			} else if (action.equals(ConnectUtil.balanceSucAction)) {
				// pos and viewType must be read before account is replaced below, because getItemCount() and
				// getItemViewType(int) read the account field. Read afterwards, a new VIP would already report
				// no bottom row. With no adapter, pos is -1 and viewType stays 0, so nothing is
				// removed.
				int pos = adapter != null ? adapter.getItemCount() - 1 : -1;
				int viewType = adapter != null ? adapter.getItemViewType(pos) : 0;
				DatAccount upAccount = ConnectUtil.getInstance().loadAccount();
				if (upAccount != null) {
					account = upAccount;
					hasMore = true;
					// The bottom row is removed only when it existed before the account update.
					// Message 2 then loads the rest at the current offset.
					if (upAccount.getIsVip() == 1 && viewType == 1) { //刷新底View的涉及到异步，因此无法并列操作
						adapter.notifyItemRemoved(pos);
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	}
}
