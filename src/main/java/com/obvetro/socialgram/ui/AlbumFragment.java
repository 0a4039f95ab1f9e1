/*
 * Shows the device's photos and videos for picking: a square preview area on top (an image view or
 * a video surface), a four-column thumbnail grid inside a coordinating layout, and a directory
 * list that slides in over the grid. onCreate builds the whole view tree and starts a MediaLoader;
 * its results come back on UiHandler as message 0 (directories) and message 1 (grid items), which
 * create the adapters and preview the first item. Draft items from the editors are put at the
 * front of every directory, and a draft directory is kept at index 2 of directories. One
 * MediaPlayer follows the SurfaceView lifecycle, saving its position when the surface goes and
 * resuming when it returns.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.Directory;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.BitmapLoader;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.CrashHandler;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.CoordinatorLinearLayout;
import com.obvetro.socialgram.widget.CoordinatorRecyclerView;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 相册
 */
public class AlbumFragment extends BaseFragment implements SurfaceHolder.Callback,View.OnClickListener{

    /**
     * Holds the most recently created fragment. It stays null until onCreate runs, and onDestroy
     * clears it.
     */
    private static AlbumFragment instance;
    /**
     * Set in onAttach by casting the context, so the host must be an Activity. It is used for
     * inflating, for reading strings and for starting the next screens.
     */
    Activity activity;
    private View rootView;
    private ImageView previewImage;
    private CoordinatorLinearLayout coordinatorLayout;
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * The single player for the preview. It is null after releasePlayer or a failed resume, and
     * every use checks for that first.
     */
    MediaPlayer mediaPlayer;
    /**
     * Path of the video being previewed. resetVideo sets it to the empty string, and toggleVideo
     * and pauseVideo do nothing while it is empty.
     */
    private String videoPath;

    CoordinatorRecyclerView recyclerView;
    /**
     * Playback position in milliseconds, saved by surfaceDestroyed while playing. surfaceCreated
     * resumes from it only when it is greater than zero.
     */
    private int playPosition;
    ListView directoryList;
    private TranslateAnimation slideInAnimation;
    TranslateAnimation slideOutAnimation;
    /**
     * Null until UiHandler handles message 1, and it is replaced on every message 1.
     * onPicSelected, onVideoSelected and removeDraftByTime do nothing while it is null.
     */
    ThumbnailAdapter thumbAdapter;
    /**
     * True between surfaceCreated and surfaceDestroyed. While it is false, playVideo only records
     * the path and creates no player.
     */
    private boolean surfaceReady = false;
    DirectoryAdapter directoryAdapter;
    /**
     * The list the grid binds from. Message 1 replaces it with a new list object rather than
     * changing it in place.
     */
    ArrayList<MediaInfo> thumbMedias = new ArrayList<>();
    ImageView closeButton;
    TextView finishView;
    /**
     * Set by message 0. Index 2 is treated as the draft directory only when its path equals the
     * album_draft string; the other code checks that before relying on it.
     */
    public List<Directory> directories;
    TextView selectCountView;
    ArrayList<MediaInfo> selectedMedias = new ArrayList<>();
    TextView titleView;
    /**
     * Read once from preferences when the fragment is constructed, not on each use.
     */
    int maxSelectCount = PrefManager.getInstance().getInt("ALBUM_PHOTO_MAX_SEL_COUNT");
    ImageView hintIcon;
    /**
     * Compared with the last path segment of a directory to decide which directory is shown in the
     * grid. Grid notifications are sent only for the matching directory.
     */
    String selectedDirName;
    /**
     * Cleared when an asynchronous prepare starts and set in PreparedListener.onPrepared.
     */
    boolean videoPrepared = false;
    /**
     * Read by PreparedListener when preparation finishes. showPreview clears it before collapsing
     * the layout, so that player is not started on prepare.
     */
    boolean resumeOnPrepare = false;
    /**
     * Created in onCreate before loading starts, so the loader's messages have a handler to reach.
     */
    UiHandler handler;

    /**
     * Image MIME types, GIF included; "image/jpg" is listed next to the standard "image/jpeg".
     */
    static final String[] MIME_TYPES = new String[]{"image/jpeg",
            "image/png", "image/jpg","image/gif"};

    /**
     * MediaStore columns for a media query. File, image and video column constants are mixed in
     * one array, and DURATION is a video column.
     */
    static String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DURATION};


    /**
     * Returns null before any onCreate and after the current fragment's onDestroy.
     */
    public static AlbumFragment getInstance(){
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * The whole view tree is built here, once per fragment instance; onCreateView only returns it.
     * The SuppressWarnings covers the deprecated SurfaceHolder.setType call.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(activity, R.layout.fragment_album, null);
        // Must come before loadDirectories, since the loader reports back through this handler.
        handler = new UiHandler(this);
        instance = this;

        int screenWidth = DisplayUtils.getScreenWidth();

        // 顶部视图设置
        RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.rl_topView);
        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        // Makes the preview area square. For example, a 1080 px wide screen gives a 1080 px tall
        // top view.
        layoutParams.height = screenWidth;
        topView.setLayoutParams(layoutParams);

        previewImage = (ImageView) rootView.findViewById(R.id.iv_img);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_video);
        surfaceHolder = surfaceView.getHolder();
        // Push buffers is the legacy surface type that older platform versions need for
        // MediaPlayer output.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        // A tap on the video surface goes to a separate listener object holding this fragment.
        surfaceView.setOnClickListener(new AlbumRefreshClickListener(this));

        RelativeLayout rl_close = (RelativeLayout) rootView.findViewById(R.id.rl_close);
        rl_close.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);

        // State drawable for the close icon: the same image in both states, switched on the
        // pressed state.
        StateListDrawable drawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed);
        closeButton.setImageDrawable(drawable);

        LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        titleLayout.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        hintIcon = (ImageView) rootView.findViewById(R.id.iv_hint);

        // Half turns around the icon centre. fillAfter keeps the hint icon at 180° after opening,
        // until rotateOut turns it back.
        RotateAnimation rotateIn = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateIn.setDuration(200);
        rotateIn.setRepeatCount(0);
        rotateIn.setFillAfter(true);

        RotateAnimation rotateOut = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateOut.setDuration(200);
        rotateOut.setRepeatCount(0);
        rotateOut.setFillAfter(true);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1.0f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setRepeatCount(0);
        fadeInAnimation.setFillAfter(true);

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setRepeatCount(0);
        fadeOutAnimation.setFillAfter(true);


        // Moves from one parent height below (y delta 1.0 of the parent) to its own position, so
        // the directory list rises from the bottom. Its listener gets rotateIn and the fade-out
        // animation.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.0F, Animation.RELATIVE_TO_PARENT,
                0.0F, Animation.RELATIVE_TO_PARENT,
                1.0F, Animation.RELATIVE_TO_SELF,
                0.0F);
        slideInAnimation.setDuration(200);
        slideInAnimation.setRepeatCount(0);
        slideInAnimation.setAnimationListener(new AnimationStartListener(this, rotateIn, fadeOutAnimation));

        // The reverse of slideInAnimation: it moves from its own position down by one parent
        // height. Its listener gets rotateOut and the fade-in animation.
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.0F, Animation.RELATIVE_TO_PARENT,
                0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_PARENT,
                1.0F);
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setRepeatCount(0);
        slideOutAnimation.setAnimationListener(new FadeOutAnimationListener(this, rotateOut, fadeInAnimation));

        selectCountView = (TextView) rootView.findViewById(R.id.tv_selectCount);
        selectCountView.setVisibility(View.GONE);
        // A watcher on the count text, so any change of that text reaches this listener.
        selectCountView.addTextChangedListener(new AlbumBadgeWatcher(this));

        finishView = (TextView) rootView.findViewById(R.id.tv_finish);

        // The finish label uses the probe line color normally and a half-alpha color when pressed.
        ColorStateList colors = ImageUtils.createColorStateList(
                ColorUtils.getProbeLineColor(),
                ColorUtils.withAlpha(0, 0.5f),
                android.R.attr.state_pressed);
        finishView.setTextColor(colors);
        finishView.setOnClickListener(this);

        coordinatorLayout = (CoordinatorLinearLayout) rootView.findViewById(R.id.cll);
        int titleHeight = (int) getResources().getDimension(R.dimen.title_height);
        int tabHeight = (int) getResources().getDimension(R.dimen.tab_height);
        // The grid area is the screen minus the title and tab bars. For example, 1920 - 144 - 168
        // = 1608 px.
        int recyclerViewHeight = DisplayUtils.getScreenHeight() - titleHeight - tabHeight;
        // The layout gets the preview height (screenWidth), the title height and the grid height
        // as its scroll ranges.
        coordinatorLayout.setRanges(screenWidth, titleHeight, recyclerViewHeight);
        coordinatorLayout.setScrollChangeListener(new AlbumSwipeListener(this));

        // Height is written straight into the layout params; this runs before the view is
        // attached, so no new layout request is needed.
        coordinatorLayout.getLayoutParams().height = recyclerViewHeight;

        recyclerView = (CoordinatorRecyclerView) rootView.findViewById(R.id.crv);
        // Four columns. GridSpacingDecoration's check of position % spanCount == 3 picks the last
        // of these columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity,4);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        recyclerView.addItemDecoration(decoration);
        // The grid reports its scrolling to the coordinating layout, which moves the preview area
        // with it.
        recyclerView.setCoordinatorListener(coordinatorLayout);

        directoryList = (ListView) rootView.findViewById(R.id.lv_directories);
        directoryList.setVisibility(View.GONE);
        // The directory list covers exactly the grid area it slides over.
        directoryList.getLayoutParams().height = recyclerViewHeight;

        // Loading is asynchronous; directories and thumbMedias stay unset until UiHandler receives
        // the results.
        loadDirectories();

        boolean isHighDpi = DisplayUtils.isHighDpi();

        float ts = getResources().getDimension(R.dimen.title_small);
        float tl = getResources().getDimension(R.dimen.title_large);
        float sts = getResources().getDimension(R.dimen.sub_title_small);
        float stl = getResources().getDimension(R.dimen.sub_title_large);

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension values (already in pixels) are
        // used as they are. The count view uses the default sp unit instead.
        titleView.setTextSize(0, isHighDpi ? ts : tl);
        finishView.setTextSize(0, isHighDpi ? sts : stl);
        selectCountView.setTextSize(isHighDpi ? 11 : 13);
    }

    /**
     * Each call starts a new MediaLoader holding this fragment.
     */
    private void loadDirectories() {
        new MediaLoader(this).start();
    }

    /**
     * Adds media to its directory. Creates a directory if it does not exist already.
     *
     * @param pathname  The directory path.
     * @param item      The media item.
     * @param resultSet The result set.
     */

    final void addMediaToDirectory(String pathname, MediaInfo item, ArrayList<Directory> resultSet) {
        // See if there is already a directory for this
        ArrayList<MediaInfo> directory = findMediasByPath(pathname, resultSet);
        // The lookup ignores case, so "/sdcard/DCIM" and "/sdcard/dcim" share one entry, and the
        // first spelling seen is kept as the directory path.
        if (directory == null) {
            directory = new ArrayList<>();
            Directory defaultDir = new Directory();
            defaultDir.medias = directory;
            defaultDir.directoryPath = pathname;
            // New directories are appended, so the result keeps the order in which paths are first
            // met.
            resultSet.add(defaultDir);
        }
        directory.add(item);
    }

    /**
     * Linear scan where the first case-insensitive match wins. Returns null when nothing matches,
     * which tells the caller to create a directory.
     */
    private ArrayList<MediaInfo> findMediasByPath(String pathname, ArrayList<Directory> directories) {
        for (Directory directory : directories) {
            if (directory.directoryPath.equalsIgnoreCase(pathname)) {
                return directory.medias;
            }
        }
        return null;
    }

    /**
     * Returns the part after the last slash. "/sdcard/DCIM/Camera" gives "Camera"; "/sdcard/"
     * (trailing slash) and "Camera" (no slash) come back unchanged.
     */
    private static String dirNameOf(String path) {
        int index = path.lastIndexOf("/");
        return (index >= 0 && (index + 1) < path.length()) ? path.substring(index + 1) : path;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility changes are passed on only while the hosting activity's tab index is 0.
        if (FilterActivity.getInstance().getTabIndex() == 0){
            onShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (FilterActivity.getInstance().getTabIndex() == 0){
            onHidden();
        }
    }

    /**
     * Adds or refreshes a draft item built from the edited picture. A draft is matched by equal
     * select time, and nothing happens until the grid adapter exists or when the handle cannot be
     * resolved.
     */
    public void onPicSelected(PicHandle picHandle) {
        if (thumbAdapter != null) {
            MediaInfo info = new MediaInfo();
            if (info.resolveFromPic(picHandle)) {
                MediaInfo findInfo = null;
                boolean draftExist = false;

                // The draft directory is only ever looked for at index 2, and only when at least
                // three directories exist. With fewer, a new draft directory is always
                // inserted.
                if (directories.size() >= 3) { // 草稿箱可能已经存在
                    Directory dir = directories.get(2); // 草稿箱是第三个目录
                    // The draft directory is recognised only by its path equal to the localized
                    // album_draft string.
                    draftExist = dir.directoryPath.equals((activity.getString(R.string.album_draft)));
                    if (draftExist) {
                        // Takes the first draft with the same select time; a later duplicate time
                        // is never looked at.
                        for (int i = 0; i < dir.medias.size(); i++) { // 看下草稿箱有没有相同的
                            MediaInfo mInfo = dir.medias.get(i);
                            if (mInfo.getSelectTime() == info.getSelectTime()) {
                                findInfo = mInfo;
                                break;
                            }
                        }
                    }
                }

                if (!draftExist) { // 草稿箱不存在
                    //添加草稿箱目录
                    Directory defaultDir = new Directory();
                    defaultDir.directoryPath = (activity.getString(R.string.album_draft));
                    defaultDir.medias = new ArrayList<>();
                    // Puts the draft directory at index 2 and shifts the later directories down.
                    // add(2, ...) needs at least two directories in the list at this point.
                    directories.add(2, defaultDir);
                    directoryAdapter.notifyDataSetChanged();
                }

                // Runs over every directory, the draft directory included. A new draft goes to the
                // front of each list, and a known one is swapped in place wherever it occurs.
                for (int i = 0; i < directories.size(); i++) {
                    Directory dir = directories.get(i);
                    List<MediaInfo> mediaInfos = dir.medias;
                    if (findInfo == null){ // 都没有找到相同的

                        mediaInfos.add(0, info);

                        String dirName;
                        int index = dir.directoryPath.lastIndexOf("/");
                        if (index >= 0 && (index + 1) < dir.directoryPath.length()) {
                            dirName = dir.directoryPath.substring(index + 1);
                        }else {
                            dirName = dir.directoryPath;
                        }
                        // The grid is told about the insertion only for the directory it shows,
                        // and it then scrolls to the new first cell.
                        if (selectedDirName.equals(dirName)){
                            thumbAdapter.notifyItemInserted(0);

                            recyclerView.smoothScrollToPosition(0);
                        }
                    }else { // 找到相同的

                        // indexOf uses MediaInfo.equals. A list that does not hold the old draft
                        // is left unchanged.
                        int findIndex = mediaInfos.indexOf(findInfo);
                        if (findIndex >= 0) {

                            mediaInfos.remove(findIndex);
                            mediaInfos.add(findIndex, info);

                            if (selectedDirName.equals(dirNameOf(dir.directoryPath))) {
                                thumbAdapter.notifyItemChanged(findIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as onPicSelected, but the item is built from a VideoHandle.
     */
    public void onVideoSelected(VideoHandle vid) {
        if (thumbAdapter != null) {
            MediaInfo info = new MediaInfo();
            if (info.resolveFromVid(vid)) {

                MediaInfo findInfo = null;
                boolean draftExist = false;

                if (directories.size() >= 3) { // 草稿箱可能已经存在
                    Directory dir = directories.get(2); // 草稿箱是第三个目录
                    draftExist = dir.directoryPath.equals((activity.getString(R.string.album_draft)));
                    if (draftExist) {
                        for (int i = 0; i < dir.medias.size(); i++) { // 看下草稿箱有没有相同的
                            MediaInfo mInfo = dir.medias.get(i);
                            if (mInfo.getSelectTime() == info.getSelectTime()) {
                                findInfo = mInfo;
                                break;
                            }
                        }
                    }
                }

                if (!draftExist) { // 草稿箱不存在
                    //添加草稿箱目录
                    Directory defaultDir = new Directory();
                    defaultDir.directoryPath = (activity.getString(R.string.album_draft));
                    defaultDir.medias = new ArrayList<>();
                    directories.add(2, defaultDir);
                    directoryAdapter.notifyDataSetChanged();
                }



                for (int i = 0; i < directories.size(); i++) {
                    Directory dir = directories.get(i);
                    List<MediaInfo> mediaInfos = dir.medias;
                    if (findInfo == null){ // 都没有找到相同的

                        mediaInfos.add(0, info);

                        String dirName;
                        final int index = dir.directoryPath.lastIndexOf("/");
                        if (index >= 0 && (index + 1) < dir.directoryPath.length()) {
                            dirName = dir.directoryPath.substring(index + 1);
                        } else {
                            dirName = dir.directoryPath;
                        }

                        if (selectedDirName.equals(dirName)){
                            thumbAdapter.notifyItemInserted(0);
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }else { // 找到相同的
                        int findIndex = mediaInfos.indexOf(findInfo);
                        if (findIndex >= 0) {
                            mediaInfos.remove(findIndex);
                            mediaInfos.add(findIndex, info);

                            if (selectedDirName.equals(dirNameOf(dir.directoryPath))) {
                                thumbAdapter.notifyItemChanged(findIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the draft with the given select time from every directory. When that draft is the
     * only item of the draft directory, the directory itself is removed first. For example, drafts
     * [t1] and time t1 remove index 2, and then t1 is removed from the other lists.
     */
    public void removeDraftByTime(long draftTime) {
        MediaInfo findInfo = null;
        Directory findDir = null;

        if (thumbAdapter != null) {

            if (directories.size() >= 3) {
                Directory dir = directories.get(2);
                if (dir.directoryPath.equals((activity.getString(R.string.album_draft)))) {
                    for (int i = 0; i < dir.medias.size(); i++) {
                        MediaInfo mInfo = dir.medias.get(i);
                        if (mInfo.getSelectTime() == draftTime) {
                            findInfo = mInfo;
                            break;
                        }
                    }

                    // A size of 1 plus a match means removing the draft would leave the draft
                    // directory empty.
                    if (dir.medias.size() == 1 && findInfo != null){
                        findDir = dir;
                    }
                }
            }

            if (findDir != null){
                // Removed before the loop below, so the loop never visits the draft directory's
                // own list.
                directories.remove(2);
                directoryAdapter.notifyDataSetChanged();
            }

            // No matching draft means nothing changes beyond the step above.
            if (findInfo == null){
                return;
            }


            for (int i = 0; i < directories.size(); i++) {
                Directory dir = directories.get(i);
                List<MediaInfo> mediaInfos = dir.medias;
                int findIndex = mediaInfos.indexOf(findInfo);
                if (findIndex >= 0) {
                    mediaInfos.remove(findIndex);
                    // Only the directory currently shown sends a removal notice to the grid.
                    if (selectedDirName.equals(dirNameOf(dir.directoryPath))) {
                        thumbAdapter.notifyItemRemoved(findIndex);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close: // 关闭
                FilterActivity filterActivity = FilterActivity.getInstance();
                filterActivity.onBackPressed();
                break;
            case R.id.ll_title: // 打开列表目录
                // Toggles the directory list. The direction depends on its current visibility, and
                // the listeners given in onCreate receive the rotate and fade animations.
                recyclerView.invalidate();
                if (directoryList.getVisibility() == View.VISIBLE) {
                    directoryList.startAnimation(slideOutAnimation);
                } else {
                    directoryList.startAnimation(slideInAnimation);
                }
                break;
            case R.id.tv_finish: // 完成相册选择
                // The button stays disabled for this whole synchronous branch, file copies
                // included, and is enabled again at its end.
                finishView.setEnabled(false);
                if (selectedMedias == null || (selectedMedias != null && selectedMedias.size() <= 0)) { // 没有选中项
                    ToastUtils.showWarning(activity.getString(R.string.album_select_hint));
                } else {
                    if (selectedMedias.size() == 1) { // 单个时
                        MediaInfo selected = selectedMedias.get(0);
                        if (selected.isVideo()) { // 视频
                            // One video goes to HandleVideoActivity with request code 0 under the
                            // extra "vid". One photo goes to HandleIMGActivity with code 1 under
                            // "PicHandle", with a capital P.
                            Intent videoIntent = new Intent(activity, HandleVideoActivity.class);
                            VideoHandle videoHandle = new VideoHandle();
                            videoHandle.selectVideo(selected.getPath());
                            videoIntent.putExtra("vid", videoHandle);
                            activity.startActivityForResult(videoIntent, 0);
                        } else { // 照片
                            Intent picIntent = new Intent(activity, HandleIMGActivity.class);
                            List<String> paths = new ArrayList<>();
                            paths.add(selected.getPath());
                            picIntent.putExtra("PicHandle", new PicHandle(paths));
                            activity.startActivityForResult(picIntent, 1);
                        }
                    } else { // 多个时
                        // Several selections are each copied into the cache under a millisecond
                        // timestamp and loop index name. The copies and the original paths are passed to
                        // ShareActivity together.
                        ArrayList<String> oldList = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();
                        for (int i = 0; i < selectedMedias.size(); i++) {
                            String path = selectedMedias.get(i).getPath();

                            // Names look like <millis>_0, <millis>_1 in the "media" cache folder.
                            // The index keeps names distinct even when the clock value repeats
                            // inside the loop.
                            File outFile = FileUtil.getCacheFile("media", System.currentTimeMillis() + "_" + i, "", false);
                            FileUtil.copyFile(path, outFile.getAbsolutePath());
                            paths.add(outFile.getPath());
                            oldList.add(path);
                        }
                        PicHandle picHandle = new PicHandle(oldList);
                        // The handle is built from the original paths and then given the cached
                        // copies. Both lists keep the selection order, and the result is sent
                        // under the lower-case extra "picHandle".
                        picHandle.setPaths(paths);
                        Intent picIntent = new Intent(activity, ShareActivity.class);
                        picIntent.putExtra("picHandle", picHandle);
                        activity.startActivityForResult(picIntent, 1);
                    }
                }
                finishView.setEnabled(true);
                break;
            default:
                break;
        }
    }

    public void onShown(){
    }

    public void onHidden(){
    }

    /**
     * Static and holding only a weak reference, so a pending loader message does not keep the
     * fragment alive. Built on the main thread in onCreate, so it handles messages on the main
     * looper.
     */
    static class UiHandler extends Handler {

        private WeakReference<AlbumFragment> ownerRef;

        private UiHandler(AlbumFragment owner){
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumFragment owner = ownerRef.get();
            // The fragment has been collected, so the result is dropped.
            if (owner == null){
                return;
            }
            switch (msg.what){
                case 0: // 加载目录
                    // msg.obj must be an ArrayList of Directory; the cast is unchecked. The
                    // adapter is created once, and later messages only refresh it.
                    owner.directories = (ArrayList<Directory>) msg.obj;

                    if (owner.directoryAdapter == null){
                        owner.directoryAdapter = owner.new DirectoryAdapter();
                        owner.directoryList.setAdapter(owner.directoryAdapter);
                    }else {
                        owner.directoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1: // 加载缩略图

                    // Each message 1 builds a new adapter, which resets the grid to the new list.
                    owner.thumbMedias = (ArrayList<MediaInfo>) msg.obj;
                    owner.thumbAdapter = Objects.requireNonNull(owner).new ThumbnailAdapter(owner.activity,owner.recyclerView);
                    owner.recyclerView.setAdapter(owner.thumbAdapter);
                    if (owner.thumbMedias.size() > 0) {

                        // The first item becomes the preview. A video releases any old player and
                        // autoplays; an image is decoded at scale 1 and any video is paused and
                        // its path cleared.
                        MediaInfo selectedMedia = owner.thumbMedias.get(0);
                        if (selectedMedia.isVideo()) { // 第一个是视频

                            owner.previewImage.setVisibility(View.GONE);
                            String mediaPath = selectedMedia.getPath();
                            // Releasing first keeps only one player alive.
                            owner.releasePlayer();
                            owner.playVideo(mediaPath, true);
                        }else {
                            String path = selectedMedia.getPath();
                            Bitmap bitmap = ImageUtils.decodeScaledFile(path, 1f);
                            owner.previewImage.setImageBitmap(bitmap);
                            owner.previewImage.setContentDescription(path);
                            owner.resetVideo();
                            owner.previewImage.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a faint rounded outline inside each cell and leaves 3 px gaps to the right of and
     * below cells, except after the last column and below the last row.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager){
                final int childCount = parent.getChildCount();
                for (int i = 0 ; i < childCount ; i ++){
                    View childView = parent.getChildAt(i);
                    // Stroke of width 2 in 0x11000000, a black at about 7% alpha (17 of 255).
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.parseColor("#11000000"));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    // The 2 px inset keeps the centred 2 px stroke inside the cell bounds.
                    int left = childView.getLeft() + 2;
                    int top = childView.getTop() + 2;
                    int right = childView.getRight() - 2;
                    int bottom = childView.getBottom() - 2;
                    c.drawRoundRect(new RectF(left, top, right, bottom),10f,10f,paint);
                }
            }
        }

        /**
         * Example with 4 columns and 10 items: lines = 2 and 10 % 4 = 2, so positions 8 and 9 get
         * no bottom gap, and position 7 (last column) gets bottom 3 only. With 8 items, positions
         * 4 to 7 count as the last row.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager){
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                int position = parent.getChildAdapterPosition(view);
                int items = parent.getAdapter().getItemCount();
                int lines = items / spanCount;
                // 3 is the last column index of the four-column grid set in onCreate; cells there
                // get no right gap.
                if (position % spanCount == 3){
                    if (items % spanCount == 0) { // 如果是几等分正好能平均
                        if ((items - position) <= spanCount) { // 如果是最后一行则无设置padding
                            outRect.set(0, 0, 0, 0);
                        }else {
                            outRect.set(0, 0, 0, 3);
                        }
                    }else { // 除不断
                        if (position >= spanCount * lines) {
                            outRect.set(0, 0, 0, 0);
                        }else {
                            outRect.set(0, 0, 0, 3);
                        }
                    }
                }else {
                    if (items % spanCount == 0) { // 如果是几等分正好能平均
                        if ((items - position) <= spanCount) { // 如果是最后一行则无设置padding
                            outRect.set(0, 0, 3, 0);
                        }else {
                            outRect.set(0, 0, 3, 3);
                        }
                    }else { // 除不断
                        if (position >= spanCount * lines) {
                            outRect.set(0, 0, 3, 0);
                        }else {
                            outRect.set(0, 0, 3, 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows of the directory list, one per entry of directories. getItem returns null and getItemId
     * returns 0, so rows are known only by position.
     */
    class DirectoryAdapter extends BaseAdapter {

        final AlbumFragment outer = AlbumFragment.this;

        private DirectoryAdapter() {
        }

        @Override
        public int getCount() {
            // Needs directories set; the adapter is created only after message 0 has assigned it.
            return directories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DirectoryAdapter.DirectoryViewHolder holder;
            // Standard holder reuse: views are looked up once per inflated row and kept in the
            // tag.
            if (convertView == null){

                convertView = View.inflate(activity,R.layout.listview_album_dir,null);
                holder = new DirectoryAdapter.DirectoryViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_dirPic);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_dirName);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_dirNums);
                convertView.setTag(holder);
            }else {
                holder = (DirectoryAdapter.DirectoryViewHolder) convertView.getTag();
            }

            Directory directory = directories.get(position);
            List<MediaInfo> medias = directory.medias;
            int itemCount = medias.size();
            holder.countView.setText(String.valueOf(itemCount));

            // Same last-segment rule as dirNameOf.
            int cursor = directory.directoryPath.lastIndexOf("/");
            String dirName;
            if (cursor >= 0  && (cursor + 1) < directory.directoryPath.length()){
                dirName = directory.directoryPath.substring(cursor + 1);
            }else {
                dirName = directory.directoryPath;
            }
            holder.nameView.setText(dirName);

            ViewGroup.LayoutParams layoutParams = holder.coverView.getLayoutParams();
            // The cover is a fixed 75 dp square; the same size is asked of the bitmap loader.
            int width = DisplayUtils.dpToPx(75);
            layoutParams.width = width;
            layoutParams.height = width;
            MediaInfo mediaInfo = null;
            String mediaPath = null;
            Bitmap bitmap = null;
            // A reused row still carries the previous cover's path, which is withdrawn from the
            // loader before the new one is registered.
            if (holder.coverView.getTag() != null){
                String path = (String) holder.coverView.getTag();
                BitmapLoader.getInstance().removeValidPath(path);
            }
            // The draft directory shows its first item. When a draft directory exists, the others
            // skip the drafts put at their front. For example, 2 drafts and [d1, d2, p1, ...] give
            // p1. This needs more items than there are drafts.
            if (medias.size() > 0) {
                if (directory.directoryPath.equals(activity.getString(R.string.album_draft))) { // 草稿箱取第一项
                    mediaInfo = medias.get(0);
                } else {
                    if (directories.size() < 3 || (directories.size() >= 3 && !directories.get(2).directoryPath.equals(activity.getString(R.string.album_draft)))) { // 判断草稿箱是否存在
                        mediaInfo = medias.get(0);
                    } else { // 跳过前面的草稿项
                        mediaInfo = medias.get(directories.get(2).medias.size());
                    }
                }

                if (mediaInfo != null) {
                    mediaPath = mediaInfo.getPath();
                    boolean video = mediaInfo.isVideo();
                    BitmapLoader.getInstance().addValidPath(mediaPath);
                    holder.coverView.setTag(mediaPath);
                    // A bitmap returned now is shown at once; the callback gets the adapter and
                    // the row position.
                    bitmap = BitmapLoader.getInstance().load(video, mediaPath, width, width, new AlbumBitmapLoadCallback(this), position);
                }
            }
            if (bitmap != null){
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
                VersionCompat.setViewBackground(holder.coverView,bitmapDrawable);
            }else {
                // Placeholder shown when no bitmap came back yet.
                holder.coverView.setBackgroundColor(0x11000000);
            }

            // The selected directory gets 0x22000000 in both states; the others are light grey and
            // darken when pressed.
            if (selectedDirName.equals(dirName)){ // 当前选择的目录
                VersionCompat.setViewBackground(convertView,ImageUtils.createRectStateDrawable(0x22000000,0x22000000,android.R.attr.state_pressed));
            }else {
                VersionCompat.setViewBackground(convertView,ImageUtils.createRectStateDrawable(0xfff4f4f4,0x22000000,android.R.attr.state_pressed));
            }
            // A new listener per bind, carrying the row's position and name.
            convertView.setOnClickListener(new AlbumDirectoryClickListener2(this, position, dirName));

            boolean isHighDpi = DisplayUtils.isHighDpi();
            holder.nameView.setTextSize(isHighDpi ? 14 : 16);
            holder.countView.setTextSize(isHighDpi ? 12 : 14);
            return convertView;
        }

        private class DirectoryViewHolder {
            private ImageView coverView;
            private TextView nameView,countView;
        }
    }

    /**
     * Binds thumbMedias to the grid cells. Each cell's size comes from the screen width and the
     * span count, and its image comes from BitmapLoader.
     */
    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

        final AlbumFragment outer = AlbumFragment.this;

        int highlightColor;
        Activity activity;
        private int screenWidth;
        RecyclerView recycler;

        private ThumbnailAdapter(Activity context,RecyclerView recycler) {
            // Opaque red, used for the selection number badge.
            highlightColor = 0xffff0000;
            screenWidth = DisplayUtils.getScreenWidth();
            this.recycler = recycler;
            activity = context;
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the root's XML layout params are not applied.
            View view = View.inflate(activity,R.layout.recycler_thumbitem,null);
            return new ThumbnailViewHolder(view);
        }

        @Override
        public void onViewRecycled(ThumbnailViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {

            MediaInfo mediaInfo = thumbMedias.get(position);
            // The draft badge shows whenever the select time is zero or more.
            if (mediaInfo.getSelectTime() >= 0) {
                holder.draftBadge.setVisibility(View.VISIBLE);
            }else {
                holder.draftBadge.setVisibility(View.GONE);
            }
            boolean video = mediaInfo.isVideo();

            if (video){ // 视频
                String duration = mediaInfo.getDuration();
                if (!TextUtils.isEmpty(duration)){
                    String s = duration;
                    // Text already shaped like "mm:ss" or "hh:mm:ss" is shown as is. Anything else
                    // is parsed as milliseconds and rounded to seconds: "83456" gives 83.
                    // Non-numeric text throws NumberFormatException.
                    if (!StringUtil.matches2("\\d{2}:\\d{2}",s) && !StringUtil.matches2("\\d{2}:\\d{2}:\\d{2}",s)){
                        float v = Integer.parseInt(s) * 1.0f;  // 转换成秒
                        int time = Math.round(v / 1000f);
                        s = DateUtils.formatDuration(time);
                    }
                    holder.durationView.setText(s);
                }else {
                    holder.durationView.setText("00:00");
                }
                holder.durationView.setVisibility(View.VISIBLE);
            }else { // 照片
                holder.durationView.setVisibility(View.GONE);
            }

            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
            int width = 0;
            if (layoutManager instanceof GridLayoutManager){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbView.getLayoutParams();
                // The cell side is the screen width minus 4 dp, split across the spans. For
                // example, 1080 px at density 3 gives (1080 - 12) / 4 = 267 px.
                width = (int) ((screenWidth * 1f - DisplayUtils.dpToPx(4)) / ((GridLayoutManager) layoutManager).getSpanCount());
                layoutParams.width = width;
                layoutParams.height = width;

                holder.thumbView.setLayoutParams(layoutParams);
            }else {
                // Fallback size used when the layout manager is not a grid.
                width = DisplayUtils.dpToPx(40);
            }

            // The holder's previous path is withdrawn from the loader before the new one is
            // registered, so a recycled cell keeps only one path registered.
            if (holder.validPath != null){
                BitmapLoader.getInstance().removeValidPath(holder.validPath);
            }
            String mediaPath = mediaInfo.getPath();
            BitmapLoader.getInstance().addValidPath(mediaPath);
            holder.validPath = mediaPath;
            holder.thumbView.setTag(mediaPath + position);
            // The grey rounded placeholder is set first and replaced only when a bitmap is
            // returned now.
            GradientDrawable roundRectDrawable = ImageUtils.createRoundRectDrawable(0x11000000, 10);
            VersionCompat.setViewBackground(holder.thumbView,roundRectDrawable);
            Bitmap bitmap = BitmapLoader.getInstance().load(video,mediaPath,width,width,new AlbumThumbnailLoadCallback(this),position);
            if (bitmap != null){
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
                VersionCompat.setViewBackground(holder.thumbView,bitmapDrawable);
            }

            holder.thumbView.setOnClickListener(new AlbumSelectClickListener(this));

            int selectedId = mediaInfo.getSelectedId();
            // A positive selection number shows the badge; zero or less hides it.
            if (selectedId > 0){
                setBadge(holder.selectBadge,selectedId,highlightColor);
            }else {
                holder.selectBadge.setVisibility(View.GONE);
            }

            boolean isHighDpi = DisplayUtils.isHighDpi();
            holder.durationView.setTextSize(isHighDpi ? 12 : 14);
            holder.selectBadge.setTextSize(isHighDpi ? 12 : 14);
            holder.draftBadge.setTextSize(isHighDpi ? 12 : 14);
        }

        @Override
        public int getItemCount() {
            return thumbMedias.size();
        }

        /**
         * Numbers 1 to 9 get a fixed 18 dp circle. Any other number, 0 and negatives included,
         * gets a wrap-content pill with 5 dp side padding and a 10 dp corner radius.
         */
        void setBadge(TextView textView,int number,int color){
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(number));
            if (number > 0 && number <= 9) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = DisplayUtils.dpToPx(18);
                layoutParams.height = DisplayUtils.dpToPx(18);
                textView.setPadding(0, 0, 0, 0);
                textView.setLayoutParams(layoutParams);
                VersionCompat.setViewBackground(textView, ImageUtils.createCircleDrawable(color));
            }else {
                int radius = DisplayUtils.dpToPx(10);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(layoutParams);
                int hPadding = DisplayUtils.dpToPx(5);
                int vPadding = DisplayUtils.dpToPx(0);
                textView.setPadding(hPadding,vPadding,hPadding,vPadding);
                GradientDrawable circleDrawable = ImageUtils
                        .createRoundedColorDrawable(color, new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                VersionCompat.setViewBackground(textView,circleDrawable);
            }
        }

        /**
         * validPath records the path this cell has registered with BitmapLoader, so a rebind can
         * withdraw it.
         */
        class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbView;
            private TextView durationView;
            TextView selectBadge;
            private TextView draftBadge;
            private String validPath;


            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
                durationView = (TextView) itemView.findViewById(R.id.tv_dur);
                selectBadge = (TextView) itemView.findViewById(R.id.tv_select);
                draftBadge = (TextView) itemView.findViewById(R.id.tv_draft);
            }

        }
    }

    /**
     * Only marks the surface ready unless a saved position exists; new previews are started
     * through playVideo instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;

        // Resumes only when surfaceDestroyed saved a position while playing. Preparation here is
        // synchronous, then the player seeks. Failures are logged and the player is released.
        if (playPosition > 0 && !TextUtils.isEmpty(videoPath)) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(surfaceHolder);
                // Synchronous prepare here, so seekTo and start can follow at once. A failure goes
                // to the catch below, which logs it and releases the player.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(playPosition);
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnCompletionListener(new CompletionListener());
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Saves the position and releases only when the player is playing. A paused or idle player is
     * kept, and no position is saved for it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Records the path even when the surface is not ready; then no player is made. Callers release
     * the old player first. Whether playback starts is decided in PreparedListener from autoPlay
     * and resumeOnPrepare.
     */
    private void playVideo(String path, boolean autoPlay) {
        videoPath = path;
        if (surfaceReady) {
            try {
                // A missing file shows a warning and creates no player.
                if (new File(videoPath).exists()) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setLooping(true);
                    videoPrepared = false;
                    mediaPlayer.setOnPreparedListener(new PreparedListener(autoPlay));
                    mediaPlayer.setOnCompletionListener(new CompletionListener());
                    mediaPlayer.setOnVideoSizeChangedListener(new AlbumVideoSizeListener(this));
                }else {
                    ToastUtils.showWarning("file do not exist!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is written to the crash log and shown as a short warning.
                CrashHandler.saveCrashLog(CrashHandler.buildCrashReport(e)); // 日志输出文件
                ToastUtils.showWarning("play failure!");
            }
        }

    }

    /**
     * Flips between pause and start. It does nothing without a video path or a player.
     */
    final void toggleVideo(){
        if (!TextUtils.isEmpty(videoPath) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }else {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Clears the path and pauses, but keeps the player, so a later playVideo call relies on its
     * caller to release it.
     */
    private void resetVideo(){
        videoPath = "";
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    final void pauseVideo(){
        if (!TextUtils.isEmpty(videoPath) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Stops and releases, then drops the reference so later null checks skip it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the shared bitmap loader when the fragment leaves its activity.
        BitmapLoader.getInstance().release();
    }

    /**
     * Does nothing; playback loops, so normal completion does not end the preview.
     */
    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
        }
    }

    /**
     * autoPlay is fixed per player. resumeOnPrepare is read only when preparation finishes.
     */
    public class PreparedListener implements MediaPlayer.OnPreparedListener {

        private boolean autoPlay;

        public PreparedListener(boolean isAutoPlay) {
            autoPlay = isAutoPlay;
        }

        public void onPrepared(MediaPlayer mp) {
            videoPrepared = true;
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            // A zero width or height, as with a stream that has no video, means the player is
            // never started.
            if (videoWidth != 0 && videoHeight != 0) {
                if (autoPlay || resumeOnPrepare) {
                    mp.start();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Cleared only if still this fragment, so a newer fragment's reference is kept.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Three paths: a video without autoplay draws a still cover frame; a video with autoplay plays
     * at once when the layout state is 0, or else collapses first and plays later; an image is
     * decoded and shown.
     */
    public void showPreview(MediaInfo mediaInfo, boolean autoPlay) {
        boolean video = mediaInfo.isVideo();
        if (video) { // 视频

            if (!autoPlay){ // 只显示封面
                String mediaPath = mediaInfo.getPath();
                NativeUtil nativeUtil = new NativeUtil();
                // A native handle is created, initialized with the path and read for size. It is
                // cleaned up whether or not the size is valid.
                long l = nativeUtil.createCover();
                nativeUtil.init(l,mediaPath);
                int px = DisplayUtils.getScreenWidth();
                int vw = nativeUtil.getWidth(l);
                int vh = nativeUtil.getHeight(l);

                if (vw > 0 && vh > 0) {

                    // The frame is shrunk by the whole-number factor. For example, a factor of 2
                    // turns 1920×1080 into 960×540.
                    int scale = (int) ImageUtils.computeScaleFactor(px, px, vw, vh);
                    int w = (int) (vw / (float) scale);
                    int h = (int) (vh / (float) scale);
                    Bitmap originBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    nativeUtil.drawFrameAt(l, originBitmap, 1, scale);

                    int rotate = nativeUtil.getRotate(l);
                    if (rotate != 0) {
                        try {
                            // If rotation runs out of memory, the unrotated frame is shown.
                            originBitmap = ImageUtils.rotateBitmap(originBitmap, rotate);
                        } catch (OutOfMemoryError out) {
                            // 内存不足时保留未旋转的帧
                        }
                    }

                    previewImage.setImageBitmap(originBitmap);
                    previewImage.setContentDescription(mediaPath);
                    previewImage.setVisibility(View.VISIBLE);
                }
                nativeUtil.cleanup(l);
                // Clearing the video path after showing a cover makes toggleVideo and pauseVideo
                // do nothing for it.
                resetVideo();
            }else {
                if (coordinatorLayout.getState() == 0) { // 播放
                    releasePlayer();
                    String mediaPath = mediaInfo.getPath();
                    playVideo(mediaPath,true);
                    previewImage.setVisibility(View.GONE);
                }else {
                    // Playback is prepared without autostart while the layout collapses;
                    // AlbumPlayRunnable is posted to run after the collapse animation's duration.
                    resumeOnPrepare = false;
                    coordinatorLayout.collapse();
                    releasePlayer();
                    String path = mediaInfo.getPath();
                    playVideo(path,false);
                    previewImage.setVisibility(View.GONE);
                    previewImage.postDelayed(new AlbumPlayRunnable(this),CoordinatorLinearLayout.animationDuration);
                }
            }
        } else { // 图片

            String path = mediaInfo.getPath();
            // Decoded at scale 1 on the UI thread, the same way UiHandler shows the first image.
            Bitmap bitmap = ImageUtils.decodeScaledFile(path, 1f);

            previewImage.setImageBitmap(bitmap);
            previewImage.setContentDescription(path);

            previewImage.setVisibility(View.VISIBLE);
            resetVideo();
        }
    }

}
