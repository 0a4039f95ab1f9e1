/*
 * Runs a keyword search for other users and shows the results in a RecyclerView, where each row
 * has a follow button and up to three post thumbnails. Tapping search resets the paging state,
 * clears the current rows and queues a SearchThread on a single-thread executor. That thread reads
 * the bound location service, queries the server, filters the parsed users and posts the outcome
 * to ResultHandler. Binding a row whose user has three or more moments queues a
 * TimelineFetchThread on the same executor. The handler applies every worker result on the main
 * thread, checking the row's position and user id first.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.ContactsUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSBActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true by each new search and, in SearchThread, to whether the last response had a
     * non-empty data array.
     */
    protected boolean hasMore = true;
    /**
     * Set on the UI thread just before a search is queued and cleared by the handler on success or
     * failure. While it is set, further search taps do nothing.
     */
    boolean isSearching = false;
    /**
     * Read by onClick and ResultHandler to choose between appending rows and replacing them. It is
     * reset to false after every search result or search failure.
     */
    boolean isLoadingMore = false;

    /**
     * Created lazily by the handler on the first non-empty result. Until then it is null, so every
     * reader checks for null first.
     */
    ResultAdapter adapter;
    SpinningDialog loadingDialog;

    /**
     * Created in onCreate on the main thread, so the handler's messages run on the main looper.
     * Every worker class here posts through it.
     */
    private ResultHandler handler;
    private TextView tvEmpty;
    EditText etInput;
    RelativeLayout rlDelete;
    ImageView ivSearch;
    RecyclerView recyclerView;

    /**
     * Loader for round avatars. Both loaders are released and set to null in onDestroy.
     */
    private DiskCache portraitLoader;
    private DiskCache postLoader;
    /**
     * Next result page to request. onClick resets it to 1, and SearchThread increments it after
     * each successful response that carries a data array.
     */
    private int page = 1;
    /**
     * A single worker thread, so searches and timeline fetches run one at a time in the order they
     * were submitted. A timeline fetch queued during binding therefore waits behind any earlier
     * search.
     */
    ExecutorService executor;

    PositionService.LocationBinder locationBinder; // 位置服务
    /**
     * Bound in onCreate and unbound in onDestroy. SearchThread only reads locationBinder, so
     * searches sent before it is set carry zero coordinates.
     */
    private ServiceConnection positionConnection = new SearchSBServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchsb);

        portraitLoader = AppUtil.createDiskCache();
        // Avatars are drawn circular, and the same light-gray rounded drawable shows both while
        // loading and when loading fails.
        portraitLoader.setCircular(true);
        GradientDrawable loadingIcon = ImageUtils.createRoundedColorDrawable(0xFFF4F4F4, null);
        portraitLoader.setLoadingDrawable(loadingIcon);
        portraitLoader.setFailedDrawable(loadingIcon);
        postLoader = AppUtil.createDiskCache();
        // Post thumbnails use the default_img bitmap as both their loading and their failure
        // image.
        Bitmap loadingBmp = ImageUtils.decodeResourceScaled(R.drawable.default_img, 1);
        postLoader.setLoadingBitmap(loadingBmp);
        postLoader.setFailedBitmap(loadingBmp);

        // 为线程准备
        handler = new ResultHandler(this);
        // The Thread subclasses below are used only as Runnables on this executor, so they never
        // start their own threads.
        executor = Executors.newSingleThreadExecutor();
        loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);

        // 初始化控件
        Intent startLocation = new Intent(this, PositionService.class);
        // BIND_AUTO_CREATE starts the location service if it is not running, so the binder becomes
        // available without a separate startService call.
        bindService(startLocation, positionConnection, Context.BIND_AUTO_CREATE);

        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        StateListDrawable backIcon = ImageUtils.createImageStateDrawable(0xFF5D5D5D, 0xFFFFFF, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
        ivBack.setImageDrawable(backIcon);

        etInput = (EditText) findViewById(R.id.et_input);
        etInput.addTextChangedListener(new SearchSBTextWatcher(this));
        etInput.setOnEditorActionListener(new SearchSBEditorListener(this));

        rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        rlDelete.setVisibility(View.GONE);
        ImageView ivDelete = (ImageView) findViewById(R.id.iv_delete);
        StateListDrawable iconTint = ImageUtils.createImageStateDrawable(0xFF5D5D5D, 0xFFFFFF, R.drawable.searchpos_delete, R.drawable.searchpos_delete, android.R.attr.state_pressed);
        ivDelete.setImageDrawable(iconTint);
        rlDelete.setOnClickListener(this);

        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
        StateListDrawable searchIcon = ImageUtils.createImageStateDrawable(0xFF5D5D5D, 0xFFFFFF, R.drawable.position_search, R.drawable.position_search, android.R.attr.state_pressed);
        ivSearch.setImageDrawable(searchIcon);

        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setLayoutManager(new VerticalLinearLayoutManager(this));
        recyclerView.setOnTouchListener(new SearchSBTouchListener(this));

        // High-density screens get 14 sp text, and other screens get 16 sp.
        boolean isHD = DisplayUtils.isHighDpi();
        etInput.setTextSize(isHD ? 14 : 16);
        tvEmpty.setTextSize(isHD ? 14 : 16);
    }

    /**
     * Handles the back area, the search icon and the delete area, which are the only views
     * registered with this listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.iv_search:
                // An empty keyword only shows a prompt toast, and nothing is queued.
                String keyword = etInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.show(getString(R.string.searchsb_pls_input));
                    return;
                }
                // A tap while a search or load-more is pending is ignored. SearchThread's
                // constructor also disables the icon until the handler re-enables it.
                if (!isLoadingMore && !isSearching) {
                    AppUtil.hideKeyboard(this);
                    hasMore = true;
                    isSearching = true;
                    isLoadingMore = false;
                    page = 1;
                    // Old rows are cleared before the new search runs. This matters because
                    // SearchThread skips any user already in the adapter's list, and stale rows
                    // would hide matching users from the new search.
                    if (adapter != null) {
                        List<RTNearBy> items = adapter.getItems();
                        if (items != null) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // SearchThread's constructor runs here on the UI thread. It shows the dialog,
                    // disables the icon and reads the location before the task is queued.
                    executor.execute(new SearchThread(keyword));
                }
                break;
            case R.id.rl_delete:
                // Only the input text is cleared here. Visibility of the delete area is not
                // changed in this method.
                etInput.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the filter_bottom animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection was bound in onCreate, so it is unbound whether or not it has connected.
        if (positionConnection != null) {
            unbindService(positionConnection);
            locationBinder = null;
        }
        // Each loader is released once and then nulled, so the null checks stop a second release.
        if (portraitLoader != null) {
            portraitLoader.release();
            portraitLoader = null;
        }
        if (postLoader != null) {
            postLoader.release();
            postLoader = null;
        }
        // shutdown lets already queued tasks finish but accepts no new ones. Results they post
        // reach the handler, which drops them once the activity is destroyed.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity
     * strongly reachable. Message codes: 0 is search results, 1 is search failure, 2 is follow
     * failure, 3 is follow success and 5 is timeline data. Code 4, which TimelineFetchThread sends
     * on failure, has no case and is dropped.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<SearchSBActivity> activityRef;

        private ResultHandler(SearchSBActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchSBActivity activity = activityRef.get();
            // A collected or destroyed activity ends handling here, before any of its views are
            // touched.
            if (VersionCompat.isActivityDestroyed(activity)) return;

            switch (msg.what) {
                case 0: // 搜索结果
                    activity.loadingDialog.dismiss();
                    activity.ivSearch.setEnabled(true);
                    ArrayList<RTNearBy> users = (ArrayList<RTNearBy>) msg.obj;
                    List<RTNearBy> items = null;
                    if (activity.adapter != null) {
                        items = activity.adapter.getItems();
                    }
                    // An empty result only shows the empty text during a fresh search. While
                    // loading more, an empty page leaves the existing rows in place.
                    if ((users == null || users.size() <= 0) && !activity.isLoadingMore) {
                        activity.recyclerView.setVisibility(View.GONE);
                        activity.tvEmpty.setVisibility(View.VISIBLE);
                        activity.tvEmpty.setText(R.string.searchsb_empty);
                    } else {
                        activity.recyclerView.setVisibility(View.VISIBLE);
                        activity.tvEmpty.setVisibility(View.GONE);

                        // Load-more appends to the existing list. For example, with 20 rows and 10
                        // new users, rows 20 to 29 are inserted and only that range is notified.
                        if (activity.isLoadingMore && users.size() > 0) {
                            int positionStart = items.size();
                            items.addAll(users);
                            activity.adapter.notifyItemRangeInserted(positionStart, users.size());
                        } else if (activity.isSearching) {
                            if (activity.adapter == null) {
                                // ResultAdapter is an inner class, so it needs an enclosing
                                // activity instance, and the static handler must name one
                                // explicitly. The users list itself becomes the adapter's backing
                                // list.
                                activity.adapter = Objects.requireNonNull(activity).new ResultAdapter(activity, activity.recyclerView, users);
                                activity.recyclerView.setAdapter(activity.adapter);
                            } else {
                                // The list was already cleared in onClick, so this refills it with
                                // the new page and redraws every row.
                                activity.adapter.getItems().clear();
                                activity.adapter.getItems().addAll(users);
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Both flags are cleared on every search result, so the next tap can start
                    // another search.
                    activity.isSearching = false;
                    activity.isLoadingMore = false;
                    break;
                // A failure replaces the list with the error text, but the rows in the adapter are
                // kept.
                case 1: // 搜索失败
                    activity.loadingDialog.dismiss();
                    activity.ivSearch.setEnabled(true);
                    activity.isSearching = false;
                    activity.isLoadingMore = false;
                    // The text is the network-error string, the server message from
                    // getErrorMessage, or the parse-failure string, depending on where
                    // SearchThread stopped.
                    String error = (String) msg.obj;
                    activity.tvEmpty.setText(error);
                    activity.tvEmpty.setVisibility(View.VISIBLE);
                    activity.recyclerView.setVisibility(View.GONE);
                    break;
                case 2: // 关注失败
                    ToastUtils.show((String) msg.obj);
                    break;
                // Carries position and FID in its Bundle instead of msg.obj.
                case 3: // 关注成功
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int position = bundle.getInt("position");
                        long fid = bundle.getLong("FID");
                        if (activity.adapter != null) {
                            List<RTNearBy> items2 = activity.adapter.getItems();
                            if (items2 != null && items2.size() > position) {
                                RTNearBy nearByOld = items2.get(position);
                                // The row is updated only if the same user is still at that
                                // position. A new search between request and reply may have
                                // replaced the list.
                                if (fid == nearByOld.getUserId()) {
                                    nearByOld.setIsLike(1);
                                    // Only a row on screen is redrawn now. An off-screen row shows
                                    // the liked state on its next bind, because bindHolder reads
                                    // getIsLike.
                                    final ResultAdapter.ResultViewHolder holder = (ResultAdapter.ResultViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
                                    if (holder != null) {
                                        activity.adapter.updateLike(holder, 1);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // The timeline list comes in msg.obj, and position, FID, seencount and hasMore
                // come in the Bundle. Both must be present for anything to change.
                case 5: // 时间轴图片
                    bundle = msg.getData();
                    ArrayList<DatTimeLine> dtlbos = (ArrayList<DatTimeLine>) msg.obj;
                    if (bundle != null && dtlbos != null) {
                        int position = bundle.getInt("position");
                        int seencount = bundle.getInt("seencount");
                        long fid = bundle.getLong("FID");
                        boolean hasMore = bundle.getBoolean("hasMore");
                        if (activity.adapter != null) {
                            List<RTNearBy> items3 = activity.adapter.getItems();
                            if (items3 != null && items3.size() > position) {
                                RTNearBy nearBy = items3.get(position);
                                // The same position-and-user check as for follows, so a late reply
                                // cannot paint another user's posts into a reused row.
                                if (fid == nearBy.getUserId()) {
                                    nearBy.setSeenCount(seencount);
                                    nearBy.setHasMore(hasMore);
                                    nearBy.setDtls(dtlbos);
                                    ResultAdapter.ResultViewHolder holder = (ResultAdapter.ResultViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
                                    if (holder != null) {
                                        activity.adapter.showPosts(holder, nearBy);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Backing list, avatar size and loaders all come from the enclosing activity. The handler
     * mutates items directly and then sends the matching notify call.
     */
    class ResultAdapter extends RecyclerView.Adapter {

        SearchSBActivity activity;
        ArrayList<RTNearBy> items;
        RecyclerView recyclerView;
        /**
         * Avatar edge in pixels, fixed at construction. It sets both the requested thumbnail size
         * and the portrait view's layout size.
         */
        private int avatarSize;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            recycleHolder((ResultViewHolder) viewHolder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((ResultViewHolder) viewHolder, i);
        }

        public ArrayList<RTNearBy> getItems() {
            return items;
        }

        private ResultAdapter(SearchSBActivity activity, RecyclerView recyclerView, ArrayList<RTNearBy> items) {
            this.activity = activity;
            this.recyclerView = recyclerView;
            this.items = items;
            boolean isHD = DisplayUtils.isHighDpi();
            // 47 dp on high-density screens and 50 dp otherwise, converted to pixels once so every
            // row uses the same size.
            this.avatarSize = DisplayUtils.dpToPx(isHD ? 47 : 50);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Row images are cleared when RecyclerView recycles the holder.
         */
        public void recycleHolder(ResultViewHolder holder) {
            // The cleared drawables stop a reused holder from briefly showing the previous user's
            // avatar and posts.
            super.onViewRecycled(holder);
            holder.portrait.setImageDrawable(null);
            holder.postImage1.setImageDrawable(null);
            holder.postImage2.setImageDrawable(null);
            holder.postImage3.setImageDrawable(null);
        }

        /**
         * Inflated with a null parent. The view type is ignored because every row uses one layout.
         */
        public ResultViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
            View root = View.inflate(activity, R.layout.recycler_searchsb, null);
            return new ResultViewHolder(root);
        }

        /**
         * Fills a row from the item at position and queues a timeline fetch when the user has
         * enough moments. The posts appear later through handler message 5.
         */
        public void bindHolder(final ResultViewHolder holder, final int position) {
            final RTNearBy nearByItem = items.get(position);
            String portraitUrl = nearByItem.getImageUrl();
            // The thumbnail URL asks for an avatarSize by avatarSize image, which matches the view
            // size set just below.
            final String createOssUrlNoDuplication = StringUtil.buildThumbnailUrl(avatarSize, avatarSize, portraitUrl);
            String nickName = nearByItem.getNickName();
            ImageDownloader.getInstance().display(portraitLoader, holder.portrait, createOssUrlNoDuplication, null);
            ViewGroup.LayoutParams params = holder.portrait.getLayoutParams();
            params.width = avatarSize;
            params.height = avatarSize;
            holder.nameView.setText(nickName);

            int age = nearByItem.getAge();
            int sexInt = nearByItem.getSex();
            // A sex value of 1 shows the male symbol and any other value shows the female one. For
            // example, sex 1 and age 25 give "♂ 25".
            String sexStr = sexInt == 1 ? "♂" : "♀";
            String sexAge = sexStr + " " + age;
            holder.sexAgeView.setText(sexAge);

            String title = nearByItem.getTitle();
            String level = nearByItem.getLevel();
            // The badge needs both a title and a level. For example, level "3" and title "Star"
            // give "Lv3 Star", and if either is empty the badge is hidden. Its click listener is
            // still attached either way.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(level)) {
                holder.titleView.setText("Lv" + level + " " + title);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            holder.titleView.setOnClickListener(new NearbyTitleClickListener(this, title, level));
            // Sex 2 gets theme-colored backgrounds, and every other value gets the green pill with
            // a blue title badge. The title's pressed state uses the same color at half alpha.
            boolean female = sexInt == 2;
            float radius = DisplayUtils.dpToPx(5.0F);
            float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            if (female) {
                GradientDrawable sexGradient = ImageUtils.createRoundedColorDrawable(ColorUtils.getProbeLineColor(), radii);
                VersionCompat.setViewBackground(holder.sexAgeView, sexGradient);
                StateListDrawable titleBg = ImageUtils.createRoundRectStateDrawable(0xFFFF6C00, ColorUtils.withAlpha(0xFFFF6C00, 0.5f), radii, android.R.attr.state_pressed);
                VersionCompat.setViewBackground(holder.titleView, titleBg);
            } else {
                GradientDrawable sexGradient = ImageUtils.createRoundedColorDrawable(ColorUtils.addBrightness(0xFF10D72E, -10), radii);
                VersionCompat.setViewBackground(holder.sexAgeView, sexGradient);
                StateListDrawable titleBg = ImageUtils.createRoundRectStateDrawable(0xFF42BFFA, ColorUtils.withAlpha(0xFF42BFFA, 0.5f), radii, android.R.attr.state_pressed);
                VersionCompat.setViewBackground(holder.titleView, titleBg);
            }

            String selfIntro = nearByItem.getDesc();
            String distance = nearByItem.getDistance(); // 优先显示自我介绍
            // A non-empty self-introduction replaces the distance in the same text view. A null
            // result from both becomes an empty string.
            if (!TextUtils.isEmpty(selfIntro)) {
                distance = selfIntro;
            }
            if (TextUtils.isEmpty(distance)) {
                distance = "";
            }
            holder.signView.setText(distance);

            // Like state is redrawn on every bind, which is how an off-screen row picks up a
            // follow that succeeded while it was hidden.
            int isLike = nearByItem.getIsLike();
            updateLike(holder, isLike);
            holder.likeView.setOnClickListener(new NearbyLikeClickListener(this));

            // Listeners are cleared first so that a reused holder does not keep click targets from
            // the previous user. showPosts sets them again only for slots that have media.
            holder.postImage1.setOnClickListener(null);
            holder.postImage2.setOnClickListener(null);
            holder.postImage3.setOnClickListener(null);

            // Fewer than three moments hides the post strip and skips the request.
            if (nearByItem.getMomentsCount() < 3) {
                holder.postsLayout.setVisibility(View.GONE);
            } else {
                holder.postsLayout.setVisibility(View.VISIBLE);
                long userId = nearByItem.getUserId();
                // Every bind of a qualifying row queues another request, so scrolling the same row
                // back into view fetches its timeline again.
                executor.execute(new TimelineFetchThread(position, userId));
            }
            holder.parentLayout.setOnClickListener(new NearbyProfileClickListener(this));
        }

        /**
         * isLike 1 draws the followed state: translucent-black text on a stroked outline. Any
         * other value draws white text on a theme-colored fill whose pressed state is the theme
         * color at half alpha.
         */
        private void updateLike(ResultViewHolder holder, int isLike) {
            int dp15 = DisplayUtils.dpToPx(15.0F);
            float[] radius = new float[]{dp15};
            StateListDrawable likeBg;
            if (isLike == 1) {
                holder.likeView.setText(R.string.searchsb_liked);
                holder.likeView.setTextColor(0x44000000);
                likeBg = ImageUtils.createStrokedRoundStateDrawable(0x44000000, 0x44000000, dp15, 1, android.R.attr.state_pressed);
            } else {
                holder.likeView.setText(R.string.searchsb_like);
                holder.likeView.setTextColor(0xFFFFFFFF);
                int theme = ColorUtils.getProbeLineColor();
                int highlight = ColorUtils.withAlpha(theme, 0.5f);
                likeBg = ImageUtils.createRoundRectStateDrawable(theme, highlight, radius, android.R.attr.state_pressed);
            }
            VersionCompat.setViewBackground(holder.likeView, likeBg);
        }

        /**
         * Called from the handler once a row's timelines arrive. Without a holder or timelines it
         * does nothing.
         */
        private void showPosts(ResultViewHolder holder, RTNearBy nearByNew) {
            if (nearByNew == null || holder == null)
                return;

            ArrayList<DatTimeLine> timelines = nearByNew.getDtls();
            if (timelines == null)
                return;

            // At most three timelines are used, each filling the slot with the same index. For
            // example, two timelines fill slots one and two, and slot three keeps its previous
            // image.
            int imgAmt = Math.min(3, timelines.size());
            for (int i = 0; i < imgAmt; i++) {
                List<IFMedia> iFMedias = timelines.get(i).getMedia_list();
                // A timeline with no media leaves its slot unchanged and without a listener, but
                // later timelines still fill their own slots.
                if (iFMedias == null || iFMedias.size() <= 0)
                    continue;
                IFMedia iFMedia = iFMedias.get(0);
                String oss = iFMedia.getImageUrl();
                // Only the first media item of each timeline is shown, requested as an 80 by 120
                // dp thumbnail.
                String topicUrl = StringUtil.buildThumbnailUrl(DisplayUtils.dpToPx(80.0F), DisplayUtils.dpToPx(120.0F), oss);
                ImageView target;
                // Each of the three slots gets its own listener class, built from the full
                // timeline list and the row's user.
                if (i == 0) {
                    target = holder.postImage1;
                    holder.postImage1.setOnClickListener(new NearbyPostClickListener(this, timelines, nearByNew));
                } else if (i == 1) {
                    target = holder.postImage2;
                    holder.postImage2.setOnClickListener(new NearbyPostIndexClickListener(this, timelines, nearByNew));
                } else {
                    target = holder.postImage3;
                    holder.postImage3.setOnClickListener(new PostOpenListener(this, timelines, nearByNew));
                }
                ImageDownloader.getInstance().display(postLoader, target, topicUrl, null);
            }
        }

        /**
         * Caches the row's views and sets the placeholder bitmap and screen-dependent text sizes
         * once, when the holder is created.
         */
        private class ResultViewHolder extends RecyclerView.ViewHolder {

            private ImageView portrait;
            private ImageView postImage1;
            private ImageView postImage2;
            private ImageView postImage3;
            private TextView nameView;
            private TextView sexAgeView;
            private TextView titleView;
            private TextView signView;
            private TextView likeView;
            private LinearLayout postsLayout;
            private RelativeLayout parentLayout;

            public ResultViewHolder(View view) {
                super(view);
                this.portrait = (ImageView) view.findViewById(R.id.iv_portrait);
                this.postImage1 = (ImageView) view.findViewById(R.id.iv_post1);
                this.postImage2 = (ImageView) view.findViewById(R.id.iv_post2);
                this.postImage3 = (ImageView) view.findViewById(R.id.iv_post3);
                this.nameView = (TextView) view.findViewById(R.id.tv_name);
                this.sexAgeView = (TextView) view.findViewById(R.id.tv_sexAndAge);
                this.titleView = (TextView) view.findViewById(R.id.tv_title);
                this.signView = (TextView) view.findViewById(R.id.tv_sign);
                this.likeView = (TextView) view.findViewById(R.id.tv_like);
                this.postsLayout = (LinearLayout) view.findViewById(R.id.ll_posts);
                this.parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
                // The default image is decoded again for every new holder and is shared by its
                // three post slots.
                Bitmap loadingBm = ImageUtils.decodeResourceScaled(R.drawable.default_img, 1);
                postImage1.setImageBitmap(loadingBm);
                postImage2.setImageBitmap(loadingBm);
                postImage3.setImageBitmap(loadingBm);
                // Text sizes step down by 2 sp on high-density screens. For example, the name is
                // 13.7 sp there and 15.7 sp elsewhere.
                boolean isHD = DisplayUtils.isHighDpi();
                nameView.setTextSize(isHD ? 13.7f : 15.7f);
                sexAgeView.setTextSize(isHD ? 12 : 14);
                titleView.setTextSize(isHD ? 12 : 14);
                signView.setTextSize(isHD ? 12 : 14);
                likeView.setTextSize(isHD ? 12 : 14);
            }
        }
    }

    /**
     * Sets the orientation explicitly to vertical, which is also the default for a
     * LinearLayoutManager.
     */
    public class VerticalLinearLayoutManager extends LinearLayoutManager {

        public VerticalLinearLayoutManager(Context context) {
            super(context);
            setOrientation(LinearLayoutManager.VERTICAL);
        }
    }

    /**
     * Adds spacing between rows. onDraw draws nothing extra.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                // For a view without an adapter position, getChildAdapterPosition returns
                // NO_POSITION (-1), so such a view gets the 1 px offset.
                int index = parent.getChildAdapterPosition(view);
                // The first row gets a 6 dp gap at the top. Each later row gets a 1 px top offset,
                // which leaves a thin line of the list background between rows.
                if (index == 0) {
                    int space = DisplayUtils.dpToPx(6.0F);
                    outRect.set(0, space, 0, 0);
                } else {
                    outRect.set(0, 1, 0, 0);
                }
            }
        }
    }

    /**
     * Performs one search page. The constructor does its UI work on the caller's thread, and run
     * does the network call and parsing on the executor.
     */
    class SearchThread extends Thread {

        /**
         * Coordinates stay 0.0 unless the binder returned a location when this task was built.
         */
        private double latitude;
        private double longitude;
        /**
         * Loaded lazily, at most once per task, and only when a response holds at least one user
         * not already shown.
         */
        private ArrayList<String> blockedMobileIds;
        private String keyword;

        /**
         * Must be built on the UI thread, as onClick does, because it shows the dialog and
         * disables the search icon.
         */
        public SearchThread(String keyword) {
            loadingDialog.show();
            ivSearch.setEnabled(false);

            // 先取经纬度
            if (locationBinder != null) {
                // The latest location is stored in preferences as floats, so later reads get a
                // value with float precision.
                BDLocation location = locationBinder.getLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    PrefManager.getInstance().setFloat("lat", (float) latitude);
                    PrefManager.getInstance().setFloat("lon", (float) longitude);
                }
            }
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // The page is read from the activity when this runs, not when the task was built.
            String result = ConnectUtil.getInstance().queryUser(keyword, page, latitude, longitude);
            Message msg = handler.obtainMessage();
            try {
                // An empty response becomes message 1 with the network-error text.
                if (TextUtils.isEmpty(result)) {
                    msg.what = 1;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject object = new JSONObject(result);
                    String code = JsonUtils.getStringOrEmpty(object, "code");
                    // Any code other than "0" is treated as a server error.
                    if (code.equals("0")) {
                        ArrayList<RTNearBy> importUsers = new ArrayList<>();
                        JSONArray array = object.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item == null) {
                                    continue;
                                }
                                RTNearBy rnb = new RTNearBy(item.toString());

                                // Users already present in the adapter's list are skipped. Because
                                // onClick clears that list, this only removes duplicates during
                                // load-more.
                                if (adapter != null) {
                                    ArrayList<RTNearBy> items = adapter.getItems();
                                    if (items != null) {
                                        if (AppUtil.indexOfNearBy(rnb, items) >= 0) {
                                            continue;
                                        }
                                    }
                                }

                                if (blockedMobileIds == null) {
                                    blockedMobileIds = ContactsUtils.getContactPhones();
                                }

                                // 不在列表中才往列表中插入用户
                                String mobileId = rnb.getMobileId();
                                // A user whose mobile id appears among the contact phones is left
                                // out. If the phone list is null, every user is kept.
                                if (blockedMobileIds == null || !blockedMobileIds.contains(mobileId)) {
                                    importUsers.add(rnb);
                                }
                            }
                            // The page advances even when the array is empty. For example, page 2
                            // with 0 entries moves to page 3 and sets hasMore to false.
                            page++;
                            hasMore = array.length() > 0;
                        } else {
                            // A response without a data array stops paging but still sends an
                            // empty result as message 0.
                            hasMore = false;
                        }
                        msg.what = 0;
                        msg.obj = importUsers;
                    } else { // 服务器返回错误，直接将错误信息抛出
                        String errorMsg = JsonUtils.getStringOrEmpty(object, "msg");
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(code, errorMsg);
                    }
                }
            } catch (JSONException e) {
                // Parse failures are reported through message 1, formatted with the exception
                // text.
                e.printStackTrace();
                msg.what = 1;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            handler.sendMessage(msg);
        }
    }

    // 关注某人
    class LikeThread extends Thread {
        /**
         * Sends a follow request for one user and reports the outcome to the handler with message
         * 2 or 3. It holds the row position so the handler can find the row again.
         */
        final SearchSBActivity activity = SearchSBActivity.this;

        private int position;
        private long userId;

        /**
         * Shows the loading dialog on whatever thread builds the task, so it must be built on the
         * UI thread.
         */
        LikeThread(long userId, int position) {
            loadingDialog.show();
            this.userId = userId;
            this.position = position;
        }

        @Override
        public void run() {
            // This runnable is posted to the UI thread before the network request starts.
            runOnUiThread(new RefreshRunnable(this));
            Message msg = handler.obtainMessage();

            try {
                String result = ConnectUtil.getInstance().followUser(userId, 1);
                if (TextUtils.isEmpty(result)) {
                    msg.what = 2;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject object = new JSONObject(result);
                    String code = JsonUtils.getStringOrEmpty(object, "code");
                    String errorMsg = JsonUtils.getStringOrEmpty(object, "msg");
                    // Both "0" and "1" count as success. Any other code becomes message 2 with the
                    // server error text.
                    if (!code.equals("0") && !code.equals("1")) {
                        msg.what = 2;
                        msg.obj = ConnectUtil.getErrorMessage(code, errorMsg);
                    } else {
                        // Only position and user id travel back. The handler uses them to check
                        // that the row still holds this user.
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putLong("FID", userId);
                        msg.setData(bundle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 2;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            handler.sendMessage(msg);
        }
    }

    // 拉取该人的时间轴
    private class TimelineFetchThread extends Thread {

        /**
         * Starts at true and becomes false only when the server reports a count of zero or less.
         */
        private boolean hasMore = true;
        /**
         * Starts at 0 for each task, so after one response it equals that response's count.
         */
        private int seenCount;
        private int position;
        private long userId;

        /**
         * Keeps the adapter position and user id so the handler can confirm the row has not been
         * reused.
         */
        private TimelineFetchThread(int position, long userId) {
            this.position = position;
            this.userId = userId;
        }

        /**
         * Fetches one user's timelines and sends message 5 with the matching entries. Failures use
         * message 4, which the handler ignores.
         */
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            try {
                // The first argument is fixed at 0 for every fetch.
                String result = ConnectUtil.getInstance().getMoment(0, userId);
                if (TextUtils.isEmpty(result)) {
                    msg.what = 4;
                    msg.obj = getString(R.string.if_net_error);
                } else {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String errorMsg = object.optString("msg");
                    // Success still produces message 5 even when data or timelines are missing. In
                    // that case the list is empty and hasMore stays true.
                    if (code.equals("0")) {
                        msg.what = 5;
                        List<DatTimeLine> dtls = new ArrayList<>();
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            JSONArray array = data.optJSONArray("timelines");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    if (item != null) {
                                        DatTimeLine dtl = new DatTimeLine(item.toString());
                                        int mediaType = dtl.getMediaType();
                                        // Only timelines whose media type is 1 or 2 are kept for
                                        // the thumbnails.
                                        if (mediaType == 1 || mediaType == 2) {
                                            dtls.add(dtl);
                                        }
                                    }
                                }
                                // The count defaults to the array length. For example, 5 timelines
                                // and no count field give seenCount 5 and hasMore true, while a
                                // count of 0 sets hasMore to false.
                                int count = data.optInt("count", array.length());
                                seenCount += count;
                                if (count <= 0) {
                                    hasMore = false;
                                }
                            }
                        }
                        msg.obj = dtls;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hasMore", hasMore);
                        bundle.putInt("seencount", seenCount);
                        bundle.putInt("position", position);
                        bundle.putLong("FID", userId);
                        msg.setData(bundle);
                    } else { // 服务器返回错误，直接将错误信息抛出
                        // Server errors, network failures and parse failures all produce message
                        // 4.
                        msg.what = 4;
                        msg.obj = ConnectUtil.getErrorMessage(code, errorMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 4;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            // Sent even after the activity is destroyed, because the handler itself drops messages
            // for a gone activity.
            handler.sendMessage(msg);
        }
    }
}
