/*
 * Shows a full-screen, vertically paged list of timeline posts, each either an image gallery or a
 * video, starting from a list passed through WeakCache and a start index taken from the launching
 * intent. Network calls run on a single-thread executor or in Thread subclasses. Their results
 * come back to the UI thread through runOnUiThread tasks or as numbered messages to UiHandler,
 * which appends pages, applies refreshed post details and marks follows. The adapter's list,
 * offset, reachedStart, noMore and page are read and changed under the StringUtil.POST_DATA_KEY
 * lock. Reaching the bottom edge fetches the next page through LoadListThread, and reaching the
 * top edge inserts earlier posts from the original list. Pressing back writes the current index,
 * the paging cursor and any visibility changes into the result intent.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.DatUserInfo;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFReport;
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
import com.obvetro.socialgram.utils.WeakCache;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.BothLikeDialog;
import com.obvetro.socialgram.widget.PageRecyclerView;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.TwoLineHintDialog;
import com.obvetro.socialgram.widget.WrapContentHeightViewPager;
import com.obvetro.socialgram.widget.gsy.GSYVideoManager;
import com.obvetro.socialgram.widget.gsy.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

public class PostDetailActivity extends BaseFragmentActivity implements PageRecyclerView.PageListener {

    /**
     * Set in onCreate and cleared in onDestroy. getInstance returns null when no activity has been
     * created or after the last one was destroyed.
     */
    private static PostDetailActivity instance;
    /**
     * Paging cursor sent with each LoadListThread request. It is seeded from the "seenCount" extra
     * and advanced either by the item count or by one, depending on interfaceType. It is handed
     * back under "seenCount" in onBackPressed so the caller can continue from the same point.
     */
    private int page;
    /**
     * Chooses which list request LoadListThread makes by comparing against ConnectUtil URL
     * constants. It is normalised to an empty string when the extra is absent, so the equals calls
     * never see null.
     */
    String interfaceType;
    private String keyword;
    PageRecyclerView recyclerView;
    /**
     * The caller's full list. loadPrevious and loadPreviousPair read earlier entries from it by
     * offset, and LoadListThread checks it so that already known posts are not appended again.
     */
    private ArrayList<DatTimeLine> timelines;
    /**
     * Entries of timelines from startPosition to the end. The same list object becomes the
     * adapter's items, so posts prepended or removed through the adapter also change displayList.
     * Its index 0 therefore always corresponds to offset in the caller's list.
     */
    ArrayList<DatTimeLine> displayList;
    /**
     * Owner id used by the momentDetailUrl request. A value of -1 means the extra was missing, and
     * the signed-in user's own id is used instead.
     */
    private long feedId;
    TimelineAdapter adapter;
    ExecutorService executor;
    com.obvetro.socialgram.widget.SpinningDialog loadingDialog;
    /**
     * Posts whose visibility changed during this screen. onBackPressed returns them together with
     * their indices in the caller's list.
     */
    ArrayList<DatTimeLine> toPublicList = new ArrayList<DatTimeLine>();
    ArrayList<DatTimeLine> toPrivateList = new ArrayList<DatTimeLine>();
    /**
     * True once no earlier posts remain to prepend. It starts true when the list opens at index 0,
     * and it is otherwise set only when offset reaches 0.
     */
    private boolean reachedStart = false;
    /**
     * When true, onEdgeReached stops starting new page loads at the bottom edge. It is also
     * returned inverted as "hasMore".
     */
    private boolean noMore = false;
    private int startPosition;
    /**
     * Index in timelines of adapter position 0. It starts equal to startPosition and drops as
     * earlier posts are prepended, so offset plus an adapter position is an index in the caller's
     * list. Example: start 5, two single prepends give offset 3, and adapter position 2 maps back
     * to index 5.
     */
    int offset;
    private ArrayList<Long> selectedIds;
    private MessageReceiver receiver;
    TimelineListener listener;
    int launchType;
    /**
     * Profile completeness flag. It is -1 until UserInfoThread computes it or a result with
     * "isComplete" arrives, and openChat blocks chat only when it is exactly 0.
     */
    int completeState = -1;
    public static com.obvetro.socialgram.ui.PostDetailActivity getInstance() {
        return instance;
    }
    UiHandler handler;

    /**
     * Callbacks to the launching screen so that it can mirror appends, detail refreshes and
     * removals. The positions passed are indices in the caller's list, not adapter positions.
     */
    public static interface TimelineListener {
        public void onDataAppended(ArrayList<DatTimeLine> lines);
        public void onItemUpdated(DatTimeLine line, int position);
        public void onItemRemoved(int position);
    }

    /**
     * Holds the activity weakly, so messages still queued, such as the looping 2-second
     * auto-advance, do not keep a finished activity reachable. The what codes are: 0 auto-advance,
     * 1 page appended, 2 list load failed, 3 detail loaded, 4 action failed, 5 follow succeeded.
     * LoadListThread may also send -1, which matches no case and is ignored.
     */
    static class UiHandler extends Handler {
        private WeakReference<com.obvetro.socialgram.ui.PostDetailActivity> activityRef;

        private UiHandler(com.obvetro.socialgram.ui.PostDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            com.obvetro.socialgram.ui.PostDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // 图片自动翻页
                        RecyclerView.LayoutManager lm = activity.recyclerView.getLayoutManager();
                        // Defaults to adapter position 0 when the layout manager is not a
                        // LinearLayoutManager.
                        int position = 0;
                        if (lm instanceof LinearLayoutManager) {
                            LinearLayoutManager llm = (LinearLayoutManager) lm;
                            position = llm.findFirstCompletelyVisibleItemPosition();
                        }

                        com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            if (holder.imageViewPager.getVisibility() == View.VISIBLE) {
                                // The tag holds the real image count set in onBindViewHolder.
                                // Video pages hide the pager, so only image galleries with more
                                // than one image are advanced.
                                Object tag = holder.imageViewPager.getTag(R.id.postdetail_int_size);
                                if (tag != null && tag instanceof Integer) {
                                    int itemCount = (int) tag;

                                    if (itemCount > 1) {
                                        // Moves one raw index forward. For multi-image galleries
                                        // the pager reports Integer.MAX_VALUE pages and maps
                                        // indices back to views by modulo, so this never runs off
                                        // the end.
                                        int currentItem = holder.imageViewPager.getCurrentItem() + 1;
                                        holder.imageViewPager.setCurrentItem(currentItem);
                                    }
                                }
                            }
                        }

                        // Reschedules itself whether or not a holder was found, which keeps a
                        // 2-second loop running. onPause removes message 0 to stop it, and
                        // onResume and onPageSelected start it again.
                        activity.handler.sendEmptyMessageDelayed(0, 2000);
                        break;
                    case 1:
                        // The list built by LoadListThread. appendItems inserts it and re-arms
                        // edge detection, and the same list is then forwarded to the caller.
                        ArrayList<DatTimeLine> obj = (ArrayList<DatTimeLine>) msg.obj;
                        activity.adapter.appendItems(obj);
                        if (activity.listener != null) {
                            activity.listener.onDataAppended(obj);
                        }
                        break;
                    // resetNotify lets PageRecyclerView report the edge again, so a failed page
                    // load can be retried by scrolling.
                    case 2:
                        // 获取信息失败
                        activity.recyclerView.resetNotify();
                        ToastUtils.showWarning((String) msg.obj);
                        break;
                    case 3:
                        // 成功获取到单条点滴信息
                        Bundle data = msg.getData();
                        String jsonstring = data.getString("jsonstring");
                        int firstItem = data.getInt("firstItem");
                        DatTimeLine datTimeLine = data.getParcelable("datTimeLine");
                        // For launch type 4 no adapter exists yet. The first post is filled from
                        // the fetched JSON before the adapter is built, so its first bind already
                        // shows full details. Later detail loads go through updateItem.
                        if (activity.launchType == 4 && activity.adapter == null) {
                            ((DatTimeLine) activity.displayList.get(0)).updateData(jsonstring);
                            activity.adapter = activity.new TimelineAdapter(activity.displayList);
                            activity.recyclerView.setAdapter(activity.adapter);
                        } else {
                            activity.adapter.updateItem(datTimeLine, jsonstring, firstItem);
                        }

                        break;
                    case 4:
                        // 获取信息失败
                        ToastUtils.showWarning((String) msg.obj);
                        break;
                    // Sent by LikeCheckThread for response codes "0" and "1". Both codes hide the
                    // follow label through markLiked, but only "0" shows the success toast.
                    case 5:
                        // 关注成功
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            int visibleItem = bundle.getInt("visibleItem");
                            DatTimeLine dtl = bundle.getParcelable("DTL");
                            String code = bundle.getString("code");
                            if (dtl != null) {
                                if (activity.adapter != null) {
                                    activity.adapter.markLiked(dtl, visibleItem);
                                    // code is non-null here because LikeCheckThread always puts it
                                    // into the bundle together with "DTL".
                                    if (code.equals("0")) {
                                        ToastUtils.showWarning(activity.getString(R.string.otherinfo_set_like_suc));
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postdetail);
        instance = this;
        loadingDialog = new com.obvetro.socialgram.widget.SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

        DisplayUtils.setStatusBarColor(this, 0x00ffffff);

        Intent intent = getIntent();
        // The list is handed over by reference under the key "DatTimeLine" and removed at once, so
        // it is consumed only once. If it is gone, or the launch extra is missing, the activity
        // finishes before any receiver or handler is created.
        timelines = (ArrayList<DatTimeLine>) WeakCache.getInstance().get("DatTimeLine");
        WeakCache.getInstance().remove("DatTimeLine");
        launchType = intent.getIntExtra("launch", -1);

        if (timelines == null || launchType == -1) {
            finish();
            return;
        }

        // The incoming "seenCount" becomes the page cursor, so page loads continue where the
        // caller stopped.
        page = intent.getIntExtra("seenCount", 0);
        startPosition = intent.getIntExtra("position", 0);
        offset = startPosition;

        interfaceType = intent.getStringExtra("IntefaceType");
        interfaceType = TextUtils.isEmpty(interfaceType) ? "" : interfaceType;
        feedId = intent.getLongExtra("fid", -1);
        // Defaults to true, so paging stays enabled unless the caller says otherwise.
        boolean hasMore = intent.getBooleanExtra("hasMore", true);
        keyword = intent.getStringExtra("keyword");
        keyword = TextUtils.isEmpty(keyword) ? "" : keyword;

        executor = Executors.newSingleThreadExecutor();

        handler = new UiHandler(this);

        // 注册broadcast的receiver
        receiver = new MessageReceiver();
        // Registered on the application context and unregistered in onDestroy. MessageReceiver
        // aborts this ordered broadcast after showing its dialog.
        IntentFilter itFilter = new IntentFilter(HeartBeatClient.ACTION_MATCH_SUCCESS);
        itFilter.setPriority(0);
        getApplicationContext().registerReceiver(receiver, itFilter);

        noMore = !hasMore;
        // Lists opened for newMomentMsgUrl never page further, whatever hasMore said.
        if (interfaceType.equals(ConnectUtil.newMomentMsgUrl)) {
            noMore = true;
        }

        // Only types 0, 1, 2, 3 and 7 get a listener. Types 4 to 6, and any other value, leave
        // listener null, so changes are not mirrored back.
        switch (launchType) {
            case 0:
                listener = PersonalFragment.getInstance();
                break;
            case 1:
                listener = LikeFragment.getInstance();
                break;
            case 2:
                listener = RecommendFragment.getInstance();
                break;
            case 3:
                listener = PostListActivity.getInstance();
                break;
            case 4:
                listener = null;
                break;
            case 5:
                listener = null;
                break;
            case 6:
                listener = null;
                break;
            case 7:
                listener = SearchInterestActivity.getInstance();
                break;
        }

        // Example: with 10 timelines and startPosition 3, displayList holds indices 3 to 9, offset
        // is 3 and reachedStart is false, so scrolling up can prepend indices 2, 1 and 0.
        if (startPosition == 0) {
            reachedStart = true;
            displayList = new ArrayList<DatTimeLine>();
            displayList.addAll(timelines);
        } else {
            reachedStart = false;
            displayList = new ArrayList<DatTimeLine>();
            for (int i = startPosition; i < timelines.size(); i++) {
                displayList.add(timelines.get(i));
            }
        }

        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (PageRecyclerView) findViewById(R.id.rcv);
        recyclerView.setLayoutManager(lm);
        recyclerView.setCustomListener(this);

        // For launch type 4 the adapter is created only when message 3 arrives. Until then adapter
        // is null, and methods that check for null, such as onBackPressed and onResume, skip their
        // adapter work.
        if (launchType == 4) {
            // 情况4，先加载单条点滴的详情再显示
            executor.execute(new LoadDetailThread(displayList.get(0), 0));
        } else {
            adapter = new TimelineAdapter(displayList);
            recyclerView.setAdapter(adapter);
        }

        // The layout listener is registered here, after the adapter (if any) is attached.
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        PostDetailLayoutListener listener = new PostDetailLayoutListener(this);
        vto.addOnGlobalLayoutListener(listener);
    }

    /**
     * The constructor shows the loading dialog, so it must be created on the UI thread. run reads
     * the post at the given displayList position, calls removeMoment with its id and isPublic
     * flag, and passes the raw response to CommentSubmitResponseTask on the UI thread.
     */
    class ShareThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        int position;

        public ShareThread(int position) {
            this.position = position;
            loadingDialog.show();
        }

        @Override
        public void run() {
            super.run();
            DatTimeLine line = displayList.get(position);
            String momentId = line.getMomentId();
            int isPublic = line.getIsPublic();
            String info = ConnectUtil.getInstance().removeMoment(momentId, isPublic);
            runOnUiThread(new CommentSubmitResponseTask(this, info));
        }
    }

    /**
     * The constructor disables the like button so repeated taps cannot send overlapping requests.
     * The button is re-enabled only by the response task. The bitmaps are the adapter's shared
     * like and dislike images for that task to use.
     */
    class LikeThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        protected com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder;
        protected DatTimeLine line;
        protected Bitmap likeBitmap, dislikeBitmap;

        public LikeThread(com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder, DatTimeLine line, Bitmap likeBm, Bitmap dislikeBm) {
            this.holder = holder;
            this.line = line;
            this.likeBitmap = likeBm;
            this.dislikeBitmap = dislikeBm;
            holder.likeLayout.setEnabled(false);
        }

        @Override
        public void run() {
            super.run();
            // Toggles the like: currently liked (1) sends 0, and any other value sends 1.
            int dstStatus = line.getLikedThisMoment() == 1 ? 0 : 1;
            long likedUserId = line.getMomentUserId();
            String momentId = line.getMomentId();
            String info = ConnectUtil.getInstance().momentLike(momentId, likedUserId, dstStatus);
            runOnUiThread(new LikeResponseTask(this, info));
        }
    }

    /**
     * Fetches one post's full JSON and posts message 3 with the original line, the raw JSON and
     * the adapter position. Parsing is left to updateItem on the UI thread. Because the executor
     * has a single thread, detail loads and page loads run one at a time, in the order they were
     * queued.
     */
    class LoadDetailThread extends Thread {
        private DatTimeLine line;
        private int position;

        LoadDetailThread(DatTimeLine line, int position) {
            this.line = line;
            this.position = position;
        }

        @Override
        public void run() {
            super.run();

            // The network call runs before POST_DATA_KEY is taken, so UI-thread methods that take
            // the same lock do not wait for this request.
            String momentId = line.getMomentId();
            long uid = line.getMomentUserId();
            String info = ConnectUtil.getInstance().getMomentInfo(momentId, String.valueOf(uid));
            synchronized (StringUtil.POST_DATA_KEY) {

                Message message = handler.obtainMessage();
                message.what = 3;
                Bundle data = new Bundle();
                data.putParcelable("datTimeLine", line);
                data.putString("jsonstring", info);
                data.putInt("firstItem", position);
                message.setData(data);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The constructor disables the tapped button and shows the loading dialog. run fetches the
     * signed-in user's info and queues ActionButtonResetTask before parsing, so the button is
     * reset whatever the response says. On code "0" with a data object that resolves without
     * error, it stores completeState and then queues OpenUserProfileTask. A JSON error is only
     * printed.
     */
    class UserInfoThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;

        DatTimeLine line;
        TextView button;

        UserInfoThread(DatTimeLine line, TextView button) {
            button.setEnabled(false);
            loadingDialog.show();
            this.line = line;
            this.button = button;
        }

        @Override
        public void run() {
            try {
                long uid = PrefManager.getInstance().getLong("userId");
                String info = ConnectUtil.getInstance().getUserInfo(uid);

                runOnUiThread(new ActionButtonResetTask(this));

                if (!TextUtils.isEmpty(info)) {
                    JSONObject jsonObject = new JSONObject(info);
                    String code = JsonUtils.getStringOrEmpty(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            DatUserInfo info2 = new DatUserInfo();
                            String e = info2.resolve(dataObject.toString());
                            if (TextUtils.isEmpty(e)) {
                                completeState = CardFragment.computeInfoCompleteFlag(info2, false);
                                runOnUiThread(new OpenUserProfileTask(this));
                            } else {
                                ToastUtils.showWarning(e);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls addToBlackList for the author of the post at the given position and hands the raw
     * response to BlockUserResponseTask on the UI thread. The loading dialog shown by the
     * constructor is left for that task.
     */
    class FollowThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        private int position;

        public FollowThread(int position) {
            this.position = position;
            loadingDialog.show();
        }

        @Override
        public void run() {
            long uid = displayList.get(position).getMomentUserId();
            final String info = ConnectUtil.getInstance().addToBlackList(uid);
            runOnUiThread(new BlockUserResponseTask(this, info));
        }
    }

    /**
     * Builds an IFReport for the post at the given position with the chosen reason text and passes
     * the server response to ReportResponseTask on the UI thread.
     */
    class ReportThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        private int position;
        private String reason;

        public ReportThread(int position, String reason) {
            this.position = position;
            this.reason = reason;
            loadingDialog.show();
        }

        @Override
        public void run() {
            DatTimeLine line = displayList.get(position);
            String momentId = line.getMomentId();
            long uid = line.getMomentUserId();
            IFReport report = new IFReport(2, uid, momentId, -1, this.reason);
            final String info = ConnectUtil.getInstance().report(report);
            runOnUiThread(new ReportResponseTask(this, info));
        }
    }

    /**
     * Follows the post's author. The progress dialog is dismissed first and the request then runs
     * on this thread. The outcome always reaches UiHandler as message 4 (empty response, error
     * code or JSON failure, with a text) or message 5 (codes "0" and "1", with position, code and
     * line).
     */
    class LikeCheckThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        private int position;
        private DatTimeLine line;

        LikeCheckThread(DatTimeLine line, int position) {
            this.position = position;
            this.line = line;
            loadingDialog.show();
        }

        @Override
        public void run() {
            runOnUiThread(new DismissProgressTask(this));

            Message message = handler.obtainMessage();
            try {
                long dtl_uid = line.getMomentUserId();
                String info = ConnectUtil.getInstance().followUser(dtl_uid, 1);
                if (TextUtils.isEmpty(info)) {
                    message.what = 4;
                    message.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject resultObject = new JSONObject(info);
                    String code = JsonUtils.getStringOrEmpty(resultObject, "code");
                    String msg = JsonUtils.getStringOrEmpty(resultObject, "msg");
                    if (code.equals("0") || code.equals("1")) {
                        message.what = 5;
                        Bundle data = new Bundle();
                        data.putInt("visibleItem", position);
                        data.putString("code", code);
                        data.putParcelable("DTL", line);
                        message.setData(data);
                    } else {
                        message.what = 4;
                        message.obj = ConnectUtil.getErrorMessage(code, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message.what = 4;
                message.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Calls publicToPrivate for the post at the given position. The line itself is passed to
     * SetPrivateResponseTask so the response handler can act on that post even if positions shift
     * meanwhile.
     */
    class MomentActionThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        private int position;

        public MomentActionThread(int position) {
            this.position = position;
            loadingDialog.show();
        }

        @Override
        public void run() {
            DatTimeLine line = displayList.get(position);
            String momentId = line.getMomentId();
            final String info = ConnectUtil.getInstance().publicToPrivate(momentId);
            runOnUiThread(new SetPrivateResponseTask(this, info, line));
        }
    }

    /**
     * Calls privateToPublic for the post at the given position, and passes the line to
     * SetPublicResponseTask in the same way as MomentActionThread.
     */
    class MomentFetchThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        private int position;

        public MomentFetchThread(int position) {
            this.position = position;
            loadingDialog.show();
        }

        @Override
        public void run() {
            DatTimeLine line = displayList.get(position);
            String momentId = line.getMomentId();
            final String info = ConnectUtil.getInstance().privateToPublic(momentId);
            runOnUiThread(new SetPublicResponseTask(this, info, line));
        }
    }

    /**
     * Sends the post id through playTour and passes the raw response to PayResponseTask. The
     * holder is kept for that task.
     */
    class MomentShareThread extends Thread {
        final PostDetailActivity activity = PostDetailActivity.this;
        protected com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder;
        protected DatTimeLine line;

        public MomentShareThread(com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder, DatTimeLine line) {
            this.holder = holder;
            this.line = line;
            loadingDialog.show();
        }

        @Override
        public void run() {
            super.run();
            String momentId = line.getMomentId();
            String info = ConnectUtil.getInstance().playTour(momentId);
            runOnUiThread(new PayResponseTask(this, info));
        }
    }

    /**
     * Handles only ACTION_MATCH_SUCCESS. It aborts the ordered broadcast so lower-priority
     * receivers do not also handle it, then shows BothLikeDialog for the "message_id" extra.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(HeartBeatClient.ACTION_MATCH_SUCCESS)) {
                        abortBroadcast();

                        String dialogueId = intent.getStringExtra("message_id");

                        BothLikeDialog dialog = new BothLikeDialog(com.obvetro.socialgram.ui.PostDetailActivity.this, dialogueId);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Called by PageRecyclerView when a page settles. It starts or pauses media, refreshes the
     * post's details in the background, and restarts the auto-advance timer so the next image flip
     * happens 2 seconds after the page change.
     */
    @Override
    public void onPageSelected(int position) {
        if (selectedIds != null) {
            selectedIds.clear();
        }

        playMediaAt(position);

        if (executor != null) {
            if (adapter != null) {
                List<DatTimeLine> items = adapter.getItems();
                DatTimeLine datTimeLine = items.get(position);

                // An empty momentId marks an entry without a server post. Reaching one closes the
                // screen instead of requesting details.
                boolean isDeleted = TextUtils.isEmpty(datTimeLine.getMomentId());
                if (isDeleted) {
                    onBackPressed();
                } else {
                    executor.execute(new LoadDetailThread(datTimeLine, position));
                }
            }
        }

        if (handler != null) {
            // Removing pending message 0 first keeps a single auto-advance loop, instead of adding
            // another one on every page change.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Does nothing when the page has no bound holder. A GONE image pager marks a video page,
     * because onBindViewHolder hides the pager only for media type 2. On an image page, any
     * playing video is paused.
     */
    private void playMediaAt(int position) {
        com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);

        if (holder != null) {
            if (holder.imageViewPager.getVisibility() == View.GONE) {
                DatTimeLine line = displayList.get(position);
                int mediaType = line.getMediaType();
                int price = line.getPrice();
                int payed = line.getPayed();
                long momentUserId = line.getMomentUserId();
                long currentUserId = PrefManager.getInstance().getLong("userId");

                // A paid video (price above 0, payed 0, media type 2) that belongs to someone else
                // is locked: any playing video is paused and nothing starts. Example: price 5,
                // payed 0, another user's video means pause only. The same condition drives the
                // unlock overlay in onBindViewHolder.
                if (price > 0 && payed == 0 && mediaType == 2 && momentUserId != currentUserId) {
                    // 未付款状态的视频不能播放
                    AbstractMediaPlayer currentMediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                    if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) {
                        currentMediaPlayer.pause();
                    }
                } else {
                    List<IFMedia> media_list = line.getMedia_list();
                    if (media_list != null) {
                        if (media_list != null && media_list.size() <= 0) {
                            return;
                        } else {
                            boolean isNeedPlayVideo = false;
                            AbstractMediaPlayer currentMediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                            if (currentMediaPlayer != null) {
                                // The play tag is the momentId set in onBindViewHolder. A match
                                // means the shared player already holds this post's video, so it
                                // is resumed rather than restarted. Any other case starts this
                                // holder's player.
                                if (GSYVideoManager.instance().getPlayTag().equals(line.getMomentId())) {
                                    isNeedPlayVideo = true;
                                    if (!currentMediaPlayer.isPlaying()) {
                                        GSYVideoManager.onResume();// 继续播放当前的视频
                                    }
                                }
                            }

                            if (!isNeedPlayVideo) {
                                holder.videoPlayer.playWithWifi();
                            }
                        }
                    }
                }
            } else {
                AbstractMediaPlayer currentMediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) {
                    currentMediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Runs under the data lock so edge handling cannot interleave with appends or updates from the
     * handler. At the bottom it starts a page load unless noMore is set. At the top it prepends
     * one earlier post unless reachedStart is set. The refusing branches call resetNotify so the
     * edge can be reported again.
     */
    @Override
    public void onEdgeReached(boolean reachedEnd) {
        synchronized (StringUtil.POST_DATA_KEY) {
            if (reachedEnd) {
                // 尝试加载更多信息
                if (noMore) {
                    // 再也没有更多了
                    recyclerView.resetNotify();
                } else {
                    executor.execute(new LoadListThread());
                }
            } else {
                if (reachedStart) {
                    // 已经到头了，木的办法了
                    recyclerView.resetNotify();
                } else {
                    adapter.loadPrevious();
                }
            }
        }
    }

    /**
     * handler is null only when onCreate finished early, which skips all media work. Otherwise the
     * current page's media is resumed and the 2-second auto-advance loop is restarted, since
     * onPause stopped it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            if (adapter != null) {
                playMediaAt(adapter.getCurrentPosition());
            }
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Pauses the shared video player and ends the auto-advance loop while the screen is
            // hidden.
            GSYVideoManager.onPause();
            handler.removeMessages(0);
        }
    }

    /**
     * Fetches the next page for the current interfaceType and turns it into message 1 (new posts),
     * message 2 (error text) or -1 (nothing to add). The request runs before the data lock is
     * taken. The lock then covers the reads of displayList and timelines for de-duplication and
     * the updates of page and noMore.
     */
    private class LoadListThread extends Thread {
        @Override
        public void run() {
            String responseInfo;

                if (interfaceType.equals(ConnectUtil.momentDetailUrl)) {
                    long userId = PrefManager.getInstance().getLong("userId");
                    responseInfo = ConnectUtil.getInstance().getMoment(page, feedId == -1 ? userId : feedId);
                } else if (interfaceType.equals(ConnectUtil.privateMomentUrl)) {
                    responseInfo = ConnectUtil.getInstance().getPrivateMoments(page);
                } else if (interfaceType.equals(ConnectUtil.friendMomentUrl)) {
                    responseInfo = ConnectUtil.getInstance().getFriendMoments(page);
                } else if (interfaceType.equals(ConnectUtil.recommendMomentUrl)) {
                    responseInfo = ConnectUtil.getInstance().getRecommendMoments(page);
                } else if (interfaceType.equals(ConnectUtil.momentLikedUrl)) {
                    responseInfo = ConnectUtil.getInstance().getMomentLiked(page);
                } else if (interfaceType.equals(ConnectUtil.queryMomentsUrl)) {
                    responseInfo = ConnectUtil.getInstance().queryMoments(keyword, page);
                } else if (interfaceType.equals(ConnectUtil.queryRecommendUrl)) {
                    int sex = PrefManager.getInstance().getInt("filterPostSex");
                    int minAge = PrefManager.getInstance().getInt("filterPostMinAge");
                    int maxAge = PrefManager.getInstance().getInt("filterPostMaxAge");
                    responseInfo = ConnectUtil.getInstance().queryRecommend(page, sex, maxAge, minAge);
                } else {
                    noMore = true;
                    recyclerView.resetNotify();
                    return;
                }

            synchronized (StringUtil.POST_DATA_KEY) {
                Message message = handler.obtainMessage();
                message.what = -1;
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        JSONObject resultJsonObject = new JSONObject(responseInfo);
                        String code = resultJsonObject.optString("code");
                        String msg = resultJsonObject.optString("msg");

                        // Only code "0" counts as success. Any other code becomes message 2, with
                        // the text built by ConnectUtil.getErrorMessage.
                        if (code.equals("0")) {
                            JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");

                            // For momentLikedUrl, queryRecommendUrl and queryMomentsUrl, "data" is
                            // itself the array, so a missing data object is acceptable. Every
                            // other type needs data.timelines, and a missing object is treated as
                            // the end of the list.
                            if (dataJsonObject != null || interfaceType.equals(ConnectUtil.momentLikedUrl) || interfaceType.equals(ConnectUtil.queryRecommendUrl) || interfaceType.equals(ConnectUtil.queryMomentsUrl)) {
                                ArrayList<DatTimeLine> list = new ArrayList<DatTimeLine>();
                                JSONArray timelinesJsonArray;
                                if (interfaceType.equals(ConnectUtil.momentLikedUrl) || interfaceType.equals(ConnectUtil.queryRecommendUrl) || interfaceType.equals(ConnectUtil.queryMomentsUrl)) {
                                    timelinesJsonArray = resultJsonObject.optJSONArray("data");
                                } else {
                                    timelinesJsonArray = dataJsonObject.optJSONArray("timelines");
                                }

                                if (timelinesJsonArray != null) {
                                    for (int i = 0; i < timelinesJsonArray.length(); i++) {
                                        JSONObject tmpJsonObject = timelinesJsonArray.optJSONObject(i);
                                        if (tmpJsonObject != null) {
                                            DatTimeLine line = new DatTimeLine(tmpJsonObject.toString());
                                            int mType = line.getMediaType();
                                            // Only media types 1 (images) and 2 (video) are kept,
                                            // because those are the only layouts onBindViewHolder
                                            // builds. Posts already present in displayList or
                                            // timelines are skipped, so overlapping pages do not
                                            // duplicate posts.
                                            if (mType == 1 || mType == 2) {
                                                if (AppUtil.indexOfTimeLine(line, displayList) < 0) {
                                                    if (AppUtil.indexOfTimeLine(line, timelines) < 0) {
                                                        list.add(line);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (interfaceType.equals(ConnectUtil.momentDetailUrl) || interfaceType.equals(ConnectUtil.privateMomentUrl) || interfaceType.equals(ConnectUtil.friendMomentUrl)) {
                                    // dataJsonObject is non-null here, because these types require
                                    // it at the check above. The cursor grows by the server's
                                    // "count", or by the raw array length when "count" is absent.
                                    // Example: page 20, no count and 10 entries gives page 30. An
                                    // empty filtered list ends paging.
                                    int count = dataJsonObject.optInt("count", timelinesJsonArray == null ? 0 : timelinesJsonArray.length());
                                    page += count;
                                    if (list.size() <= 0) {
                                        noMore = true;
                                        recyclerView.resetNotify();
                                    }
                                } else if (interfaceType.equals(ConnectUtil.momentLikedUrl)) {
                                    if (list.size() <= 0) {
                                        noMore = true;
                                        recyclerView.resetNotify();
                                    }

                                    // Grows by the unfiltered array length, so entries dropped by
                                    // the media-type or duplicate filters still move the cursor.
                                    page += timelinesJsonArray == null ? 0 : timelinesJsonArray.length();
                                } else if (interfaceType.equals(ConnectUtil.recommendMomentUrl)) {
                                    // A missing "hasMore" reads as 0 and ends paging. When more
                                    // pages exist but every entry was filtered out, resetNotify
                                    // still re-arms the edge so the user can try again.
                                    int hasMore = dataJsonObject.optInt("hasMore");
                                    if (hasMore == 0) {
                                        noMore = true;
                                        recyclerView.resetNotify();
                                    } else {
                                        if (list.size() <= 0) {
                                            recyclerView.resetNotify();
                                        }
                                    }

                                    page += 1;
                                } else if (interfaceType.equals(ConnectUtil.queryRecommendUrl)) {
                                    if (list.size() <= 0) {
                                        noMore = true;
                                        recyclerView.resetNotify();
                                    }

                                    page += 1;
                                } else if (interfaceType.equals(ConnectUtil.queryMomentsUrl)) {
                                    if (list.size() <= 0) {
                                        noMore = true;
                                        recyclerView.resetNotify();
                                    }

                                    page += 1;
                                }

                                if (list.size() > 0) {
                                    if (interfaceType.equals(ConnectUtil.recommendMomentUrl) || interfaceType.equals(ConnectUtil.friendMomentUrl)) {
                                        // For these two types the last new post records the cursor
                                        // value after this page.
                                        list.get(list.size() - 1).setPage(page);
                                    }

                                    // Message 1 is sent only when something survived the filters.
                                    // Otherwise what stays -1 and the handler does nothing.
                                    message.what = 1;
                                    message.obj = list;
                                }
                            } else {
                                noMore = true;
                                recyclerView.resetNotify();
                            }
                        } else {
                            message.what = 2;
                            String errorMessage = ConnectUtil.getErrorMessage(code, msg);
                            message.obj = errorMessage;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message.what = 2;
                        message.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
                    }
                } else {
                    message.what = 2;
                    message.obj = getString(R.string.if_net_error);
                }
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Binds one full-screen page per post from the list it is given, which is displayList itself.
     * The image caches have caching disabled, and the avatar cache draws circles. The like and
     * dislike bitmaps are decoded once and shared by all holders, then recycled in
     * releaseResources.
     */
    public class TimelineAdapter extends RecyclerView.Adapter<com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder> {
        final PostDetailActivity activity = PostDetailActivity.this;

        ArrayList<DatTimeLine> items = new ArrayList<DatTimeLine>();
        private int cacheLimit = 100;
        private int avatarSize = DisplayUtils.dpToPx(55);
        private int screenWidth = DisplayUtils.getScreenWidth();
        private int screenHeight = DisplayUtils.getScreenHeight();
        private int statusBarHeight = DisplayUtils.getStatusBarHeight(com.obvetro.socialgram.ui.PostDetailActivity.this);
        /**
         * From KitKat on the page uses the full screen height and the title bar is pushed down by
         * the status bar height. Below KitKat the status bar height is subtracted from the page
         * instead.
         */
        private boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        com.imageloader.cache.DiskCache imageOptions = AppUtil.createDiskCache();
        private com.imageloader.cache.DiskCache avatarOptions;
        Bitmap likeBitmap, dislikeBitmap;

        private TimelineAdapter(ArrayList<DatTimeLine> items) {
            imageOptions.setCacheEnabled(false);
            avatarOptions = AppUtil.createDiskCache();
            avatarOptions.setCircular(true);
            avatarOptions.setCacheEnabled(false);
            this.items = items;

            likeBitmap = ImageUtils.decodeResourceScaled(R.drawable.postdetail_like, 10);
            dislikeBitmap = ImageUtils.decodeResourceScaled(R.drawable.postdetail_dislike, 10);
        }

        /**
         * Returns the live list, not a copy. The lock only orders the reference read with other
         * locked work, so callers see later changes.
         */
        public List<DatTimeLine> getItems() {
            synchronized (StringUtil.POST_DATA_KEY) {
                return items;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Called from onDestroy. It clears and recycles the icon bitmaps of every holder still
         * bound, then recycles the shared like and dislike bitmaps and releases both image caches.
         */
        public void releaseResources() {
            for (int i = 0; i < items.size(); i++) {
                RecyclerView.ViewHolder t = recyclerView.findViewHolderForAdapterPosition(i);

                if (t != null) {
                    com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) t;

                    holder.backButton.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.backButton);

                    holder.commentIcon.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.commentIcon);

                    holder.giftIcon.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.giftIcon);

                    holder.avatarView.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.avatarView);

                    holder.moreButton.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.moreButton);

                    holder.locationIcon.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.locationIcon);

                    holder.shareIcon.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.shareIcon);

                    holder.vipIcon.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.vipIcon);

                    holder.likeIcon.setImageBitmap(null);
                    ImageUtils.recycleImageViewBitmap(holder.likeIcon);

                    if (holder.indicators != null) {
                        for (int j = 0; j < holder.indicators.size(); j++) {
                            ImageUtils.recycleImageViewBitmap(holder.indicators.get(i));
                        }
                    }

                    System.gc();
                }
            }

            if (dislikeBitmap != null) {
                dislikeBitmap.recycle();
            }

            if (likeBitmap != null) {
                likeBitmap.recycle();
            }

            if (imageOptions != null) {
                imageOptions.release();
            }

            if (avatarOptions != null) {
                avatarOptions.release();
            }
        }

        // 删除当前可见的点滴
        public void removeCurrentItem(int position) {
            synchronized (StringUtil.POST_DATA_KEY) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    int pst = llm.findFirstCompletelyVisibleItemPosition();
                    if (pst == -1) {
                        pst = llm.findFirstVisibleItemPosition();
                    }
                    items.remove(pst);
                    if (listener != null) {
                        listener.onItemRemoved(offset + pst);
                    }
                    if (items.size() <= 0) {
                        onBackPressed();
                    } else {
                        adapter.notifyItemRangeRemoved(pst, 1);
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new AutoPlayLayoutListener(this));
                    }
                }
            }
        }

        /**
         * Prefers the first fully visible item and falls back to the first partly visible one. It
         * returns 0 for other layout managers and -1 when nothing is laid out, which
         * onActivityResult checks for.
         */
        final int getCurrentPosition() {
            int position = 0;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                position = llm.findFirstCompletelyVisibleItemPosition();
                if (position == -1) {
                    position = llm.findFirstVisibleItemPosition();
                }
            }
            return position;
        }

        /**
         * updateData parses the JSON into the line and returns an error text, empty on success.
         * With startPosition 0 nothing is ever prepended, so the requested position is still
         * valid. Otherwise earlier posts may have been inserted since the request, so the change
         * is applied only when the currently visible post has the same momentId.
         */
        public void updateItem(DatTimeLine line, String jsonString, int position) {
            synchronized (StringUtil.POST_DATA_KEY) {
                String error = line.updateData(jsonString);
                if (TextUtils.isEmpty(error)) {
                    if (startPosition == 0) {
                        if (listener != null) {
                            listener.onItemUpdated(line, position);
                        }
                        com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            bindLineInfo(holder, line);
                        }
                    } else {
                        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                        if (lm instanceof LinearLayoutManager) {
                            LinearLayoutManager llm = (LinearLayoutManager) lm;
                            int pst = llm.findFirstCompletelyVisibleItemPosition();
                            if (pst == -1) {
                                pst = llm.findFirstVisibleItemPosition();
                            }
                            if (adapter.getItems().get(pst).getMomentId().equals(line.getMomentId())) {
                                if (listener != null) {
                                    listener.onItemUpdated(line, offset + pst);
                                }
                                com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(pst);
                                if (holder != null) {
                                    bindLineInfo(holder, line);
                                }
                            }
                        }
                    }
                } else {
                    try {
                        // 20004：点滴已不存在
                        if (JsonUtils.getStringOrEmpty(new JSONObject(jsonString), "code").equals("20004")) {
                            // Removal happens only if the deleted post is still the one on screen,
                            // so a late response for a page the user already left removes nothing.
                            if (startPosition == 0 && getCurrentPosition() == position) {
                                ToastUtils.showWarning(error);
                                removeCurrentItem(position);
                            } else {
                                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                                if (lm instanceof LinearLayoutManager) {
                                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                                    int pst = llm.findFirstCompletelyVisibleItemPosition();
                                    if (pst == -1) {
                                        pst = llm.findFirstVisibleItemPosition();
                                    }
                                    if (adapter.getItems().get(pst).getMomentId().equals(line.getMomentId())) {
                                        ToastUtils.showWarning(error);
                                        removeCurrentItem(offset + pst);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 向前加载一条点滴
        public void loadPrevious() {
            synchronized (StringUtil.POST_DATA_KEY) {
                if (!reachedStart) {
                    List<DatTimeLine> list = new ArrayList<DatTimeLine>();
                    if (offset >= 1) {
                        int index = offset - 1;
                        DatTimeLine line = timelines.get(index);
                        if (!TextUtils.isEmpty(line.getMomentId())) {
                            offset = offset - 1;
                            list.add(line);
                        }
                    } else {
                        reachedStart = true;
                    }
                    if (list.size() > 0) {
                        items.addAll(0, list);
                        adapter.notifyItemRangeInserted(0, 1);
                    }
                }
                recyclerView.resetNotify();
            }
        }

        // 向前加载两条点滴
        public void loadPreviousPair() {
            synchronized (StringUtil.POST_DATA_KEY) {
                if (!reachedStart) {
                    List<DatTimeLine> list = new ArrayList<DatTimeLine>();
                    if (offset >= 2) {
                        int index = offset - 2;
                        DatTimeLine line = timelines.get(index + 1);
                        if (!TextUtils.isEmpty(line.getMomentId())) {
                            DatTimeLine line1 = timelines.get(index);
                            if (!TextUtils.isEmpty(line1.getMomentId())) {
                                offset = offset - 2;
                                list.add(line1);
                                list.add(line);
                            } else {
                                offset = offset - 1;
                                list.add(line);
                            }
                        }
                    } else if (offset == 1) {
                        DatTimeLine line = timelines.get(0);
                        if (!TextUtils.isEmpty(line.getMomentId())) {
                            offset = 0;
                            list.add(line);
                        }
                    } else if (offset == 0) {
                        reachedStart = true;
                    }
                    if (list.size() > 0) {
                        items.addAll(0, list);
                        adapter.notifyItemRangeInserted(0, list.size());
                    }
                }
                recyclerView.resetNotify();
            }
        }

        /**
         * Adds the page at the end and notifies only the new range. resetNotify runs even for an
         * empty list so the edge can fire again.
         */
        public void appendItems(ArrayList<DatTimeLine> list) {
            synchronized (StringUtil.POST_DATA_KEY) {
                if (list.size() > 0) {
                    int size = items.size();
                    items.addAll(list);
                    adapter.notifyItemRangeInserted(size, list.size());
                }
                recyclerView.resetNotify();
            }
        }

        /**
         * Caches the view lookups for one post page. Visibility and content are set later by
         * onBindViewHolder and bindLineInfo.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            private RelativeLayout parentLayout;
            WrapContentHeightViewPager imageViewPager;
            LinearLayout indicatorLayout;
            private List<ImageView> indicators;

            StandardGSYVideoPlayer videoPlayer;

            private RelativeLayout titleLayout;
            private ImageView backButton;
            private ImageView moreButton;
            private LinearLayout picNumLayout;
            private TextView picNumText;

            private ImageView avatarView;
            private ImageView vipIcon;
            private TextView nickText;
            private TextView followText;
            TextView chatText;
            private TextView eyeCountText;
            private TextView timeText;
            private LinearLayout locationLayout;
            private ImageView locationIcon;
            private TextView locationText;
            private TextView contentText;

            private LinearLayout giftLayout;
            private ImageView giftIcon;
            TextView giftText;
            LinearLayout likeLayout;
            ImageView likeIcon;
            TextView likeText;
            private LinearLayout commentLayout;
            private ImageView commentIcon;
            private TextView commentText;
            private LinearLayout shareLayout;
            private ImageView shareIcon;
            private TextView shareText;

            RelativeLayout payLayout;
            private TextView unlockText;
            private TextView priceText;
            private Button unlockButton;

            public ItemHolder(View view) {
                super(view);
                parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);

                imageViewPager = (WrapContentHeightViewPager) view.findViewById(R.id.wrapVP);
                indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_remind);
                indicators = new ArrayList<ImageView>();

                videoPlayer = (StandardGSYVideoPlayer) view.findViewById(R.id.video_item_player);

                titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
                backButton = (ImageView) view.findViewById(R.id.iv_back);
                moreButton = (ImageView) view.findViewById(R.id.iv_more);
                picNumLayout = (LinearLayout) view.findViewById(R.id.ll_picNum);
                picNumText = (TextView) view.findViewById(R.id.tv_picNum);

                avatarView = (ImageView) view.findViewById(R.id.iv_head);
                vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
                nickText = (TextView) view.findViewById(R.id.tv_nick);
                followText = (TextView) view.findViewById(R.id.tv_guan);
                chatText = (TextView) view.findViewById(R.id.tv_chat);
                eyeCountText = (TextView) view.findViewById(R.id.tv_eyeCount);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                locationLayout = (LinearLayout) view.findViewById(R.id.ll_pos);
                locationIcon = (ImageView) view.findViewById(R.id.iv_pos);
                locationText = (TextView) view.findViewById(R.id.tv_pos);
                contentText = (TextView) view.findViewById(R.id.tv_postContent);

                giftLayout = (LinearLayout) view.findViewById(R.id.ll_gift);
                giftIcon = (ImageView) view.findViewById(R.id.iv_gift);
                giftText = (TextView) view.findViewById(R.id.tv_gift);
                likeLayout = (LinearLayout) view.findViewById(R.id.ll_zan);
                likeIcon = (ImageView) view.findViewById(R.id.iv_zan);
                likeText = (TextView) view.findViewById(R.id.tv_zan);
                commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
                commentIcon = (ImageView) view.findViewById(R.id.iv_comment);
                commentText = (TextView) view.findViewById(R.id.tv_comment);
                shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
                shareIcon = (ImageView) view.findViewById(R.id.iv_share);
                shareText = (TextView) view.findViewById(R.id.tv_share);

                payLayout = (RelativeLayout) view.findViewById(R.id.rl_pay);
                unlockText = (TextView) view.findViewById(R.id.tv_unLock);
                priceText = (TextView) view.findViewById(R.id.tv_count);
                unlockButton = (Button) view.findViewById(R.id.btn_unLock);
            }
        }

        /**
         * The second argument is the view type. Every post uses the same layout, and the
         * media-specific parts are switched in onBindViewHolder.
         */
        @Override
        public com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return inflateViewHolder(viewGroup, position);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            DatTimeLine line = items.get(position);

            int mediaType = line.getMediaType();
            int price = line.getPrice();
            int payed = line.getPayed();
            long momentUserId = line.getMomentUserId();
            long currentUserId = PrefManager.getInstance().getLong("userId");

            boolean needUnlock = false;

            // Example: price 5, payed 0 and media type 2 from another user shows the overlay with
            // "5". The author's own video, or a paid-for one, hides it.
            if (price > 0 && payed == 0 && mediaType == 2) {
                if (momentUserId != currentUserId) {
                    needUnlock = true;
                }
            }

            if (needUnlock) {
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.priceText.setText(String.valueOf(price));
                // Click listeners are set again on every bind because holders are reused for
                // different posts.
                holder.payLayout.setOnClickListener(new EmptyClickListener2(this));
                holder.unlockButton.setOnClickListener(new PayUnlockClickListener(this));
            } else {
                holder.payLayout.setVisibility(View.GONE);
            }

            bindLineInfo(holder, line);

            holder.backButton.setOnClickListener(new BackClickListener2(this));
            holder.shareLayout.setOnClickListener(new ShareClickListener(this));
            holder.moreButton.setOnClickListener(new MoreMenuClickListener(this));
            holder.giftLayout.setOnClickListener(new GiftClickListener(this));
            holder.commentLayout.setOnClickListener(new OpenCommentDialogListener(this));
            holder.likeLayout.setOnClickListener(new ItemActionClickListener(this));

            String userAvatarUrl = line.getUserImageUrl();
            // The avatar is requested as a thumbnail at avatarSize square. onViewRecycled clears
            // the same URL from memory.
            String small_userAvatarUrl = StringUtil.buildThumbnailUrl(avatarSize, avatarSize, userAvatarUrl);
            ImageDownloader.getInstance().display(avatarOptions, holder.avatarView, small_userAvatarUrl, null);

            holder.avatarView.setOnClickListener(new OpenProfileListener(this));

            int isVip = line.getIsVip();
            holder.vipIcon.setVisibility(isVip == 1 ? View.VISIBLE : View.GONE);

            switch (mediaType) {
                case 1: {
                    holder.videoPlayer.setVisibility(View.INVISIBLE);
                    holder.imageViewPager.setVisibility(View.VISIBLE);
                    holder.indicatorLayout.setVisibility(View.VISIBLE);
                    holder.picNumLayout.setVisibility(View.VISIBLE);
                    if (holder.indicators != null) {
                        for (int i = 0; i < holder.indicators.size(); i++) {
                            ImageUtils.recycleImageViewBitmap(holder.indicators.get(i));
                        }
                    }

                    // With no media the bind stops here, so the pager and dots keep whatever the
                    // reused holder showed before.
                    List<IFMedia> mediaList = line.getMedia_list();
                    if (mediaList != null) {
                        if (mediaList != null && mediaList.size() <= 0) {
                            return;
                        }
                    } else {
                        return;
                    }

                    holder.picNumText.setText(String.valueOf(mediaList.size()));

                    List<View> viewList = new ArrayList<View>();
                    holder.indicatorLayout.removeAllViews();
                    // The real image count is stored on the pager so UiHandler's auto-advance can
                    // tell single images from galleries.
                    holder.imageViewPager.setTag(R.id.postdetail_int_size, mediaList.size());
                    holder.imageViewPager.setOnTouchListener(new TouchHideControlsListener(this));
                    int mediaCount = mediaList.size();
                    // Galleries of 2 or 3 images are padded to 4 pages by repeating images in
                    // order, for example A,B,A,B for two. The pager maps positions to views by
                    // modulo, and padding keeps neighbouring positions from asking for the same
                    // View twice. One image or four and more are used as they are.
                    int count = (mediaCount < 4 && mediaCount != 1) ? 4 : mediaCount;
                    for (int i = 0; i < count; i++) {
                        IFMedia media = mediaList.get(i % mediaList.size());
                        String mediaUrl = media.getImageUrl();

                        mediaUrl = StringUtil.buildSlimUrl(mediaUrl);

                        View view = View.inflate(PostDetailActivity.this, R.layout.viewpager_postdetail, null);
                        ImageView iv_preview = (ImageView) view.findViewById(R.id.iv_preview);

                        float newWidth = 0;
                        float newHeight = 0;

                        float imageWidth = media.getWidth();
                        float imageHeight = media.getHeight();

                        // Fits the image inside the page while keeping its shape. maxWidth and
                        // maxHeight are the height-fit and width-fit scales, and the smaller one
                        // wins. Example on a 1080x1920 page: a 1000x1000 image gives 1080x1080,
                        // and a 1000x4000 image gives 480x1920. A zero size leaves the default
                        // layout params.
                        if (imageWidth != 0 && imageHeight != 0) {
                            int tmpScreenWidth = screenWidth;
                            int tmpScreenHeight = isKitKat ? screenHeight : screenHeight - statusBarHeight;

                            float targetWidth = imageWidth * (tmpScreenHeight * 1.0f / imageHeight);
                            float maxWidth = tmpScreenHeight * 1.0f / imageHeight;
                            float targetHeight = imageHeight * (tmpScreenWidth * 1.0f / imageWidth);
                            float maxHeight = tmpScreenWidth * 1.0f / imageWidth;

                            if (maxHeight > maxWidth) {
                                newWidth = targetWidth;
                                newHeight = tmpScreenHeight;
                            } else {
                                newWidth = tmpScreenWidth;
                                newHeight = targetHeight;
                            }

                            ViewGroup.LayoutParams params = iv_preview.getLayoutParams();
                            params.width = (int) newWidth;
                            params.height = (int) newHeight;

                            iv_preview.setLayoutParams(params);
                        }

                        ImageDownloader.getInstance().display(imageOptions, iv_preview, mediaUrl, null);
                        viewList.add(view);
                    }

                    // Dots are made only for real images, not padded pages: 6 dp each, with 9 dp
                    // between them.
                    if (mediaList.size() > 1) {
                        for (int i = 0; i < mediaList.size(); i++) {
                            int itemLength = DisplayUtils.dpToPx(6);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemLength, itemLength);
                            if (i != 0) {
                                int itemMargin = DisplayUtils.dpToPx(9);
                                params1.leftMargin = itemMargin;
                            } else {
                                int itemMargin = DisplayUtils.dpToPx(0);
                                params1.leftMargin = itemMargin;
                            }

                            ImageView ivIndicator = new ImageView(com.obvetro.socialgram.ui.PostDetailActivity.this);
                            VersionCompat.setViewBackground(ivIndicator, ImageUtils.createCircleStateDrawable(Color.WHITE, 0xfff3461f, android.R.attr.state_selected));
                            holder.indicatorLayout.addView(ivIndicator, params1);
                        }
                    }

                    MediaPagerAdapter adapter = new MediaPagerAdapter(viewList);
                    holder.imageViewPager.setAdapter(adapter);

                    if (viewList.size() > 1) {
                        // Starts near the middle of the Integer.MAX_VALUE range so the user can
                        // swipe both ways. The start is rounded down to a multiple of the page
                        // count so it maps to the first view. Example with 4 pages: 1073741823
                        // minus 3 gives 1073741820, and 1073741820 % 4 is 0.
                        holder.imageViewPager.setCurrentItem((Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % viewList.size());
                    } else {
                        holder.imageViewPager.setCurrentItem(0);
                    }

                    // Old listeners are cleared first, otherwise a reused holder would keep the
                    // previous post's listener as well.
                    holder.imageViewPager.clearOnPageChangeListeners();
                    holder.imageViewPager.addOnPageChangeListener(new PageSelectListener(this, mediaList));
                    // Marks the first dot as selected to match the start index. PageSelectListener
                    // moves the selection as pages change.
                    View view = holder.indicatorLayout.getChildAt(0);
                    if (view != null) {
                        view.setSelected(true);
                    }

                    break;
                }
                case 2: {
                    // A video page hides the pager (GONE). playMediaAt uses that visibility to
                    // tell video pages from image pages.
                    holder.videoPlayer.setVisibility(View.VISIBLE);
                    holder.imageViewPager.setVisibility(View.GONE);
                    holder.indicatorLayout.setVisibility(View.GONE);
                    holder.picNumLayout.setVisibility(View.GONE);

                    ImageView cover = new ImageView(com.obvetro.socialgram.ui.PostDetailActivity.this);
                    cover.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    List<IFMedia> media_list = line.getMedia_list();
                    if (media_list != null) {
                        if (media_list != null && media_list.size() <= 0) {
                            return;
                        }
                    } else {
                        return;
                    }

                    IFMedia media = media_list.get(0);

                    String imgUrl = media.getImageUrl();
                    imgUrl = StringUtil.buildSlimUrl(imgUrl);

                    float newWidth = 0;
                    float newHeight = 0;

                    float imageWidth = media.getWidth();
                    float imageHeight = media.getHeight();

                    // Uses the same fit-inside sizing as image pages, here applied to the video
                    // cover thumbnail.
                    int tmpScreenWidth = screenWidth;
                    int tmpScreenHeight = isKitKat ? screenHeight : screenHeight - statusBarHeight;

                    float targetWidth = imageWidth * (tmpScreenHeight * 1.0f / imageHeight);
                    float maxWidth = tmpScreenHeight * 1.0f / imageHeight;
                    float targetHeight = imageHeight * (tmpScreenWidth * 1.0f / imageWidth);
                    float maxHeight = tmpScreenWidth * 1.0f / imageWidth;

                    if (maxHeight > maxWidth) {
                        newWidth = targetWidth;
                        newHeight = tmpScreenHeight;
                    } else {
                        newWidth = tmpScreenWidth;
                        newHeight = targetHeight;
                    }

                    ImageDownloader.getInstance().display(imageOptions, cover, imgUrl, null);

                    if ((cover.getParent() != null)) {
                        ((ViewGroup) cover.getParent()).removeView(cover);
                    }

                    holder.videoPlayer.setThumbImageView(cover, (int) newWidth, (int) newHeight);

                    String url = media.getVideoUrl();
                    // The stored "userResdomain" is combined with the media URL by
                    // StringUtil.resolveUrl before playback is set up.
                    String userResdomain = PrefManager.getInstance().getString("userResdomain");
                    url = StringUtil.resolveUrl(url, userResdomain);
                    holder.videoPlayer.setUp(url, true, null, "这是title");
                    // Tagging the player with momentId lets playMediaAt tell whether the shared
                    // player already holds this post.
                    holder.videoPlayer.setPlayTag(line.getMomentId());
                    holder.videoPlayer.setLooping(true);

                    holder.videoPlayer.setPlayPosition(0);

                    holder.videoPlayer.setStandardVideoAllCallBack(new VideoPlayListener(this));

                    break;
                }
            }
        }

        /**
         * Sets likedThisUser to 1 on the line and hides the follow label. The holder is found the
         * same way as in updateItem: by position when nothing was prepended, or otherwise only if
         * the visible post has the same momentId.
         */
        private void markLiked(DatTimeLine line, int position) {
            synchronized (StringUtil.POST_DATA_KEY) {
                line.setLikedThisUser(1);

                com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = null;
                if (startPosition == 0) {
                    holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
                } else {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) lm;
                        int pst = llm.findFirstCompletelyVisibleItemPosition();
                        if (pst == -1) {
                            pst = llm.findFirstVisibleItemPosition();
                        }
                        DatTimeLine line2 = adapter.getItems().get(pst);
                        if (line2.getMomentId().equals(line.getMomentId())) {
                            holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(pst);
                        }
                    }
                }
                if (holder != null) {
                    holder.followText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Refreshes the text and status parts of a page. It is called on every bind and again
         * after a detail reload, so any field set here must be set in both branches to avoid stale
         * values in reused holders.
         */
        private void bindLineInfo(com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder, DatTimeLine line) {
            int mediaType = line.getMediaType();
            String nickname = line.getUsername();
            holder.nickText.setText(nickname);

            // 关注
            int likedThisUser = line.getLikedThisUser();
            long currentUserId = PrefManager.getInstance().getLong("userId");
            long momentUserId = line.getMomentUserId();

            boolean isVisibleFollowText = true;
            // The follow label is hidden when the user already follows the author (likedThisUser
            // 1) or the post is the user's own.
            if (likedThisUser == 1 || momentUserId == currentUserId) {
                // 如果客户端自己的id和点滴用户的id相同，说明是自己，自己的不显示
                isVisibleFollowText = false;
            }

            if (isVisibleFollowText) {
                holder.followText.setVisibility(View.VISIBLE);
                holder.followText.setOnClickListener(new RefreshClickListener(this));
            } else {
                holder.followText.setVisibility(View.GONE);
            }

            // 聊天
            boolean isVisibleChatText = true;
            int forbidStranger = line.getForbidStrangeSendMsg();
            if (currentUserId == momentUserId) {
                // 如果客户端自己的id和点滴用户的id相同，说明是自己，自己的不显示
                isVisibleChatText = false;
            }

            // forbidStrangeSendMsg 1 hides chat even for another user's post.
            if (forbidStranger == 1) {
                isVisibleChatText = false;
            }

            holder.chatText.setVisibility(isVisibleChatText ? View.VISIBLE : View.GONE);
            holder.chatText.setOnClickListener(new ChatClickListener(this));

            // 看了几次
            int viewCount = line.getSeenCount();
            if (viewCount == 0) {
                holder.eyeCountText.setVisibility(View.GONE);
            } else {
                holder.eyeCountText.setVisibility(View.VISIBLE);
                // Videos use the "play" wording and images the "browse" wording, both filled with
                // the seen count.
                int resId = mediaType == 2 ? R.string.postdetail_play : R.string.postdetail_browse;
                holder.eyeCountText.setText(getString(resId, String.valueOf(viewCount)));
            }

            // 时间
            long createDate = line.getCreateTime();
            int std_showTime = PrefManager.getInstance().getInt("KEY_INT_STD_SHOW_TIME");
            // Age of the post in hours: milliseconds divided by 1000 and then by 3600, so
            // 7,200,000 ms gives 2.0. The relative time is shown only while this is below the
            // stored "KEY_INT_STD_SHOW_TIME" hours.
            float tmp_num = (System.currentTimeMillis() - createDate) * 1.0f / 1000 / 3600;
            if (tmp_num < std_showTime) {
                String strTime = DateUtils.formatTimeAgo(createDate);
                holder.timeText.setText(strTime);
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            // 位置
            String location = line.getLocation();
            if (TextUtils.isEmpty(location)) {
                holder.locationLayout.setVisibility(View.GONE);
            } else {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.locationText.setText(location);
            }

            // 文字内容
            String textContent = line.getTextContent();
            if (TextUtils.isEmpty(textContent)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(textContent);
            }

            // 礼物
            int gifts = line.getGiftsCount();
            holder.giftText.setText(String.valueOf(gifts));

            // 点赞
            int likes = line.getLikedCount();
            holder.likeText.setText(String.valueOf(likes));
            int isLikedThisMoment = line.getLikedThisMoment();
            // The shared bitmaps are reused here, so they must stay valid until releaseResources
            // recycles them.
            if (isLikedThisMoment == 1) {
                holder.likeIcon.setImageBitmap(likeBitmap);
            } else {
                holder.likeIcon.setImageBitmap(dislikeBitmap);
            }

            // 评论
            int comments = line.getCommentsCount();
            holder.commentText.setText(String.valueOf(comments));

            // 分享
            int forwards = line.getForwardCount();
            holder.shareText.setText(String.valueOf(forwards));
        }

        /**
         * Builds one page. The root is sized to a whole screen (minus the status bar below
         * KitKat), the title bar is shifted on KitKat and up, and the shape backgrounds and text
         * sizes are set once per holder. Only per-post content is left for binding.
         */
        public ItemHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_postdetail, parent, false);
            com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = new ItemHolder(v);

            ViewGroup.LayoutParams parentParams = holder.parentLayout.getLayoutParams();
            if (parentParams != null) {
                parentParams.width = screenWidth;
                parentParams.height = isKitKat ? screenHeight : screenHeight - statusBarHeight;
                holder.parentLayout.setLayoutParams(parentParams);
            }

            if (isKitKat) {
                // 如果是安卓4.4以上手机
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
                rp.topMargin = statusBarHeight;
            }

            int color = ColorUtils.getProbeLineColor();
            int pressedColor = ColorUtils.withAlpha(color, 0.5f);
            StateListDrawable drawable = ImageUtils.createRoundRectStateDrawable(color, pressedColor, new float[] { DisplayUtils.dpToPx(20) }, android.R.attr.state_pressed);
            VersionCompat.setViewBackground(holder.unlockButton, drawable);

            int pos_radius = DisplayUtils.dpToPx(10);
            GradientDrawable rg_backDrawable = ImageUtils.createRoundedColorDrawable(0x4c646464, new float[] { pos_radius, pos_radius, pos_radius, pos_radius, pos_radius, pos_radius, pos_radius, pos_radius });
            VersionCompat.setViewBackground(holder.picNumLayout, rg_backDrawable);

            int textradius = DisplayUtils.dpToPx(10);
            GradientDrawable rg_textDrawable = ImageUtils.createRoundedColorDrawable(0xfff3461f, new float[] { textradius, textradius, textradius, textradius, textradius, textradius, textradius, textradius });
            VersionCompat.setViewBackground(holder.followText, rg_textDrawable);

            int rgdradius = DisplayUtils.dpToPx(10);
            final GradientDrawable rgdDrawable = ImageUtils.createRoundedColorDrawable(0xfff3461f, new float[] { rgdradius, rgdradius, rgdradius, rgdradius, rgdradius, rgdradius, rgdradius, rgdradius });
            VersionCompat.setViewBackground(holder.chatText, rgdDrawable);

            int rg_radius = DisplayUtils.dpToPx(10);
            final GradientDrawable rg_Drawable = ImageUtils.createRoundedColorDrawable(0x4c646464, new float[] { rg_radius, rg_radius, rg_radius, rg_radius, rg_radius, rg_radius, rg_radius, rg_radius });
            VersionCompat.setViewBackground(holder.eyeCountText, rg_Drawable);

            int time_radius = DisplayUtils.dpToPx(10);
            final GradientDrawable timeDrawable = ImageUtils.createRoundedColorDrawable(0x4c646464, new float[] { time_radius, time_radius, time_radius, time_radius, time_radius, time_radius, time_radius, time_radius });
            VersionCompat.setViewBackground(holder.timeText, timeDrawable);

            StateListDrawable whiteBackDrawable = ImageUtils.createBlurStateDrawable(Color.WHITE, 0x00ffffff, R.drawable.postdetail_back, R.drawable.postdetail_back, android.R.attr.state_pressed, Color.BLACK);
            holder.backButton.setImageDrawable(whiteBackDrawable);

            StateListDrawable whiteMoreDrawable = ImageUtils.createBlurStateDrawable(Color.WHITE, 0x00ffffff, R.drawable.postdetail_more, R.drawable.postdetail_more, android.R.attr.state_pressed, Color.BLACK);
            holder.moreButton.setImageDrawable(whiteMoreDrawable);

            StateListDrawable whitePosDrawable = ImageUtils.createImageStateDrawable(Color.WHITE, 0x00ffffff, R.drawable.postdetail_pos, R.drawable.postdetail_pos, android.R.attr.state_pressed);
            holder.locationIcon.setImageDrawable(whitePosDrawable);

            // 设置控件字体大小
            boolean isHighDpi = DisplayUtils.isHighDpi();
            holder.picNumText.setTextSize(isHighDpi ? 12 : 14);
            holder.contentText.setTextSize(isHighDpi ? 13 : 15);
            holder.nickText.setTextSize(isHighDpi ? 14 : 16);
            holder.followText.setTextSize(isHighDpi ? 11 : 13);
            holder.chatText.setTextSize(isHighDpi ? 11 : 13);
            holder.locationText.setTextSize(isHighDpi ? 11 : 13);
            holder.likeText.setTextSize(isHighDpi ? 11 : 13);
            holder.commentText.setTextSize(isHighDpi ? 11 : 13);
            holder.giftText.setTextSize(isHighDpi ? 11 : 13);
            holder.eyeCountText.setTextSize(isHighDpi ? 10 : 12);
            holder.timeText.setTextSize(isHighDpi ? 10 : 12);
            holder.unlockText.setTextSize(isHighDpi ? 14 : 16);
            holder.unlockButton.setTextSize(isHighDpi ? 13 : 15);
            holder.priceText.setTextSize(isHighDpi ? 16 : 18);

            return holder;
        }

        @Override
        public void onViewRecycled(ItemHolder holder) {
            super.onViewRecycled(holder);
            // getAdapterPosition returns -1 once the item has been removed or its position is
            // invalid, and then the cleanup is skipped.
            int position = holder.getAdapterPosition();
            if (position >= 0) {
                GSYVideoManager.instance().getPlayTag();

                // Clears from memory the first image and the avatar thumbnail that this post used,
                // and removes the video cover and dots, so the reused holder starts clean.
                DatTimeLine line = items.get(position);
                holder.videoPlayer.removeThumbImageView();
                holder.indicatorLayout.removeAllViews();

                List<IFMedia> media_list = line.getMedia_list();
                if (media_list != null && media_list.size() > 0) {
                    IFMedia media = media_list.get(0);
                    String mediaUrl = media.getImageUrl();

                    mediaUrl = StringUtil.buildSlimUrl(mediaUrl);
                    imageOptions.clearMemory(mediaUrl);
                }

                holder.avatarView.setImageBitmap(null);

                String userAvatarUrl = line.getUserImageUrl();
                final String small_userAvatarUrl = StringUtil.buildThumbnailUrl(avatarSize, avatarSize, userAvatarUrl);
                avatarOptions.clearMemory(small_userAvatarUrl);

                if (holder.indicators != null) {
                    for (int i = 0; i < holder.indicators.size(); i++) {
                        ImageUtils.recycleImageViewBitmap(holder.indicators.get(i));
                    }
                }
            }
        }
    }

    /**
     * Serves a fixed list of page views. With more than one view it reports Integer.MAX_VALUE
     * pages and maps each position back with modulo, which makes the gallery wrap around.
     */
    private class MediaPagerAdapter extends PagerAdapter {

        private List<View> views;

        private MediaPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A single view gives exactly one page, and an empty list gives none.
            return views.size() > 1 ? Integer.MAX_VALUE : views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Example with 4 views: positions 1073741820 and 1073741821 map to views 0 and 1.
            int mPosition = position % views.size();

            View view = views.get(mPosition);

            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            int mPosition = position % views.size();
            View view = views.get(mPosition);
            ((ViewPager) container).removeView(view);
        }
    }

    /**
     * Before finishing, it writes the paging state and the visibility changes into the launching
     * intent as the result. Indices are given in the caller's list: displayList index plus offset.
     * Example: offset 3 and an item at displayList index 2 gives 5. Without an adapter (launch
     * type 4 before its detail arrived) the screen closes without setting a result.
     */
    @Override
    public void onBackPressed() {
        //监听返回键事件
        if (adapter != null) {
            Intent intent = getIntent();

            int position = adapter.getCurrentPosition();

            intent.putExtra("IntefaceType", interfaceType);
            intent.putExtra("seenCount", page);
            intent.putExtra("hasMore", !noMore);
            intent.putExtra("list_dtl_toprivate", toPrivateList);
            intent.putExtra("list_dtl_topublic", toPublicList);
            ArrayList<Integer> list_int_toprivate = new ArrayList<Integer>();
            for (int i = 0; i < toPrivateList.size(); i++) {
                DatTimeLine line = toPrivateList.get(i);
                list_int_toprivate.add(displayList.indexOf(line) + offset);
            }
            Collections.sort(list_int_toprivate);
            intent.putExtra("list_int_toprivate", list_int_toprivate);

            ArrayList<Integer> list_int_topublic = new ArrayList<Integer>();
            for (int i = 0; i < toPublicList.size(); i++) {
                DatTimeLine line = toPublicList.get(i);
                int target = displayList.indexOf(line);
                if (target >= 0) {
                    list_int_topublic.add(target + offset);
                }
            }

            Collections.sort(list_int_topublic);
            intent.putExtra("list_int_topublic", list_int_topublic);

            intent.putExtra("position", offset + position);
            setResult(RESULT_OK, intent);
        }

        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Request 0 returning OK reloads the details of the post now on screen. -1
                    // means nothing is laid out.
                    int position = adapter.getCurrentPosition();

                    if (position != -1) {
                        List<DatTimeLine> items = adapter.getItems();
                        DatTimeLine datTimeLine = items.get(position);

                        executor.execute(new LoadDetailThread(datTimeLine, position));
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Request 1 may report a new "isComplete" flag. If it is absent, the
                        // current completeState is kept.
                        int bundleState = data.getIntExtra("isComplete", completeState);
                        completeState = bundleState;
                    }
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the play tag keeps a later screen's playMediaAt from mistaking the shared
        // player for one of these posts.
        GSYVideoManager.instance().setPlayTag("");
        if (executor != null) {
            // shutdown stops new work but lets queued tasks finish. The field is nulled so
            // onPageSelected stops queuing detail loads.
            executor.shutdown();
            executor = null;
        }

        if (adapter != null) {
            adapter.releaseResources();
        }

        if (receiver != null) {
            // 注销receiver的注册
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }

        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Applies a follow change for user uid, but only to the post currently on screen and only if
     * that post's author is uid. It sets likedThisUser and shows or hides the follow label to
     * match.
     */
    public void updateLike(long uid, int isLiked) {
        if (adapter != null) {
            int position = adapter.getCurrentPosition();

            List<DatTimeLine> items = adapter.getItems();
            if (items != null) {
                DatTimeLine line = items.get(position);
                long momentUserId = line.getMomentUserId();
                if (momentUserId == uid) {
                    line.setLikedThisUser(isLiked);
                    com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder holder = (com.obvetro.socialgram.ui.PostDetailActivity.TimelineAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        holder.followText.setVisibility(isLiked == 1 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * A completeState of exactly 0 shows the profile hint dialog instead of opening chat. Any
     * other value, including the initial -1, opens ChatDetailActivity with the friend's id,
     * nickname and avatar URL.
     */
    final void openChat(long friendId, String friendNick, String friendUrl) {

        if (completeState == 0) {
            TwoLineHintDialog dialog = new TwoLineHintDialog(this, 1);
            dialog.show();
            dialog.setCallback(new EditInfoRequestListener(this));
        } else {
            Intent intent = new Intent(com.obvetro.socialgram.ui.PostDetailActivity.this, ChatDetailActivity.class);
            intent.putExtra(ChatDetailActivity.friendIdKey, friendId);
            intent.putExtra(ChatDetailActivity.friendNickKey, friendNick);
            intent.putExtra(ChatDetailActivity.friendUrlKey, friendUrl);
            startActivity(intent);
        }
    }
}
