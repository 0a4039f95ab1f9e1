/*
 * Shows a list of topics, marks the ones already chosen and returns the selection to the caller.
 * The incoming "topic" list seeds selectedTopics. TopicLoadThread builds a fixed topic array off
 * the main thread and posts it to TopicHandler, which creates or refreshes TopicAdapter or shows
 * the empty view instead. The adapter marks each row whose text is in selectedTopics, and tv_next
 * returns that list with RESULT_OK.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TopicActivity extends BaseActivity implements OnClickListener {

	private ListView topicList;

	/**
	 * Read live by TopicAdapter, so it must be assigned before the adapter is attached;
	 * TopicHandler sets it first.
	 */
	String[] topics;

	private TopicHandler handler;

	private LinearLayout emptyView;

	private ImageView emptyIcon;

	private TextView emptyTitle;

	private TextView emptyHint;

	/**
	 * Never null after onCreate. Its contents decide which rows are marked, and it is returned as
	 * the result.
	 */
	ArrayList<String> selectedTopics;

	TopicAdapter topicAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic);

		handler = new TopicHandler(this);

		selectedTopics = getIntent().getStringArrayListExtra("topic");

		// A missing extra becomes an empty list, so contains() in getView and the returned extra
		// never see null.
		if (selectedTopics == null) {
			selectedTopics = new ArrayList<>();
		}

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setTextColor(ImageUtils.createColorStateList(getResources().getColor(
				R.color.probe_line_color), getResources().getColor(R.color.title_color_selected),
				android.R.attr.state_pressed));
		tv_next.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_back)).setImageDrawable(ImageUtils
				.createImageStateDrawable(Color.TRANSPARENT, 0x00ffffff, R.drawable.share_back,
						R.drawable.share_back, android.R.attr.state_pressed));

		emptyView = (LinearLayout) findViewById(R.id.include_empty);
		emptyIcon = (ImageView) emptyView.findViewById(R.id.iv_empty);
		emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty1);
		emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty2);

		// Kept hidden until TopicHandler chooses between the list and the empty state.
		emptyView.setVisibility(View.GONE);

		topicList = (ListView) findViewById(R.id.lv_topic);

		topicList.setOnItemClickListener(new TopicItemClickListener(this));

		TopicLoadThread thread = new TopicLoadThread();
		thread.start();

		boolean isFontHigh = DisplayUtils.isHighDpi();
		float small1 = getResources().getDimension(R.dimen.title_small);
		float large1 = getResources().getDimension(R.dimen.title_large);
		float small2 = getResources().getDimension(R.dimen.sub_title_small);
		float large2 = getResources().getDimension(R.dimen.sub_title_large);
		// These dimensions are in pixels, hence COMPLEX_UNIT_PX.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, isFontHigh ? small1 : large1);
		tv_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, isFontHigh ? small2 : large2);

		float small3 = getResources().getDimension(R.dimen.empty1_small);
		float large3 = getResources().getDimension(R.dimen.empty1_large);
		float small4 = getResources().getDimension(R.dimen.empty2_small);
		float large4 = getResources().getDimension(R.dimen.empty2_large);

		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isFontHigh ? small3 : large3);
		emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, isFontHigh ? small4 : large4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			Intent intent = new Intent();
			// Returns the same list instance the adapter marks rows from. The back button instead
			// sets RESULT_CANCELED.
			intent.putStringArrayListExtra("topic", selectedTopics);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
			break;
		case R.id.rl_back:
			setResult(Activity.RESULT_CANCELED);
			onBackPressed();
			break;
		}
	}

	/**
	 * Only hands the array to the main thread through the handler; its run() does no network work.
	 */
	private class TopicLoadThread extends Thread {
		@Override
		public void run() {
			super.run();

			// A fixed set of ten topic strings, shown in this order.
			String[] topics = { "楚乔传", "三生三世十里桃花", "微微一笑很倾城", "极限挑战", "lol", "河神", "王者荣耀",
					"鬼吹灯", "人民的名义", "跑男" };

			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = topics;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Static with a weak reference so a queued message does not hold the activity strongly.
	 * Messages that arrive after the activity is collected are ignored.
	 */
	private static class TopicHandler extends Handler {

		WeakReference<TopicActivity> activityRef;

		private TopicHandler(TopicActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TopicActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				// The array is stored before the adapter is built or notified, because getCount
				// and getView read activity.topics directly.
				activity.topics = (String[]) msg.obj;
				if (activity.topics != null && activity.topics.length > 0) {
					// The adapter is created once; later loads only notify it, which works because
					// it reads the field on every call.
					if (activity.topicAdapter == null) {
						activity.topicAdapter = activity.new TopicAdapter();
						activity.topicList.setAdapter(activity.topicAdapter);
					} else {
						activity.topicAdapter.notifyDataSetChanged();
					}
					activity.topicList.setVisibility(View.VISIBLE);
					activity.emptyView.setVisibility(View.GONE);
				} else {
					activity.topicList.setVisibility(View.GONE);
					activity.emptyView.setVisibility(View.VISIBLE);

					activity.emptyIcon.setImageResource(R.drawable.newcomm_empty);
					activity.emptyTitle.setText(R.string.include_empty_topic1);
					activity.emptyHint.setText(R.string.include_empty_topic2);
				}
				break;
			case 1:
				String errorMessage = (String) msg.obj;
				activity.topicList.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.VISIBLE);

				activity.emptyIcon.setImageResource(R.drawable.connectutil_net_error);
				// The network-error string gets the generic network texts. Any other message is
				// shown as the hint under a data-fail title.
				if (errorMessage.equals(activity.getString(R.string.connectutil_net_error))) {
					activity.emptyTitle.setText(R.string.include_empty_neterror1);
					activity.emptyHint.setText(R.string.include_empty_neterror2);
				} else {
					activity.emptyTitle.setText(R.string.connectutil_data_achieve_fail);
					activity.emptyHint.setText(errorMessage);
				}
				break;
			}
		}
	}

	public class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topics.length;
		}

		@Override
		public Object getItem(int position) {
			return topics[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItemHolder holder;
			// Inflates a row and sets its pressed-state background only when no view is recycled;
			// recycled rows reuse the holder stored in the tag.
			if (null == convertView) {
				convertView = View.inflate(TopicActivity.this, R.layout.listview_topicitem, null);
				holder = new TopicItemHolder();
				holder.topicText = (TextView) convertView.findViewById(R.id.tv_topic);
				holder.selectBackground = (RelativeLayout) convertView.findViewById(R.id.rl_select);
				holder.selectMark = convertView.findViewById(R.id.view_select);

				convertView.setTag(holder);

				int color = getResources().getColor(R.color.title_bg);
				// A pressed row shows title_bg at half alpha.
				VersionCompat.setViewBackground(
						convertView,
						ImageUtils.createRectStateDrawable(color,
								ColorUtils.withAlpha(color, 0.5f), android.R.attr.state_pressed));
			} else {
				holder = (TopicItemHolder) convertView.getTag();
			}

			holder.topicText.setText(topics[position]);
			// contains compares with equals, so a row is marked whenever its exact text is in
			// selectedTopics. Unmarked rows hide the mark, which also clears it on recycled views.
			if (selectedTopics.contains(topics[position])) {
				holder.selectBackground.setVisibility(View.VISIBLE);
				GradientDrawable strokedCircleDrawable = ImageUtils.createCircleStrokeDrawable(
						0xFFF35053, 1);
				VersionCompat.setViewBackground(holder.selectBackground, strokedCircleDrawable);
				GradientDrawable circleDrawable = ImageUtils.createCircleDrawable(0xFFF35053);
				VersionCompat.setViewBackground(holder.selectMark, circleDrawable);
			} else {
				holder.selectBackground.setVisibility(View.GONE);
			}

			boolean isTitleHigh = DisplayUtils.isHighDpi();
			holder.topicText.setTextSize(isTitleHigh ? 14 : 16);
			return convertView;
		}

		private class TopicItemHolder {
			private TextView topicText;
			private RelativeLayout selectBackground;
			private View selectMark;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.topic_right_in, R.anim.topic_right_out);
	}
}
