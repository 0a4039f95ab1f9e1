/*
 * Shows a paged list of accounts that the current user follows, with an empty or error view when
 * the list is empty. onCreate builds the views, registers LikeReceiver and queues a LikeLoadThread
 * on a single-thread executor. The loader fetches one page at the current offset, drops entries
 * already in the adapter, advances offset and hasMore, and posts the result to ResultHandler. On
 * the main thread, ResultHandler then creates or extends the adapter, or shows the empty view. The
 * fields loading, offset and hasMore are shared by the loader thread and the main thread.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的人列表
 */
public class ILikeActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	/**
	 * Single-thread executor, so queued page loads run one at a time in the order they were
	 * submitted.
	 */
	ExecutorService executor;

	private LinearLayout emptyLayout;
	private ImageView emptyIcon;
	private TextView emptyText1;
	private TextView emptyText2;

	private LikeReceiver likeReceiver;
	/**
	 * Disk cache used when binding avatars in LikeAdapter; it is set to circular images in
	 * onCreate and released in onDestroy.
	 */
	private com.imageloader.cache.DiskCache imageLoader;

	private ResultHandler handler;

	/**
	 * Loaded once in onCreate. Its like count decides hasMore, and LikeReceiver decrements it.
	 */
	public DatAccount account;


	RecyclerView recyclerView;
	/**
	 * Set true when a load starts on the executor and back to false in ResultHandler for both
	 * success and failure.
	 */
	public boolean loading;
	/**
	 * Cleared once the number of listed entries reaches the account's like count; it is never set
	 * back to true here.
	 */
	public boolean hasMore = true;
	/**
	 * Paging position sent to the server. It starts at 0 and grows by the raw page length after
	 * each successful parse.
	 */
	public int offset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ilike);

		executor = Executors.newSingleThreadExecutor();

		imageLoader = AppUtil.createDiskCache();
		imageLoader.setCircular(true);
		GradientDrawable transDrawable = ImageUtils.createCircleDrawable(0xfff4f4f4);
		imageLoader.setFailedDrawable(transDrawable);
		imageLoader.setLoadingDrawable(transDrawable);

		account = ConnectUtil.getInstance().loadAccount();

		likeReceiver = new LikeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OtherInfoActivity.ACTION_OTHER_INFO);
		intentFilter.addAction(OtherInfoActivity.ACTION_RELATION_CHANGE);
		// Registered on the application context, so onDestroy must unregister it on that same
		// context.
		getApplicationContext().registerReceiver(likeReceiver, intentFilter);

		emptyLayout = (LinearLayout) findViewById(R.id.include_empty);
		emptyIcon = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
		emptyText1 = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
		emptyText2 = (TextView) emptyLayout.findViewById(R.id.tv_empty2);

		// Stays hidden until a load fails or returns nothing while the list is empty.
		emptyLayout.setVisibility(View.GONE);

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(this);

		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setImageDrawable(ImageUtils.createImageStateDrawable(
                0x00000000, 0x00ffffff, R.drawable.share_back,
                R.drawable.share_back, android.R.attr.state_pressed));
		TextView titleText = (TextView) findViewById(R.id.tv_title);

		// When true, the smaller dimension variants are chosen for the title and empty texts
		// below.
		final boolean ime1080 = DisplayUtils.isHighDpi();
		handler = new ResultHandler(this);

		recyclerView = (RecyclerView) findViewById(R.id.rcv);

		recyclerView.setHasFixedSize(true);
		ItemSpacingDecoration itemSpacingDecoration= new ItemSpacingDecoration();
		recyclerView.addItemDecoration(itemSpacingDecoration);
		recyclerView.setLayoutManager(new VerticalLayoutManager(ILikeActivity.this));
		recyclerView.setOnTouchListener(new LoadMoreScrollListener(this));

		// Starts the first page load with offset 0.
		executor.execute(new LikeLoadThread());

		Resources res = getResources();
		float titleFS = res.getDimension(R.dimen.title_small);
		float titleFL = res.getDimension(R.dimen.title_large);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ime1080 ? titleFS : titleFL);

		float f1S = res.getDimension(R.dimen.empty1_small);
		float f1L = res.getDimension(R.dimen.empty1_large);
		float f2S = res.getDimension(R.dimen.empty2_small);
		float f2L = res.getDimension(R.dimen.empty2_large);
		emptyText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ime1080 ? f1S : f1L);
		emptyText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ime1080 ? f2S : f2L);
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View itemView,
			int position, long id) {
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the closing transition uses these animations instead of the
		// default ones.
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (imageLoader != null) {
			imageLoader.release();
		}

		if (executor != null) {
			// Shutdown lets a load that is running or already queued finish, and accepts no new
			// ones.
			executor.shutdown();
		}

		if (likeReceiver != null) {
			getApplicationContext().unregisterReceiver(likeReceiver);
			// Clearing the field makes a second call skip the unregister.
			likeReceiver = null;
		}
	}

	// Largest value in the array.
	final int findMax(int[] values) {
		// The array must be non-empty; reading values[0] throws on an empty array.
		int max = values[0];
		for (int value : values) {
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	class LikeLoadThread extends Thread {
		@Override
		public void run() {
			// Runs on the executor thread, not the UI thread.
			loading = true;

			ConnectUtil connectUtil = ConnectUtil.getInstance();
			String result = connectUtil.getMyLikeList(offset);
			Message msg = handler.obtainMessage();

			try {
				// A null or empty response is reported with the net-error string, which
				// ResultHandler compares against to pick the network-error layout.
				if (TextUtils.isEmpty(result)) {
					msg.what = 0;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject json = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(json, "code");

					if (code.equals("0")) {
						JSONArray array = json.optJSONArray("data");
						ArrayList<DatFriend> result2 = new ArrayList<DatFriend>();

						if (array != null) {
							ArrayList<DatFriend> adaptFriends = null;

							if (adapter != null) {
								ArrayList<DatFriend> friends = adapter.getFriends();
								// The adapter list is copied while holding its lock, because the
								// main thread appends to it and removes from it under the same
								// lock.
								synchronized (friends) {
									adaptFriends = new ArrayList<DatFriend>(friends);
								}
							}

							for (int i = 0; i < array.length(); i++) {
								JSONObject moodObj = array.getJSONObject(i);
								if (moodObj != null) {
									DatFriend friend = new DatFriend(moodObj.toString());
									// Entries already shown, as matched by AppUtil.indexOfFriend,
									// are skipped so a shifted server page does not duplicate
									// rows.
									if (adaptFriends == null || AppUtil.indexOfFriend(friend, adaptFriends) < 0) {
										result2.add(friend);
									}
								}
							}

							// The offset advances by the full page length, including skipped
							// duplicates. For example, offset 20 and a page of 20 with 3
							// duplicates gives offset 40 and 17 new rows.
							offset += array.length();

							if (account != null) {
								int count1 = adaptFriends != null ? adaptFriends.size() : 0;
								int count2 = account.getMyLikeCount();
								// The adapter count is read from the snapshot plus the new rows.
								// For example, 40 shown plus 10 new against a like count of 50
								// clears hasMore. A missing "data" array leaves hasMore unchanged
								// and sends an empty list.
								if (count1 + result2.size() >= count2) {
									hasMore = false;
								}
							}
						}

						msg.what = 1;
						msg.obj = result2;
					} else {
						// Any code other than "0" is turned into a display message by
						// ConnectUtil.getErrorMessage, using the server's "msg" field.
						String reason = JsonUtils.getStringOrEmpty(json, "msg");
						msg.what = 0;
						msg.obj = ConnectUtil.getErrorMessage(code, reason);
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();

				msg.what = 0;
				// A malformed response becomes a failure message that includes the parser's
				// exception text.
				msg.obj = getString(R.string.connectutil_resolve_fail, ex.getMessage());
			}

			// The handler was created on the UI thread in onCreate, so handleMessage runs there.
			handler.sendMessage(msg);
		}
	}

	LikeAdapter adapter;
	/**
	 * The list passed to the constructor is the first page's result list. ResultHandler later
	 * appends to that same list, and LikeReceiver removes from it.
	 */
	class LikeAdapter extends RecyclerView.Adapter<ILikeActivity.LikeAdapter.LikeViewHolder> {
		Activity activity;
		RecyclerView recyclerView;
		public ArrayList<DatFriend> getFriends() {
			return friends;
		}

		ArrayList<DatFriend> friends;


		@Override
		public int getItemCount() {
			return friends.size();
		}

		@Override
		public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View itemView = View.inflate(activity, R.layout.recycler_newlike, null);
			return new LikeViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(LikeViewHolder holder, final int position) {
			DatFriend friend = friends.get(position);

			String imageUrl = friend.getImageUrl();
			String firstName = friend.getNickname();
			long time = friend.getCreateTime();
			// A create time of zero or less shows no time text.
			String timeText = time > 0 ? DateUtils.formatTimeAgo(time) : "";
			boolean ime1080 = DisplayUtils.isHighDpi();
			// One pixel size, 42 dp or 45 dp, serves both as the requested thumbnail size and as
			// the avatar view size, so the fetched image matches the view.
			int imageLength = DisplayUtils.dpToPx(ime1080 ? 42 : 45);
			imageUrl = StringUtil.buildThumbnailUrl(imageLength, imageLength, imageUrl);

			ImageDownloader.getInstance().display(imageLoader, holder.avatar, imageUrl, null);
			ViewGroup.LayoutParams lp = holder.avatar.getLayoutParams();
			lp.width = imageLength;
			lp.height = imageLength;

			holder.nameText.setText(firstName);
			holder.timeText.setText(timeText);
			StateListDrawable stateDrawable = ImageUtils.createRectStateDrawable(
					0xffffffff, 0x88ffffff, android.R.attr.state_pressed);

			holder.itemView.setOnClickListener(new FriendItemClickListener(this));

			VersionCompat.setViewBackground(holder.itemView, stateDrawable);

			// setTextSize without a unit uses scaled pixels.
			holder.nameText.setTextSize(ime1080 ? 13.7f : 15.7f);
			holder.timeText.setTextSize(ime1080 ? 12 : 14);
		}

		private class LikeViewHolder extends RecyclerView.ViewHolder {
			private ImageView avatar;
			private TextView nameText;
			private TextView timeText;

			public LikeViewHolder(View itemView) {
				super(itemView);
				avatar = (ImageView) itemView.findViewById(R.id.iv_icon);
				nameText = (TextView) itemView.findViewById(R.id.tv_name);
				timeText = (TextView) itemView.findViewById(R.id.tv_time);
			}
		}

		/**
		 * The constructor is private, but the enclosing activity can still call it because it is a
		 * member of the same top-level class.
		 */
		private LikeAdapter(Activity activity, RecyclerView recyclerView, ArrayList<DatFriend> friends) {
			this.activity = activity;
			this.recyclerView = recyclerView;
			this.friends = friends;

		}
	}

	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			RecyclerView.LayoutManager manager= parent.getLayoutManager();
			if (manager instanceof LinearLayoutManager){

				// Only a LinearLayoutManager gets offsets. The first row gets a 3 dp top gap and
				// every later row gets a 1-pixel top gap.
				int position = parent.getChildAdapterPosition(view);
				if(position == 0)
				{

					outRect.set(0,DisplayUtils.dpToPx(3),0,0);
				}
				else
				{
					outRect.set(0,1,0,0);
				}
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}
	}

	public class VerticalLayoutManager extends LinearLayoutManager {


		public VerticalLayoutManager(Context context) {
			super(context);
			this.setOrientation(VERTICAL);
		}

	}


	/**
	 * Static, with a weak reference, so pending messages do not hold the activity strongly.
	 */
	private static class ResultHandler extends Handler {
		private WeakReference<ILikeActivity> activityRef;

		private ResultHandler(ILikeActivity activity) {
			activityRef = new WeakReference<ILikeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ILikeActivity activity = activityRef.get();
			// If the activity has already been collected, the message is dropped.
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case 0: {
				activity.loading = false;
				String reason = (String) msg.obj;

				// When rows are already shown, a failed load is ignored so the existing list stays
				// visible.
				if (activity.adapter != null && activity.adapter.getItemCount() > 0) {
					break;
				}

				activity.recyclerView.setVisibility(View.GONE);

				// The reason string is compared with the net-error text to choose between the
				// network-error layout and the generic failure layout, which shows the server
				// reason.
				if (reason.equals(activity.getString(R.string.if_net_error))) {
					activity.emptyIcon.setImageResource(R.drawable.connectutil_net_error);
					activity.emptyText1.setText(R.string.include_empty_neterror1);
					activity.emptyText2.setText(R.string.include_empty_neterror2);
				} else {
					activity.emptyIcon.setImageResource(R.drawable.friends_empty);
					activity.emptyText1.setText(R.string.connectutil_data_achieve_fail);
					activity.emptyText2.setText(reason);
				}

				activity.recyclerView.setVisibility(View.GONE);
				activity.emptyLayout.setVisibility(View.VISIBLE);

				break;
			}
			case 1: {
				activity.loading = false;
				ArrayList<DatFriend> result = (ArrayList<DatFriend>) msg.obj;
				ArrayList<DatFriend> adaptFriends = null;

				if (activity.adapter != null) {
					adaptFriends = activity.adapter.getFriends();
				}

				boolean hasAdapt = adaptFriends != null && adaptFriends.size() > 0;

				// The list is shown whenever there are new rows or existing rows, even if this
				// page added none.
				if (result.size() > 0 || hasAdapt) {
					activity.recyclerView.setVisibility(View.VISIBLE);
					activity.emptyLayout.setVisibility(View.GONE);

					// New items are appended when an adapter already exists. Otherwise an adapter
					// is created.
					if (activity.adapter == null) {
						if (activity.adapter == null) {
							// The first non-empty result list becomes the adapter's backing list.
							activity.adapter = Objects.requireNonNull(activity).new LikeAdapter(activity, activity.recyclerView, result);
							activity.recyclerView.setAdapter(activity.adapter);
						}
					} else {
						// The insert position is the size before appending. For example, 20
						// existing rows plus 5 new rows gives notifyItemRangeInserted(20, 5).
						int position = adaptFriends.size();
						synchronized (adaptFriends) {
							adaptFriends.addAll(result);
						}
						activity.adapter.notifyItemRangeInserted(position, result.size());
					}
				} else {
					// The empty "no likes" view appears only when there are neither new rows nor
					// existing rows.
					activity.recyclerView.setVisibility(View.GONE);
					activity.emptyLayout.setVisibility(View.VISIBLE);

					activity.emptyIcon.setImageResource(R.drawable.friends_empty);
					activity.emptyText1.setText(R.string.include_empty_ilike1);
					activity.emptyText2.setText(R.string.include_empty_ilike2);
				}

				break;
			}
			}
		}
	}

	private class LikeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				// Only ACTION_RELATION_CHANGE is handled. ACTION_OTHER_INFO is registered in
				// onCreate but does nothing here.
				if (!TextUtils.isEmpty(action)
						&& action.equals(OtherInfoActivity.ACTION_RELATION_CHANGE)) {
					if (adapter == null || intent == null) {
						return;
					}

					// Both extras default to -1, so an intent that lacks them removes nothing.
					int iLike = intent.getIntExtra("iLike", -1);
					long fid = intent.getLongExtra("fid", -1);
					ArrayList<DatFriend> friends =
							adapter.getFriends();

					if (friends != null && iLike == 0) {
						for (int i = 0; i < friends.size(); i++) {
							// Only the first row whose user id matches is removed, and the loop
							// then stops.
							if (fid == friends.get(i).getUserId()) {
								synchronized (friends) {
									friends.remove(i);
								}
								adapter.notifyItemRemoved(i);

								if (account != null) {
									int iLikeCount = account.getMyLikeCount();
									// The stored like count is decremented and saved, then
									// ACTION_LIKE_COUNT is broadcast so other screens can refresh
									// the count.
									account.setMyLikeCount(iLikeCount - 1);
									ConnectUtil.getInstance().saveAccount(account);

									Intent likeIntent = new Intent(PersonalFragment.ACTION_LIKE_COUNT);
									sendBroadcast(likeIntent);
								}

								break;
							}
						}
					}
				}
			}
		}
	}
}
