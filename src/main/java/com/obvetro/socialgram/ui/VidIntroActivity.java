/*
 * Lets a user record and review a video for each of five topic tags, then hands the edited list
 * back to the caller. onCreate reads the starting tag index and the list of IFVideoIntro from the
 * launching Intent, and snapshots that list as one joined string. It then builds the tag grid, the
 * large cover panel and a pager of suggested talking points. updateView and the grid adapter both
 * find a tag's video through getIntroAt, where tag id equals grid position plus one, and both use
 * the static cover bitmap cache keyed by position. A CameraActivity result updates or adds the
 * entry for currentIndex; save and back compare the list's joined string with the snapshot to
 * decide whether to return a result or ask first.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.WrapContentHeightViewPager;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑页-》主资料-》视频介绍
 *
 */

public class VidIntroActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 视频标签名称
     */
    private ArrayList<String> hints = new ArrayList<>();
    /**
     * 视频标签推荐介绍
     */
    SparseArray<ArrayList<String>> introTexts = new SparseArray<>();
    /**
     * 当前视频标签
     */
    int currentIndex;
    /**
     * 视频选择内容ui
     */
    private GridView gridView;
    /**
     * 视频标签内容推荐介绍内容ui(分页显示)
     */
    private WrapContentHeightViewPager viewPager;
    /**
     * 视频介绍列表
     */
    ArrayList<IFVideoIntro> intours;
    /**
     * 视频介绍操作项适配器（视频的录制、浏览）
     */
    private IntroGridAdapter gridAdapter;
    /**
     * 视频推荐介绍内容填充ViewPager
     */
    VidPagerAdapter pagerAdapter;
    /**
     * 以视频标签序号为key的本地封面图片缓存
     */
    public static LruCache<String, Bitmap> cache;
    /**
     * 图片加载及本地缓存
     */
    private DiskCache imageLoader;
    /**
     * 当前初始化状态
     */
    private String initialState = "";
    /**
     * 封面图片
     */
    private ImageView coverView;
    /**
     * 视频标签
     */
    private TextView videoTitle;
    /**
     * 视频未拍摄时的录制按钮层
     */
    private RelativeLayout recordLayout;
    /**
     * 当前视频未拍摄情况下的提示文字
     */
    private TextView recordHint;
    /**
     * 视频播放按钮层
     */
    private RelativeLayout playLayout;
    /**
     * 再次拍摄按钮
     */
    private RelativeLayout recordAgainLayout;
    /**
     * ViewPager换一换按钮
     */
    private TextView changeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidintro);

        // 当前介绍
        Intent intent = getIntent();
        // Defaults to 0 when no "index" extra is present; it is used directly as an index into
        // hints and introTexts, so it must lie in 0..4.
        currentIndex = intent.getIntExtra("index", 0);
        intours = (ArrayList<IFVideoIntro>) intent
                .getSerializableExtra("vids");

        // initialState is the list as received, joined into one string; back and save rebuild the
        // same string and compare, so any change that alters toStrArray output counts as an edit,
        // and a null or empty list compares as "".
        if (intours != null && intours.size() > 0) {
            initialState = StringUtil.joinWithSeparator(IFVideoIntro
                    .toStrArray(intours));
        }
        // Makes sure later equals calls never run against null when the join yields nothing.
        if (TextUtils.isEmpty(initialState)) {
            initialState = "";
        }

        /* 初始化imageLoader */
        imageLoader = AppUtil.createDiskCache();
        // The same rounded grey drawable is shown while a network cover loads and when it fails.
        GradientDrawable drawable = ImageUtils
                .createRoundedColorDrawable(0xffe7e1e1, null);
        imageLoader.setLoadingDrawable(drawable);
        imageLoader.setFailedDrawable(drawable);

        // 设置bitmap最大可使用内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用maxMemory的1/8作为图片缓存
        int cacheMemory = maxMemory / 8;
        // 新建LruCache
        cache = new VidThumbnailCache(this, cacheMemory);

        // 返回
        ((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
        // 返回箭头
        Drawable backDrawable = ImageUtils.createImageStateDrawable(
                Color.TRANSPARENT, 0xffffff, R.drawable.share_back,
                R.drawable.share_back, android.R.attr.state_pressed);
        ((ImageView) findViewById(R.id.iv_back))
                .setImageDrawable(backDrawable);
        // 页面标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        // 保存按钮
        TextView saveButton = (TextView) findViewById(R.id.tv_save);
        // Normal state uses the probe line colour; the pressed state switches to a half-alpha
        // transparent colour.
        ColorStateList save_colors = ImageUtils.createColorStateList(
                ColorUtils.getProbeLineColor(),
                ColorUtils.withAlpha(Color.TRANSPARENT, 0.5f),
                android.R.attr.state_pressed);
        saveButton.setTextColor(save_colors);
        saveButton.setOnClickListener(this);

        // 视频标签 切记名字的顺序，否则tag会错乱
        hints.add(getString(R.string.editinfo_vid_introduce_one));
        // Position i in hints pairs with key i in introTexts and with entries whose tagId is i+1;
        // for example, the third string here (index 2) labels the video stored with tagId 3.
        hints.add(getString(R.string.editinfo_vid_introduce_two));
        hints.add(getString(R.string.editinfo_vid_introduce_three));
        hints.add(getString(R.string.editinfo_vid_introduce_four));
        hints.add(getString(R.string.editinfo_vid_introduce_five));

        // 当前新增的视频介绍标签
        videoTitle = (TextView) findViewById(R.id.tv_vidTitle);
        // 换一换
        changeButton = (TextView) findViewById(R.id.tv_change);
        // The background is a 10dp round rect in the probe line colour, at half alpha while
        // pressed.
        changeButton.setOnClickListener(this);
        int buttonColor = ColorUtils.getProbeLineColor();
        int dpToPx = DisplayUtils.dpToPx(10.0F);
        Drawable change_drawable = ImageUtils.createRoundRectStateDrawable(
                buttonColor, ColorUtils.withAlpha(buttonColor, 0.5f), new float[]{dpToPx}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(changeButton, change_drawable);

        // 介绍语
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.vp);

        // 介绍语
        ArrayList<String> introOneTexts = new ArrayList<String>();
        // Each tag's suggestion list is shown two items per pager page, so six strings here make
        // three pages.
        introOneTexts.add(getString(R.string.vidintro_vidone_one));
        introOneTexts.add(getString(R.string.vidintro_vidone_two));
        introOneTexts.add(getString(R.string.vidintro_vidone_three));
        introOneTexts.add(getString(R.string.vidintro_vidone_four));
        introOneTexts.add(getString(R.string.vidintro_vidone_five));
        introOneTexts.add(getString(R.string.vidintro_vidone_six));

        ArrayList<String> introTwoTexts = new ArrayList<String>();
        introTwoTexts.add(getString(R.string.vidintro_vidtwo_one));
        introTwoTexts.add(getString(R.string.vidintro_vidtwo_two));
        introTwoTexts.add(getString(R.string.vidintro_vidtwo_three));
        ArrayList<String> introThreeTexts = new ArrayList<String>();
        introThreeTexts.add(getString(R.string.vidintro_vidthree_one));
        introThreeTexts.add(getString(R.string.vidintro_vidthree_two));
        ArrayList<String> introFourTexts = new ArrayList<String>();
        introFourTexts.add(getString(R.string.vidintro_vidfour_one));
        introFourTexts.add(getString(R.string.vidintro_vidfour_two));
        introFourTexts.add(getString(R.string.vidintro_vidfour_three));
        introFourTexts.add(getString(R.string.vidintro_vidfour_four));
        introFourTexts.add(getString(R.string.vidintro_vidfour_five));
        introFourTexts.add(getString(R.string.vidintro_vidfour_six));
        introFourTexts.add(getString(R.string.vidintro_vidfour_seven));
        introFourTexts.add(getString(R.string.vidintro_vidfour_eight));
        introFourTexts.add(getString(R.string.vidintro_vidfour_nine));
        ArrayList<String> introFiveTexts = new ArrayList<String>();
        introFiveTexts.add(getString(R.string.vidintro_vidfive_one));
        // Keys 0..4 must match hints positions, because updateView and the pager both read
        // introTexts.get(currentIndex).
        introTexts.put(0, introOneTexts);
        introTexts.put(1, introTwoTexts);
        introTexts.put(2, introThreeTexts);
        introTexts.put(3, introFourTexts);
        introTexts.put(4, introFiveTexts);
        // The constructor calls setHints, which attaches the adapter to viewPager, so viewPager
        // has to be looked up before this line.
        pagerAdapter = new VidPagerAdapter(introTexts.get(currentIndex));
        // 封面图片
        coverView = (ImageView) findViewById(R.id.iv_cover);
        // A 5dp grey rounded background shows behind the cover whenever no bitmap is set.
        Drawable cover_drawable = ImageUtils.createRoundRectDrawable(
                0xffdadada,
                (float) DisplayUtils.dpToPx(5.0F));
        VersionCompat.setViewBackground(coverView, cover_drawable);

        // 录视频提示
        recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
        recordLayout.setOnClickListener(this);
        // hintView, playButton and recordAgainButton are kept only so their text sizes can be set
        // at the end of onCreate.
        TextView hintView = (TextView) findViewById(R.id.tv_beginRecord);
        recordHint = (TextView) findViewById(R.id.tv_recordhint);
        // 播放提示页面
        playLayout = (RelativeLayout) findViewById(R.id.rl_play);
        playLayout.setOnClickListener(this);
        TextView playButton = (TextView) findViewById(R.id.tv_play);
        // 再次录制
        recordAgainLayout = (RelativeLayout) findViewById(R.id.rl_recordAgain);
        recordAgainLayout.setOnClickListener(this);
        TextView recordAgainButton = (TextView) findViewById(R.id.tv_recordAgain);

        // 视频标签选择
        gridView = (GridView) findViewById(R.id.gv_vidintro);
        // The adapter reads hints and intours, so it is attached only after hints has been filled.
        gridAdapter = new IntroGridAdapter();
        gridView.setAdapter(gridAdapter);

        // updateView uses videoTitle, changeButton, all three layouts, coverView and cache, so it
        // must run after every one of them is assigned.
        updateView();

        // 字体适配
        boolean isHdpi = DisplayUtils.isHighDpi();
        // getDimension returns pixels, which is why the title and save sizes below are applied
        // with COMPLEX_UNIT_PX; high-dpi screens get the smaller size.
        Float fontSmaLl = getResources().getDimension(R.dimen.title_small);
        Float fontLarge = getResources().getDimension(R.dimen.title_large);
        Float textSmaLl = getResources().getDimension(R.dimen.sub_title_small);
        Float textLarge = getResources().getDimension(R.dimen.sub_title_large);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHdpi ? fontSmaLl : fontLarge);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, isHdpi ? textSmaLl : textLarge);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        recordAgainButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        recordHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // setTextSize without a unit takes sp values.
        videoTitle.setTextSize(isHdpi ? 13 : 15);
        changeButton.setTextSize(11);
    }

    /**
     * Refreshes the large panel for currentIndex: the title, the change button, which of record or
     * play/record-again is visible, and the cover. The change button shows only when the tag has
     * more than two suggestions, that is, more than one page: tag 0 with six strings shows it,
     * while tag 2 with two strings and tag 4 with one hide it.
     */
    public void updateView() {
        videoTitle.setText(hints.get(currentIndex));
        changeButton.setVisibility(introTexts.get(currentIndex).size() > 2 ? View.VISIBLE : View.GONE);
        IFVideoIntro vidIntro = getIntroAt(currentIndex);
        // Null means no entry has tagId currentIndex+1, or the first such entry has neither a
        // network nor a local video.
        if (vidIntro == null) {
            // 没有录制
            recordLayout.setVisibility(View.VISIBLE);
            recordHint.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            recordAgainLayout.setVisibility(View.GONE);
            coverView.setImageBitmap(null);
        } else {
            // 已经有录制
            recordLayout.setVisibility(View.GONE);
            recordHint.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            recordAgainLayout.setVisibility(View.VISIBLE);
            // 显示封面
            coverView.setImageBitmap(null);
            String thumPath = vidIntro.getThumPath();
            if (!TextUtils.isEmpty(thumPath)) {
                // 本地封面缓存
                Bitmap previewBmp = cache.get(String
                        .valueOf(currentIndex));
                if (previewBmp == null) {
                    previewBmp = ImageUtils.decodeScaledFile(thumPath, 1.0F);
                    int degree = ImageUtils.readExifAttribute(thumPath,
                            ExifInterface.TAG_ORIENTATION);
                    // A degree of 0 or 360 skips rotation; 90 rotates. Only a rotated bitmap is
                    // put in the cache, so an unrotated cover is decoded again on each call.
                    if (degree % 360 != 0) {
                        previewBmp = ImageUtils.rotateBitmap(previewBmp, degree);
                        cache.put(String
                                .valueOf(currentIndex), previewBmp);
                    }
                }
                coverView.setImageBitmap(previewBmp);
            } else {
                // 网络封面缓存
                String imageUrl = vidIntro.getImageUrl();
                String resDomain = PrefManager.getInstance().getString(
                        "userResdomain");
                imageUrl = StringUtil.resolveUrl(imageUrl, resDomain);
                ImageDownloader.getInstance().display(imageLoader, coverView,
                        imageUrl, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Back rebuilds the joined string in the same way as onCreate. If it differs from
            // initialState, a save/discard WarningDialog is shown and its callbacks receive this
            // activity; otherwise the screen closes at once.
            case R.id.rl_back:
                String json = "";
                if (intours != null && intours.size() > 0) {
                    json = StringUtil.joinWithSeparator(IFVideoIntro
                            .toStrArray(intours));
                }
                if (TextUtils.isEmpty(json)) {
                    json = "";
                }
                if (!json.equals(initialState)) {
                    WarningDialog dialog = new WarningDialog(this, getString(R.string.warning_hint),
                            getString(R.string.warning_save_edit_info), getString(R.string.warning_save), getString(R.string.warning_discard), true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
                    dialog.show();
                    dialog.setOkCallback(new VidIntroOkClickListener(this));
                    dialog.setCancelCallback(new VidIntroCancelListener(this));
                } else {
                    onBackPressed();
                }
                break;
            // Save returns the list with RESULT_OK only when it differs from initialState;
            // otherwise it closes without setting a result. The launching Intent is reused as the
            // result carrier.
            case R.id.tv_save:
                String savedState = "";
                if (intours != null && intours.size() > 0) {
                    savedState = StringUtil.joinWithSeparator(IFVideoIntro
                            .toStrArray(intours));
                }
                if (TextUtils.isEmpty(savedState)) {
                    savedState = "";
                }
                if (!savedState.equals(initialState)) {
                    // 保存操作
                    Intent intent = getIntent();
                    intent.putExtra("vids", intours);
                    setResult(Activity.RESULT_OK, intent);
                }
                onBackPressed();
                break;
            // Both record buttons open CameraActivity with type 2 and request code 0. The player
            // below also uses request code 0, so onActivityResult tells the two apart only by
            // resultCode and the returned extras.
            case R.id.rl_recordAgain:
            case R.id.rl_record:
                // 录制介绍
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_play:
                // 视频播放
                IFVideoIntro vidIntro = getIntroAt(currentIndex);
                if (vidIntro != null) {

                    // 封面
                    String vid_thumb = vidIntro.getThumPath();
                    if (TextUtils.isEmpty(vid_thumb)) {
                        // 网络封面缓存
                        String vImageUrl = vidIntro.getImageUrl();
                        String vResDomain = PrefManager.getInstance().getString(
                                "userResdomain");
                        vImageUrl = StringUtil.resolveUrl(vImageUrl,
                                vResDomain);
                        File vfile = imageLoader.getCachedFile(vImageUrl);
                        if (vfile != null) {
                            vid_thumb = vfile.getAbsolutePath();
                        }
                    }

                    // Both the local video path and the domain-resolved network URL are passed,
                    // and either may be empty.
                    if (!TextUtils.isEmpty(vid_thumb)) {
                        // 视频播放
                        intent = new Intent(this, PlayVidActivity.class);

                        // 网络视频url
                        String vVideoUrl = vidIntro.getVideoUrl();
                        String vDomain = PrefManager.getInstance().getString(
                                "userResdomain");
                        vVideoUrl = StringUtil.resolveUrl(vVideoUrl, vDomain);

                        // 本地视频
                        String vid_path = vidIntro.getVideoPath();

                        intent.putExtra("vid_thumb", vid_thumb);
                        intent.putExtra("vid_path", vid_path);
                        intent.putExtra("vid_url", vVideoUrl);
                        startActivityForResult(intent, 0);
                    }
                }

                break;
            // Moves to the next page and wraps around: with three pages and the current item 2,
            // (2+1) % 3 gives 0, back to the first page.
            case R.id.tv_change:
                // viewPager 转换
                if (pagerAdapter != null) {
                    int index = viewPager.getCurrentItem();
                    index++;
                    viewPager.setCurrentItem(index
                            % pagerAdapter.getViews().size(), true);
                }
                break;
        }
    }

    /**
     * Lays a tag's suggestion strings out two per page and reuses page views that were inflated
     * earlier.
     */
    class VidPagerAdapter extends PagerAdapter {
        /**
         * views holds the pages currently offered to the pager and is rebuilt by setHints;
         * inflatedViews keeps every page ever inflated, so a later call reuses page i instead of
         * inflating it again.
         */
        private ArrayList<View> views;// ViewPager里面标签的内容
        private ArrayList<View> inflatedViews = new ArrayList<View>();

        /**
         * @return the views
         */
        public ArrayList<View> getViews() {
            return views;
        }

        /**
         * Fills the pages immediately, which also installs this adapter on viewPager.
         */
        private VidPagerAdapter(ArrayList<String> hints) {
            setHints(hints);
        }

        final void setHints(ArrayList<String> hints) {
            if (views == null) {
                views = new ArrayList<View>();
            }
            views.clear();
            // Page count is ceil(n / 2): six strings give 3 pages, three give 2, one gives 1.
            int count = (int) Math.ceil(hints.size() / 2f);
            for (int i = 0; i < count; i++) {
                View view;
                // A new page is inflated and given its holder only when index i is beyond what was
                // inflated before.
                if (i > (inflatedViews.size() - 1)) {
                    view = View.inflate(VidIntroActivity.this,
                            R.layout.viewpager_vidintro, null);
                    HintHolder holder = new HintHolder();
                    holder.hint1View = (TextView) view.findViewById(R.id.tv_hint1);
                    holder.hint2View = (TextView) view.findViewById(R.id.tv_hint2);
                    boolean isHdpi = DisplayUtils.isHighDpi();
                    holder.hint1View.setTextSize(isHdpi ? 12 : 14);
                    holder.hint2View.setTextSize(isHdpi ? 12 : 14);
                    view.setTag(holder);
                    inflatedViews.add(view);
                } else {
                    view = inflatedViews.get(i);
                }
                HintHolder holder = (HintHolder) view.getTag();
                // Numbering starts at 1: page i shows items 2i+1 and 2i+2, so page 1 shows "3."
                // and "4.".
                holder.hint1View.setText((i * 2 + 1) + ". "
                        + hints.get(i * 2));// 第一个是1.
                // The second slot is hidden on the last page when the count is odd: with three
                // strings and i=1, the check 3 <= 2 fails, so only "3." shows.
                if ((i * 2 + 1) <= hints.size() - 1) {
                    holder.hint2View.setVisibility(View.VISIBLE);
                    holder.hint2View.setText((i * 2 + 2) + ". "
                            + hints.get(i * 2 + 1));
                } else {
                    holder.hint2View.setVisibility(View.GONE);
                }

                views.add(view);
            }
            // The first call sets the adapter, and later calls only notify it; either way the
            // pager returns to page 0.
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            } else {
                viewPager.setAdapter(this);
            }
            viewPager.setCurrentItem(0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount equals views.size(), so the modulo keeps the position within the list's
            // range.
            View view = views.get(position % views.size());
            // 如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。
            if (view.getParent() != null) {
                ((ViewPager) view.getParent()).removeView(view);
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        /**
         * Pages stay attached when the pager drops them; instantiateItem detaches a page from its
         * old parent before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // do nothing
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the page view itself, so identity is enough for the match.
            return arg0 == arg1;
        }

        private class HintHolder {
            private TextView hint1View;
            private TextView hint2View;
        }
    }

    /**
     * Supplies one grid cell per hint, showing either a record prompt or the video's cover with a
     * play icon.
     */
    class IntroGridAdapter extends BaseAdapter {

        final VidIntroActivity outer = VidIntroActivity.this;

        private IntroGridAdapter() {
        }

        @Override
        public int getCount() {
            return hints.size();
        }

        @Override
        public Object getItem(int arg0) {
            return hints.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // A cell's id is simply its position.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // Inflation, holder lookup and the fixed background drawables happen only for a new
            // cell; a recycled cell keeps its holder in the tag.
            if (convertView == null) {
                holder = new GridItemHolder();
                // 视频标签
                convertView = View.inflate(VidIntroActivity.this, R.layout.gridview_editinfo_vid_introduce, null);
                holder.thumbView = (ImageView) convertView
                        .findViewById(R.id.iv_vid);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_vid);
                holder.recordIcon = (ImageView) convertView
                        .findViewById(R.id.iv_record);
                holder.playButton = (ImageView) convertView
                        .findViewById(R.id.iv_play);
                holder.hintView = (TextView) convertView
                        .findViewById(R.id.tv_hint);
                holder.edgeView = (View) convertView
                        .findViewById(R.id.view_edge);

                holder.hintView.setText(R.string.editinfo_vid_introduce_to_complete);

                int pressedColor = 0xfff4f4f4;

                Drawable highlightDrawable = ImageUtils
                        .createStrokedRectDrawable(pressedColor,
                                DisplayUtils.dpToPx(5.0F),
                                DisplayUtils.dpToPx(5.0F));
                VersionCompat.setViewBackground(holder.edgeView, highlightDrawable);

                convertView.setTag(holder);

                Drawable play_drawable = ImageUtils.createCircleStateDrawable(
                        Color.WHITE, 0x44ffffff, android.R.attr.state_pressed);
                VersionCompat.setViewBackground(holder.playButton,
                        play_drawable);

                // 已拍摄
                Drawable recoder_drawable = ImageUtils.createCircleStateDrawable(
                        Color.WHITE, 0x44ffffff, android.R.attr.state_pressed);
                VersionCompat.setViewBackground(holder.recordIcon,
                        recoder_drawable);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // 设置标题
            holder.titleView.setText(hints.get(position));
            // 封面设置
            IFVideoIntro vidIntro = getIntroAt(position);
            if (vidIntro == null) {
                Drawable colorDrawable = null;
                int color_game = 0xffe7e1e1;
                colorDrawable = ImageUtils.createRoundRectDrawable(
                        color_game,
                        (float) DisplayUtils.dpToPx(2.0F));
                holder.thumbView.setImageDrawable(colorDrawable);
                holder.playButton.setVisibility(View.GONE);
                // 显示录制按钮
                holder.recordIcon.setVisibility(View.VISIBLE);
                holder.hintView.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.recordIcon.setVisibility(View.GONE);
                holder.hintView.setVisibility(View.GONE);
                // 显示video封面
                String thumPath = vidIntro.getThumPath();
                if (!TextUtils.isEmpty(thumPath)) {
                    // 本地封面缓存
                    Bitmap previewBmp = cache.get(String.valueOf(position));
                    if (previewBmp == null) {
                        previewBmp = ImageUtils.decodeScaledFile(thumPath, 1.0F);
                        int degree = ImageUtils.readExifAttribute(thumPath,
                                ExifInterface.TAG_ORIENTATION);
                        if (degree % 360 != 0) {
                            previewBmp = ImageUtils.rotateBitmap(previewBmp, degree);
                            cache.put(String.valueOf(position), previewBmp);
                        }
                    }
                    holder.thumbView.setImageBitmap(previewBmp);
                } else {
                    // 网络封面缓存
                    String imageUrl = vidIntro.getImageUrl();

                    // The grid asks for a thumbnail URL sized 60x70dp from the raw image URL,
                    // rather than resolving it against userResdomain as the panel does.
                    imageUrl = StringUtil.buildThumbnailUrl(DisplayUtils.dpToPx(60.0F),
                            DisplayUtils.dpToPx(70.0F), imageUrl);

                    ImageDownloader.getInstance().display(imageLoader, holder.thumbView, imageUrl, null);
                }
            }

            // A new listener is bound on every call, because a recycled cell may now stand for a
            // different position.
            convertView.setOnClickListener(new VidIntroSelectClickListener(this, position));

            return convertView;
        }

        private class GridItemHolder {
            private ImageView thumbView;
            private TextView titleView;
            private ImageView playButton;
            private ImageView recordIcon;
            // 点击录制
            private TextView hintView;
            private View edgeView;
        }
    }

    /**
     * 视频标签页面，返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 0. Only an OK result with data, mounted external storage and
        // resultType 1 is acted on; any exception inside is printed and the screen stays
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            String state = Environment.getExternalStorageState();
                            // If external storage is not mounted, a warning is shown and the
                            // result is dropped.
                            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                                ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
                                break;
                            }
                            String pathString = data.getStringExtra("savePath");
                            // resultType defaults to 1 when missing, and only mode 1 is processed.
                            int imageMode = data.getIntExtra("resultType", 1);
                            if (imageMode == 1) {
                                // 获取视频宽高及旋转角度
                                NativeUtil videoUtils = new NativeUtil();
                                // A native handle is created, opened on the recorded file, read
                                // for width, height and rotation, then cleaned up before any of
                                // those values is checked.
                                long ptrDecoder = videoUtils.createCover();
                                videoUtils.init(ptrDecoder, pathString);
                                int mVideoWidth = videoUtils.getWidth(ptrDecoder);
                                int mVideoHeight = videoUtils.getHeight(ptrDecoder);
                                int rotate = videoUtils.getRotate(ptrDecoder);
                                videoUtils.cleanup(ptrDecoder);

                                // 宽高不匹配，进行提示
                                if (!(mVideoWidth > 0 && mVideoHeight > 0)) {
                                    ToastUtils.showWarning(getString(R.string.customtoast_wrongmediaformat));
                                    break;
                                }

                                // The cover file is placed in the "media" cache and named after
                                // the current time in milliseconds.
                                String newcacheFilePath = FileUtil
                                        .getCacheFile(
                                                "media",
                                                String.valueOf(System
                                                        .currentTimeMillis()), "",
                                                false).getAbsolutePath();
                                // Writes a frame taken at time 0.0 of the video into the new cover
                                // file.
                                NativeUtil.getPicture(0.0f,
                                        pathString, newcacheFilePath);
                                // Stores the video's rotation as EXIF orientation, so the
                                // readExifAttribute calls in updateView and the grid rotate the
                                // cover. Any failure is ignored, and the cover then shows
                                // unrotated.
                                try {
                                    ExifInterface exifInterface = new ExifInterface(
                                            newcacheFilePath);
                                    exifInterface
                                            .setAttribute(
                                                    ExifInterface.TAG_ORIENTATION,
                                                    String.valueOf(ImageUtils
                                                            .degreesToExifOrientation(rotate)));
                                    exifInterface.saveAttributes();
                                } catch (Throwable e) {
                                }


                                // 存入原视频路径
                                IFVideoIntro vidIntro = null;
                                // 如果当前视频已经有录制视频 则对当前视频进行修改，未录制则创建一个新的视频对象。
                                if (intours != null) {
                                    // Matches by tagId currentIndex+1 (currentIndex 3 looks for
                                    // tagId 4). Unlike getIntroAt, this also accepts an entry that
                                    // has no video yet.
                                    for (int i = 0; i < intours.size(); i++) {
                                        IFVideoIntro vid = intours.get(i);
                                        int tagId = vid.getTagId();
                                        if (tagId == (currentIndex + 1)) {
                                            vidIntro = vid;
                                            break;
                                        }
                                    }
                                }
                                if (vidIntro != null) {
                                    // Clearing both URLs makes the entry rely only on the new
                                    // local cover and video paths.
                                    vidIntro.setImageUrl("");
                                    vidIntro.setVideoUrl("");
                                    vidIntro.setLocal(newcacheFilePath,
                                            pathString, mVideoHeight,
                                            mVideoWidth);
                                } else {
                                    IFVideoIntro newIntro = new IFVideoIntro();
                                    newIntro.setLocal(newcacheFilePath,
                                            pathString, mVideoHeight,
                                            mVideoWidth);
                                    newIntro.setTagId(currentIndex + 1);
                                    newIntro.setImageUrl("");
                                    newIntro.setVideoUrl("");
                                    // The caller may have sent no list, so one is created on the
                                    // first recording.
                                    if (intours == null) {
                                        intours = new ArrayList<IFVideoIntro>();
                                    }
                                    intours.add(newIntro);
                                }

                                // Drops the cached cover for this tag so that updateView and the
                                // grid decode the new thumbnail.
                                cache.remove(String.valueOf(currentIndex));
                                updateView();
                                // Rebinds every grid cell so the recorded tag switches from the
                                // record prompt to its cover.
                                gridAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // 其他异常情况
                            e.printStackTrace();
                        }

                    }

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is static, so it is emptied and nulled here; the next onCreate creates a new
        // one.
        imageLoader.release();
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Closes with no enter animation and slides out using filter_bottom_out; the save path and
        // the back-dialog path both end here.
        overridePendingTransition(0, R.anim.filter_bottom_out);
    }

    /**
     * Looks up the entry whose tagId is i+1, e.g. i=0 looks for tagId 1. Only the first match
     * counts: if it has neither a network nor a local video, the result is null even when a later
     * entry with the same tagId has one.
     */
    private IFVideoIntro getIntroAt(int i) {
        if (intours != null) {
            for (int j = 0; j < intours.size(); j++) {
                IFVideoIntro vid = intours.get(j);
                int tagId = vid.getTagId();
                if (tagId == i + 1) {
                    if (vid.hasNetVid() || vid.hasLocalVid()) {
                        return vid;
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

}
