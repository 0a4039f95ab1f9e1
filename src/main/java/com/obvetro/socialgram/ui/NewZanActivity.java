/*
 * Loads one kind of post notification list and shows it either as a scrolling list or as an empty
 * or error page. The kind is chosen by the "type" intent extra, values "1" to "4". onCreate sets
 * up two image caches and the views, then queues a LoadNewsThread on a single-thread executor.
 * That task fetches and parses the list off the main thread and posts exactly one SUCCESS or
 * FAILED message to ActivityHandler, which fills the views on the main thread. The worker and the
 * handler share listType, and the adapter loads its thumbnails through headerHelper; both caches
 * are released in onDestroy.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatNew;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewZanActivity extends BaseActivity implements View.OnClickListener {

	private ActivityHandler handler;
	private ExecutorService executor;
	private RecyclerView recyclerView;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyTitle;
	private TextView emptySubtitle;
	/**
	 * Comes from the "type" extra, with "1" when it is missing or empty. It is sent with the
	 * request and to SysMSGFragment, and it picks the title and the empty-page texts. A value
	 * outside "1" to "4" keeps the layout's title and sets no empty-page image or text.
	 */
	private String listType;

	/**
	 * Feeds the adapter's thumbnails, with a light grey rounded drawable while loading and on
	 * failure.
	 */
	private DiskCache headerHelper;
	/**
	 * Set up as a circular cache with a grey circle placeholder; it is released with headerHelper
	 * in onDestroy.
	 */
	private DiskCache footerHelper;
	private NewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newzan);

		handler = new ActivityHandler(this);
		// With a single thread, loads run one after another and never at the same time.
		executor = Executors.newSingleThreadExecutor();

		headerHelper = AppUtil.createDiskCache();
		// The same drawable serves both the loading and the failed state, so a thumbnail that
		// failed to load looks like one still loading.
		GradientDrawable dr = ImageUtils.createRoundedColorDrawable(
				0xfff4f4f4, null);
		headerHelper.setLoadingDrawable(dr);
		headerHelper.setFailedDrawable(dr);

		footerHelper = AppUtil.createDiskCache();
		footerHelper.setCircular(true);
		dr = ImageUtils.createCircleDrawable(0xfff4f4f4);
		footerHelper.setLoadingDrawable(dr);
		footerHelper.setFailedDrawable(dr);

		listType = getIntent().getStringExtra("type");
		if (TextUtils.isEmpty(listType)) {
			listType = "1";
		}

		emptyLayout = (LinearLayout) findViewById(R.id.include_empty);
		emptyImage = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
		emptyTitle = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
		emptySubtitle = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
		// Stays hidden until the handler decides between the list and the empty page.
		emptyLayout.setVisibility(View.GONE);

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_back))
				.setImageDrawable(ImageUtils
						.createImageStateDrawable(0,
								0xffffff, R.drawable.share_back,
								R.drawable.share_back,
								android.R.attr.state_pressed));

		// Unlike the empty page, the title has no fallback branch, so it is only replaced for the
		// four known types.
		TextView tvtitle = (TextView) findViewById(R.id.tv_title);
		if (listType.equals("4")) {
			tvtitle.setText(getString(R.string.newzan_title));
		} else if (listType.equals("3")) {
			tvtitle.setText(getString(R.string.newcomm_title));
		} else if (listType.equals("1")) {
			tvtitle.setText(getString(R.string.newat_title));
		}
		else if(listType.equals("2")) {
			tvtitle.setText(getString(R.string.newtransmit_title));

		}


		recyclerView = (RecyclerView) findViewById(R.id.rcv_newZan);
		recyclerView.setHasFixedSize(true);
		SpacingDecoration spacingDecoration = new SpacingDecoration();
		recyclerView.addItemDecoration(spacingDecoration);
		recyclerView.setLayoutManager(new NewZanLayoutManager(this));

		// On high-density screens the smaller dimension resources are used, for the title here and
		// for the two empty-page texts below.
		boolean highDpi = DisplayUtils.isHighDpi();
		float tsmall = getResources().getDimension(R.dimen.title_small);
		float tlarge = getResources().getDimension(R.dimen.title_large);
		tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? tsmall
				: tlarge);

		float t1small = getResources().getDimension(R.dimen.empty1_small);
		float t1large = getResources().getDimension(R.dimen.empty1_large);
		float t2small = getResources().getDimension(R.dimen.empty2_small);
		float t2large = getResources().getDimension(R.dimen.empty2_large);
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? t1small
				: t1large);
		emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? t2small
				: t2large);

		// Queued only after every view field is assigned, because the handler reads those fields
		// when the result arrives.
		executor.execute(new LoadNewsThread());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * The back row's click also ends here, so both ways out use the same closing animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}

	/**
	 * shutdown() stops new tasks from being accepted but does not interrupt a load that is already
	 * running; that load still posts its message to the handler.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (headerHelper != null) {
			headerHelper.release();
		}
		if (footerHelper != null) {
			footerHelper.release();
		}
	}

	/**
	 * Runs as a Runnable on the executor rather than as its own thread. Each run sends exactly one
	 * message: an empty response gives FAILED with the if_net_error text; code "0" gives SUCCESS
	 * with a possibly empty list; any other code gives FAILED with ConnectUtil's message for that
	 * code; a JSON error gives FAILED with the resolve-failure text.
	 */
	private class LoadNewsThread extends Thread {
		@Override
		public void run() {
			String rspStr = ConnectUtil.getInstance().getNewMomentMsg(listType);
			Message msg = handler.obtainMessage();
			try {
				// The handler matches this exact text to show the dedicated network-error texts,
				// so the string used here and the one there must stay the same.
				if (TextUtils.isEmpty(rspStr)) {
					msg.what = FAILED;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject json = new JSONObject(rspStr);
					String rspCode = JsonUtils.getStringOrEmpty(json, "code");
					if (rspCode.equals("0")) {
						JSONArray data = json.optJSONArray("data");
						ArrayList<DatNew> news = new ArrayList<DatNew>();
						// A missing "data" array, or entries that are not objects, are skipped, so
						// the list can be empty; the handler shows that as the empty page, not as
						// an error.
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject dtJson = data.optJSONObject(i);
								if (dtJson != null) {
									// Each entry is turned back into a string because DatNew is
									// built from JSON text.
									news.add(new DatNew(dtJson.toString()));
								}
							}
						}
						msg.what = SUCCESS;
						msg.obj = news;
					} else {
						String rmsg = JsonUtils.getStringOrEmpty(json, "msg");
						msg.what = FAILED;
						msg.obj = ConnectUtil.getErrorMessage(rspCode, rmsg);
					}
				}
			} catch (JSONException e) {
				msg.what = FAILED;
				msg.obj = getString(R.string.connectutil_resolve_fail,
						e.getMessage());
				e.printStackTrace();
			}
			// Sent on every path, so the screen always leaves its initial blank state.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Values for Message.what between LoadNewsThread and ActivityHandler; SUCCESS carries an
	 * ArrayList of DatNew, FAILED carries a String.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;

	// Holds the activity weakly so a pending load does not keep it alive.
	private static class ActivityHandler extends Handler {
		private WeakReference<NewZanActivity> activityRef;

		private ActivityHandler(NewZanActivity activity) {
			activityRef = new WeakReference<NewZanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewZanActivity activity = activityRef.get();
			// The activity has been collected, so the result is dropped.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS: {
				ArrayList<DatNew> news = (ArrayList<DatNew>) msg.obj;

				// SysMSGFragment is told about this type only when at least one item came back,
				// and only if its instance exists.
				if (news.size() > 0) {

					SysMSGFragment sysFrag = SysMSGFragment.getInstance();
					if(sysFrag != null) {
						sysFrag.getAdapter().submitTask(activity.listType);
					}


					// NewsAdapter is an inner class and this handler is static, so the activity
					// instance has to be named to create it.
					activity.adapter = activity.new NewsAdapter(activity,
							activity.recyclerView, news);
					activity.recyclerView.setAdapter(activity.adapter);

					activity.recyclerView.setVisibility(View.VISIBLE);
					activity.emptyLayout.setVisibility(View.GONE);
					// Drops any image the empty page was showing.
					activity.emptyImage.setImageBitmap(null);
				} else {
					// The empty page shows a picture and two texts chosen by type. Example: type
					// "3" gives newcomm_empty with the comment texts.
					activity.recyclerView.setVisibility(View.GONE);
					activity.emptyLayout.setVisibility(View.VISIBLE);
					if (activity.listType.equals("4")) {
						activity.emptyImage
								.setImageResource(R.drawable.collect_zan_empty);
						activity.emptyTitle
								.setText(R.string.include_empty_beizan1);
						activity.emptySubtitle
								.setText(R.string.include_empty_beizan2);
					} else if (activity.listType.equals("3")) {
						activity.emptyImage
								.setImageResource(R.drawable.newcomm_empty);
						activity.emptyTitle
								.setText(R.string.include_empty_comm1);
						activity.emptySubtitle
								.setText(R.string.include_empty_comm2);
					} else if (activity.listType.equals("1")) {
						activity.emptyImage
								.setImageResource(R.drawable.newat_empty);
						activity.emptyTitle.setText(R.string.include_empty_at1);
						activity.emptySubtitle
								.setText(R.string.include_empty_at2);
					} else if (activity.listType.equals("2")) {
						activity.emptyImage
								.setImageResource(R.drawable.newtransmit_empty);
						activity.emptyTitle
								.setText(R.string.include_empty_transmit1);
						activity.emptySubtitle
								.setText(R.string.include_empty_transmit2);
					}
				}
			}
				break;
			case FAILED: {
				// Every FAILED message built by LoadNewsThread carries a String, so this cast
				// holds.
				String err = (String) msg.obj;
				activity.recyclerView.setVisibility(View.GONE);
				activity.emptyLayout.setVisibility(View.VISIBLE);
				activity.emptyImage
						.setImageResource(R.drawable.connectutil_net_error);
				// Only an exact match with the if_net_error text gets the fixed network
				// messages. Any other text appears as the subtitle under a generic title.
				if (err.equals(activity
						.getString(R.string.if_net_error))) {
					activity.emptyTitle.setText(R.string.include_empty_neterror1);
					activity.emptySubtitle
							.setText(R.string.include_empty_neterror2);
				} else {
					activity.emptyTitle
							.setText(R.string.connectutil_data_achieve_fail);
					activity.emptySubtitle.setText(err);
				}
			}
				break;
			}
		}
	}

	/**
	 * Binds each DatNew to one row: a thumbnail from the first media entry, the account nickname,
	 * a relative time, the text and four counters. Thumbnails load through the outer headerHelper.
	 */
	class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
		final NewZanActivity outer = NewZanActivity.this;
		private Activity activity;
		private RecyclerView recyclerView;
		List<DatNew> news;
		/**
		 * Used for both sides of the requested thumbnail: 80 dp on high-density screens and 90 dp
		 * elsewhere, converted to pixels.
		 */
		private int imgW;

		private class NewsViewHolder extends RecyclerView.ViewHolder {
			private ImageView picture;
			private TextView nameText;
			private TextView timeText;
			private TextView contentText;
			private TextView commentText;
			private TextView zanText;
			private TextView eyeText;
			private TextView forwardText;

			public NewsViewHolder(View view) {
				super(view);
				picture = (ImageView) view.findViewById(R.id.iv_pic);
				nameText = (TextView) view.findViewById(R.id.tv_name);
				timeText = (TextView) view.findViewById(R.id.tv_time);
				contentText = (TextView) view.findViewById(R.id.tv_content);
				commentText = (TextView) view.findViewById(R.id.tv_comment);
				zanText = (TextView) view.findViewById(R.id.tv_zan);
				eyeText = (TextView) view.findViewById(R.id.tv_eye);
				forwardText = (TextView) view.findViewById(R.id.tv_forward);
			}
		}

		private NewsAdapter(Activity activity, RecyclerView recyclerView,
				List<DatNew> news) {
			this.activity = activity;
			this.recyclerView = recyclerView;
			this.news = news;
			imgW = DisplayUtils
					.dpToPx(DisplayUtils.isHighDpi() ? 80 : 90);
		}

		@Override
		public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// With a null parent the row root's layout_ attributes from XML are not applied, and
			// RecyclerView gives the row default layout params.
			View itemView = View.inflate(activity, R.layout.recycler_newzan,
					null);
			return new NewsViewHolder(itemView);

		}

		@Override
		public void onBindViewHolder(NewsViewHolder viewHolder, int i) {
			final int position = i;
			DatNew newitem = news.get(position);
			// Only the first media entry supplies the thumbnail.
			IFMedia ifmedias = (IFMedia) newitem.getMedia_list().get(0);
			String thumb = ifmedias.getImageUrl();
			thumb = StringUtil.buildThumbnailUrl(imgW, imgW, thumb);
			String content = newitem.getTextContent();
			// Every row shows the logged-in account's nickname, or an empty name when no account
			// loads.
			DatAccount account = ConnectUtil.getInstance().loadAccount();
			String sender = account != null ? account.getNickname() : "";
			long time = newitem.getCreateTime();
			// A time of zero or below shows no timestamp.
			String timespan = time > 0 ? DateUtils.formatTimeAgo(time) : "";

			String eye = newitem.getSeenCount() + "";
			String comment = newitem.getCommentsCount() + "";
			String zan = newitem.getLikedCount() + "";
			String forward = newitem.getForwardCount() + "";

			// thumbnail
			ImageDownloader.getInstance().display(headerHelper,
					viewHolder.picture, thumb, null);
			// The picture is sized 80×90 dp or 90×100 dp by density, while the URL asks for a
			// square imgW×imgW image.
			ViewGroup.LayoutParams lp = viewHolder.picture.getLayoutParams();
			boolean highDpi = DisplayUtils.isHighDpi();
			lp.width = DisplayUtils.dpToPx(highDpi ? 80 : 90);
			lp.height = DisplayUtils.dpToPx(highDpi ? 90 : 100);
			viewHolder.nameText.setText(sender);
			viewHolder.timeText.setText(timespan);
			viewHolder.contentText.setText(content);
			viewHolder.eyeText.setText(eye);
			viewHolder.zanText.setText(zan);
			viewHolder.commentText.setText(comment);
			viewHolder.forwardText.setText(forward);

			// setTextSize(float) takes sp units, unlike the pixel sizes set in onCreate.
			viewHolder.nameText.setTextSize(highDpi ? 13.3f : 15.3f);

			viewHolder.contentText.setTextSize(highDpi ? 12 : 14);
			viewHolder.timeText.setTextSize(highDpi ? 12 : 14);
			viewHolder.eyeText.setTextSize(highDpi ? 12 : 14);
			viewHolder.zanText.setTextSize(highDpi ? 12 : 14);
			viewHolder.commentText.setTextSize(highDpi ? 12 : 14);
			// A new listener is made on each bind and keeps this row's position.
			viewHolder.itemView.setOnClickListener(new ZanPostClickListener(
					NewsAdapter.this, position));
		}

		@Override
		public int getItemCount() {
			return news.size();
		}

	}

	/**
	 * Top spacing: 6 dp above the first adapter item and 4 dp above every other one. Example:
	 * position 0 sets h to 6 and gets 6 dp; position 3 keeps h at 1 and gets 4 dp. Nothing is
	 * added unless the layout manager is a LinearLayoutManager.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			if (parent.getLayoutManager() instanceof LinearLayoutManager) {
				int h = 1;
				if (parent.getChildAdapterPosition(view) == 0) {
					h = 6;
				}
				outRect.set(0, DisplayUtils.dpToPx(h == 6 ? 6 : 4), 0, 0);
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}
	};

	/**
	 * A vertical LinearLayoutManager, which is also what SpacingDecoration checks for before it
	 * adds any spacing.
	 */
	public class NewZanLayoutManager extends LinearLayoutManager {

		public NewZanLayoutManager(Context context) {
			super(context);
			setOrientation(LinearLayoutManager.VERTICAL);
		}

	}

}
