/*
 * Shows timeline entries in a two-column staggered grid that loads page by page, with
 * pull-to-refresh, load-more and an empty-state panel. Requests run as FetchThread tasks on a
 * single-thread executor. Each task asks ConnectUtil for entries at the current offset, and
 * parseLikeResponse filters them, advances page and hasMore, and sends the result as a Message to
 * LikeHandler. The handler merges the entries into the adapter's list and shows or hides the empty
 * panel; when a failure leaves the list empty, it replays the last good reply cached under
 * "collect". onCreate must run before any fetch, because it creates the executor, the handler and
 * the views that every later step uses. The TimelineListener callbacks keep the list in step with
 * changes made on the detail screen.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.recycler.PullLoadMoreRecyclerView;
import com.obvetro.socialgram.widget.recycler.RecommendAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 喜欢页面
 *
 */
public class LikeFragment extends BaseFragment
    implements PostDetailActivity.TimelineListener
{

    // 本页中的活动
    private Activity activity;
    // 整体布局
    private View rootView;
    // 空数据布局
    private LinearLayout emptyLayout;
    /**
     * Image, title and subtitle inside the empty-state include; the handler sets different
     * drawables and strings on them for an empty list, an exhausted list and a failed request.
     */
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptySubtitle;

    // 该页面的Fragment
    private static LikeFragment instance;
    // 适配器
    private RecommendAdapter adapter;
    // 带刷新和上拉加载功能的RecyclerView
    private PullLoadMoreRecyclerView recyclerView;

    // 用来执行网络请求的线程池
    private ExecutorService executor;
    // 用来处理网络获取的结果
    private LikeHandler handler;
    // 已加载数据的偏移量
    private int page = 0;
    // 是否还有更多数据
    private boolean hasMore = true;

    // 记录程序暂停时的时间
    private long pauseTime = 0;

    // 获取是否有更多数据
    public boolean getHasMore()
    {
        return hasMore;
    }

    /**
     * Returns the static reference set in onAttach and cleared in onDestroy, so callers get null
     * before attach or after destroy.
     */
    public static LikeFragment getInstance()
    {
        return instance;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Publishes this fragment as the static instance; onDestroy resets it to null.
        instance = this;
        // The host context is cast to an Activity, which is later used to inflate the layout and
        // to resolve strings in parseLikeResponse and the handler.
        activity = (Activity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With a single worker thread, fetches queued by creation, refresh and load-more run one
        // after another in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
        // The Handler is created here, so messages are handled on the looper of the thread running
        // onCreate; it holds the fragment only weakly.
        handler = new LikeHandler(this);

        // The view tree is built once here, and onCreateView hands back this same view each time
        // it is called.
        rootView = View.inflate(activity, R.layout.fragment_like, null);
        recyclerView = (PullLoadMoreRecyclerView)rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        // The spinner is started before the first fetch, so the handler sees the refreshing state
        // when the first result arrives.
        recyclerView.setRefreshing(true);
        recyclerView.setStaggeredGridLayout(2);
        recyclerView.setOnPullLoadMoreListener(new RefreshListener());

        emptyLayout = (LinearLayout)rootView.findViewById(R.id.include_empty);
        emptyImage = (ImageView)emptyLayout.findViewById(R.id.iv_empty);
        emptyTitle = (TextView)emptyLayout.findViewById(R.id.tv_empty1);
        emptySubtitle = (TextView)emptyLayout.findViewById(R.id.tv_empty2);
        // The empty panel stays hidden until the handler has a result to judge.
        emptyLayout.setVisibility(View.GONE);

        // The first request goes out immediately, with page still 0.
        executor.execute(new FetchThread());
        // 根据屏幕设置字体大小
        boolean isHighDpi = DisplayUtils.isHighDpi();
        // High-density screens get the smaller dimension for both empty texts; sizes are applied
        // in pixels because getDimension already returns pixel values.
        float smallEmp_t = getResources().getDimension(R.dimen.empty1_small);
        float bigEmp_t = getResources().getDimension(R.dimen.empty1_large);
        float smallEmp2_t = getResources().getDimension(R.dimen.empty2_small);
        float bigEmp2_t = getResources().getDimension(R.dimen.empty2_large);
        float t = isHighDpi ? smallEmp_t : bigEmp_t;
        emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
        t = isHighDpi ? smallEmp2_t : bigEmp2_t;
        emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns the view built in onCreate; the inflater and container are not used.
        return rootView;
    }

    // 开启获取数据的线程
    private void fetchTimelines()
    {
        // Queues a new FetchThread; the executor runs its run method on the worker thread, so the
        // Thread object itself is never started.
        executor.execute(new FetchThread());
    }

    // 获取最新的数据
    private void resetAndRefresh()
    {
        // Starts over from offset 0 and empties the adapter's list in place without notifying the
        // adapter; the handler's refresh branch later announces the inserted items.
        page = 0;
        hasMore = true;
        if(adapter != null)
        {
            // Images of the bound rows are released before their backing list is emptied.
            adapter.recycleImages(recyclerView.getRecyclerView());
            List<DatTimeLine> envList = adapter.getTimeLines();
            if(envList != null)
            {
                envList.clear();
            }
        }
        // Marking the view as refreshing makes the handler take its refresh branch when the new
        // page arrives.
        recyclerView.setIsRefresh(true);
        recyclerView.setRefreshing(true);
        this.fetchTimelines();
    }

    // 清除原来的数据
    private void clearList()
    {
        // The offset is reset only when the last fetch found nothing more. For example, with page
        // at 40 and hasMore true, a pull-to-refresh requests from offset 40, not 0.
        if(!hasMore)
        {
            page = 0;
        }
        hasMore = true;

        if(adapter != null)
        {
            adapter.recycleImages(recyclerView.getRecyclerView());
            List<DatTimeLine> envList = adapter.getTimeLines();
            if(envList != null)
            {
                envList.clear();
            }
        }
    }
    // 停止刷新动画
    public void stopRefreshing()
    {
        if(recyclerView != null)
        {
            recyclerView.stopRefreshing();
        }
    }

    // 第一个可见的item索引
    public int getFirstItemIndex()
    {
        // Returns 0 when the list view has not been created yet.
        return recyclerView != null ? recyclerView.getFirstItemIndex() : 0;
    }
    // 当前标签为本页时刷新
    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes only when ProbeFragment reports tab 1 as current; ProbeFragment.getInstance()
        // must be non-null at this point.
        int currentTab = ProbeFragment.getInstance().getCurrentTab();
        if(currentTab == 1)
        {
            refreshOnResume();
        }
    }
    // 当前标签为本页时记录暂停时间
    @Override
    public void onPause()
    {
        super.onPause();
        // Records the pause time only while tab 1 is current, so refreshOnResume's timer measures
        // time away from this page.
        int currentTab = ProbeFragment.getInstance().getCurrentTab();
        if(currentTab == 1)
        {
            recordPauseTime();
        }
    }
    /**
     * If the empty panel is showing, reloads from offset 0 at once, with the same steps as
     * resetAndRefresh. Otherwise it reloads only when more than 10 minutes have passed since
     * recordPauseTime. A pauseTime of 0 means no pause has been recorded yet, so no timed reload
     * happens.
     */
    public void refreshOnResume()
    {
        if(emptyLayout.getVisibility() == View.VISIBLE)
        {
            page = 0;
            hasMore = true;
            if(adapter != null)
            {
                adapter.recycleImages(recyclerView.getRecyclerView());
                List<DatTimeLine> envList = adapter.getTimeLines();
                if(envList != null)
                {
                    envList.clear();
                }
            }
            recyclerView.setIsRefresh(true);
            recyclerView.setRefreshing(true);
            this.fetchTimelines();
        }
        else if(pauseTime > 0)
        {
            long curTime = System.currentTimeMillis();
            // Elapsed milliseconds are converted to minutes as a float. For example, 660000 ms
            // gives 11 and triggers a reload, while exactly 600000 ms gives 10 and does not.
            float exceedTime = (curTime - pauseTime) / 1000f / 60;
            if(exceedTime > 10)
            {
                this.resetAndRefresh();
            }
        }
    }
    public void recordPauseTime()
    {
        pauseTime = System.currentTimeMillis();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // After shutdown, tasks that are already queued still run, but the field becomes null, so
        // fetchTimelines must not be called after onDestroy.
        if(executor != null)
        {
            executor.shutdown();
            executor = null;
        }
        instance = null;
    }

    // 从网络获取数据
    private class FetchThread extends Thread
    {
        @Override
        public void run()
        {
            // Requests entries at the current offset and parses the reply on the worker thread
            // with saveFile true, so page and hasMore are updated and a useful reply is cached.
            String jsonInfo = ConnectUtil.getInstance().getFriendMoments(page);
            parseLikeResponse(jsonInfo, true);
        }
    }
    /**
     * Applies parse results on the handler's thread. Because it holds the fragment through a
     * WeakReference, a queued message does not keep the fragment alive, and messages are dropped
     * once the fragment is gone or detached.
     */
    private static class LikeHandler extends Handler
    {
        private WeakReference<LikeFragment> fragmentRef;

        private LikeHandler(LikeFragment likeFragment)
        {
            this.fragmentRef = new WeakReference<>(likeFragment);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            final LikeFragment likeFragment = fragmentRef.get();
            if(likeFragment == null || likeFragment.isDetached()) { return;}

            switch(msg.what)
            {
                case 0: {
                    // The refresh and load-more states are captured before finishLoadMore is
                    // called; they decide below how the new entries are merged.
                    boolean isRefreshing = likeFragment.recyclerView.isRefreshing();
                    boolean isLoadingMore = likeFragment.recyclerView.isLoadingMore();
                    likeFragment.recyclerView.finishLoadMore();
                    Bundle bundle = msg.getData();
                    // The key matches the one set in parseLikeResponse, and a missing list is
                    // treated as empty.
                    ArrayList<DatTimeLine> envList = bundle.getParcelableArrayList("datTimeline");
                    if(envList == null)
                    {
                        envList = new ArrayList<>();
                    }
                    // The first result creates the adapter around this list and attaches its
                    // scroll listener, so no merge is needed and the case ends early.
                    if(likeFragment.adapter == null)
                    {
                        if(envList.size() <= 0)
                        {
                            likeFragment.emptyImage.setImageResource(R.drawable.ilike_empty);
                            likeFragment.emptyTitle.setText(R.string.like_empty_hint1);
                            likeFragment.emptySubtitle.setText(R.string.like_empty_hint2);
                            likeFragment.emptyLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            likeFragment.emptyLayout.setVisibility(View.GONE);
                        }
                        likeFragment.adapter = new RecommendAdapter(likeFragment.recyclerView, likeFragment,
                                envList, null, ConnectUtil.friendMomentUrl);
                        likeFragment.recyclerView.setAdapter(likeFragment.adapter);
                        likeFragment.recyclerView.addOnScrollListener(likeFragment.adapter.new ScrollListener());
                        break;
                    }
                    // Later results are appended to the adapter's own list. When view type 0 is at
                    // position 0, that row is treated as a leading extra row and insert positions
                    // move by one. For example, 10 existing entries and 8 new ones give
                    // notifyItemRangeInserted(11, 8).
                    List<DatTimeLine> pictureList = likeFragment.adapter.getTimeLines();
                    int oldsize = pictureList.size();
                    if(isRefreshing)
                    {
                        pictureList.addAll(envList);
                        // 第一个位置的类型为0时，位置后移一位
                        if(likeFragment.adapter.getItemViewType(0) == 0)
                        {
                            likeFragment.adapter.notifyItemRangeInserted(oldsize + 1, envList.size());
                        }
                        else
                        {
                            likeFragment.adapter.notifyItemRangeInserted(oldsize, envList.size());
                        }
                    }
                    else if(isLoadingMore)
                    {
                        pictureList.addAll(envList);
                        likeFragment.adapter.notifyDataSetChanged();
                    }
                    else if((oldsize <= 0) && envList.size() > 0)
                    {
                        // When the view is neither refreshing nor loading more (as with a cached
                        // replay), entries are added only to an empty list; otherwise they are
                        // dropped.
                        pictureList.addAll(envList);
                        likeFragment.adapter.notifyDataSetChanged();
                    }
                    // 显示或隐藏空数据控件
                    if(oldsize <= 0 && envList.size() <= 0)
                    {
                        // An offset above 0 means earlier pages were consumed, so the "no more"
                        // text is shown instead of the "empty" text. For example, 20 entries
                        // returned with none passing the filters leave page at 20 and the list
                        // empty.
                        if(likeFragment.page > 0)
                        {
                            likeFragment.emptyImage.setImageResource(R.drawable.ilike_empty);
                            likeFragment.emptyTitle.setText(R.string.like_nomore_hint1);
                            likeFragment.emptySubtitle.setText(R.string.like_nomore_hint2);
                            likeFragment.emptyLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            likeFragment.emptyImage.setImageResource(R.drawable.ilike_empty);
                            likeFragment.emptyTitle.setText(R.string.like_empty_hint1);
                            likeFragment.emptySubtitle.setText(R.string.like_empty_hint2);
                            likeFragment.emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        likeFragment.emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                // On failure, an empty list gets the full-screen panel, using the network-error
                // text when the message equals if_net_error and otherwise the raw message as
                // subtitle. A non-empty list keeps its entries, and a toast shows the error.
                case 1: {
                    likeFragment.recyclerView.finishLoadMore();
                    String errorMsg = (String)msg.obj;
                    int displayCount = 0;
                    if(likeFragment.adapter != null)
                    {
                        List<DatTimeLine> pictureList = likeFragment.adapter.getTimeLines();
                        displayCount = pictureList.size();
                    }
                    // 没有显示数据
                    if(displayCount <= 0)
                    {
                        likeFragment.emptyImage.setImageResource(R.drawable.ilike_empty);
                        likeFragment.emptyLayout.setVisibility(View.VISIBLE);
                        if(errorMsg.equals(likeFragment.activity.getString(R.string.if_net_error)))
                        {
                            likeFragment.emptyTitle.setText(R.string.include_empty_neterror1);
                            likeFragment.emptySubtitle.setText(R.string.include_empty_neterror2);
                        }
                        else
                        {
                            likeFragment.emptyTitle.setText(R.string.connectutil_data_achieve_fail);
                            likeFragment.emptySubtitle.setText(errorMsg);
                        }
                    }
                    else
                    {
                        ToastUtils.showWarning(errorMsg);
                        likeFragment.emptyLayout.setVisibility(View.GONE);
                    }

                    // 没有数据时读取本地缓存，缓存本身出错时不再重复读取
                    if(displayCount <= 0 && msg.arg1 == 0)
                    {
                        // The cache is replayed only when nothing is shown and the failure came
                        // from a network reply (arg1 0). A failure while parsing the cache carries
                        // arg1 1, so the replay does not repeat. This replay parses on the
                        // handler's thread.
                        String jsonInfo = FileUtil.readString("collect");
                        likeFragment.parseLikeResponse(jsonInfo, false);
                    }

                    break;
                }
                default:
                    break;
            }

        }
    }

    // 解析网络获取的json数据
    private boolean parseLikeResponse(String json, boolean saveFile)
    {
        // Every normal return follows sending exactly one message: what 0 with a bundle of
        // entries, or what 1 with an error string in obj. Only code "0" yields true.
        boolean result = false;
        Message msg = handler.obtainMessage();
        // 标记来自本地缓存的结果
        if(!saveFile)
        {
            // arg1 1 tags results that came from the cache; the handler checks this tag before
            // falling back to the cache again.
            msg.arg1 = 1;
        }

        try
        {
            // A null or empty reply is reported as a network error.
            if(TextUtils.isEmpty(json))
            {
                msg.what = 1;
                msg.obj = this.activity.getString(R.string.if_net_error);
            }
            else
            {
                JSONObject jObjDatas = new JSONObject(json);
                String code = jObjDatas.optString("code");
                String message = jObjDatas.optString("msg");
                if(code.equals("0"))
                {
                    msg.what = 0;
                    result = true;
                    ArrayList<DatTimeLine> envArray = new ArrayList<>();
                    JSONObject jObjData = jObjDatas.optJSONObject("data");
                    if(jObjData != null)
                    {
                        JSONArray jArrayList = jObjData.optJSONArray("timelines");
                        if(jArrayList != null)
                        {
                            // The offset advances by the "count" field, or by the array length if
                            // that field is absent, and this happens before filtering. For
                            // example, 20 returned and 5 kept still add 20. Cache replays leave
                            // page unchanged.
                            int total = jObjData.optInt("count", jArrayList.length());
                            // 累计偏移量
                            if(saveFile)
                            {
                                page += total;
                            }
                            // Skips entries that are null, have a media type other than 1 or 2,
                            // have isPublic 0, are already in the adapter's list, or have no
                            // media.
                            for(int j = 0; j < jArrayList.length(); j++)
                            {
                                JSONObject jObj = jArrayList.optJSONObject(j);
                                // 过滤空对象
                                if(jObj == null)
                                    continue;
                                DatTimeLine env = new DatTimeLine(jObj.toString());
                                // 只获取图片及视频
                                int type = env.getMediaType();
                                if(type != 1 && type != 2)
                                    continue;
                                // 过滤不是公开的信息
                                if(env.getIsPublic() == 0)
                                    continue;
                                // 过滤已经存在的数据
                                boolean exists = (adapter != null && AppUtil.indexOfTimeLine(env, adapter.getTimeLines()) >= 0);
                                if(exists)
                                    continue;
                                // 过滤无媒体文件的结果
                                List<IFMedia> list = env.getMedia_list();
                                if(list == null || (list != null && list.size() <= 0))
                                    continue;
                                // 设置偏移量
                                env.setPage(page);
                                // Each kept entry records the offset after this page's advance;
                                // for example, the second page of 20 is tagged with 40.
                                envArray.add(env);
                            }
                        }
                        // 获取到数据则保存，否则没有更多的数据了
                        if(envArray.size() > 0)
                        {
                            // A network reply is cached only if it produced at least one entry. A
                            // network reply with no kept entries, or with no data object, sets
                            // hasMore to false and stops load-more.
                            if(saveFile)
                            {
                                // 保存最近的数据
                                FileUtil.saveString(json, "collect");
                            }
                        }
                        else
                        {
                            if(saveFile)
                            {
                                hasMore = false;
                            }
                        }
                    }
                    else
                    {
                        if(saveFile)
                        {
                            hasMore = false;
                        }
                    }
                    // The bundle is sent even when the list is empty, so the handler can show the
                    // empty or "no more" panel.
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("datTimeline", envArray);
                    msg.setData(bundle);

                    result = true;
                }
                else
                {
                    msg.what = 1;
                    msg.obj = ConnectUtil.getErrorMessage(code, message);
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            // Parse errors become failure messages that carry the exception text.
            msg.what = 1;
            msg.obj = this.activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
        }
        // The message is queued rather than handled inline, even when this method is called from
        // the handler itself.
        handler.sendMessage(msg);
        return result;
    }

    // 刷新监听器
    class RefreshListener implements PullLoadMoreRecyclerView.LoadMoreListener
    {
        /**
         * Pull-to-refresh empties the list and queues a fetch; the offset goes back to 0 only if
         * hasMore was false (see clearList).
         */
        @Override
        public void onRefresh()
        {
            clearList();
            fetchTimelines();
        }

        @Override
        public void onLoadMore()
        {
            // Load-more fetches only while hasMore holds; otherwise the footer is stopped at once.
            if(hasMore)
            {
                fetchTimelines();
            }
            else
            {
                recyclerView.finishLoadMore();
            }
        }
    }

    // 当Activity返回时，需要处理动态的返回情况
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 brings back the detail screen's interface type, position, seen count and
        // hasMore flag, and only results for friendMomentUrl are applied.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case 0: {
                if(data != null && adapter != null)
                {
                    String IntefaceType = data.getStringExtra("IntefaceType");
                    int position = data.getIntExtra("position", 0);
                    int newcount = data.getIntExtra("seenCount", 0);
                    boolean newHasMore = data.getBooleanExtra("hasMore", true);
                    if(IntefaceType.equals(ConnectUtil.friendMomentUrl) && adapter != null)
                    {
                        // The offset is set to the detail screen's count, so the next fetch
                        // continues from where that screen stopped paging.
                        page = newcount;
                        hasMore = newHasMore;

                        try
                        {
                            // 第一个位置的类型为0时，位置后移一位
                            if(adapter.getItemViewType(0) == 0)
                            {
                                // Scrolls to the returned position, plus one when view type 0 is
                                // at position 0; any exception falls back to scrolling to the top.
                                recyclerView.getRecyclerView().scrollToPosition(position + 1);
                            }
                            else
                            {
                                recyclerView.getRecyclerView().scrollToPosition(position);
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            recyclerView.getRecyclerView().scrollToPosition(0);
                        }
                    }
                }
            }
            break;
            default:
                break;

        }
    }

    /***
     *
     * @param dts 更新后的动态
     * @param orgpos 原来的位置
     */
    @Override
    public void onItemUpdated(DatTimeLine dts, int orgpos)
    {
        // Replaces the entry at orgpos in the adapter's list and ignores positions outside it. It
        // then converts orgpos to an adapter position and notifies a single change.
        if(adapter != null)
        {
            List<DatTimeLine> dtsList = adapter.getTimeLines();
            if(!(orgpos >= 0 && orgpos < dtsList.size()))
                return;

            dtsList.remove(orgpos);
            dtsList.add(orgpos, dts);

        // 第一个位置的类型为0时，位置后移一位
        if(adapter.getItemViewType(0) == 0)
        {
            // Example: with view type 0 at position 0, list index 3 becomes adapter position 4.
            orgpos = orgpos + 1;
        }
        // 防止位置越界
        int displayCount = adapter.getItemCount();
        if(orgpos < 0)
        {
            orgpos = 0;
        }
        // Positions above getItemCount are pulled back to the last row, and an
        // IndexOutOfBoundsException from the notification is only logged.
        if(orgpos > displayCount)
        {
            orgpos = displayCount - 1;
        }
        try
        {
            // 通知列表改变
            adapter.notifyItemChanged(orgpos);
        }
        catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }
    }

    /**
     * Appends the detail screen's entries without the duplicate and media filters that
     * parseLikeResponse applies, and notifies an insertion that starts at the old size.
     */
    @Override
    public void onDataAppended(ArrayList<DatTimeLine> dts)
    {
        if(adapter != null)
        {
            List<DatTimeLine> dtsList = adapter.getTimeLines();
            int oldSize = dtsList.size();
            dtsList.addAll(dts);
            // 第一个位置的类型为0时，位置后移一位
            if(adapter.getItemViewType(0) == 0)
            {
                // Example: with 10 entries, view type 0 at position 0 and 5 new entries, this
                // gives notifyItemRangeInserted(11, 5).
                oldSize = oldSize + 1;
            }
            // 防止位置越界
            int displayCount = adapter.getItemCount();
            if(oldSize < 0)
            {
                oldSize = 0;
            }
            if(oldSize > displayCount)
            {
                oldSize = displayCount - 1;
            }
            try
            {
                // 通知列表改变
                adapter.notifyItemRangeInserted(oldSize, dts.size());
            }
            catch(IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the entry at orgpos and ignores positions outside the list. It then shifts and
     * clamps the position in the same way as onItemUpdated before notifying the removal.
     */
    @Override
    public void onItemRemoved(int orgpos)
    {
        if(adapter != null)
        {
            List<DatTimeLine> dtsList = adapter.getTimeLines();
            if(!(orgpos >= 0 && orgpos < dtsList.size()))
                return;

            dtsList.remove(orgpos);

        // 第一个位置的类型为0时，位置后移一位
        if(adapter.getItemViewType(0) == 0)
        {
            // Example: with view type 0 at position 0, removing list index 2 notifies adapter
            // position 3.
            orgpos = orgpos + 1;
        }
        // 防止位置越界
        int displayCount = adapter.getItemCount();
        if(orgpos < 0)
        {
            orgpos = 0;
        }
        if(orgpos > displayCount)
        {
            orgpos = displayCount - 1;
        }
        try
        {
            // 通知列表改变
            adapter.notifyItemRemoved(orgpos);
        }
        catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }
    }
}
