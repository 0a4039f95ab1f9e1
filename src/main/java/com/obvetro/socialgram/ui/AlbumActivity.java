/*
 * Shows the device's images, and videos when asked, in a four-column picker grid with a slide-up
 * folder list for switching folders, and returns the chosen items to the caller. onCreate reads
 * the launch extras, sets up the header and the folder-list animations, and starts
 * MediaLoadThread. That thread queries MediaStore off the main thread, groups entries by parent
 * folder and posts two messages to AlbumHandler. The handler, running on the main thread, swaps
 * the new lists into the activity fields and creates or refreshes AlbumDirectoryAdapter and
 * AlbumGridAdapter, which read those fields on every call. Tapping send returns the selections in
 * the launching intent, while back first closes an open folder list.
 */
package com.obvetro.socialgram.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.Directory;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.utils.BitmapLoader;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four entries bind, in order, to the four "=?" placeholders of the image query in
     * MediaLoadThread, so the array length and the placeholder count must stay equal.
     */
    private static final String[] IMAGE_MIME_TYPES = {"image/jpeg", "image/png", "image/jpg", "image/gif"};
    /**
     * These literals are the MediaStore video column names (_data is DATA, _id is _ID and so on)
     * that the video cursor later reads through the MediaStore constants; a column dropped here
     * makes getColumnIndex return -1 for it.
     */
    private static String[] VIDEO_PROJECTION = { "_data", "_id", "title", "mime_type", "_size", "datetaken", "date_modified", "duration", };

    ImageView backView;
    TextView titleView;
    ImageView hintImage;
    TextView selectCountView;
    TextView sendView;
    GridView gridView;
    ListView directoryListView;

    private TextView conditionView;
    private TextView hintView;

    /**
     * Launch extra "selectCount": 0 hides the send button, 1 turns on the numbered selection
     * badges in the grid, and any other value hides the badges and leaves thumbnail taps to
     * MediaItemClickListener.
     */
    private int selectCount = 1;
    /**
     * Launch extra "onlyPic": only the value 1 makes MediaLoadThread query videos as well as
     * images.
     */
    private int onlyPicture = 1;
    /**
     * Launch extra "size": 0 keeps only images at least min(screen width, 540) px on both sides
     * and shows conditionView, 1 keeps every image, and any other value keeps no images.
     */
    private int sizeFilter = 0;

    /**
     * Slides the folder list up from below the parent; hideDirAnimation slides it back down.
     */
    private TranslateAnimation showDirAnimation;
    TranslateAnimation hideDirAnimation;

    AlbumGridAdapter gridAdapter;
    AlbumDirectoryAdapter directoryAdapter;

    /**
     * Created in onCreate on the main thread, so its messages are handled on the main thread's
     * looper.
     */
    private AlbumHandler handler;
    /**
     * Sent back under "selections" when send is tapped; it must hold at least one item for the
     * result to be set.
     */
    ArrayList<MediaInfo> selectedMedias = new ArrayList<MediaInfo>();
    /**
     * The current grid and folder-list contents; AlbumHandler replaces these references with the
     * lists built by MediaLoadThread, and both adapters read the fields anew on each call, so a
     * swap plus notifyDataSetChanged is enough to refresh.
     */
    ArrayList<MediaInfo> mediaList = new ArrayList<MediaInfo>();
    ArrayList<Directory> directories = new ArrayList<Directory>();
    /**
     * Short label of the highlighted folder row; MediaLoadThread sets it to the album title string
     * so the "all" row starts highlighted. It is compared with a row's last path segment, not its
     * full path.
     */
    String currentDirectoryName = "";
    /**
     * Read from PrefManager once, when the activity instance is constructed.
     */
    int maxPhotoSelectCount = PrefManager.getInstance().getInt("ALBUM_PHOTO_MAX_SEL_COUNT");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Missing extras fall back to the field defaults: selectCount 1, onlyPic 1, size 0.
        Intent intent = getIntent();
        selectCount = intent.getIntExtra( "selectCount", selectCount );
        onlyPicture = intent.getIntExtra( "onlyPic", onlyPicture );
        sizeFilter = intent.getIntExtra( "size", sizeFilter );
        // Must exist before MediaLoadThread starts, because the thread posts its results through
        // it.
        handler = new AlbumHandler(this);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        backView = (ImageView) findViewById(R.id.iv_back);
        StateListDrawable backDrawable = ImageUtils.createImageStateDrawable(0, 0x00FFFFFF, R.drawable.share_back, R.drawable.share_back,
                android.R.attr.state_pressed);
        backView.setImageDrawable(backDrawable);

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        hintImage = (ImageView) findViewById(R.id.iv_hint);

        // Half-turn rotations about the view centre and fades, each over 200 ms; setFillAfter
        // keeps the end angle or alpha once an animation finishes. These four are only handed to
        // the two folder-list listeners below.
        final RotateAnimation show2HideAnim = new RotateAnimation(0.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        show2HideAnim.setDuration(200);
        show2HideAnim.setRepeatCount(0);
        show2HideAnim.setFillAfter(true);

        final RotateAnimation hide2ShowAnim = new RotateAnimation(180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        hide2ShowAnim.setDuration(200);
        hide2ShowAnim.setRepeatCount(0);
        hide2ShowAnim.setFillAfter(true);

        final AlphaAnimation alphaAnimation0 = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation0.setDuration(200);
        alphaAnimation0.setRepeatCount(0);
        alphaAnimation0.setFillAfter(true);

        final AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation1.setDuration(200);
        alphaAnimation1.setRepeatCount(0);
        alphaAnimation1.setFillAfter(true);

        // Moves from y at one parent height, just below the parent, to the list's own resting
        // place, over 200 ms.
        showDirAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showDirAnimation.setDuration(200);
        showDirAnimation.setRepeatCount(0);
        showDirAnimation.setAnimationListener(new DirectoryShowListener(this, show2HideAnim, alphaAnimation1));

        // The reverse path: from the resting place down to one parent height.
        hideDirAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        hideDirAnimation.setDuration(200);
        hideDirAnimation.setRepeatCount(0);
        hideDirAnimation.setAnimationListener(new AlbumAnimationListener(this, hide2ShowAnim, alphaAnimation0));

        selectCountView = (TextView) findViewById(R.id.tv_selectCount);
        // The count badge starts hidden; CountBadgeWatcher is attached so later text changes reach
        // it.
        selectCountView.setVisibility(View.GONE);
        final TextWatcher watcher = new CountBadgeWatcher(this);
        selectCountView.addTextChangedListener(watcher);

        sendView = (TextView) findViewById(R.id.tv_send);
        ColorStateList colorStateList = ImageUtils.createColorStateList(ColorUtils.getProbeLineColor(), ColorUtils.withAlpha(0, 0.5f), android.R.attr.state_pressed);
        sendView.setTextColor(colorStateList);
        sendView.setOnClickListener(this);
        if (selectCount == 0) {   // 不需要选择相片
            sendView.setVisibility(View.GONE);
        } else {
            sendView.setVisibility(View.VISIBLE);
        }

        gridView = (GridView) findViewById(R.id.gv_content);
        directoryListView = (ListView) findViewById(R.id.lv_directories);
        // Starts hidden, so the first title tap plays showDirAnimation.
        directoryListView.setVisibility(View.GONE);

        conditionView = (TextView) findViewById(R.id.tv_condition);
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setVisibility(View.GONE);
        // conditionView shows only under size filter 0; AlbumHandler later swaps it for hintView
        // if the loaded list is empty.
        if (sizeFilter == 0) {
            conditionView.setVisibility(View.VISIBLE);
        } else {
            conditionView.setVisibility(View.GONE);
        }

        // Started before the text-size setup below; its messages are handled only after onCreate
        // returns, since the handler runs on this same main thread.
        new MediaLoadThread().start();

        // Each pair uses its smaller size on high-density screens; the title and send sizes come
        // from dimension resources in pixels, and the rest use setTextSize's default sp unit.
        boolean isHdpi = DisplayUtils.isHighDpi();
        float titleBarSmall = getResources().getDimension(R.dimen.title_small);
        float titleBarLarge = getResources().getDimension(R.dimen.title_large);
        float subTitleSmall = getResources().getDimension(R.dimen.sub_title_small);
        float subTitleLarge = getResources().getDimension(R.dimen.sub_title_large);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHdpi ? titleBarSmall : titleBarLarge);
        sendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHdpi ? subTitleSmall : subTitleLarge);
        selectCountView.setTextSize(isHdpi ? 11 : 13);
        conditionView.setTextSize(isHdpi ? 13.5f : 15.5f);
        hintView.setTextSize(isHdpi ? 13.5f : 15.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;

            case R.id.ll_title:
                gridView.invalidate();
                // The list's current visibility picks the direction, so a tap while it is visible
                // hides it and any other tap shows it.
                if (directoryListView.getVisibility() == View.VISIBLE) {
                    directoryListView.startAnimation(hideDirAnimation);
                } else {
                    directoryListView.startAnimation(showDirAnimation);
                }
                break;

            case R.id.tv_send:
                // With nothing selected, only a warning toast appears and the activity stays open.
                if (selectedMedias.size() > 0) {
                    // The launching intent is reused as the result, so the caller also gets back
                    // its own extras such as "selectCount" and "size" beside "selections".
                    Intent intent = getIntent();
                    intent.putExtra("selections", selectedMedias);
                    setResult(RESULT_OK, intent);
                    // BitmapLoader is released before leaving, here and in onBackPressed.
                    BitmapLoader.getInstance().release();
                    finish();
                } else {
                    ToastUtils.showWarning(getString(R.string.album_select_sth));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list and leaves only once the list is hidden.
        if (directoryListView.getVisibility() == View.VISIBLE) {
            directoryListView.startAnimation(hideDirAnimation);
        } else {
            BitmapLoader.getInstance().release();
            super.onBackPressed();
        }
    }

    /**
     * Appends mediaInfo to the folder entry whose path matches dirPath, creating and appending a
     * new Directory the first time a path is seen; folders thus keep the order in which their
     * first item arrived.
     */
    private void addMediaToDirectory(String dirPath, MediaInfo mediaInfo, ArrayList<Directory> targetCollection) {
        ArrayList<MediaInfo> dirMedias = findDirectoryMedias(dirPath, targetCollection);
        if (dirMedias == null) {
            dirMedias = new ArrayList<MediaInfo>();
            Directory directory = new Directory();
            directory.medias = dirMedias;
            directory.directoryPath = dirPath;
            targetCollection.add(directory);
        }
        dirMedias.add(mediaInfo);
    }

    /**
     * Linear, case-insensitive search where the first matching entry wins and null means no entry
     * yet; for example "/sdcard/DCIM" matches an entry stored as "/SDCARD/dcim".
     */
    private ArrayList<MediaInfo> findDirectoryMedias(String dirPath, ArrayList<Directory> directories) {
        ArrayList<MediaInfo> medias = null;
        for (Directory directory : directories) {
            if (directory.directoryPath.equalsIgnoreCase(dirPath)) {
                medias = directory.medias;
                break;
            }
        }
        return medias;
    }

    /**
     * Static, with a weak reference, so pending messages do not keep a finished activity alive;
     * once the activity is collected, messages are dropped.
     */
    private static class AlbumHandler extends Handler {

        WeakReference<AlbumActivity> activityRef;

        AlbumHandler(AlbumActivity activity) {
            activityRef = new WeakReference<AlbumActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumActivity thisActivity = activityRef.get();
            if (thisActivity == null) {
                return;
            }
            // MediaLoadThread sends 2 before 3 on this handler, so the folder list is in place
            // before the grid content arrives.
            switch (msg.what) {
                case 2: // 构造相册文件夹
                    thisActivity.directories = (ArrayList<Directory>) msg.obj;
                    // The first message creates the adapter and later ones only notify, since the
                    // adapter reads the directories field directly.
                    if (thisActivity.directoryAdapter == null) {
                        thisActivity.directoryAdapter = thisActivity.new AlbumDirectoryAdapter();
                        thisActivity.directoryListView.setAdapter(thisActivity.directoryAdapter);
                    } else {
                        thisActivity.directoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:   // 构造相册内容
                    thisActivity.mediaList = (ArrayList<MediaInfo>) msg.obj;
                    if (thisActivity.gridAdapter == null) {
                        thisActivity.gridAdapter = thisActivity.new AlbumGridAdapter();
                        thisActivity.gridView.setAdapter(thisActivity.gridAdapter);
                    } else {
                        thisActivity.gridAdapter.notifyDataSetChanged();
                    }

                    // Under size filter 0 an empty result shows hintView instead of conditionView;
                    // any other filter hides both.
                    if (thisActivity.sizeFilter == 0) {
                        if (thisActivity.mediaList != null && thisActivity.mediaList.size() <= 0) {
                            thisActivity.conditionView.setVisibility(View.GONE);
                            thisActivity.hintView.setVisibility(View.VISIBLE);
                        } else {
                            thisActivity.conditionView.setVisibility(View.VISIBLE);
                            thisActivity.hintView.setVisibility(View.GONE);
                        }
                    } else {
                        thisActivity.conditionView.setVisibility(View.GONE);
                        thisActivity.hintView.setVisibility(View.GONE);
                    }

                    // Scrolls the grid back to the first item after each content update.
                    thisActivity.gridView.setSelection(0);
                    break;
            }
        }

    }

    /**
     * Grid cells bind entries of mediaList by position; getItem and getItemId return null and 0,
     * so position is the only key into the data.
     */
    class AlbumGridAdapter extends BaseAdapter {

        final AlbumActivity activity = AlbumActivity.this;

        /**
         * Square cell side: screen width less 4 dp, split four ways and truncated; on a 1080 px
         * screen at density 3, (1080 - 12) / 4 = 267 px.
         */
        int itemSize = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(4)) / 4.0f);

        @Override
        public int getCount() {
            return mediaList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their holder in the view tag, so findViewById runs only when a
            // cell is first inflated.
            GridViewHolder gridViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(AlbumActivity.this, R.layout.gridview_album_item, null);
                gridViewHolder = new GridViewHolder();

                gridViewHolder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                gridViewHolder.durationView = (TextView) convertView.findViewById(R.id.tv_dur);
                gridViewHolder.selectView = (TextView) convertView.findViewById(R.id.tv_select);
                gridViewHolder.selectContainer = (RelativeLayout) convertView.findViewById(R.id.rl_select);

                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }

            final MediaInfo mediaInfo = mediaList.get(position);
            boolean isVideo = mediaInfo.isVideo();

            // Empty durations show "00:00". A value in neither clock format is taken as
            // milliseconds, e.g. "125400" becomes round(125.4) = 125 s before
            // DateUtils.formatDuration, and a non-numeric value makes parseInt throw
            // NumberFormatException.
            if (isVideo) {
                String duration = mediaInfo.getDuration();
                if (!TextUtils.isEmpty(duration)) {
                    if (!StringUtil.matches2("\\d{2}:\\d{2}", duration) && !StringUtil.matches2("\\d{2}:\\d{2}:\\d{2}", duration)) {   // 不是[hh:mm:ss]或[mm:ss]格式
                        int second = Math.round(Integer.parseInt(duration) * 1.0f / 1000);
                        duration = DateUtils.formatDuration(second);
                    }
                    gridViewHolder.durationView.setText(duration);
                } else {
                    gridViewHolder.durationView.setText("00:00");
                }
                gridViewHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                gridViewHolder.durationView.setVisibility(View.GONE);
            }

            // Only selectCount 1 shows the badge and routes taps on its container to
            // AlbumItemClickListener; a positive selected id is shown as that number, and 0 or
            // less as an empty ring.
            if (selectCount == 1) {
                int index = mediaInfo.getSelectedId();
                if (index > 0) {
                    setBadgeStyle(gridViewHolder.selectView, index, -1027503);
                    gridViewHolder.selectView.setText(String.valueOf(index));
                } else {
                    setCircleBadge(gridViewHolder.selectView, -197380, 0.8f);
                    gridViewHolder.selectView.setText("");
                }
                gridViewHolder.selectView.setVisibility(View.VISIBLE);

                gridViewHolder.selectContainer.setOnClickListener(new AlbumItemClickListener(this, mediaInfo, gridViewHolder));
            } else {
                gridViewHolder.selectView.setVisibility(View.GONE);

                // Without badges the whole thumbnail takes the tap.
                gridViewHolder.thumbView.setOnClickListener(new MediaItemClickListener(this, mediaInfo));
            }

            // The thumbnail is sized to itemSize square on every bind.
            ViewGroup.LayoutParams thumbLP = gridViewHolder.thumbView.getLayoutParams();
            thumbLP.width = thumbLP.height = itemSize;
            // The thumbnail tag holds the path this recycled view last showed; that path is
            // removed from BitmapLoader's valid paths and the new one added and tagged before
            // loading.
            if (gridViewHolder.thumbView.getTag() != null) {
                String cachePath = (String) gridViewHolder.thumbView.getTag();
                BitmapLoader.getInstance().removeValidPath(cachePath);
            }
            String cachePath = mediaInfo.getPath();
            BitmapLoader.getInstance().addValidPath(cachePath);
            gridViewHolder.thumbView.setTag(cachePath);

            // When no bitmap is ready, load returns null and the callback gets this adapter and
            // the position. The bitmap goes on the view background, with a flat fill in the
            // meantime.
            Bitmap bitmap = BitmapLoader.getInstance().load(isVideo, cachePath, itemSize, itemSize, new AlbumBitmapCallback(this), position);
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                VersionCompat.setViewBackground(gridViewHolder.thumbView, bitmapDrawable);
            } else {
                gridViewHolder.thumbView.setBackgroundColor(0x11000000);
            }

            // Text sizes are reapplied on each bind.
            boolean isHdpi = DisplayUtils.isHighDpi();
            gridViewHolder.durationView.setTextSize(isHdpi ? 12 : 14);
            gridViewHolder.selectView.setTextSize(isHdpi ? 13 : 15);

            return convertView;
        }

        /**
         * Fixed 18 dp ring badge with zero padding; size and padding are reset so a recycled view
         * that last showed a wide count badge loses that shape. strokeDp is converted to pixels
         * for the outline.
         */
        void setCircleBadge(TextView badgeView, int color, float strokeDp) {
            ViewGroup.LayoutParams selectLayoutParams = badgeView.getLayoutParams();
            selectLayoutParams.width = selectLayoutParams.height = DisplayUtils.dpToPx(18);
            badgeView.setPadding(0, 0, 0, 0);
            badgeView.setLayoutParams(selectLayoutParams);

            Drawable badgeDrawable = ImageUtils.createCircleFillStrokeDrawable(0x11000000, color, DisplayUtils.dpToPx(strokeDp));
            VersionCompat.setViewBackground(badgeView, badgeDrawable);
        }

        /**
         * Counts 1 to 9 fit an 18 dp filled circle; any other count, e.g. 12, gets a wrap-content
         * pill with 5 dp side padding and all eight corner radius values at 10 dp.
         */
        void setBadgeStyle(TextView badgeView, int count, int color) {
            if (count > 0 && count <= 9) {
                ViewGroup.LayoutParams selectLayoutParams = badgeView.getLayoutParams();
                selectLayoutParams.width = selectLayoutParams.height = DisplayUtils.dpToPx(18);
                badgeView.setPadding(0, 0, 0, 0);
                badgeView.setLayoutParams(selectLayoutParams);

                Drawable badgeDrawable = ImageUtils.createCircleDrawable(color);
                VersionCompat.setViewBackground(badgeView, badgeDrawable);
            } else {
                final int corner = DisplayUtils.dpToPx(10);
                ViewGroup.LayoutParams selectLayoutParams = badgeView.getLayoutParams();
                selectLayoutParams.width = selectLayoutParams.height = ListView.LayoutParams.WRAP_CONTENT;
                badgeView.setLayoutParams(selectLayoutParams);
                final int paddingHor = DisplayUtils.dpToPx(5);
                final int paddingVer = DisplayUtils.dpToPx(0);
                badgeView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);

                Drawable badgeDrawable = ImageUtils.createRoundedColorDrawable(color, new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
                VersionCompat.setViewBackground(badgeView, badgeDrawable);
            }
        }

        class GridViewHolder {
            private ImageView thumbView;
            private TextView durationView;
            TextView selectView;
            private RelativeLayout selectContainer;
        }

    }

    /**
     * Folder rows, one per entry of directories; MediaLoadThread puts the "all" and video groups
     * first.
     */
    class AlbumDirectoryAdapter extends BaseAdapter {

        final AlbumActivity activity = AlbumActivity.this;

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            DirectoryViewHolder dirViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(AlbumActivity.this, R.layout.listview_album_dir, null);
                dirViewHolder = new DirectoryViewHolder();

                dirViewHolder.thumbView = (ImageView) convertView.findViewById(R.id.iv_dirPic);
                dirViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_dirName);
                dirViewHolder.countView = (TextView) convertView.findViewById(R.id.tv_dirNums);
                convertView.setTag(dirViewHolder);
            } else {
                dirViewHolder = (DirectoryViewHolder) convertView.getTag();
            }

            final Directory directory = directories.get(position);
            final List<MediaInfo> medias = directory.medias;

            final int count = medias.size();
            final String countStr = String.valueOf(count);
            dirViewHolder.countView.setText(countStr);

            // The label is the last path segment, so "/storage/DCIM/Camera" gives "Camera"; a path
            // with no slash, or one ending in a slash, is shown whole.
            String dimDirName = null;
            int lastIndex = directory.directoryPath.lastIndexOf("/");
            if (lastIndex >= 0 && (lastIndex + 1) < directory.directoryPath.length()) {
                dimDirName = directory.directoryPath.substring(lastIndex + 1);
            } else {
                dimDirName = directory.directoryPath;
            }
            dirViewHolder.nameView.setText(dimDirName);

            ViewGroup.LayoutParams dirThumbLayoutParams = dirViewHolder.thumbView.getLayoutParams();
            // Fixed 75 dp square thumbnail for every row.
            int dirThumbSize = DisplayUtils.dpToPx(75);
            dirThumbLayoutParams.width = dirThumbSize;
            dirThumbLayoutParams.height = dirThumbSize;

            // Same path swap with BitmapLoader as in the grid cells.
            if (dirViewHolder.thumbView.getTag() != null) {
                String cachePath = (String) dirViewHolder.thumbView.getTag();
                BitmapLoader.getInstance().removeValidPath(cachePath);
            }

            // A folder's thumbnail is its first media item; an empty folder, such as the video
            // group when videos were not queried, keeps the flat fill.
            Bitmap bitmap = null;
            if (medias.size() > 0) {
                final MediaInfo mediaInfo = medias.get(0);
                boolean isVideo = mediaInfo.isVideo();
                final String cachePath = mediaInfo.getPath();
                BitmapLoader.getInstance().addValidPath(cachePath);
                dirViewHolder.thumbView.setTag(cachePath);

                bitmap = BitmapLoader.getInstance().load(isVideo, cachePath, dirThumbSize, dirThumbSize, new AlbumImageCallback(this), position);
            }
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                VersionCompat.setViewBackground(dirViewHolder.thumbView, bitmapDrawable);
            } else {
                dirViewHolder.thumbView.setBackgroundColor(0x11000000);
            }

            // The row whose label equals currentDirectoryName gets the same fill in normal and
            // pressed states, while other rows get a distinct normal fill and that same pressed
            // fill.
            if (currentDirectoryName.equals(dimDirName)) {
                VersionCompat.setViewBackground(convertView, ImageUtils.createRectStateDrawable(0x22000000, 0x22000000, android.R.attr.state_pressed));
            } else {
                VersionCompat.setViewBackground(convertView, ImageUtils.createRectStateDrawable(-723724, 0x22000000, android.R.attr.state_pressed));
            }

            // The listener gets this adapter, the row position and the short label.
            convertView.setOnClickListener(new AlbumDirectoryClickListener(this, position, dimDirName));

            boolean isHdpi = DisplayUtils.isHighDpi();
            dirViewHolder.nameView.setTextSize(isHdpi ? 14 : 16);
            dirViewHolder.countView.setTextSize(isHdpi ? 12 : 14);
            return convertView;
        }

        private class DirectoryViewHolder {
            private ImageView thumbView;
            private TextView nameView;
            private TextView countView;
        }

    }

    /**
     * Runs once from onCreate; it builds fresh lists locally and hands them to the main thread in
     * two messages, touching neither list afterwards.
     */
    private class MediaLoadThread extends Thread {

        @Override
        public void run() {
            // allMedias feeds the "all" group and the grid, videoMedias only the video group, and
            // allDirs holds one entry per parent folder.
            ArrayList<MediaInfo> allMedias = new ArrayList<MediaInfo>();
            ArrayList<MediaInfo> videoMedias = new ArrayList<MediaInfo>();
            ArrayList<Directory> allDirs = new ArrayList<Directory>();

            final ContentResolver contentResolver = getContentResolver();
            if (onlyPicture == 1) {   // 不只是相片，需要读取视频
                // Newest first by modification date; each video goes into allMedias, videoMedias
                // and the entry for its parent folder.
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                // The finally block closes the cursor even if reading a row throws.
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            final String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            final String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                            final String size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                            String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                            final MediaInfo videoInfo = new MediaInfo(id, videoPath, duration, size, mimeType, dateModified);
                            allMedias.add(videoInfo);
                            videoMedias.add(videoInfo);

                            // 视频文件夹
                            String videoFolder = new File(videoPath).getParent();
                            addMediaToDirectory(videoFolder, videoInfo, allDirs);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }

            // 用于保存 image_id 对应的thumbnail subPath
            final Map<String, String> thumbnailPathMapping = new HashMap<String, String>();
            // Maps each image id to its mini thumbnail file path; ids without one give null when
            // looked up below.
            String[] columnThumbData = new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.THUMB_DATA};
            Cursor thumbCursor = null;
            try {
                thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(contentResolver,
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Thumbnails.MINI_KIND, columnThumbData);
                if (thumbCursor != null && thumbCursor.moveToFirst()) {
                    do {
                        final String imageId = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                        final String thumbData = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.THUMB_DATA));
                        thumbnailPathMapping.put(imageId, thumbData);
                    } while (thumbCursor.moveToNext());
                }
            } finally {
                if (thumbCursor != null) thumbCursor.close();
            }

            String[] columnImageData;
            // WIDTH and HEIGHT exist only from API 16; below it width and height stay 0, which
            // under size filter 0 fails the size check for every image.
            if (Build.VERSION.SDK_INT >= 16) {
                columnImageData = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED};
            } else {
                columnImageData = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED};
            }

            Cursor cursor = null;
            try {
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnImageData,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        IMAGE_MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        final String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        final String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        final String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                        int width = 0, height = 0;
                        if (Build.VERSION.SDK_INT >= 16) {
                            width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                            height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        }
                        final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                        // The thumbnail path from the map is passed as the third argument, null
                        // when the image has none.
                        final MediaInfo imageInfo = new MediaInfo(id, imagePath, thumbnailPathMapping.get(id), size, mimeType, width, height, dateModified);
                        // A 1080 px screen gives filterSize 540, so an 800x600 image passes under
                        // filter 0 and an 800x400 one does not; a 480 px screen lowers the bar to
                        // 480.
                        final int filterSize = Math.min(DisplayUtils.getScreenWidth(), 540);
                        // An image that equals an entry already in allMedias (per
                        // MediaInfo.equals) is skipped; && binds before ||, so filter 1 accepts
                        // any size.
                        if (!allMedias.contains(imageInfo) && (
                                ((sizeFilter == 0) && (width >= filterSize && height >= filterSize) ||
                                        sizeFilter == 1)
                        )) {
                            allMedias.add(imageInfo);
                            String dirPath = new File(imagePath).getParent();
                            addMediaToDirectory(dirPath, imageInfo, allDirs);
                        }
                    } while (cursor.moveToNext());
                }

                // Merged videos and images are reordered by MediaInfo's natural order, while
                // videoMedias keeps the query's newest-first order.
                Collections.sort(allMedias);
                Directory allMediaDirecrory = new Directory();
                currentDirectoryName = getString(R.string.album_title);
                allMediaDirecrory.directoryPath = getString(R.string.album_title);
                allMediaDirecrory.medias = allMedias;
                Directory videoDirectory = new Directory();
                videoDirectory.directoryPath = getString(R.string.album_video);
                videoDirectory.medias = videoMedias;

                // The two groups go at positions 0 and 1, ahead of the real folders, which keep
                // first-seen order; the video group is added even when empty.
                allDirs.add(0, allMediaDirecrory);
                allDirs.add(1, videoDirectory);

                // 发送消息
                Message directoryMessage = handler.obtainMessage();
                directoryMessage.what = 2;
                directoryMessage.obj = allDirs;
                handler.sendMessage(directoryMessage);

                Message contentMessage = handler.obtainMessage();
                contentMessage.what = 3;
                contentMessage.obj = allMedias;

                handler.sendMessage(contentMessage);

                if (thumbnailPathMapping != null) {
                    thumbnailPathMapping.clear();
                }
            } finally {
                // The image cursor is closed even if building or sending the results fails.
                if (cursor != null) cursor.close();
            }
        }
    }

}
