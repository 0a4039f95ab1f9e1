/*
 * Shows a stack of swipeable user cards, either of nearby people or of users whose head image
 * changed within a time range. A radar animation plays while loading, and an empty layout appears
 * when nothing is found. NearbyLoader and NextPageLoader run one at a time on a single-thread
 * executor. They query the server page by page, drop users already on the panel, and post results
 * by message code to CardHandler, which updates the views on the main thread. pageIndex, loadMode
 * and the coordinates are shared between those workers and the handler. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, turns external events into reloads or a
 * match dialog; computeInfoCompleteFlag separately scores how complete a profile is.
 */
package com.obvetro.socialgram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatQA;
import com.obvetro.socialgram.model.DatUserInfo;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFNearBy;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.ContactsUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.BothLikeDialog;
import com.obvetro.socialgram.widget.CardItemView;
import com.obvetro.socialgram.widget.CardSlidePanel;
import com.obvetro.socialgram.widget.FilterDialog;
import com.obvetro.socialgram.widget.GuidePopupManager;
import com.obvetro.socialgram.widget.RadarSearch;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Broadcast action that ActionReceiver turns into message 10, which restarts loading in
     * time-range mode from page 1.
     */
    public static final String ACTION_RELOAD_USER = CardFragment.class.getName() + "ACTION_RELOAD_USER";
    Activity activity;
    private View rootView;

    public CardSlidePanel cardPanel;
    private ImageView searchButton;
    private ImageView filterButton;
    /**
     * Every background loader reports through this handler by message code; it holds the fragment
     * only weakly.
     */
    private CardHandler handler;
    private ActionReceiver actionReceiver;

    /**
     * Loaders passed to this executor run one after another in submission order, so two page
     * requests never run at the same time through it.
     */
    ExecutorService executor;

    private CardSlidePanel.CardSwitchListener cardSwitchListener;

    RadarSearch radarSearch;
    LinearLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTitle;
    TextView emptySubtitle;
    private TextView goButton;

    //不显示的手机号码列表
    private ArrayList<String> blockedMobileIds;

    /**
     * Advanced by a loader only when a page yields at least one new card; reset to 1 by messages 7
     * and 10 and by refreshNearby after a long pause.
     */
    private int pageIndex = 1;  //第一次是page = 1, 第二次以后是危page = 2, 3, 4...
    /**
     * Passed with pageIndex to getHeadImageUpdatedUsers by NextPageLoader.
     */
    private long rangeStart; //间隔时间的起点
    private long rangeEnd;   //间隔时间的结束点
    /**
     * refreshNearby starts a query only while this is 0; message 7 sets it to 0 and message 10
     * sets it to 1.
     */
    int loadMode = 0;  //0为附近模式，1为按时间段加载模式


    int pendingCount;

    /**
     * Start from the last stored fix; handler case 2 overwrites both and writes them back to the
     * preferences.
     */
    private double latitude = PrefManager.getInstance().getFloat("lat");
    private double longitude = PrefManager.getInstance().getFloat("lon");

    /**
     * Handler case 2 adds 50 for each failed fix. With a limit of 1000 it retries 50 ms apart:
     * after the 20th failure the value reaches 1000 and message 4 is posted instead.
     * NearbyLoader's wait loop also stops at this limit.
     */
    private int locateAttempts = 0;
    private int maxLocateAttempts = 1000;

    /**
     * Written by UserInfoLoader with the result of computeInfoCompleteFlag; stays -1 if that load
     * fails.
     */
    int infoCompleteFlag = -1; //-1为初始状态，1为达标，0为不达标

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; onCreate depends on this field, which works because
        // onAttach runs before onCreate.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated once here and onCreateView only returns it, so every view lookup
        // below can run before the view is attached.
        rootView = View.inflate(activity, R.layout.fragment_card, null);

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here, so its messages can touch views.
        handler = new CardHandler((CardFragment)CardFragment.this);
        executor = Executors.newSingleThreadExecutor();

        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter(HeartBeatClient.ACTION_MATCH_SUCCESS);
        // With this low priority, higher-priority receivers see an ordered match broadcast first;
        // ActionReceiver then aborts it.
        filter.setPriority(-1000);
        filter.addAction(SettingActivity.ACTION_RELOAD_NEARBY);
        filter.addAction(ACTION_RELOAD_USER);
        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        activity.getApplicationContext().registerReceiver(actionReceiver, filter);

        if (StringUtil.isSpecialUser())
        {
            ((ImageView) rootView.findViewById(R.id.iv_appName)).setOnClickListener(this);
        }


        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        StateListDrawable imageStateDrawable = ImageUtils.createImageStateDrawable(0x00000000,
                0xFFFFFF, R.drawable.card_search, R.drawable.card_search, android.R.attr.state_pressed);
        searchButton.setImageDrawable(imageStateDrawable);
        searchButton.setOnClickListener(this);

        filterButton = (ImageView) rootView.findViewById(R.id.iv_filter);
        imageStateDrawable = ImageUtils.createImageStateDrawable(0x00000000,
                0xFFFFFF, R.drawable.card_filter, R.drawable.card_filter, android.R.attr.state_pressed);
        filterButton.setImageDrawable(imageStateDrawable);
        filterButton.setOnClickListener(this);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_empty1);
        emptySubtitle = (TextView) rootView.findViewById(R.id.tv_empty2);
        goButton = (TextView) rootView.findViewById(R.id.tv_go);
        // The go button gets a rounded background in the probe-line color, drawn at half alpha
        // while pressed, with a 20 dp corner radius.
        int probeLineColor = ColorUtils.getProbeLineColor();
        int pressedColor = ColorUtils.withAlpha(probeLineColor, 0.5f);
        float rad = DisplayUtils.dpToPx(20.0f);
        float[] radius = new float[] { rad };
        StateListDrawable srd = ImageUtils.createRoundRectStateDrawable(probeLineColor, pressedColor, radius, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(goButton, srd);
        goButton.setOnClickListener(this);

        emptyLayout.setVisibility(View.GONE);

        cardPanel = (CardSlidePanel) rootView.findViewById(R.id.image_slide_panel);
        cardPanel.setFragment(this);

        //CardSwitchListener 卡片切换的监听
        cardSwitchListener = new CardSwitchHandler(this);
        cardPanel.setCardSwitchListener(cardSwitchListener);
        radarSearch = (RadarSearch) rootView.findViewById(R.id.radarSearch);
        DatAccount account = ConnectUtil.getInstance().loadAccount();
        // The cache file for the account's slim cover image is keyed with media id 0.
        int mediaId = 0;
        if (account != null) {
            String imageUrl = account.getImageUrl();
            String slimImageUrl = StringUtil.buildSlimUrl(imageUrl);
            File coverImageFile = FileUtil.getCacheFile("media", slimImageUrl, String.valueOf(mediaId), true);
            String path = coverImageFile.getAbsolutePath();
            ImageDownloader.getInstance().download(path, slimImageUrl, true, false, new AvatarDownloadCallback(this, slimImageUrl));
        }

        // Radar shows and cards stay hidden until CardHandler receives the first load result.
        radarSearch.setVisible(View.VISIBLE);
        cardPanel.setVisibility(View.GONE);

        boolean hd = DisplayUtils.isHighDpi();
        float t1 = getResources().getDimension(R.dimen.empty1_small);
        float t1_ = getResources().getDimension(R.dimen.empty1_large);
        float t2 = getResources().getDimension(R.dimen.empty2_small);
        float t2_ = getResources().getDimension(R.dimen.empty2_large);
        // On high-density displays the small dimension is used, otherwise the large one.
        emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hd ? t1 : t1_);
        emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hd ? t2 : t2_);

        // The single-argument setTextSize takes scaled pixels, unlike the pixel sizes set above.
        goButton.setTextSize(hd ? 10 : 12);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks refreshNearby whether to query again; see its rules.
        refreshNearby();

        if (cardPanel != null) {
            //恢复正在播放的view
            if (cardPanel.getChildCount() > 0)
                ((CardItemView) cardPanel.getChildAt(cardPanel.getChildCount() - 1)).resumeVideo();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Records the pause time that refreshNearby compares against its 10-minute limit.
        markPaused();
        //暂停正在播放的view
        if (cardPanel != null) {
            if (cardPanel.getChildCount() > 0)
                ((CardItemView) cardPanel.getChildAt(cardPanel.getChildCount() - 1)).pauseVideo();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops queued results and location polls (codes 0 to 4) so none of them updates views
        // after detach.
        handler.removeMessages(1);
        handler.removeMessages(0);
        handler.removeMessages(4);
        handler.removeMessages(2);
        handler.removeMessages(3);
        if (cardPanel != null)
            cardPanel.refreshAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            activity.getApplicationContext().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        // Pending reload requests are dropped. After shutdown the executor rejects new tasks with
        // RejectedExecutionException, so nothing may queue a loader after this point.
        handler.removeMessages(7);
        handler.removeMessages(10);
        executor.shutdown();
        ImageUtils.recycleImageViewBitmap(filterButton);
        ImageUtils.recycleImageViewBitmap(emptyImage);
        ImageUtils.recycleImageViewBitmap(searchButton);
    }


    /**按需加载附近的用户*/
    public void refreshNearby() {
        // A hidden panel means the radar or the empty layout is showing.
        if (cardPanel.getVisibility() != View.VISIBLE) {
            //显示空布局时，每次都查询
            if (loadMode == 0)
                executor.execute(new NearbyLoader());
        } else {
            //显示卡片时，暂停超过10分钟才重新查询
            if (lastPauseTime > 0 && loadMode == 0) {
                long cr = System.currentTimeMillis();
                float ds = (cr - lastPauseTime) / 1000.f / 60.f;
                if (ds > 10.f) {
                    pageIndex = 1;
                    List<RTNearBy> list = cardPanel.getDataList();
                    // Clearing the panel's list makes CardHandler treat the next result as a fresh
                    // set via setData. It also stops the duplicate filter from dropping users that
                    // are fetched again.
                    if (list != null) list.clear();
                    executor.execute(new NearbyLoader());
                }
            }
        }
    }

    private long lastPauseTime = 0;
    public void markPaused() {
        lastPauseTime = System.currentTimeMillis();
    }

    //引导未显示过时显示卡片引导
    public void showGuideCard() {
        // The guide shows only while this preference flag is unset; the listener handles what
        // follows the guide.
        final String key = "KEY_BOL_GUIDE_CARD_SHOWN";
        if (!PrefManager.getInstance().getBoolean(key)) {
            int[] location = new int[2];
            GuidePopupManager guideManager = new GuidePopupManager();
            guideManager.showGuide(activity, cardPanel, location, 0);

            guideManager.setListener(new FirstGuideListener(this));
        }
    }



    /**按自定义的算法计算信息是否完整*/
    public static int computeInfoCompleteFlag(DatUserInfo model, boolean fromEdit) {
        //如果没有资料，返回-1
        if (model == null) {
            // -1 matches the initial state of infoCompleteFlag.
            return -1;
        } else {
            //先检查封面和照片数量
            ArrayList<IFMedia> mediaList = model.getImgsAndVids();
            boolean hasCoverImage = false;
            boolean hasOneMore = false;
            // Type 2 and type 1 media count toward the number of media. Only a type 2 item at
            // index 0 sets hasCoverImage. Outside editing, an item counts only if
            // canIntoInfoImageAndVideoUrls accepts it.
            if (mediaList != null && mediaList.size() > 0) {
                int count = 0;
                for (int i = 0; i < mediaList.size(); i++) {
                    IFMedia next = mediaList.get(i);
                    if (next.getMediaType() == 2) {
                        if (fromEdit) {
                            count++;
                            if (i == 0)
                                hasCoverImage = true;
                        } else {
                            if (next.canIntoInfoImageAndVideoUrls()) {
                                count++;
                                if (i == 0)
                                    hasCoverImage = true;
                            }
                        }
                    } else if (next.getMediaType() == 1) {
                        if (fromEdit || next.canIntoInfoImageAndVideoUrls()) {
                            count++;
                        }
                    }
                    // The scan stops at the third counted item, so hasOneMore means at least three
                    // qualifying media.
                    if (count > 2) {
                        hasOneMore = true;
                        break;
                    }
                }
            }

            //检查是否有问候语
            int greetingSeconds = model.getVoiceGreetingSeconds();


            DatAccount loggedAccount = ConnectUtil.getInstance().loadAccount();
            // The denominator has one extra slot when an account is loaded, because only then can
            // a QA-complete state of 2 add a point.
            int total = (loggedAccount != null) ? 31 : 30;
            int part = 0;

            if (loggedAccount != null) {
                if (loggedAccount.getQaIsComplete() == 2) part++;
            }

            // 检查视频介绍的个数
            ArrayList<IFVideoIntro> authList = model.getUserVideoTagList();
            // Each video intro with a network or local video adds its own point, so this block
            // alone can add several.
            if (authList != null && authList.size() > 0) {
                for (int i = 0; i < authList.size(); i++) {
                    IFVideoIntro auth = authList.get(i);
                    if (auth != null) {
                        if (auth.hasNetVid() || auth.hasLocalVid()) {
                            part++;
                        }
                    }
                }
            }


            //昵称存在
            if (!TextUtils.isEmpty(model.getNickname())) {
                part++;
            }

            //生日存在
            if (!TextUtils.isEmpty(model.getBirthdayTime())) {
                part++;
            }

            //固定计入一项
            part++;

            //问候语存在
            if (greetingSeconds > 0) {
                part++;
            }

            //个性签名存在
            if (!TextUtils.isEmpty(model.getPersonalSign())) {
                part++;
            }

            //职业
            if (!TextUtils.isEmpty(model.getProfession())) {
                part++;
            }

            //所在地
            if (!TextUtils.isEmpty(model.getWorkArea())) {
                part++;
            }

            //身高
            if (model.getHeight() > 0) {
                part++;
            }

            //最高学历
            if (!TextUtils.isEmpty(model.getEducation())) {
                part++;
            }

            //收入
            if (!TextUtils.isEmpty(model.getIncome())) {
                part++;
            }

            //有无房产
            if (!TextUtils.isEmpty(model.getPurchase())) {
                part++;
            }

            //有无购车
            if (!TextUtils.isEmpty(model.getBuyCar())) {
                part++;
            }

            //老家
            if (!TextUtils.isEmpty(model.getHomeland())) {
                part++;
            }

            //喜欢的运动
            List<String> like_sports = model.getSports();
            if (like_sports != null && like_sports.size() > 0) {
                part++;
            }

            //喜欢的音乐
            List<String> like_musics = model.getMusics();
            if (like_musics != null && like_musics.size() > 0) {
                part++;
            }

            //喜欢的美食
            List<String> like_eats = model.getEating();
            if (like_eats != null && like_eats.size() > 0) {
                part++;
            }

            //喜欢的电影
            List<String> like_movies = model.getMovies();
            if (like_movies != null && like_movies.size() > 0) {
                part++;
            }

            //个人标签
            if (!TextUtils.isEmpty(model.getPersonalTags())) {
                part++;
            }


            //展示照片数量
            ArrayList<IFMedia> imgsAndVids = model.getImgsAndVids();
            if (imgsAndVids != null) {
                for (int i = 0; i < imgsAndVids.size(); i++) {
                    IFMedia mev = imgsAndVids.get(i);
                    if (mev.canIntoInfoImageAndVideoUrls())
                        part++;
                    else {
                        if (fromEdit && mev.hasInfoImageAndVideoUrls())
                            part++;
                    }
                }
            }

            //心理测试题
            ArrayList<DatQA> list = model.getQa();
            if (list != null && list.size() > 0) {
                part++;
            }

            // part is not capped, because video intros and media add one point each, so ratio can
            // exceed 1. Example: 12 points with an account loaded gives 12 / 31 ≈ 0.387.
            float ratio = part * 1.f / total;
            float minimum = PrefManager.getInstance().getFloat("KEY_FLO_HINT_INFO");
            // The partial results are stored on the model whether or not the profile passes.
            model.setCompleteInfo(hasCoverImage, hasOneMore, ratio);
            // Result is 1 only when all four conditions hold: a cover image, at least three media,
            // a voice greeting, and a ratio strictly above the stored minimum.
            if (hasCoverImage && hasOneMore && greetingSeconds > 0 && ratio > minimum) {
                return 1;
            } else {
                return 0;
            }
        }
    }















    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_filter:
                //筛选
                FilterDialog filterDialog = new FilterDialog(activity);
                filterDialog.show();
                break;
            case R.id.iv_search:
                //打开搜索页面
                Intent search = new Intent(activity, SearchSBActivity.class);
                activity.startActivity(search);
                activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
                break;
            case R.id.tv_go:
                //切换到第二个标签页
                Intent intent = new Intent(NeonActivity.ACTION_CHANGE_TAB);
                intent.putExtra("tabid", "tab2");
                activity.sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the permission request made in NearbyLoader. Both branches post
        // message 2 to start location polling; a refusal also shows a warning.
        if (requestCode == 1) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(2);
                ToastUtils.showWarning(activity.getString(R.string.card_loc_right_close));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (data != null) {
                    // A missing extra gives -1, which matches no case, so the top card stays put;
                    // operation 0 swipes with argument 1 and operation 1 with argument 0.
                    int likeOperation = data.getIntExtra("likeOperation", -1);
                    switch (likeOperation) {
                        case 0:
                            cardPanel.swipeTopCard(1, true);
                            break;
                        case 1:
                            cardPanel.swipeTopCard(0, true);
                            break;
                    }
                }
            } break;
        }
    }


    /**
     * Being static with only a weak reference, queued messages do not keep the fragment alive;
     * once the fragment is collected, messages are ignored.
     */
    private static class CardHandler extends Handler {
        private WeakReference<CardFragment> fragmentRef;
        /**
         * Shared by codes 4 and 6, so at most one warning toast from either is shown for this
         * handler's lifetime.
         */
        private int failCount = 0;

        private CardHandler(CardFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<CardFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CardFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0: //附近用户加载成功
                    case 8: //按时间段加载成功
                        // The loaders always attach a list here, which may be empty.
                        List<RTNearBy> tempList = (List<RTNearBy>) msg.obj;
                        fragment.radarSearch.setVisible(View.GONE);
                        List<RTNearBy> dataList = fragment.cardPanel.getDataList();
                        // An empty panel means this is a first page: it shows either the empty
                        // layout, with text chosen by mode, or the cards with the guide. When
                        // cards already exist, a non-empty page is appended and an empty page
                        // changes nothing.
                        if (dataList == null || dataList.size() <= 0) {
                            if (tempList.size() <= 0) {
                                fragment.cardPanel.setVisibility(View.GONE);
                                fragment.emptyImage.setImageResource(R.drawable.friends_empty);

                                if (msg.what == 0) {
                                    fragment.emptyTitle.setText(R.string.include_empty_near1);
                                    fragment.emptySubtitle.setText(R.string.include_empty_near2);
                                } else {
                                    fragment.emptyTitle.setText("该时间段没有用户上传过头像");
                                    fragment.emptySubtitle.setText("请选择其他时间段吧^_^");
                                }
                                fragment.emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                fragment.showGuideCard();
                                fragment.cardPanel.setData(tempList);
                                fragment.cardPanel.setVisibility(View.VISIBLE);
                                fragment.emptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (tempList.size() > 0)
                                fragment.cardPanel.appendData(tempList);
                        }
                        break;
                    case 1: //附近用户加载失败
                    case 9: //按时间段加载失败
                        String message = (String) msg.obj;
                        dataList = fragment.cardPanel.getDataList();
                        // With no cards, the error replaces the view, and the net-error text is
                        // recognised by comparing strings. When cards are showing, only a toast
                        // appears.
                        if ((dataList == null || dataList.size() <= 0) || dataList == null) {
                            fragment.emptyImage.setImageResource(R.drawable.connectutil_net_error);
                            if (message.equals(fragment.activity.getString(R.string.connectutil_net_error))) {
                                fragment.emptyTitle.setText(R.string.include_empty_neterror1);
                                fragment.emptySubtitle.setText(R.string.include_empty_neterror2);
                            } else {
                                fragment.emptyTitle.setText(R.string.connectutil_data_achieve_fail);
                                fragment.emptySubtitle.setText(message);
                            }
                            fragment.emptyLayout.setVisibility(View.VISIBLE);
                            fragment.cardPanel.setVisibility(View.GONE);
                            fragment.radarSearch.setVisible(View.GONE);
                        } else {
                            ToastUtils.showWarning(message);
                        }
                        break;
                    case 4: //定位失败
                    case 6: //滑动操作上传失败
                        if (failCount < 1) {
                            failCount++;
                            ToastUtils.showWarning(msg.what == 6 ? (String) msg.obj : fragment.activity.getString(R.string.card_fail_to_loc));
                        }
                        break;
                    case 2: //获取当前位置
                        // Assumes the host is NeonActivity; its location binder supplies the
                        // latest fix.
                        PositionService.LocationBinder locationBinder = ((NeonActivity) fragment.activity).getLocationBinder();
                        boolean tk = false;
                        if (locationBinder != null) {
                            BDLocation location = locationBinder.getLocation();
                            if (location != null) {
                                tk = true;
                                fragment.latitude = location.getLatitude();
                                fragment.longitude = location.getLongitude();
                                PrefManager.getInstance().setFloat("lat", (float)fragment.latitude);
                                PrefManager.getInstance().setFloat("lon", (float)fragment.longitude);
                            }
                        }
                        if (!tk) {
                            // See locateAttempts for the timing of these 50 ms retries.
                            fragment.locateAttempts += 50;
                            if (fragment.locateAttempts < fragment.maxLocateAttempts) {
                                fragment.handler.sendEmptyMessageDelayed(2, 50);
                            } else {
                                fragment.handler.sendEmptyMessage(4);
                            }
                        } else {
                            //定位成功
                            fragment.handler.sendEmptyMessage(3);
                        }
                        break;
                    case 7: //重新加载附近用户
                        // Runs on the main thread. It resets paging, clears shown data, then
                        // queues a fresh nearby query on the executor.
                        fragment.pageIndex = 1;
                        fragment.loadMode = 0;
                        dataList = fragment.cardPanel.getDataList();
                        if (dataList != null)
                            dataList.clear();
                        fragment.executor.execute(fragment.new NearbyLoader());
                        break;
                    case 10: //按时间段重新加载用户
                        fragment.pageIndex = 1;
                        fragment.loadMode = 1;
                        dataList = fragment.cardPanel.getDataList();
                        if (dataList != null)
                            dataList.clear();
                        fragment.executor.execute(fragment.new NextPageLoader());
                        break;
                }
            }
        }
    }



























    /**加载附近的用户*/
    class NearbyLoader extends Thread {

        @Override
        public void run() {
            // -1 marks "no fix yet". Handler case 2, or the permission result that posts it,
            // replaces both values on the main thread.
            latitude = -1;
            longitude = -1;
            locateAttempts = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (latitude == -1 || longitude == -1)
                    handler.sendEmptyMessage(2);
            } else {
                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
            }
            // Sleeps on the executor thread in 50 ms steps until both coordinates change or the
            // handler's attempt counter reaches the limit. On timeout, the query still runs with
            // whatever values are in the fields.
            while (latitude == -1 || longitude == -1) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (locateAttempts >= maxLocateAttempts)
                    break;
            }

            IFNearBy ifNearBy = new IFNearBy(latitude, longitude, pageIndex);
            String responseBody = ConnectUtil.getInstance().queryNearby(ifNearBy);
            Message message = handler.obtainMessage();
            if (TextUtils.isEmpty(responseBody)) {
                message.what = 1;
                message.obj = activity.getString(R.string.connectutil_net_error);
            } else {
                try {
                    JSONObject resBody = new JSONObject(responseBody);
                    String code = resBody.optString("code");
                    String msg = resBody.optString("msg");
                    if (code.equals("0")) {
                        message.what = 0;
                        JSONArray dataArr = resBody.optJSONArray("data");
                        List<RTNearBy> list = new ArrayList<>();
                        if (dataArr != null) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject jo = dataArr.optJSONObject(i);
                                if (jo != null) {
                                    RTNearBy nearBy = new RTNearBy(jo.toString());
                                    // Users already on the panel are skipped, so a page that
                                    // overlaps earlier results adds only new cards.
                                    List<RTNearBy> cached = cardPanel.getDataList();
                                    if (cached == null || AppUtil.indexOfNearBy(nearBy, cached) < 0) {
                                        if (blockedMobileIds == null) {
                                            blockedMobileIds = ContactsUtils.getContactPhones();
                                        }
                                        String sp = nearBy.getMobileId();
                                        if (!blockedMobileIds.contains(sp)) {
                                            list.add(nearBy);
                                        }
                                    }
                                }
                            }
                        }
                        message.obj = list;
                        // Only a page that keeps at least one user moves paging on. Example: if
                        // every user on page 3 is filtered out, the next query asks for page 3
                        // again.
                        if (list.size() > 0)
                            pageIndex++;
                    } else {
                        message.what = 1;
                        // A non-zero code turns into a failure message (code 1) built from the
                        // server's code and msg.
                        message.obj = ConnectUtil.getErrorMessage(code, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 1;
                    // A malformed body is reported as failure code 1, carrying the parser's
                    // message.
                    message.obj = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
                }
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Mirrors NearbyLoader for the time-range mode. It needs no location and does no contact
     * filtering, and it reports with codes 8 and 9.
     */
    private class NextPageLoader extends Thread {
        public NextPageLoader() {
        }

        @Override
        public void run() {
            String responseBody;
            responseBody = ConnectUtil.getInstance().getHeadImageUpdatedUsers(rangeStart, rangeEnd, pageIndex);

            Message message = handler.obtainMessage();
            if (TextUtils.isEmpty(responseBody)) {
                message.what = 9;
                message.obj = activity.getString(R.string.connectutil_net_error);
            } else {
                try {
                    JSONObject resBody = new JSONObject(responseBody);
                    String code = resBody.optString("code");
                    String msg = resBody.optString("msg");
                    if (code.equals("0")) {
                        message.what = 8;
                        JSONArray dataArr = resBody.optJSONArray("data");
                        List<RTNearBy> list = new ArrayList<>();
                        if (dataArr != null) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject jo = dataArr.optJSONObject(i);
                                if (jo != null) {
                                    RTNearBy nearBy = new RTNearBy(jo.toString());
                                    List<RTNearBy> cached = cardPanel.getDataList();
                                    if (cached == null || AppUtil.indexOfNearBy(nearBy, cached) < 0) {
                                        list.add(nearBy);
                                    }
                                }
                            }
                        }
                        message.obj = list;
                        if (list.size() > 0)
                            pageIndex++;
                    } else {
                        message.what = 9;
                        message.obj = ConnectUtil.getErrorMessage(code, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 9;
                    message.obj = activity.getString(R.string.connectutil_resolve_fail, e.getMessage());
                }
            }
            handler.sendMessage(message);
        }
    }



    /**
     * Fetches the current user's profile by the stored userId. The completeness flag is updated
     * only on a zero code, a data object, and an empty error from resolve; otherwise it keeps its
     * old value.
     */
    class UserInfoLoader extends Thread {
        @Override
        public void run() {
            try {
                long userId = PrefManager.getInstance().getLong("userId");
                String responseBody = ConnectUtil.getInstance().getUserInfo(userId);
                if (!TextUtils.isEmpty(responseBody)) {
                    JSONObject resBody = new JSONObject(responseBody);
                    String code = JsonUtils.getStringOrEmpty(resBody, "code");
                    if (code.equals("0")) {
                        JSONObject content = resBody.optJSONObject("data");
                        if (content != null) {
                            DatUserInfo userInfo = new DatUserInfo();
                            String error = userInfo.resolve(content.toString());
                            if (TextUtils.isEmpty(error)) {
                                // fromEdit is false here, so only media accepted by
                                // canIntoInfoImageAndVideoUrls count.
                                infoCompleteFlag = computeInfoCompleteFlag(userInfo, false);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**上传滑动操作到服务器*/
    class SwipeSender extends Thread {
        /**
         * Sent to followUser unchanged; 0 picks the left-swipe failure text, and any other value
         * picks the right-swipe text.
         */
        private long targetUserId;
        private int swipeDirection;

        SwipeSender(long targetUserId, int swipeDirection) {
            this.targetUserId = targetUserId;
            this.swipeDirection = swipeDirection;
        }

        @Override
        public void run() {
            String responseBody = ConnectUtil.getInstance().followUser(targetUserId, swipeDirection);
            Message message = handler.obtainMessage();
            if (TextUtils.isEmpty(responseBody)) {
                message.what = 6;
                if (swipeDirection == 0) {
                    message.obj = activity.getString(R.string.card_left_fail, activity.getString(R.string.connectutil_net_error));
                } else {
                    message.obj = activity.getString(R.string.card_right_fail, activity.getString(R.string.connectutil_net_error));
                }
            } else {
                try {
                    JSONObject resBody = new JSONObject(responseBody);
                    String code = resBody.optString("code");
                    String msg = resBody.optString("msg");
                    if (!code.equals("0")) {
                        message.what = 6;
                        message.obj = ConnectUtil.getErrorMessage(code, msg);
                    } else {
                        // Success is reported as code 5 and failure as code 6, which CardHandler
                        // shows as a one-time toast.
                        message.what = 5;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 6;
                    if (swipeDirection == 0) {
                        message.obj = activity.getString(R.string.card_left_fail, e.getMessage());
                    } else {
                        message.obj = activity.getString(R.string.card_right_fail, e.getMessage());
                    }
                }
            }
            handler.sendMessage(message);
        }
    }



    /**
     * Runs on the main thread and forwards reload requests as handler messages, so they reset
     * state in the same place as other loader results.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(HeartBeatClient.ACTION_MATCH_SUCCESS)) {
                        // abortBroadcast takes effect only for ordered broadcasts; it stops
                        // lower-priority receivers from also handling the match.
                        abortBroadcast();
                        // The dialog receives the broadcast's message_id extra, which may be null
                        // if the sender omitted it.
                        String messageId = intent.getStringExtra("message_id");
                        BothLikeDialog bld = new BothLikeDialog(activity, messageId);
                        bld.show();
                    } else if (action.equals(SettingActivity.ACTION_RELOAD_NEARBY)) {
                        handler.sendEmptyMessage(7);
                    } else if (action.equals(ACTION_RELOAD_USER)) {
                        handler.sendEmptyMessage(10);
                    }
                }
            }
        }
    }





}
