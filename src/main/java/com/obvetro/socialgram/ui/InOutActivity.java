/*
 * Shows a paged list of records loaded on a single background executor. The intent's type picks
 * which ConnectUtil endpoint is used, and an optional activityType list filters the records.
 * LoadRecordsThread requests pages by offset until it has at least 20 matching records or the
 * server runs out, then posts the batch (what 0) or an error text (what 1) to InOutHandler on the
 * main thread. The handler builds the adapter from the first non-empty batch or shows the empty
 * view, and appends later batches. offset, hasMore and loading are shared between the loader
 * thread and the main thread.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatInOut;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InOutActivity extends BaseActivity implements View.OnClickListener{
	private InOutHandler handler;
	/**
	 * Adds 1 px above and below every row, leaving 2 px between neighbours.
	 */
	public class OffsetDecoration extends RecyclerView.ItemDecoration {
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.set(0, 1, 0, 1);
		}
	}
	
	RecyclerView recyclerView;
	private TextView emptyView;
	/** 0收入 1提现 */
	private int type = 0;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; null or empty means every
	 * record is kept.
	 */
	private ArrayList<Integer> activityTypes = new ArrayList<Integer>();
	/**
	 * Offset of the next request; it grows by 10 after each page that parses, however many records
	 * the filter keeps.
	 */
	public int offset = 0;
	/**
	 * Cleared once a page returns an empty array; after that no loader task fetches again.
	 */
	protected boolean hasMore = true;
	/**
	 * Set to true inside the loader loop and cleared by the handler on either message.
	 */
	protected boolean loading = false;
	/**
	 * A single thread runs loader tasks one after another in the order they are submitted.
	 */
	ExecutorService executor ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inout);
		
		handler = new InOutHandler(this);
		executor = Executors.newSingleThreadExecutor();
		

		Intent intent = getIntent();
		// Keeps type 0 when the extra is missing.
		type = intent.getIntExtra("type", type);
		activityTypes = intent.getIntegerArrayListExtra("activityType");

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		Drawable backDrawable = ImageUtils.createImageStateDrawable(0, 0xffffff, R.drawable.share_back,
				R.drawable.share_back, android.R.attr.state_pressed);
		iv_back.setImageDrawable(backDrawable);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		emptyView.setVisibility(View.GONE);
		
		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new OffsetDecoration());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setOnTouchListener(new InOutLoadMoreTouchListener(this));
		// The first batch is requested as soon as the view is set up.
		executor.execute(new LoadRecordsThread());
		
		boolean isHighDpi = DisplayUtils.isHighDpi();
		float textSizeSmall = getResources().getDimension(R.dimen.title_small);
		float textSizeLarge = getResources().getDimension(R.dimen.title_large);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? textSizeSmall : textSizeLarge);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? textSizeSmall : textSizeLarge);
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

		default:
			break;
		}
	}

	class InOutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<DatInOut> items = new ArrayList<DatInOut>();

		/**
		 * Stores the given list itself, so getRecords returns that same list and the handler's
		 * additions to it become new rows once notified.
		 */
		private InOutAdapter(ArrayList<DatInOut> items) {
			this.items = items;
		}

		public ArrayList<DatInOut> getRecords() {
			return items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder0, int position) {
			RecordViewHolder viewHolder = (RecordViewHolder) viewHolder0;
			DatInOut datInOut = items.get(position);
			String timeStr = DateUtils.formatDate(datInOut.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
			viewHolder.timeView.setText(timeStr);
			SpannableStringBuilder inOutDesc = datInOut.getInOutDesc();
			
			viewHolder.contentView.setText(inOutDesc);
			String desc = datInOut.getType();
			viewHolder.typeView.setText(desc);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			View itemView = View.inflate(InOutActivity.this, R.layout.recycler_inout_record, null);
			RecordViewHolder viewHolder = new RecordViewHolder(itemView);

			boolean isHighDpi = DisplayUtils.isHighDpi();
			viewHolder.timeView.setTextSize(isHighDpi ? 12 : 14);
			viewHolder.contentView.setTextSize(isHighDpi ? 18 : 20);
			viewHolder.typeView.setTextSize(isHighDpi ? 12 : 14);

			return viewHolder;
		}

		private class RecordViewHolder extends RecyclerView.ViewHolder {
			private TextView timeView;
			private TextView contentView;
			private TextView typeView;

			public RecordViewHolder(View root) {
				super(root);
				this.timeView = (TextView) root.findViewById(R.id.tv_time);
				this.contentView = (TextView) root.findViewById(R.id.tv_inout);
				this.typeView = (TextView) root.findViewById(R.id.tv_desc);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a running or queued load finish but accepts no new tasks.
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
	
	private static class InOutHandler extends Handler {

		private WeakReference<InOutActivity> activityRef;

		private InOutHandler(InOutActivity activity) {
			this.activityRef = new WeakReference<InOutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final InOutActivity inOutActivity = activityRef.get();
			if (inOutActivity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				inOutActivity.loading = false;
				@SuppressWarnings("unchecked")
				ArrayList<DatInOut> list = (ArrayList<DatInOut>) msg.obj;
				// While no adapter exists, an empty batch only shows the empty view, so the next
				// non-empty batch still creates the adapter.
				if (inOutActivity.adapter == null) {
					if (list == null || list.size() <= 0) {
						inOutActivity.emptyView.setVisibility(View.VISIBLE);
						inOutActivity.recyclerView.setVisibility(View.GONE);
					} else {
						inOutActivity.adapter = inOutActivity.new InOutAdapter(list);
						inOutActivity.recyclerView.setAdapter(inOutActivity.adapter);
						inOutActivity.emptyView.setVisibility(View.GONE);
						inOutActivity.recyclerView.setVisibility(View.VISIBLE);
					}
				} else {
					// Later batches are appended to the end; with 20 rows and 5 new records the
					// call is notifyItemRangeInserted(20, 5).
					if (list != null && list.size() > 0) {
						int dataSize = inOutActivity.adapter.getRecords().size();
						inOutActivity.adapter.getRecords().addAll(list);
						inOutActivity.adapter.notifyItemRangeInserted(dataSize, list.size());
					}
				}
				break;
			case 1:
				inOutActivity.loading = false;
				String errorMsg = (String) msg.obj;
				ToastUtils.showWarning(errorMsg);
				break;
			}
		}

	}

	class LoadRecordsThread extends Thread {

		private ArrayList<DatInOut> records = new ArrayList<DatInOut>();

		@Override
		public void run() {
			// Fetches pages until at least 20 records are collected or the end is reached. If the
			// filter keeps 3 of every 10 records, 7 requests run, collecting 21 and moving offset
			// by 70.
			while (records.size() < 20 && hasMore) {
				
				loading = true;
				String json = null;
				if (type == 0) {
					json = ConnectUtil.getInstance().getAccountRecord(offset);
				} else {
					json = ConnectUtil.getInstance().getWithdrawRecord(offset);
				}
				try {
					// An empty response ends the loop with a network error.
					if (TextUtils.isEmpty(json)) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = getString(R.string.if_net_error);
						handler.sendMessage(msg);
						break;
					} else {
						JSONObject jObj = new JSONObject(json);
						String code = JsonUtils.getStringOrEmpty(jObj, "code");
						if (code.equals("0")) {
							JSONArray itemArray = null;
							// Type 0 replies carry the array directly in data; other types nest it
							// under data.records.
							if (type == 0) {
								itemArray = jObj.optJSONArray("data");
							} else {
								JSONObject dataObj = jObj.optJSONObject("data");
								itemArray = dataObj == null ? null : dataObj.optJSONArray("records");
							}
							if (itemArray != null) {
								for (int i = 0; i < itemArray.length(); i++) {
									JSONObject itemObj = itemArray.optJSONObject(i);
									if (itemObj != null) {
										DatInOut datInOut = new DatInOut(itemObj.toString());
										if (activityTypes != null && activityTypes.size() > 0) {
											int activityType = datInOut.getActivityType();
											if (activityTypes.contains(activityType)) {
												records.add(datInOut);
											}
										} else {
											records.add(datInOut);
										}
										
									}
								}
								// An empty page marks the end, but offset still advances by 10.
								if (itemArray.length() <= 0) {
									hasMore = false;
								}
								offset += 10;
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = getString(R.string.if_no_data);
								handler.sendMessage(msg);
								break;
							}
						} else {
							// getStringOrEmpty turns a missing code into an empty string, which
							// takes this error branch.
							Message msg = handler.obtainMessage();
							String msgStr = JsonUtils.getStringOrEmpty(jObj, "msg");
							msg.what = 1;
							msg.obj = ConnectUtil.getErrorMessage(code, msgStr);
							handler.sendMessage(msg);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
					handler.sendMessage(msg);
					break;
				}
			}

			// After an error break, records collected so far are still delivered; if none were
			// collected and the end was not hit, only the error message is sent.
			if (records.size() > 0 || !hasMore) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = records;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Null until the first non-empty batch arrives.
	 */
	InOutAdapter adapter;
	
}
