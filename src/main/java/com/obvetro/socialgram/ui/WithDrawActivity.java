/*
 * Lists the user's withdrawal records under a running total. FetchRecordsThread runs on a
 * single-thread executor, asks the server for records starting at offset, parses the JSON reply
 * and sends one Message to ResultHandler. On the main thread, the handler shows the total and
 * either creates RecordAdapter from the first non-empty page or appends later pages to its list.
 * The fetch thread and the handler write offset, hasMore and loading, which carry the paging state
 * between fetches. The first fetch is queued in onCreate.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatWithDraw;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity implements View.OnClickListener {
	private TextView emptyView, totalValueView;
	RecyclerView recyclerView;
	private RelativeLayout totalLayout;
	private ResultHandler handler;
	ExecutorService executor;
	/**
	 * Count of records received so far; each successful page adds its record count, so 20 plus a
	 * page of 10 gives 30.
	 */
	public int offset = 0;
	/**
	 * Turns false when a page returns no records and is never set back to true here.
	 */
	protected boolean hasMore = true;
	/**
	 * True from the start of a fetch on the worker thread until the handler receives its result,
	 * whether success or failure.
	 */
	protected boolean loading = false;
	RecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		handler = new ResultHandler(this);
		// One worker thread runs the fetches one after another in the order they are queued.
		executor = Executors.newSingleThreadExecutor();
		//返回按钮
		RelativeLayout backView = (RelativeLayout) findViewById(R.id.rl_back);
		backView.setOnClickListener(this);
		ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
		Drawable bg = ImageUtils.createImageStateDrawable(0x00000000, 0xFFFFFF, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		backBtn.setImageDrawable(bg);
		//标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		emptyView.setVisibility(View.GONE);
		totalLayout = (RelativeLayout)findViewById(R.id.rl_total);
		TextView totalView = (TextView) findViewById(R.id.tv_total);
		totalValueView = (TextView) findViewById(R.id.tv_totalValue);
		// Stays blank until the first result brings a total.
		totalValueView.setText("");
		//表单
		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		recyclerView.setHasFixedSize(true);
		ItemSpacingDecoration mDecoration = new ItemSpacingDecoration();
		recyclerView.addItemDecoration(mDecoration);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setOnTouchListener(new WithDrawTouchListener(this));
		// The first page is requested with offset 0.
		executor.execute(new FetchRecordsThread());
		//高清手机调整字体大小
		boolean lessThanFHD = DisplayUtils.isHighDpi();
		float small = getResources().getDimension(R.dimen.title_small);
		float large = getResources().getDimension(R.dimen.title_large);
		// getDimension returns pixels, so the unit is set to PX; the other setTextSize calls here
		// use the default sp unit.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lessThanFHD ? small : large);
		totalView.setTextSize(lessThanFHD ? 15 : 17);
		totalValueView.setTextSize(lessThanFHD ? 19 : 21);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back://返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdown lets an already queued fetch finish but accepts no new ones.
			executor.shutdown();
			executor = null;
		}
	}
	/**
	 * Adds 1 px above and below each row, so two adjacent rows are 2 px apart.
	 */
	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			final int spacing = 1;
			// 上下间距各为1px
			outRect.set(0, spacing, 0, spacing);
		}
	}
	class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private RecordAdapter(ArrayList<DatWithDraw> withdraws) {
			// Keeps the handler's list itself, replacing the empty list from the field
			// initializer, which runs before this line; later pages are appended into that same
			// list.
			this.items = withdraws;
		}

		private ArrayList<DatWithDraw> items = new ArrayList<DatWithDraw>();
		
		public ArrayList<DatWithDraw> getItems(){
			return items;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RecordViewHolder recordViewHolder = (RecordViewHolder)holder;
			DatWithDraw withdraw = items.get(position);
			String col1 = DateUtils.formatDate(withdraw.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
			recordViewHolder.timeView.setText(col1);
			String col2 = "";
			// Status 0, 1 and 2 map to transferring, succeeded and failed; any other value leaves
			// the column empty.
			switch (withdraw.getStatus()) {
			case 0:
				col2 = getString(R.string.withdraw_transfering);
				break;
			case 1:
				col2 = getString(R.string.withdraw_transfer_suc);
				break;
			case 2:
				col2 = getString(R.string.withdraw_transfer_fail);
				break;
			default:
				break;
			}
			recordViewHolder.stateView.setText(col2);
			// The English locale keeps a dot as the decimal mark, so an amount of 12.5 shows as
			// +¥12.50.
			String col3 = String.format( Locale.ENGLISH,"+\u00A5%.2f", withdraw.getWithdrawRmb());
			recordViewHolder.amountView.setText(col3);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(WithDrawActivity.this, R.layout.recycler_withdraw_record, null);
			RecordViewHolder holder = new RecordViewHolder(view);
			// Text sizes are set once per new holder, not on each bind.
			boolean lessThanFHD = DisplayUtils.isHighDpi();
			holder.stateView.setTextSize(lessThanFHD ? 14:16);
			holder.timeView.setTextSize(lessThanFHD ? 12:14);
			holder.amountView.setTextSize(lessThanFHD ? 18:20);
			return holder;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		private class RecordViewHolder extends RecyclerView.ViewHolder {
			private TextView stateView;
			private TextView timeView;
			private TextView amountView;

			public RecordViewHolder(View itemView) {
				super(itemView);
				this.stateView = (TextView) itemView.findViewById(R.id.tv_state);
				this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
				this.amountView = (TextView) itemView.findViewById(R.id.tv_inout);
			}
		}
	}
	/**
	 * Created in onCreate, so its messages run on the main thread; it holds the activity only
	 * weakly.
	 */
	private static class ResultHandler extends Handler {
		private WeakReference<WithDrawActivity> activityRef;

		private ResultHandler(WithDrawActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WithDrawActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 获取提现成功的记录
				activity.loading = false;
				// The fetch thread puts an ArrayList of DatWithDraw in obj for what 0, which is
				// why the cast is unchecked.
				ArrayList<DatWithDraw> withdraws = (ArrayList<DatWithDraw>) msg.obj;
				double total = 0;
				Bundle bundle = msg.getData();
				if (bundle!=null) {
					// A missing total key reads as 0, so a reply without records shows +¥0.00.
					total = bundle.getDouble("total");
				}
				activity.totalValueView.setText(String.format(Locale.ENGLISH, "+\u00A5%.2f",total));
				// The first non-empty page creates the adapter. An empty first page shows the
				// empty view and hides the list and total, leaving adapter null so the next result
				// is treated as the first again.
				if(activity.adapter==null){
					if(withdraws!=null&&withdraws.size()>0){
						activity.adapter = activity.new RecordAdapter(withdraws);
						activity.recyclerView.setAdapter(activity.adapter);
						activity.emptyView.setVisibility(View.GONE);
						activity.recyclerView.setVisibility(View.VISIBLE);
					} else{
						activity.emptyView.setVisibility(View.VISIBLE);
						activity.recyclerView.setVisibility(View.GONE);
						activity.totalLayout.setVisibility(View.GONE);
					}
				}else{
					if(withdraws!=null&&withdraws.size()>0){
						// New rows go after the existing ones: with 20 shown and 10 received,
						// items 20 to 29 are announced as inserted.
						int start = activity.adapter.getItems().size();
						activity.adapter.getItems().addAll(withdraws);
						activity.adapter.notifyItemRangeInserted(start, withdraws.size());
					}
				}
				break;
			case 1:// 获取列表失败
				activity.loading = false;
				ToastUtils.showWarning((String) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Queued on the executor, whose worker thread calls run; as an inner class it reads and writes
	 * the activity's paging fields from that thread.
	 */
	class FetchRecordsThread extends Thread {
		@Override
		public void run() {
			loading = true;
			String result = ConnectUtil.getInstance().getWithdrawRecord(offset);
			Message msg = handler.obtainMessage();
			try {
				// An empty or null reply is treated as a network error.
				if (TextUtils.isEmpty(result)) {
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject json = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(json, "code");
					// Only code "0" counts as success; any other code becomes an error message
					// built from the code and msg fields.
					if (code.equals("0")) {// code=0，表示获取数据成功
						msg.what = 0;
						JSONObject jsonData = json.optJSONObject("data");
						ArrayList<DatWithDraw> withdraws = new ArrayList<DatWithDraw>();
						// Without data or records the result is still a success, carrying an empty
						// list and no total bundle.
						if (jsonData != null) {
							double total = jsonData.optDouble("total", 0);
							JSONArray recordsJson = jsonData.optJSONArray("records");
							if (recordsJson != null) {
								for (int i = 0; i < recordsJson.length(); i++) {
									JSONObject jsonObject = recordsJson.optJSONObject(i);
									// Each record object is turned back into a JSON string for the
									// DatWithDraw constructor.
									DatWithDraw withdraw = new DatWithDraw(jsonObject.toString());
									withdraws.add(withdraw);
								}
								Bundle bundle = new Bundle();
								bundle.putDouble("total", total);
								msg.setData(bundle);
								// A page with zero records marks the end of the list.
								if(recordsJson.length()<=0){
									hasMore = false;
								}
								offset += recordsJson.length();
								
							}
						}
						msg.obj = withdraws;
					} else {// code!=0，表示获取数据失败
						String message = JsonUtils.getStringOrEmpty(json, "msg");
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code, message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			// Every path through the try sends this one message, so the handler resets loading
			// whatever the outcome.
			handler.sendMessage(msg);
		}
	}
}
