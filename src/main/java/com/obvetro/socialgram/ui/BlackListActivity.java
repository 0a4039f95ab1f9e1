/*
 * Pages through the user's blacklist from the server and shows it in a RecyclerView.
 * ListFetchThread runs on a single-thread executor, advances pageOffset and hasMore, and posts the
 * parsed page to BlackHandler. BlackHandler either creates the adapter or appends to it, or shows
 * the empty or error text. BlackAdapter binds each entry's round thumbnail, nickname and formatted
 * time. DetailFetchThread sends a removal request for one entry and hands the response to the UI
 * thread.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatBlackList;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.SpinningDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView listView;
    BlackAdapter adapter;
    ExecutorService executor;

    TextView emptyView;

    private BlackHandler handler;
    private DiskCache imageLoader;

    private SpinningDialog loadingDialog;

    /**
     * True from the moment a ListFetchThread is built until the handler processes its reply. It
     * marks a fetch as in flight.
     */
    protected boolean loading = false;

    /**
     * Count of raw entries already fetched, sent as the offset of the next request. It is only
     * changed on the executor thread.
     */
    private int pageOffset;
    /**
     * True when the last page returned at least one entry; a missing "data" array sets it false.
     */
    boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);

        handler = new BlackHandler(BlackListActivity.this);

        executor = Executors.newSingleThreadExecutor();

        loadingDialog = new SpinningDialog(BlackListActivity.this,
                ColorUtils.getProbeLineColor(), true, true);

        // One shared cache for all rows. It loads circular images and uses a light grey circle as
        // both the loading and the failed placeholder. Released in onDestroy.
        imageLoader = AppUtil.createDiskCache();
        imageLoader.setCircular(true);
        GradientDrawable drawable = ImageUtils.createCircleDrawable(0xFFF4F4F4);
        imageLoader.setFailedDrawable(drawable);
        imageLoader.setLoadingDrawable(drawable);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xFFFFFF,
                R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
        TextView titleView = (TextView) findViewById(R.id.tv_title);

        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);

        listView = (RecyclerView) findViewById(R.id.rcv_newLike);
        listView.setHasFixedSize(true);
        ListDividerDecoration decoration = new ListDividerDecoration();
        listView.addItemDecoration(decoration);
        listView.setLayoutManager(new BlackLayoutManager(BlackListActivity.this));
        // LoadMoreTouchListener is given the activity; the paging state it can read is pageOffset,
        // hasMore and loading.
        listView.setOnTouchListener(new LoadMoreTouchListener(BlackListActivity.this));

        // Requests the first page at offset 0; the constructor shows the spinner and sets loading
        // first.
        executor.execute(new ListFetchThread());

        boolean isHighDpi = DisplayUtils.isHighDpi();

        float smallTitle = getResources().getDimension(R.dimen.title_small);
        float largeTitle = getResources().getDimension(R.dimen.title_large);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHighDpi ? smallTitle : largeTitle);

        emptyView.setTextSize(isHighDpi ? 14 : 16);
    }

    public class BlackLayoutManager extends LinearLayoutManager {

        public BlackLayoutManager(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    public class ListDividerDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        // no gap above the first item, a 1px gap above every other one
        @Override
        public void getItemOffsets(Rect outRect, View child, RecyclerView parent,
                                   RecyclerView.State state) {
            // Offsets are applied only under a LinearLayoutManager, which BlackLayoutManager is.
            // The 1px gap reveals the RecyclerView background as a divider line.
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {

                if (parent.getChildAdapterPosition(child) == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 1, 0, 0);
                }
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

            default:
                break;
        }
    }

    /**
     * Static with a weak reference, so a page that arrives after the activity has been collected
     * is discarded instead of keeping the activity alive.
     */
    private static class BlackHandler extends Handler {

        private WeakReference<BlackListActivity> activityRef;

        private BlackHandler(BlackListActivity activity) {
            activityRef = new WeakReference<BlackListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BlackListActivity blackListActivity = activityRef.get();
            if (blackListActivity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    blackListActivity.loadingDialog.dismiss();
                    // Cleared on both success and error, so another page can be requested after
                    // either outcome.
                    blackListActivity.loading = false;
                    ArrayList<DatBlackList> newItems =
                            (ArrayList<DatBlackList>) msg.obj;

                    ArrayList<DatBlackList> items = null;

                    if (blackListActivity.adapter != null) {
                        items = blackListActivity.adapter.getItems();
                    }

                    // True when the adapter already holds rows, that is, when this is a later page
                    // rather than the first.
                    boolean fromCache = (items != null && items.size() > 0);
                    if (((newItems != null && newItems.size() > 0)
                            || fromCache)) {
                        blackListActivity.listView.setVisibility(View.VISIBLE);
                        blackListActivity.emptyView.setVisibility(View.GONE);

                        // Appends in place and notifies only the new range. For example, with 20
                        // rows and 10 new, items become 30 and rows 20 to 29 are inserted.
                        if (fromCache && newItems.size() > 0) {
                            int curSize = items.size();
                            items.addAll(newItems);
                            blackListActivity.adapter.notifyItemRangeInserted(curSize, newItems.size());
                        } else if (blackListActivity.adapter == null) {
                            blackListActivity.adapter =
                                    Objects.requireNonNull(blackListActivity)
                                            .new BlackAdapter(blackListActivity,
                                            blackListActivity.listView, newItems);
                            blackListActivity.listView.setAdapter(blackListActivity.adapter);
                        }
                    } else {

                        // Reached when there are no rows yet and the page is empty, so the
                        // empty-list message replaces the list.
                        blackListActivity.listView.setVisibility(View.GONE);
                        blackListActivity.emptyView.setVisibility(View.VISIBLE);
                        blackListActivity.emptyView.setText(
                                R.string.blacklist_black_empty);
                    }

                    break;

                // An error hides the list even when rows are already loaded, showing the message
                // in its place.
                case 1:
                    blackListActivity.loadingDialog.dismiss();
                    blackListActivity.loading = false;
                    String retMsg = (String) msg.obj;
                    blackListActivity.emptyView.setText(retMsg);
                    blackListActivity.emptyView.setVisibility(View.VISIBLE);
                    blackListActivity.listView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    class ListFetchThread extends Thread {

        /**
         * Runs on the main thread when the task is created, before execute. That is why the
         * spinner and the loading flag are set here instead of in run().
         */
        public ListFetchThread() {
            loadingDialog.show();
            loading = true;
        }

        @Override
        public void run() {
            // Uses the offset as it stood when this task started. With the single-thread executor,
            // tasks run one after another, so each sees the offset the previous one left.
            String result = ConnectUtil.getInstance().getBlackList(pageOffset);
            Message msg = handler.obtainMessage();
            try {
                if (TextUtils.isEmpty(result)) {
                    msg.what = 1;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtils.getStringOrEmpty(jsonObject, "code");

                    if (code.equals("0")) {

                        ArrayList<DatBlackList> itemList = new ArrayList<DatBlackList>();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        if (jsonArray != null) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                DatBlackList item = new DatBlackList();

                                // Entries that DatBlackList.resolve rejects are left out of the
                                // list, but they still count toward the offset below.
                                if (item.resolve(obj.toString())) {
                                    itemList.add(item);
                                }
                            }

                            // Advances by the raw array length, so the next request starts after
                            // every entry the server sent. For example, offset 0 plus a page of 15
                            // gives 15.
                            pageOffset += jsonArray.length();
                            hasMore = jsonArray.length() > 0;
                        } else {
                            hasMore = false;
                        }

                        msg.what = 0;
                        msg.obj = itemList;
                    } else {
                        String message = JsonUtils.getStringOrEmpty(jsonObject, "msg");
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(code, message);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 1;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Inner class, so it reads the activity's shared imageLoader when binding rows.
     */
    class BlackAdapter extends RecyclerView.Adapter<BlackAdapter.BlackViewHolder> {
        final BlackListActivity activity = BlackListActivity.this;

        private Activity context;

        RecyclerView recyclerView;

        private int itemSize;
        ArrayList<DatBlackList> items;

        public ArrayList<DatBlackList> getItems() {
            return items;
        }

        private BlackAdapter(Activity context, RecyclerView recyclerView,
                             ArrayList<DatBlackList> items) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.items = items;
            int iconDp = 42;

            boolean isHighDpi = DisplayUtils.isHighDpi();
            // Icon edge is 42dp on high-DPI screens and 45dp otherwise, converted to pixels once
            // here and reused for every row.
            itemSize = DisplayUtils.dpToPx(isHighDpi ? iconDp : iconDp + 3);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public BlackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BlackViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public BlackViewHolder createHolder(ViewGroup parent, int viewType) {
            View rootView = View.inflate(context, R.layout.recycler_newlike, null);
            return new BlackViewHolder(rootView);
        }

        public void bindHolder(BlackViewHolder holder, int position) {
            DatBlackList item = items.get(position);

            String pic = item.getImageUrl();
            // Asks for a thumbnail at exactly the view's pixel size, so the downloaded image
            // matches the box set below.
            String g = StringUtil.buildThumbnailUrl(itemSize, itemSize, pic);
            String name = item.getNickname();
            String time = DateUtils.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            ImageDownloader.getInstance()
                    .display(imageLoader, holder.thumbView, g, null);

            // Mutates the existing params object, sizing the icon square to itemSize before
            // layout.
            ViewGroup.LayoutParams iconParams = holder.thumbView.getLayoutParams();
            iconParams.width = itemSize;
            iconParams.height = itemSize;

            holder.nameView.setText(name);
            holder.timeView.setText(time);

            // Rebuilt on every bind, giving a white row with a translucent-white pressed state.
            StateListDrawable backDrawable = ImageUtils.createRectStateDrawable(0xFFFFFFFF,
                    0x88FFFFFF, android.R.attr.state_pressed);

            VersionCompat.setViewBackground(holder.itemView, backDrawable);

            holder.itemView.setOnClickListener(new UnblockClickListener(this));

            boolean isHighDpi = DisplayUtils.isHighDpi();

            holder.nameView.setTextSize(isHighDpi ? 13.7f : 15.7f);
            holder.timeView.setTextSize(isHighDpi ? 12 : 14);
        }

        private class BlackViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbView;


            private TextView nameView;
            private TextView timeView;

            public BlackViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.iv_icon);

                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }

    /**
     * Inner class, so run() can call the activity's runOnUiThread.
     */
    class DetailFetchThread extends Thread {
        final BlackListActivity activity = BlackListActivity.this;
        long blackId;

        DetailFetchThread(long blackId) {
            this.blackId = blackId;
        }

        @Override
        public void run() {
            String result = ConnectUtil.getInstance().removeFromBlackList(blackId);
            // Only the raw response string is handed to UnblockResultRunnable, and it runs on the
            // main thread.
            runOnUiThread(new UnblockResultRunnable(this, result));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets an already running fetch finish. Its reply then
        // goes to the handler, which checks its weak reference before use.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (imageLoader != null) {
            // Releases the shared image cache, which every row's thumbnail load goes through.
            imageLoader.release();
            imageLoader = null;
        }
    }
}
