/*
 * Shows a list of friends sorted by sort key, with an alphabetic fast-scroll bar and section
 * letters. Depending on the "type" intent extra, tapping a row either opens that friend's profile
 * or toggles the row in a multi-selection. onCreate first fills the list from the local database,
 * then queues a LoadFriendsThread on a single-thread executor. Each thread fetches the page after
 * lastCreateTime, drops friends already known, saves the rest and posts a Message to MainHandler,
 * which appends, retries, redisplays or fetches again. FriendsReceiver turns broadcasts into the
 * same messages, and friends is shared by the adapter, receiver, handler and scroll listener on
 * the main thread.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.QuickAlphabeticBar;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class FriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FriendsAdapter adapter;
    private QuickAlphabeticBar alpha;
    private TextView currentAlphaText;
    private FriendsReceiver broadcastReceiver;
    private SpinningDialog loadingDialog;
    private MainHandler handler;
    private ExecutorService executor;
    private Activity activity;
    /**
     * Paging cursor passed to getFriendList. It is seeded in onCreate, stays 0 when the database
     * is empty, and is then moved by each fetch task to the create time of the last element of the
     * page it received. It is written on the executor thread and read by the next task on that
     * same thread.
     */
    private long lastCreateTime; // 上一次刷新，本地保存的最后一个关注的创建时间

    // 初始化类型
    // 0：好友列表，点击打开用户资料
    // 1：多选好友列表
    private int type;
    /**
     * Parallel lists kept index-aligned: entry i of selectedNicknames belongs to entry i of
     * selectedIds. Ids are stored as decimal strings, so user 42 is kept as "42".
     */
    private ArrayList<String> selectedNicknames = new ArrayList<>(), selectedIds = new ArrayList<>();// 存放用户所选人昵称，用户ID

    /**
     * Returns the field's list itself rather than a copy.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    public ArrayList<String> getSelectedNicknames() {
        return selectedNicknames;
    }

    private View rootView;
    private ImageView emptyImage;
    private TextView emptyTitleText, emptyDescText;
    private LinearLayout emptyLayout, lettersLayout;
    /**
     * Set from DisplayUtils.isHighDpi in onCreate. It chooses 14 or 16 for letter texts, 13.7 or
     * 15.7 for names, and a 48 or 51 dp avatar box.
     */
    private boolean isCompact = false; // 为 true 时使用较小字号

    private List<DatFriend> friends = new ArrayList<>(); // 好友列表
    /**
     * Maps each initial to the position of the first friend in the sorted list whose nickname has
     * that initial. For initials A, A, B in that order, the map is A→0, B→2, and the fast-scroll
     * bar jumps to those positions.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<>(); // 将字母和对应值存入keys中
    public Bitmap defaultPortrait;// 默认头像
    /**
     * Receiving this broadcast posts message 3, which queues another fetch.
     */
    public static final String actionLoadMore = FriendsFragment.class
            .getName() + ".ACTION_LOADMORE";

    private ScrollListener scrollListener;
    private int smallTextSize = 14, largeTextSize = 16;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate, the adapter and the background thread. The cast means this fragment
        // must be attached to an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new SpinningDialog(activity,
                ColorUtils.getProbeLineColor(), true, true);
        Intent i = activity.getIntent();
        type = i.getIntExtra("type", 0);
        selectedNicknames = new ArrayList<String>();

        // The view tree is built here instead of in onCreateView, so the handler can reach its
        // children as soon as a fetch returns; onCreateView only hands this view back.
        rootView = View.inflate(activity, R.layout.fragment_friends, null);
        // 设置空布局属性，以备需要时设为可见
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.include_empty);
        emptyImage = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
        emptyTitleText = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
        emptyDescText = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
        emptyLayout.setVisibility(View.GONE);

        lettersLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_letters);
        lettersLayout.setVisibility(View.GONE);

        isCompact = DisplayUtils.isHighDpi();

        handler = new MainHandler(this);
        broadcastReceiver = new FriendsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(OtherInfoActivity.ACTION_OTHER_INFO);
        filter.addAction(OtherInfoActivity.ACTION_RELATION_CHANGE);
        filter.addAction(actionLoadMore);
        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        activity.getApplicationContext().registerReceiver(
                broadcastReceiver, filter);

        // 单线程执行网络请求
        executor = Executors.newSingleThreadExecutor();

        listView = (ListView) rootView.findViewById(R.id.lv_friends);
        alpha = (QuickAlphabeticBar) rootView
                .findViewById(R.id.fast_scroller);
        alpha.setVisibility(View.GONE);
        currentAlphaText = (TextView) rootView
                .findViewById(R.id.tv_currentAlpha);
        // Decoded once and later used by the adapter's disk cache as the placeholder while an
        // avatar loads.
        defaultPortrait = ImageUtils.decodeResourceScaled(
                R.drawable.friends_default_portrait, 5);
        //请求数据
        DBAdapter database = new DBAdapter(activity);
        List<DatFriend> list = database.getFriends();
        lastCreateTime = 0;
        // Cached friends are shown before any network result arrives. The first stored friend's
        // create time becomes the cursor.
        if (list.size() > 0) {
            lastCreateTime = list.get(0).getCreateTime();
            friends.addAll(list);
        }
        // The LoadFriendsThread constructor runs here on the main thread: it shows the loading
        // dialog and copies friends before the task is queued.
        executor.execute(new LoadFriendsThread());

        currentAlphaText.setTextSize(isCompact ? smallTextSize : largeTextSize);
        // getDimension returns pixels, so these sizes are set with COMPLEX_UNIT_PX. The
        // setTextSize call above takes no unit and is therefore read as sp.
        float empty1Small = getResources().getDimension(R.dimen.empty1_small);
        float empty1Large = getResources().getDimension(R.dimen.empty1_large);
        float empty2Small = getResources().getDimension(R.dimen.empty2_small);
        float empty2Large = getResources().getDimension(R.dimen.empty2_large);
        emptyTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isCompact ? empty1Small : empty1Large);
        emptyDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isCompact ? empty2Small : empty2Large);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onShow and onHide fire only for the plain friends list while the parent
        // ChaAndFriFragment is on page 1; both bodies are empty.
        if (type == 0 && ChaAndFriFragment.getInstance().getCurrentPage() == 1) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (type == 0 && ChaAndFriFragment.getInstance().getCurrentPage() == 1) {
            onHide();
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    @Override
    public void onDestroy() {
        // Releases the avatar disk cache and stops the executor. Shutdown lets already queued
        // fetches finish but accepts no new ones. It also unregisters the receiver.
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseLoader();
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (broadcastReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes friends directly because the list has no header rows.
        switch (type) {
            case 0:
                long fid = friends.get(position).getUserId();
                Intent gotoOtherPerson = new Intent(activity, OtherInfoActivity.class);
                gotoOtherPerson.putExtra("fid", fid);
                startActivity(gotoOtherPerson);
                break;

            case 1:
                DatFriend friend = friends.get(position);
                String nickname = friend.getNickname();
                long userId = friend.getUserId();
                // Tapping a selected friend removes it and tapping an unselected one adds it. The
                // nickname is removed by the int index of the id, looked up before the id itself
                // is removed, which keeps the two lists aligned. Example: ids ["7","42"] and names
                // ["Bob","Amy"]; tapping 42 finds index 1, removes "Amy", then "42".
                if(selectedIds.contains(String.valueOf(userId))){
                    selectedNicknames.remove(selectedIds.indexOf(String.valueOf(userId)));
                    selectedIds.remove(String.valueOf(userId));
                    // The tapped row is recoloured at once. notifyDataSetChanged then makes
                    // getView reapply the same colour from selectedIds for every visible row.
                    VersionCompat.setViewBackground(view, ImageUtils.createRoundedColorDrawable(Color.WHITE, null));
                }else{
                    selectedNicknames.add(nickname);
                    selectedIds.add(String.valueOf(userId));
                    VersionCompat.setViewBackground(view, ImageUtils.createRoundedColorDrawable(
                            ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.5f), null));
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Reads the fragment's friends field on every call instead of holding its own list. Changes to
     * friends therefore show after notifyDataSetChanged, and the alphabet index must be rebuilt
     * when the order changes.
     */
    private class FriendsAdapter extends BaseAdapter {
        private DiskCache imageLoader;

        public FriendsAdapter(Context context) {
            // The context argument is not used; construction only builds the index and the disk
            // cache.
            buildAlphaIndexer();
        }

        /**
         * Walks the sorted friends and keeps the first position for each initial, so later friends
         * with the same initial do not move the jump target. On its first call it also creates the
         * disk cache used by getView.
         */
        public void buildAlphaIndexer() {
            synchronized ("alphaIndexer") {
                alphaIndexer = new HashMap<String, Integer>();
                int size = friends.size();
                for (int i = 0; i < size; i++) {// 遍历
                    String string = friends.get(i).getNickname();
                    String key = StringUtil.getInitial(string);

                    if (!alphaIndexer.containsKey(key)) {
                        alphaIndexer.put(key, i);
                    }
                }
                alpha.setAlphaIndexer(alphaIndexer);
                if (imageLoader == null) {
                    imageLoader = AppUtil.createDiskCache();
                    imageLoader.setCacheEnabled(true);
                    imageLoader.setLoadingBitmap(defaultPortrait);
                }
            }
        }

        public void releaseLoader() {
            if (imageLoader != null) {
                imageLoader.release();
            }
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is re-sorted or an
            // entry is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: child views are looked up once and cached in the tag.
            if (convertView == null) {
                convertView = View.inflate(activity,
                        R.layout.listview_friend_item, null);
                holder = new ViewHolder();
                holder.sortKeyText = (TextView) convertView
                        .findViewById(R.id.tv_firNum);
                holder.avatarContainer = (FrameLayout) convertView.findViewById(R.id.fl_tou);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.iv_tou);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.divider = convertView.findViewById(R.id.view_divider);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DatFriend friend = friends.get(position);
            long userId = friend.getUserId();

            // Type 0 gets a white pressed-state background. Type 1 takes its colour from
            // selectedIds, so a recycled row never keeps the highlight of the friend it showed
            // before.
            if (type == 0) {
                VersionCompat.setViewBackground(convertView, ImageUtils.createRectStateDrawable(Color.WHITE,
                        0x44ffffff, android.R.attr.state_pressed));
            } else if (type == 1) {
                if (selectedIds.contains(String.valueOf(userId))) {
                    VersionCompat.setViewBackground(convertView, ImageUtils.createRoundedColorDrawable(
                            ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.5f), null
                    ));
                } else {
                    VersionCompat.setViewBackground(convertView, ImageUtils.createRoundedColorDrawable(Color.WHITE, null));
                }
            }

            String currentStr = friend.getSortKey();
            int prePosition = position - 1;
            // Row 0 compares against a single space, so it shows its header unless its sort key is
            // exactly " ". With sort keys A, A, B, rows 0 and 2 show a letter and row 1 does not.
            String prev = prePosition >= 0 ? friends.get(prePosition).getSortKey() : " ";
            if (!prev.equals(currentStr)) {
                holder.sortKeyText.setVisibility(View.VISIBLE);
                holder.sortKeyText.setText(currentStr);
            } else {
                holder.sortKeyText.setVisibility(View.GONE);
            }

            // The divider appears only when the next row has the same sort key, which hides it on
            // the last row of each group. For A, A, B, only row 0 gets a divider.
            if (position + 1 <= friends.size() - 1
                    && friends.get(position + 1).getSortKey().equals(currentStr)) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            String profileImageUrl = friend.getImageUrl();
            // The thumbnail is always requested at 48 dp square in pixels, even when the box below
            // is sized to 51 dp.
            int profileWidth = DisplayUtils.dpToPx(48.0f);
            String url = StringUtil.buildThumbnailUrl(profileWidth, profileWidth, profileImageUrl);
            // Clears the recycled row's old bitmap before the asynchronous load, so a previous
            // friend's face is not shown in the meantime.
            holder.avatar.setImageBitmap(null);
            ImageDownloader.getInstance().display(imageLoader, holder.avatar, url, null);

            String nickname = friend.getNickname();
            holder.nameText.setText(nickname);
            holder.sortKeyText.setTextSize(isCompact ? smallTextSize : largeTextSize);
            holder.nameText.setTextSize(isCompact ? 13.7f : 15.7f);

            // Changes the existing layout parameters in place. The cast requires the avatar box to
            // sit inside a LinearLayout in the row layout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.avatarContainer.getLayoutParams();
            lp.width = DisplayUtils.dpToPx(isCompact ? 48 : 51);
            lp.height = DisplayUtils.dpToPx(isCompact ? 48 : 51);
            return convertView;
        }

        private class ViewHolder {
            private TextView sortKeyText, nameText;
            private ImageView avatar;
            private FrameLayout avatarContainer;
            private View divider;
        }
    }

    /**
     * Runs on the main thread, like any receiver registered without a handler. It can therefore
     * change friends and post messages without racing the adapter.
     */
    private class FriendsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            if (action.equals(OtherInfoActivity.ACTION_OTHER_INFO)) {
                // 从数据库重新加载好友列表
                DBAdapter db = new DBAdapter(activity);
                // Swaps in a fresh list from the database. Message 2 then sorts it and redraws,
                // and the adapter sees it because it reads the field.
                friends = db.getFriends();
                handler.sendEmptyMessage(2);
            } else if (action.equals(OtherInfoActivity.ACTION_RELATION_CHANGE)) {
                // 从列表中移除对应好友并刷新
                if (friends == null || handler == null || intent == null)
                    return;
                // Without a "fid" extra the id is -1. Only the first friend with a matching id is
                // removed, and nothing is redrawn when no friend matches.
                long relatedId = intent.getLongExtra("fid", -1);
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).getUserId() == relatedId) {
                        friends.remove(i);
                        handler.sendEmptyMessage(2);
                        break;
                    }
                }
            } else if (action.equals(actionLoadMore)) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the fragment
     * alive. This includes the five-second retry. Messages that arrive after the fragment is gone
     * or detached are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<FriendsFragment> activityRef;

        private MainHandler(FriendsFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final FriendsFragment fragment = activityRef.get();
            if (null == fragment || !fragment.isAdded()) return;
            switch (msg.what) {
                // A non-empty page is appended and another fetch is queued at once, so paging
                // continues until a page brings nothing new. Only that empty page leads to message
                // 2, which sorts and shows the list. A page whose friends were all known also
                // counts as empty.
                case 0:
                    fragment.loadingDialog.dismiss();
                    List<DatFriend> list = (List<DatFriend>) msg.obj;
                    if (list != null) {
                        if (list.size() > 0) {
                            fragment.friends.addAll(list);
                            fragment.executor.execute(fragment.new LoadFriendsThread());
                        } else {// 没有新数据，发消息更新
                            fragment.handler.sendEmptyMessage(2);
                        }
                    }
                    break;

                // When friends are already cached, they are shown and the error is only toasted.
                // Otherwise the empty layout is used. Its text is chosen by comparing the message
                // with the connectutil_net_error string.
                case 1:
                    fragment.loadingDialog.dismiss();
                    String errorMessage = (String) msg.obj;
                    if (fragment.friends.size() > 0) {
                        fragment.handler.sendEmptyMessage(2);
                        ToastUtils.show(errorMessage);
                    } else {// 无缓存数据显示空布局
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                        fragment.lettersLayout.setVisibility(View.GONE);
                        fragment.emptyImage.setImageResource(R.drawable.connectutil_net_error);
                        if (errorMessage.equals(fragment.activity.getString(R.string.connectutil_net_error))) {
                            fragment.emptyTitleText
                                    .setText(R.string.include_empty_neterror1);
                            fragment.emptyDescText
                                    .setText(R.string.include_empty_neterror2);
                        } else {
                            fragment.emptyTitleText
                                    .setText(R.string.connectutil_data_achieve_fail);
                            fragment.emptyDescText.setText(errorMessage);
                        }
                    }
                    // 出错后重新请求, after a pause (message 3 loads again), so a server that keeps
                    // failing is not asked again at once and forever
                    fragment.handler.sendEmptyMessageDelayed(3, 5000);
                    break;
                // Sorts friends by DatFriend's own ordering before anything reads positions,
                // because the alphabet index, headers and dividers all assume sorted order. The
                // first refresh creates the adapter; later ones rebuild the index and notify it.
                case 2:// 刷新
                    if (fragment.friends.size() > 0) {
                        Collections.sort(fragment.friends);
                        fragment.alpha.attachToLayout((RelativeLayout) fragment.rootView
                                .findViewById(R.id.rl_friends));
                        fragment.alpha.setListView(fragment.listView);
                        fragment.alpha.setVisibility(View.VISIBLE);
                        if (fragment.adapter == null) {
                            fragment.adapter = fragment.new FriendsAdapter(fragment.activity);
                            fragment.listView.setAdapter(fragment.adapter);
                        } else {
                            fragment.adapter.buildAlphaIndexer();
                            fragment.adapter.notifyDataSetChanged();
                        }
                        // The click and scroll listeners are set again on every refresh that has
                        // data; a new ScrollListener replaces the old one.
                        fragment.listView.setOnItemClickListener(fragment);
                        fragment.scrollListener = fragment.new ScrollListener();
                        fragment.listView.setOnScrollListener(fragment.scrollListener);
                        fragment.lettersLayout.setVisibility(View.VISIBLE);
                        fragment.emptyLayout.setVisibility(View.GONE);
                        fragment.emptyImage.setImageBitmap(null);
                    } else {// 列表无显示数据
                        // The adapter is still notified so that the list drops to zero rows before
                        // the empty layout is shown.
                        if (fragment.adapter != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                        fragment.alpha.setVisibility(View.GONE);
                        fragment.lettersLayout.setVisibility(View.GONE);
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                        fragment.emptyImage.setImageResource(R.drawable.friends_empty);
                        fragment.emptyTitleText
                                .setText(R.string.include_empty_friends1);
                        fragment.emptyDescText
                                .setText(R.string.include_empty_friends2);
                    }
                    break;

                case 3: // 加载更多
                    // Queues one more fetch from the current cursor. The constructor shows the
                    // loading dialog again.
                    fragment.executor.execute(fragment.new LoadFriendsThread());
                    break;

                default:
                    break;
            }
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {

        }

        /**
         * Shows the initial of the first visible friend in the floating letter box. For example,
         * with the sorted list Amy, Ann, Bob scrolled to row 2, it shows Bob's initial.
         */
        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int i1,
                             int i2) {
            // 设置当前字母栏
            if (friends.size() > 0) {
                currentAlphaText.setVisibility(View.VISIBLE);
                DatFriend friend = friends.get(firstVisibleItem);
                String nickname = friend.getNickname();
                String initial = StringUtil.getInitial(nickname);
                currentAlphaText.setText(initial);
            } else {
                currentAlphaText.setVisibility(View.GONE);
            }
        } // onscroll
    } // scroll

    /**
     * Passed to the executor as a Runnable, so it runs on the executor's worker and is never
     * started as its own thread. It must be constructed on the main thread, because the
     * constructor touches the dialog and reads friends.
     */
    private class LoadFriendsThread extends Thread {
        private final List<DatFriend> knownFriends;

        public LoadFriendsThread() {
            loadingDialog.show();
            // Duplicate checks in run read this snapshot instead of the live list, which the main
            // thread may change while the fetch is running.
            knownFriends = friends != null ? new ArrayList<>(friends) : null;
        }

        @Override
        public void run() {
            super.run();
            // 执行网络操作
            String result = ConnectUtil.getInstance().getFriendList(
                    lastCreateTime);

            Message message = handler.obtainMessage();
            try {
                // A null or empty response is reported as a network error through message 1.
                if (TextUtils.isEmpty(result)) {// 网络请求失败返回
                    message.what = 1;
                    message.obj = activity.getString(R.string.if_net_error);
                } else {// 成功返回
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    // optString returns an empty string for a missing code, so a response without
                    // a code takes the error branch.
                    if (code.equals("0")) {
                        message.what = 0;
                        ArrayList<DatFriend> list = new ArrayList<>();
                        JSONArray array = json.optJSONArray("data");// 数据数组
                        // A missing or empty data array still yields message 0 with an empty list.
                        // In that case nothing is saved and the cursor stays where it was.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                DatFriend atFriend = new DatFriend(
                                        jsonObject.toString());

                                // A friend counts as known when AppUtil.indexOfFriend finds it in
                                // the snapshot. Friends repeated within one page are not checked
                                // against each other.
                                boolean exist = false;
                                // Duplicates are checked against a copy of friends taken on the
                                // main thread when this task was constructed.
                                if (knownFriends != null
                                        && AppUtil.indexOfFriend(atFriend,
                                        knownFriends) >= 0) {
                                    exist = true;
                                }
                                if (!exist) {
                                    list.add(atFriend);
                                }
                                // 更新下次刷新数据索引
                                if (i == array.length() - 1) {
                                    // lastCreateTime advances to the last element of the page,
                                    // whether or not it is already in friends.
                                    lastCreateTime = atFriend.getCreateTime();
                                }
                            }

                            // Only the friends that are new to the snapshot are written to the
                            // database.
                            DBAdapter dbAdapter = new DBAdapter(activity);
                            dbAdapter.saveFriends(list);
                        }
                        message.obj = list;
                    } else {
                        message.what = 1;
                        message.obj = ConnectUtil.getErrorMessage(code,
                                json.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message.what = 1;
                // A parse failure is reported through message 1, with the exception text formatted
                // into the string resource.
                message.obj = activity.getString(
                        R.string.connectutil_resolve_fail, e.getMessage());
            }

            // Every branch sends exactly one message, so the loading dialog is always dismissed.
            // The handler was created on the main thread, so handleMessage runs there.
            handler.sendMessage(message);
        }
    }
}
