/*
 * Shows the list of gift records the user has received, fetched page by page from the server and
 * rendered in a RecyclerView, with an empty or error panel in its place when there is nothing to
 * show. onCreate builds the views and image caches, reads the optional "maxGiftCount" extra, and
 * either posts an empty result straight to GiftHandler or queues FetchGiftsThread on a
 * single-thread executor. FetchGiftsThread downloads a page starting at loadedCount, parses it,
 * drops duplicates and anything past the cap, and sends a what=0 (list) or what=1 (error text)
 * message. GiftHandler runs on the main thread and either creates GiftAdapter, appends to its
 * list, or fills the empty panel. loadedCount, hasMore, loading and adapter are shared between the
 * worker thread and the main thread.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatRecGift;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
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
 * Listens for clicks on itself only to handle the back button, registered in onCreate.
 */
public class NewGiftActivity extends BaseActivity implements View.OnClickListener{

    RecyclerView giftList;
    GiftAdapter adapter;

    private LinearLayout emptyLayout;
    private ImageView emptyImageView;
    private TextView emptyTitleView;
    private TextView emptySubView;

    /**
     * Posts fetch results from the worker thread back to the main thread; built before any fetch
     * is queued so FetchGiftsThread can use it.
     */
    private GiftHandler uiHandler;
    /**
     * Single worker thread, so fetches queued here run one at a time in order.
     */
    ExecutorService executor;
    /**
     * Circular cache for sender portraits; giftImageLoader below keeps the default shape for gift
     * icons.
     */
    public com.imageloader.cache.DiskCache portraitLoader;
    public com.imageloader.cache.DiskCache giftImageLoader;

    /**
     * Server offset for the next page, passed to getGiftsRecord and advanced by the raw length of
     * each returned data array.
     */
    public int loadedCount = 0;
    /**
     * Cleared when a page comes back empty or the cap in maxCount is reached.
     */
    boolean hasMore = true;
    /**
     * Reset to false by GiftHandler whenever a result or error arrives.
     */
    public boolean loading = false;
    /**
     * Upper bound on shown gifts taken from the intent; -1 (the default) means no cap and also
     * selects the alternate title and empty-state text.
     */
    private int maxCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgift);
        emptyLayout = (LinearLayout) findViewById(R.id.include_empty);
        emptyImageView = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
        emptyTitleView = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
        emptySubView = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
        emptyLayout.setVisibility(View.GONE);
        uiHandler = new GiftHandler(this);
        executor = Executors.newSingleThreadExecutor();
        portraitLoader = AppUtil.createDiskCache();
        portraitLoader.setCircular(true);
        // One light gray rounded drawable serves as both placeholder and failure image, so a
        // failed portrait looks the same as one still loading.
        GradientDrawable emptyDraw = ImageUtils.createRoundedColorDrawable(0xFFF4F4F4, null);
        portraitLoader.setFailedDrawable(emptyDraw);
        portraitLoader.setLoadingDrawable(emptyDraw);
        giftImageLoader = AppUtil.createDiskCache();
        Intent intent = getIntent();
        // Missing extra keeps -1, the uncapped mode.
        maxCount = intent.getIntExtra("maxGiftCount",maxCount);

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(this);
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        int imageResId = R.drawable.share_back;
        // Same image for normal and pressed states, so the press feedback comes only from the
        // colors passed to the selector.
        StateListDrawable selector =
                ImageUtils.createImageStateDrawable(0, 0xFFFFFF, imageResId, imageResId, android.R.attr.state_pressed);
        backIcon.setImageDrawable(selector);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        // -1 means no cap was given; any other value, including 0, uses newgift_title.
        if(maxCount == -1){
            titleText.setText(getString(R.string.newgift_title2));
        }else {
            titleText.setText(getString(R.string.newgift_title));
        }

        giftList = (RecyclerView) findViewById(R.id.rcv_newGift);
        giftList.setHasFixedSize(true);
        RecyclerView.ItemDecoration decoration = new ItemSpacingDecoration();
        giftList.addItemDecoration(decoration);
        GiftLayoutManager layoutManager = new GiftLayoutManager(this);
        giftList.setLayoutManager(layoutManager);
        giftList.setOnTouchListener(new GiftListTouchListener(this));

        // On high-dpi screens the smaller dimension set is used for the title and the empty-panel
        // texts.
        boolean isSmall = DisplayUtils.isHighDpi();
        float title_small = getResources().getDimension(R.dimen.title_small);
        float title_large = getResources().getDimension(R.dimen.title_large);
        float title = isSmall ? title_small : title_large;
        // getDimension already returns pixels, so the size is applied in PX to avoid scaling it a
        // second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,title);

        float empty1_small = getResources().getDimension(R.dimen.empty1_small);
        float empty1_large = getResources().getDimension(R.dimen.empty1_large);
        float empty2_small = getResources().getDimension(R.dimen.empty2_small);
        float empty2_large = getResources().getDimension(R.dimen.empty2_large);

        float empty1 = isSmall ? empty1_small : empty1_large;
        float empty2 = isSmall ? empty2_small : empty2_large;
        emptyTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,empty1);
        emptySubView.setTextSize(TypedValue.COMPLEX_UNIT_PX,empty2);

        // A cap of 0 or any negative other than -1 means nothing can be shown: e.g. maxCount 0
        // skips the network and sends an empty list as what=0, which GiftHandler turns into the
        // empty panel once onCreate returns.
        if(maxCount <= 0 && maxCount != -1){
            hasMore = false;
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            msg.obj = new ArrayList<DatRecGift>();
            uiHandler.sendMessage(msg);
        }else {
            hasMore = true;
            // FetchGiftsThread is a Thread but is only run as a Runnable here, so run() executes
            // on the executor's worker, not on a thread of its own.
            executor.execute(new FetchGiftsThread());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the bottom slide animation
        // applies to this exit.
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    protected void onDestroy() {
        // Shutting down the executor lets a fetch already running finish and post its message;
        // GiftHandler then reaches the activity only through its weak reference.
        super.onDestroy();
        if(portraitLoader != null) {
            portraitLoader.release();
        }
        if(giftImageLoader != null) {
            giftImageLoader.release();
        }
        if(executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Adds a top gap above each row: 3dp above the first row and 0.5dp above the rest, which shows
     * as a thin divider against the list background.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent,
                      RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Offsets are only set for linear layout managers; GiftLayoutManager, set in onCreate,
            // is one.
            if(parent.getLayoutManager() instanceof LinearLayoutManager) {
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.set(0, DisplayUtils.dpToPx(3),  0, 0);
                }else {
                    int space = DisplayUtils.dpToPx(0.5f);
                    outRect.set(0, space,  0, 0);
                }
            }
        }
    }

    /**
     * Adapter over a list that GiftHandler keeps appending to; it reads portraitLoader and
     * giftImageLoader from the enclosing activity.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        final NewGiftActivity outer = NewGiftActivity.this;

        private RecyclerView recyclerView;
        private ArrayList<DatRecGift> gifts;
        private Activity activity;
        private int imageSize;

        /**
         * Portrait side is 45dp on high-dpi screens and 55dp otherwise, converted once to pixels
         * and reused for the thumbnail request and the view size.
         */
        private GiftAdapter(Activity activity, RecyclerView recyclerView, ArrayList<DatRecGift> gifts) {
            this.activity = activity;
            this.recyclerView = recyclerView;
            this.gifts = gifts;
            boolean isSmall = DisplayUtils.isHighDpi();
            int portraitSize = isSmall ? 45 : 55;
            imageSize = DisplayUtils.dpToPx(portraitSize);
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            bindGift(holder, position);
        }


        public GiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent view, so the row gets its layout params later from the
            // RecyclerView.
            View view = View.inflate(activity, R.layout.recycler_newgift, null);
            return new GiftViewHolder(view);
        }

        /**
         * Builds one row from the gift at this position: portrait, HTML title line, relative time,
         * gift icon, pressed background and a click that opens the sender.
         */
        public void bindGift(GiftViewHolder holder, int position) {
            DatRecGift gift = gifts.get(position);
            String mPortraitUrl = gift.getImageUrl();
            long userId = gift.getSendUserId();
            // Requests a square thumbnail at the exact pixel size the portrait view is given
            // below.
            String url = StringUtil.buildThumbnailUrl(imageSize, imageSize, mPortraitUrl);
            String username = gift.getUsername();
            String giftName = gift.getGiftName();
            String giftImg = gift.getGiftImageUrl();
            String imgDomain = PrefManager.getInstance().getString("usResdomain");
            // Gift image paths are resolved against the resource domain stored in preferences
            // under "usResdomain".
            String imageUrl = StringUtil.resolveUrl(giftImg, imgDomain);

            String sendGift = activity.getString(R.string.newgift_unit);
            //显示时间
            String send_time = "";
            long createTime = gift.getCreateTime();
            // A zero or negative createTime leaves the time text empty.
            if(createTime > 0) {
                send_time = DateUtils.formatTimeAgo(createTime);
            }

            ImageDownloader.getInstance().display(portraitLoader, holder.portraitView, url, null);
            ViewGroup.LayoutParams params = holder.portraitView.getLayoutParams();
            boolean isSmall = DisplayUtils.isHighDpi();
            // Params are changed in place on each bind, so recycled rows keep the current size.
            params.width = imageSize;
            params.height = imageSize;

            int color = ColorUtils.getProbeLineColor();
            // The format string receives name, unit, color and gift name, and its output is parsed
            // as HTML so the color can style part of the text.
            String itemString = activity.getString(R.string.newgift_detail, username, sendGift, color,giftName);
            CharSequence text = VersionCompat.fromHtml(itemString);
            holder.titleView.setText(text);
            holder.timeView.setText(send_time);
            ImageDownloader.getInstance().display(giftImageLoader, holder.giftView, imageUrl, null);
            ViewGroup.LayoutParams giftParams = holder.giftView.getLayoutParams();
            // Gift icon is 36dp on high-dpi screens, 46dp otherwise.
            int giftSize = isSmall ? 36 :46;
            giftParams.width = DisplayUtils.dpToPx(giftSize);
            giftParams.height = DisplayUtils.dpToPx(giftSize);

            StateListDrawable HISelectorBg = ImageUtils.createRectStateDrawable(0xFFFFFFFF, 0x88FFFFFF, android.R.attr.state_pressed);
            VersionCompat.setViewBackground(holder.itemView, HISelectorBg);
            // Clicking a row hands the sender's id to OpenUserClickListener.
            holder.itemView.setOnClickListener(new OpenUserClickListener(this,userId));

            int titleSize = isSmall ? 14 : 16;
            int timeSize = isSmall ? 12 : 14;
            // setTextSize without a unit is in sp: 14/12 on high-dpi screens, 16/14 otherwise.
            holder.titleView.setTextSize(titleSize);
            holder.timeView.setTextSize(timeSize);
        }

        /**
         * Returns the live backing list, not a copy; GiftHandler appends to it and
         * FetchGiftsThread reads it for duplicate checks.
         */
        public ArrayList<DatRecGift> getGifts() {
            return gifts;
        }

        /**
         * Caches the four child views of a row so binding avoids repeated lookups.
         */
        private class GiftViewHolder extends RecyclerView.ViewHolder {

            private ImageView portraitView;
            private TextView titleView;
            private TextView timeView;
            private ImageView giftView;

            public GiftViewHolder(View itemView) {
                super(itemView);
                portraitView = (ImageView) itemView.findViewById(R.id.iv_portrait);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                giftView = (ImageView) itemView.findViewById(R.id.iv_gift);
            }

        }
    }

    /**
     * Static with a weak reference so a queued result does not keep a destroyed activity alive;
     * messages arriving after the activity is collected are dropped.
     */
    private static class GiftHandler extends Handler {

        private WeakReference<NewGiftActivity> activityRef;

        private GiftHandler(NewGiftActivity activity) {
            activityRef = new WeakReference<NewGiftActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewGiftActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Success: msg.obj is the list of new, deduplicated gifts from FetchGiftsThread or
                // the empty list from onCreate.
                case 0: {
                    activity.loading = false;
                    // 获取成功
                    ArrayList<DatRecGift> gifts = (ArrayList<DatRecGift>) msg.obj;
                    ArrayList<DatRecGift> mgifts = null;
                    if(activity.adapter != null) {
                        mgifts = activity.adapter.getGifts();
                    }
                    boolean hasGifts = mgifts != null && mgifts.size() > 0;
                    // Empty panel only when this page is empty and nothing is already shown; an
                    // empty later page leaves the existing rows visible.
                    if (gifts.size() <= 0 && !hasGifts) {
                        activity.giftList.setVisibility(View.GONE);
                        activity.emptyLayout.setVisibility(View.VISIBLE);
                        activity.emptyImageView.setImageResource(R.drawable.newgift_empty);
                        // Uncapped mode (-1) and capped mode use different empty titles.
                        activity.emptyTitleView.setText(activity.maxCount == -1 ? R.string.include_empty_gift1 :R.string.include_empty_newgift1);
                        activity.emptySubView.setText(R.string.include_empty_gift2);
                    } else {
                        activity.giftList.setVisibility(View.VISIBLE);
                        activity.emptyLayout.setVisibility(View.GONE);
                        // With rows already present, new gifts go onto the adapter's list: e.g. 10
                        // shown and 5 received inserts positions 10 to 14.
                        if (hasGifts && gifts.size() > 0) {
                            int countBefore = mgifts.size();
                            mgifts.addAll(gifts);
                            activity.adapter.notifyItemRangeInserted(countBefore, gifts.size());
                        } else {
                            if (activity.adapter == null) {
                                // The received list becomes the adapter's backing list, so later
                                // appends through getGifts extend it.
                                activity.adapter = Objects.requireNonNull(activity).new GiftAdapter(activity, activity.giftList, gifts);
                                activity.giftList.setAdapter(activity.adapter);
                                // In capped mode, the first adapter creation also submits task "6"
                                // to SysMSGFragment's adapter when that fragment exists.
                                if(activity.maxCount != -1){
                                    SysMSGFragment sysMSGFragment = SysMSGFragment.getInstance();
                                    if(sysMSGFragment != null) {
                                        sysMSGFragment.getAdapter().submitTask("6");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                // Failure: msg.obj is an error text from FetchGiftsThread.
                case 1:{

                    activity.loading = false;
                    // 获取失败
                    String msgString = (String) msg.obj;
                    activity.giftList.setVisibility(View.GONE);
                    // The network-error case is recognized by comparing with the same string
                    // resource FetchGiftsThread sends for an empty response.
                    if(msgString.equals(activity.getString(R.string.if_net_error))){
                        activity.emptyImageView.setImageResource(R.drawable.connectutil_net_error);
                        activity.emptyTitleView.setText(R.string.include_empty_neterror1);
                        activity.emptySubView.setText(R.string.include_empty_neterror2);
                    }else {
                        activity.emptyImageView.setImageResource(R.drawable.newgift_empty);
                        activity.emptyTitleView.setText(R.string.connectutil_data_achieve_fail);
                        activity.emptySubView.setText(msgString);
                    }
                    activity.giftList.setVisibility(View.GONE);
                    activity.emptyLayout.setVisibility(View.VISIBLE);

                }
                break;
            }
        }
    }

    /**
     * Plain vertical LinearLayoutManager, which lets ItemSpacingDecoration apply its offsets.
     */
    public class GiftLayoutManager extends LinearLayoutManager{

        public GiftLayoutManager(Context context) {
            super(context);
            setOrientation(LinearLayoutManager.VERTICAL);
        }
    }

    /**
     * Fetches one page of gift records on the executor thread and always ends by sending exactly
     * one message to uiHandler.
     */
    class FetchGiftsThread extends Thread {

        @Override
        public void run() {
            // 发起请求获取礼物记录
            String rspString = ConnectUtil.getInstance().getGiftsRecord(loadedCount);
            // The message is obtained up front so every path below, including a JSON error, fills
            // and sends it.
            Message msg = uiHandler.obtainMessage();
            try {
                // An empty or null response is reported as a network error.
                if (TextUtils.isEmpty(rspString)) {
                    // 获取失败
                    msg.what = 1;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject json = new JSONObject(rspString);
                    String retCode = JsonUtils.getStringOrEmpty(json, "code");
                    // Only code "0" counts as success; any other code goes through
                    // ConnectUtil.getErrorMessage with the server's "msg".
                    if (retCode.equals("0")) {
                        // 获取成功
                        JSONArray dataArray = json.optJSONArray("data");
                        ArrayList<DatRecGift> gifts = new ArrayList<DatRecGift>();
                        if (dataArray != null) {
                            // adapter and its list are read here on the worker thread while
                            // GiftHandler writes them on the main thread.
                            int hasExist = 0;
                            ArrayList<DatRecGift> currentGifts = null;
                            if (adapter != null) {
                                currentGifts = adapter.getGifts();
                                hasExist = currentGifts != null ? currentGifts.size() : 0;
                            }
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject giftJson = dataArray.optJSONObject(i);
                                DatRecGift msgObj = new DatRecGift(giftJson.toString());
                                // A gift already in the adapter's list (indexOfGift not negative)
                                // is skipped.
                                if (adapter == null || adapter.getGifts() == null
                                        || AppUtil.indexOfGift(msgObj, adapter.getGifts()) < 0) {
                                    if(maxCount !=-1) {
                                        // Cap counts rows already shown plus new ones: e.g.
                                        // maxCount 5 with 3 shown adds 2 gifts, then at the third
                                        // new one sets hasMore false and stops.
                                        if (gifts.size() + hasExist >= maxCount) {
                                            hasMore = false;
                                            break;
                                        }
                                        gifts.add(msgObj);
                                    }else{
                                        gifts.add(msgObj);
                                    }
                                }
                            }
                            // An empty data array ends paging even though an empty success list is
                            // still sent.
                            if (dataArray.length() <= 0) {
                                hasMore = false;
                            }
                            // Advances by every returned record, including skipped duplicates and
                            // ones cut by the cap: e.g. 20 returned moves 0 to 20.
                            loadedCount += dataArray.length();
                        }
                        msg.what = 0;
                        msg.obj = gifts;
                    } else {
                        // A missing "msg" is passed as an empty string rather than null.
                        String desc = JsonUtils.getStringOrEmpty(json, "msg");
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(retCode, desc);
                    }
                }
            } catch (JSONException ex) {
                // Parse failures become what=1 with the exception text inserted into
                // connectutil_resolve_fail.
                ex.printStackTrace();
                msg.what = 1;
                msg.obj = getString(R.string.connectutil_resolve_fail, ex.getMessage());
            }
            // Delivered on the main thread, where GiftHandler handles it.
            uiHandler.sendMessage(msg);
        }

    }
}
