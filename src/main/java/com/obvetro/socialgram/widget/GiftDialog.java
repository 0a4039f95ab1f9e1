/*
 * Shows a paged gift picker for one chat partner and sends the chosen gift. The constructor lays
 * out the Dialog window, then either posts the locally saved gift list to GiftHandler or fetches
 * it on a single-thread executor. The handler builds grid pages of columnCount × rowCount gifts,
 * with one indicator dot per page. Workers report through four message codes: 0 list loaded, 1
 * load error, 2 gift sent, 3 send error. After a send, the handler lowers the balance, dismisses,
 * sends or stores a chat message, opens the chat screen and calls the listener.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.ui.ChatDetailActivity;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog {

    private int columnCount = 5;            // 每页列数
    /**
     * With 5 columns and 1 row, each page holds 5 gifts, so 12 gifts need 3 pages.
     */
    private int rowCount = 1;               // 每页行数

    Context context;                        // 上下文
    private long targetUserId;              // 聊天对象的ID
    private String targetName;              // 接收礼物放的名称
    private String selfName;                // 发送放的名称
    private Dialog dialog;                  // 弹出框
    private GiftHandler handler;            // 消息处理类
    ExecutorService executor;               // 线程池
    private CustomProgress progressBar;     // 加载进度条
    private ViewPager pager;                // 用来切换礼物页面的Pager
    LinearLayout remindLayout;              // 提醒滑动用的点点的Layout
    private EditText inputEdit;             // 输入编辑框
    private TextView goldCountText;         // 显示当前余额
    TextView payButton;               // 发送礼物按钮
    List<DatGift> gifts;                    // 礼物列表
    /**
     * Starts at the loaded account's balance, or 0 when no account was loaded. It is lowered
     * locally after a successful send and reset by GoldChangeReceiver.
     */
    int goldBean;                     // 金币余额
    private String token;                   // 聊天对象的token

    /**
     * Created in the constructor, recreated by the grid adapter when null, and released in
     * dismiss().
     */
    private com.imageloader.cache.DiskCache diskCache;       // 文件缓存
    /**
     * Loaded once in the constructor. After a successful send, the handler writes the new balance
     * into it and saves it.
     */
    private DatAccount account;             // 账户信息

    /**
     * Created and registered with the application context on the first show(). The null check
     * stops a second show() from registering it again.
     */
    GoldChangeReceiver goldReceiver;        // 接收余额改变的广播

    /**
     * -1 means no gift is selected. Otherwise it is an absolute index into gifts, not a position
     * within one page.
     */
    public int selectedIndex = -1;          // 当前选中的礼物的索引
    View contentView;                       // 主界面
    /**
     * Set by GiftDialogServiceConnection when the service connects. While it is null, a sent
     * gift's chat message goes to the database instead.
     */
    IMService.IMBinder imService;           // IM服务

    //  绑定IM服务
    ServiceConnection serviceConnection = new GiftDialogServiceConnection(this);

    /**
     * Called after a successful send, once the balance has been updated and the chat screen
     * requested.
     */
    public static interface OnGiftSentListener {
        public void onGiftSent(DatGift gift);
    }

    private OnGiftSentListener listener;

    public void setOnGiftSentListener(OnGiftSentListener listener) {
        this.listener = listener;
    }

    /**
     * 收到余额改变的广播后刷新当前显示的余额值
     */
    class GoldChangeReceiver extends BroadcastReceiver {
        /**
         * Holds the account reloaded on each matching broadcast. This is separate from the
         * dialog's own account field, which this receiver does not touch.
         */
        private DatAccount account;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the balance-success action is handled; null intents and other actions are
            // ignored.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(ConnectUtil.balanceSucAction)) {
                    account = ConnectUtil.getInstance().loadAccount();
                    if (account != null) {
                        // 重设余额
                        GiftDialog.this.goldBean = account.getGoldBean();
                        goldCountText.setText(context.getString(R.string.giftdialog_gold_count, goldBean));

                        // 重刷充值按钮文字
                                int cost = selectedIndex == -1 ? Integer.MAX_VALUE : gifts.get(selectedIndex).getGiftCost();
                                // With nothing selected, cost counts as Integer.MAX_VALUE, so the
                                // charge label shows. Example: a 30-bean gift shows charge with 20
                                // beans and send with 30.
                                payButton.setText(cost > goldBean
                                        ? context.getString(R.string.chatdetail_charge)
                                        : context.getString(R.string.chatdetail_send));
                    }
                }
            }
        }
    }

    /**
     * 构造方法
     */
    public GiftDialog(Context context, long targetUserId, String targetName, String selfName) {
        // Shortcut for a non-fullscreen dialog with no token, so GiftSender passes a null token.
        this(context, targetUserId, null, false, targetName, selfName);
    }

    /**
     * Order matters here. The handler and executor must exist before the gift list is posted at
     * the end, and views can be looked up only after the window's content view is set.
     */
    public GiftDialog(Context context, long targetUserId, String token, boolean isFullScreen, String targetName, String selfName) {
        this.token = token;
        this.context = context;
        this.targetUserId = targetUserId;
        this.targetName = targetName;
        this.selfName = selfName;
        // The no-argument Handler binds to the calling thread's Looper, so the dialog must be
        // built on a thread that has one, normally the UI thread.
        handler = new GiftHandler(this);
        // A single worker thread runs the gift list load, and queued tasks run in order.
        executor = Executors.newSingleThreadExecutor();
        diskCache = AppUtil.createDiskCache();
        account = ConnectUtil.getInstance().loadAccount();
        if (account != null) {
            goldBean = account.getGoldBean();
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new ServiceDismissListener(this));
        dialog.setOnShowListener(new ShowBindListener(this));

        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_gift);
        win.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Example: a 1080px screen at density 3 gives 1080 - 180 = 900px of width.
        lp.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(60.0f);
        win.setAttributes(lp);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Fullscreen is added only when requested and only on API 19 or higher.
        if (isFullScreen && Build.VERSION.SDK_INT >= 19) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        // 设置顶部图片
        ImageView topBG = (ImageView) win.findViewById(R.id.iv_topBG);
        ViewGroup.LayoutParams bgLp = topBG.getLayoutParams();
        bgLp.width = lp.width;
        // Keeps the header image at a 750:183 ratio. For a 900px width, the height is (int)(900 /
        // 750 * 183) = 219.
        bgLp.height = (int)(lp.width / 750f * 183f);
        topBG.setLayoutParams(bgLp);

        // 设置底部背景
        RelativeLayout rvBottom = (RelativeLayout) win.findViewById(R.id.rl_bottom);
        // 设置圆角
        VersionCompat.setViewBackground(rvBottom, ImageUtils.createRoundedColorDrawable(Color.WHITE,
                new float[]{0, 0, 0, 0, 40, 40, 40, 40}));

        // 进度条
        progressBar = (CustomProgress) win.findViewById(R.id.customProgress);
        // 礼物页面
        pager = (ViewPager) win.findViewById(R.id.vp_ads);
        // 提醒滑动的点点
        remindLayout = (LinearLayout) win.findViewById(R.id.ll_remind);
        pager.addOnPageChangeListener(new PageSelectionListener(this));

        // 输入框
        int editBgColor = 0x11000000;
        inputEdit = (EditText) win.findViewById(R.id.et_input);
        VersionCompat.setViewBackground(inputEdit, ImageUtils.createRoundRectDrawable(editBgColor, DisplayUtils.dpToPx(11.0f)));
        // 清空输入框内容
        inputEdit.setText("");

        // 显示当前余额
        goldCountText = (TextView) win.findViewById(R.id.tv_payAmount);
        // Shows the balance read above, which is 0 if no account was loaded.
        goldCountText.setText(context.getString(R.string.giftdialog_gold_count, goldBean));

        // 发送按钮
        payButton = (TextView) win.findViewById(R.id.tv_pay);
        // The pressed state reuses the same probe line color at half alpha.
        int payBgColor = ColorUtils.getProbeLineColor();
        StateListDrawable payBgDrawable = ImageUtils.createRoundRectStateDrawable(payBgColor,
                ColorUtils.withAlpha(payBgColor, 0.5f), new float[]{0, 0, 0, 0, 40, 40, 0, 0}, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(payButton, payBgDrawable);
        // Sending is started from GiftSendClickListener, which receives this dialog.
        payButton.setOnClickListener(new GiftSendClickListener(this));

        // 如果本地已保存了礼物数据，直接显示，否则重新向服务器异步请求，完成后更新界面
        ArrayList<DatGift> savedGifts = BaseService.loadGifts();
        // Saved gifts still pass through the handler as message 0, so cached and downloaded lists
        // are paged by the same code.
        if (savedGifts != null && savedGifts.size() > 0) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = savedGifts;
            handler.sendMessage(msg);
        } else {
            // The progress bar is shown only on the network path. Handler messages 0 and 1 hide it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            // GiftListLoader extends Thread but is only handed to the executor as a Runnable, so
            // its run() executes on the executor's worker thread.
            executor.execute(new GiftListLoader());
        }

        // 根据dpi调整字体大小
        boolean isHDpi = DisplayUtils.isHighDpi();
        goldCountText.setTextSize(isHDpi ? 13.5f : 15.5f);
        payButton.setTextSize(isHDpi ? 13.5f : 15.5f);
        inputEdit.setTextSize(isHDpi ? 12f : 14f);
    }

    /*
     * 创建ViewPager中的一页
     */
    private View createPage(List<DatGift> gifts, int pageIndex) {
        // Builds one pager page: a grid with columnCount columns whose adapter covers only this
        // page's slice of gifts.
        View view = View.inflate(context, R.layout.viewpager_giftdialog_gift, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_gifts);
        GiftGridAdapter adapter = new GiftGridAdapter(gridView, gifts, pageIndex);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(columnCount);
        return gridView;
    }

    /**
     * Registers the balance receiver only after the dialog is shown, and only once. Any exception
     * is printed and swallowed.
     */
    public void show(){
        try{
            if (dialog != null) {
                dialog.show();
                if (goldReceiver == null) {
                    goldReceiver = new GoldChangeReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectUtil.balanceSucAction);
                    context.getApplicationContext().registerReceiver(goldReceiver, filter);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the window and releases the disk cache; any exception is printed and swallowed.
     */
    public void dismiss() {
        try{
            if (dialog != null) {
                dialog.dismiss();
            }
            if (diskCache != null) {
                diskCache.release();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 礼物页面的适配器
     */
    class GiftGridAdapter extends BaseAdapter {
        final GiftDialog giftDialog = GiftDialog.this;
        /**
         * Absolute index of this page's first gift; adding a row position gives the row's index
         * into gifts.
         */
        int startIndex;
        List<DatGift> _gifts;
        GradientDrawable selectedBg;

        private GiftGridAdapter(GridView gridView, List<DatGift> gifts, int pageIndex) {
            super();
            // Example with 5 gifts per page and 12 gifts: page 2 starts at 10, and the end is
            // capped at 12, so the slice holds gifts 10 and 11.
            startIndex = columnCount * rowCount * pageIndex;
            // subList returns a view backed by gifts, not a copy, so the slice follows the list it
            // was taken from.
            _gifts = gifts.subList(startIndex, (columnCount * rowCount * (pageIndex + 1) > gifts.size() ? gifts.size() : (columnCount * rowCount * (pageIndex + 1))));
            if (diskCache == null) {
                diskCache = AppUtil.createDiskCache();
            }
            selectedBg = ImageUtils.createRoundRectDrawable(0x11000000, 0);
        }

        @Override
        public int getCount() {
            return _gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return _gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder = null;
            // Rows are recycled. The holder caches the child views, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new GiftViewHolder();
                convertView = View.inflate(context, R.layout.gridview_giftdialog, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_gift);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_gift);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_pay);
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            DatGift gift = _gifts.get(position);
            final String iconUrl = StringUtil.resolveUrl(gift.getGiftImageUrl(),
                    PrefManager.getInstance().getString("usResdomain"));
            // The icon's tag records the URL last requested for it, so a recycled row showing the
            // same gift skips another download.
            String tag = (String) holder.icon.getTag();
            if (tag == null || (tag != null && !tag.equals(iconUrl))) {
                ImageDownloader.getInstance().display(diskCache, holder.icon,
                        iconUrl, null);
                holder.icon.setTag(iconUrl);
            }

            holder.nameText.setText(gift.getGiftName());
            String priceStr = context.getString(R.string.chatdetail_bean_num, gift.getGiftCost());
            holder.priceText.setText(priceStr);

            // Compares the absolute selection with this row's absolute index. Example:
            // selectedIndex 7 on the page starting at 5 highlights position 2. A value of -1
            // always gives a negative difference and highlights nothing.
            VersionCompat.setViewBackground(convertView,
                    (selectedIndex - startIndex == position) ? selectedBg : null);

            // A new listener is made on each bind so that it carries this row's current position.
            convertView.setOnClickListener(new GiftItemClickListener(this, position));

            // 根据dpi调整字体大小
            boolean isHDpi = DisplayUtils.isHighDpi();
            holder.nameText.setTextSize(isHDpi ? 10 : 12);
            holder.priceText.setTextSize(isHDpi ? 9 : 11);

            return convertView;
        }



        class GiftViewHolder {
            ImageView icon;
            TextView nameText;
            TextView priceText;
        }
    }

    /**
     * 礼物页面的ViewPager适配器
     */
    private class GiftPageAdapter extends PagerAdapter {
        private List<View> views;

        private GiftPageAdapter(List<View> views) {
            super();
            this.views = views;
        }

        /**
         * Pages stay in the list and are only detached here, so the same view objects are
         * reattached when their position is instantiated again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /*
     * 获取礼物列表的线程
     */
    private class GiftListLoader extends Thread {
        @Override
        public void run() {
            super.run();
            // Blocking network call, run on the executor's worker thread.
            String response = ConnectUtil.getInstance().getGifts();
            Message msg = handler.obtainMessage();
            // The result becomes message 0 with the filtered list, or message 1 with an error
            // text. Message 1 covers an empty response, a non-zero code and unparsable JSON.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    if (code.equals("0")) {
                        List<DatGift> gifts = new ArrayList<DatGift>();
                        JSONArray array = json.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject giftJson = array.optJSONObject(i);
                                // Each array item is turned back into JSON text and parsed by
                                // DatGift.
                                DatGift gift = new DatGift(giftJson.toString());
                                // 只显示可以出售的礼物
                                if (gift.getIsForSell() == 1) {
                                    gifts.add(gift);
                                }
                            }
                        }
                        // An empty or missing data array still counts as success, which yields
                        // zero pages and no dots.
                        msg.what = 0;
                        msg.obj = gifts;
                    } else {
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(json.optString("msg"), code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 1;
                    msg.obj = context.getString(R.string.connectutil_resolve_fail,
                            e.getMessage());
                }
            } else {
                msg.what = 1;
                msg.obj = context.getString(R.string.if_net_error);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送礼物的线程
     *
     */
    class GiftSender extends Thread {
        @Override
        public void run() {
            super.run();
            // Reads selectedIndex when the task runs, so it must be a valid index into gifts at
            // that moment.
            DatGift gift = gifts.get(selectedIndex);
            long giftId = gift.getGiftId();
            String response = ConnectUtil.getInstance().sendGift(targetUserId, giftId, token);

            Message msg = handler.obtainMessage();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    if (code.equals("0")) {
                        // On success, the gift itself is sent as message 2 so the handler can use
                        // its cost and name. Failures become message 3 with an error text.
                        msg.what = 2;
                        msg.obj = gift;
                    } else {
                        msg.what = 3;
                        msg.obj = ConnectUtil.getErrorMessage(code, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 3;
                    msg.obj = context.getString(R.string.connectutil_resolve_fail,
                            e.getMessage());
                }
            } else {
                msg.what = 3;
                msg.obj = context.getString(R.string.if_net_error);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 消息处理类
     */
    private static class GiftHandler extends Handler {

        /**
         * Holds the dialog weakly so that queued messages do not keep it alive.
         */
        private WeakReference<GiftDialog> outerRef;

        private GiftHandler(GiftDialog dialog) {
            super();
            outerRef = new WeakReference<GiftDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GiftDialog dialog = outerRef.get();
            // Results that arrive after the dialog is gone or hidden are dropped. This includes a
            // send success, so its balance update and navigation are then skipped.
            if (dialog == null || !dialog.dialog.isShowing()) {
                return;
            }
            switch (msg.what) {
            case 0:
                dialog.progressBar.setVisibility(View.GONE);
                dialog.gifts = (List<DatGift>) msg.obj;
                int count = dialog.gifts.size();
                int pageCount = 0;
                // Ceiling division: 12 gifts at 5 per page is 2 remainder 2, so 3 pages; 10 gifts
                // give exactly 2.
                if(count % (dialog.columnCount * dialog.rowCount) == 0){
                    pageCount = count/(dialog.columnCount * dialog.rowCount);
                }else{
                    pageCount = count/(dialog.columnCount * dialog.rowCount) + 1;
                }
                List<View> views = new ArrayList<View>();

                // 加点点以及进行礼物分页
                dialog.remindLayout.removeAllViews();;
                for (int i = 0; i < pageCount; i++) {
                    views.add(dialog.createPage(dialog.gifts, i));
                    // 点点的大小为4.5dp
                    int radius = DisplayUtils.dpToPx(4.5f);
                    // Each dot is 4.5dp square.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(radius, radius);
                    if (i != 0) {
                        // Dots are spaced 9dp apart for up to three pages and 3dp apart beyond
                        // that. The first dot has no left margin.
                        if (pageCount <= 3) {
                            lp.leftMargin = DisplayUtils.dpToPx(9.0f);
                        } else {
                            lp.leftMargin = DisplayUtils.dpToPx(3.0f);
                        }
                    } else {
                        lp.leftMargin = DisplayUtils.dpToPx(0.0f);
                    }
                    ImageView imgView = new ImageView(dialog.context);
                    // Each dot is grey normally and takes the probe line color while selected.
                    VersionCompat.setViewBackground(imgView,
                            ImageUtils.createCircleStateDrawable(0xFFD5D5D5, ColorUtils.getProbeLineColor(), android.R.attr.state_selected));
                    dialog.remindLayout.addView(imgView, lp);
                }
                // The first dot starts selected to match page 0. With no gifts there is no dot,
                // and nothing is selected.
                View child = dialog.remindLayout.getChildAt(0);
                if (child != null) {
                    child.setSelected(true);
                }

                // The adapter is created with the first page list delivered; later deliveries only
                // notify the existing adapter.
                GiftPageAdapter adapter = (GiftPageAdapter) dialog.pager.getAdapter();
                if (adapter == null) {
                    adapter = dialog.new GiftPageAdapter(views);
                    dialog.pager.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                dialog.progressBar.setVisibility(View.GONE);
                ToastUtils.showWarning((String) msg.obj);
                break;
            case 2:
                DatGift gift = (DatGift) msg.obj;
                int cost = gift.getGiftCost();
                String giftName = gift.getGiftName();

                // 刷新当前余额
                dialog.goldBean -= cost;
                // Example: 100 beans minus a 30-bean gift shows 70. The new value is then saved on
                // the account and broadcast, so registered receivers, including
                // GoldChangeReceiver, refresh.
                dialog.goldCountText.setText(dialog.context.getString(R.string.giftdialog_gold_count, dialog.goldBean));
                dialog.account.setGoldBean(dialog.goldBean);
                ConnectUtil.getInstance().saveAccount(dialog.account);

                // 发广播
                Intent intent = new Intent(ConnectUtil.balanceSucAction);
                MyApplication.getAppContext().sendBroadcast(intent);

                // Dismissing here also releases the disk cache. The steps below still use the
                // dialog's fields.
                dialog.dismiss();

                // 填充消息文字信息
                String giftDesc = dialog.inputEdit.getText().toString();
                // An empty note is replaced with a default line that names the gift.
                if (TextUtils.isEmpty(giftDesc)) {
                    giftDesc = dialog.context.getString(R.string.dialog_gift_saywhat_default, giftName);
                }

                SCMessage scMsg = new SCMessage("2", dialog.targetUserId, dialog.selfName, dialog.targetName, giftDesc);

                // 若IM服务可用 发送消息 若不可用 保存至数据库
                if (dialog.imService != null) {
                    dialog.imService.sendMessage(scMsg);
                } else {
                    new DBAdapter(dialog.context).saveMessage(scMsg);
                }

                // 跳转至聊天页面
                Intent newIntent = new Intent(dialog.context, ChatDetailActivity.class);
                newIntent.putExtra(ChatDetailActivity.friendIdKey, dialog.targetUserId);
                newIntent.putExtra(ChatDetailActivity.friendNickKey, dialog.targetName);
                newIntent.putExtra(ChatDetailActivity.friendUrlKey, dialog.selfName);
                dialog.context.startActivity(newIntent);

                // The listener runs last, after the chat screen has been requested.
                if (dialog.listener != null) {
                    dialog.listener.onGiftSent(gift);
                }
                break;
            case 3:
                // A failed send leaves the dialog open and the balance unchanged.
                ToastUtils.showWarning((String) msg.obj);
                break;
            }
        }
    }
}
