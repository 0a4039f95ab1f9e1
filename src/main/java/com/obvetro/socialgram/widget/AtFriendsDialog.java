/*
 * Shows a dialog listing friends fetched through ConnectUtil, with an alphabet bar for jumping
 * between initials and tap-to-toggle selection. The constructor builds and styles the window, then
 * starts LoadThread, which fetches and parses the list off the main thread and posts one Message
 * to DialogHandler. The handler runs on the thread that built the dialog. It swaps the result into
 * friends and either attaches FriendAdapter and the alphabet bar or shows the empty or error
 * layout. Taps update selectedFriends, which getView reads to shade rows, and dismiss releases the
 * adapter's image loader.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own OnItemClickListener, so row taps land in onItemClick; DialogHandler
 * registers this same instance again after loading.
 */
public class AtFriendsDialog implements AdapterView.OnItemClickListener {

    private FriendAdapter adapter;
    private ScrollListener scrollListener;
    /**
     * Built in the constructor with Handler's no-argument form, so it is bound to the constructing
     * thread's Looper; the dialog has to be created on the main thread for the posted results to
     * touch views safely.
     */
    private DialogHandler handler;
    private Context context;

    /**
     * Within this class the interface is only stored through setListener and is never invoked
     * here.
     */
    public interface SelectionListener {
        void onConfirm(ArrayList<DatFriend> atFriendInfoList);

        void onCancel();
    }

    SelectionListener listener;

    private Dialog dialog;
    private QuickAlphabeticBar alphaBar;
    private CustomProgress progress;
    private LinearLayout emptyLayout;
    private LinearLayout lettersLayout;
    private ImageView emptyImage;
    private TextView emptyText1;
    private TextView emptyText2;
    private ListView listView;
    private TextView currentAlphaText;

    /**
     * Replaced wholesale by DialogHandler when loading finishes. The adapter, the alpha index,
     * onItemClick and the scroll listener all index into it by list position, so it must always be
     * the list the adapter is showing.
     */
    public List<DatFriend> friends = new ArrayList<DatFriend>();//好友列表
    /**
     * Toggled by onItemClick and kept in tap order; contains and remove rely on DatFriend's equals
     * to match entries.
     */
    ArrayList<DatFriend> selectedFriends = new ArrayList<>();//已选中的

    public Bitmap defaultPortrait;

    /**
     * 显示
     */
    public void show() {
        // Any exception from Dialog.show is printed and swallowed, so a failed show is silent to
        // the caller.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // adapter stays null until the first non-empty load, hence the check before releasing
            // its loader.
            if(adapter != null) adapter.cancelLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public AtFriendsDialog(Context context) {
        this.context = context;
        handler = new DialogHandler(this);

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_atfriends);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is 40dp narrower and 80dp shorter than the screen. For example, on a
        // 1080x1920 screen where 40dp and 80dp convert to 120 and 240 px, the window is 960x1680.
        params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0F);
        params.height = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(80.0F);
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 对话框关闭事件
        dialog.setOnDismissListener(new AtFriendsDismissListener(this));

        progress = (CustomProgress) window.findViewById(R.id.customProgress);
        emptyLayout = (LinearLayout) window.findViewById(R.id.include_empty);
        emptyImage = (ImageView) window.findViewById(R.id.iv_empty);
        emptyText1 = (TextView) window.findViewById(R.id.tv_empty1);
        emptyText2 = (TextView) window.findViewById(R.id.tv_empty2);
        // The empty state, letters layout, alphabet bar and floating initial all start hidden;
        // DialogHandler reveals the right ones once data or an error arrives.
        emptyLayout.setVisibility(View.GONE);

        lettersLayout = (LinearLayout) window.findViewById(R.id.ll_letters);
        lettersLayout.setVisibility(View.GONE);
        RelativeLayout rlParent = (RelativeLayout) window.findViewById(R.id.rl_parent);
        VersionCompat.setViewBackground(rlParent, ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(10.0F)));

        alphaBar = (QuickAlphabeticBar) window.findViewById(R.id.fast_scroller);
        alphaBar.setVisibility(View.GONE);

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);

        currentAlphaText = (TextView) window.findViewById(R.id.tv_currentAlpha);
        currentAlphaText.setVisibility(View.GONE);

        listView = (ListView) window.findViewById(R.id.lv_friends);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ScrollListener());
        defaultPortrait = ImageUtils.decodeResourceScaled(R.drawable.friends_default_portrait, 5);

        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        int radius = DisplayUtils.dpToPx(10.0F);
        int color = 0xFFAFAFAF;
        int pressColor = ColorUtils.withAlpha(color, 0.5f);
        // Eight equal values give the x and y radius of all four corners, so both buttons share
        // one fully rounded shape.
        float[] radiiArray = {radius, radius, radius, radius, radius, radius, radius, radius};
        // The pressed colour is the same grey at half alpha, paired with
        // android.R.attr.state_pressed.
        StateListDrawable cancelBg = ImageUtils.createRoundRectStateDrawable(color, pressColor, radiiArray, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tvCancel, cancelBg);
        tvCancel.setOnClickListener(new AtFriendsCloseClickListener(this));

        TextView tvConfirm = (TextView) window.findViewById(R.id.tv_ok);
        int confirmNormalColor = ColorUtils.getProbeLineColor();
        int confirmPressColor = ColorUtils.withAlpha(confirmNormalColor, 0.5f);
        StateListDrawable confirmBg = ImageUtils.createRoundRectStateDrawable(confirmNormalColor, confirmPressColor, radiiArray, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tvConfirm, confirmBg);
        tvConfirm.setOnClickListener(new AtFriendsConfirmClickListener(this));

        // The spinner stays up while LoadThread runs. The thread starts before the sizes below are
        // applied, but its result is only handled on the handler's looper after this constructor
        // has returned.
        progress.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        new LoadThread().start();

        boolean isHighDpi = DisplayUtils.isHighDpi();

        tvTitle.setTextSize(isHighDpi ? 15 : 17);
        // smallTextSize and largeTextSize are field initializers, so they are already set when
        // this body runs even though they are declared below.
        currentAlphaText.setTextSize(isHighDpi ? smallTextSize : largeTextSize);

        float empty1_sz = context.getResources().getDimension(R.dimen.empty1_small);
        float empty1_lg = context.getResources().getDimension(R.dimen.empty1_large);
        float empty2_sz = context.getResources().getDimension(R.dimen.empty2_small);
        float empty2_lg = context.getResources().getDimension(R.dimen.empty2_large);
        float emptyT1Size = isHighDpi ? empty1_sz : empty1_lg;
        float emptyT2Size = isHighDpi ? empty2_sz : empty2_lg;

        // getDimension already returns pixels, so these sizes are applied as COMPLEX_UNIT_PX to
        // avoid scaling them twice. The plain-number setTextSize calls elsewhere are taken by
        // TextView as sp.
        emptyText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyT1Size);
        emptyText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyT2Size);
        tvCancel.setTextSize(isHighDpi ? 14 : 16);
        tvConfirm.setTextSize(isHighDpi ? 14 : 16);
    }

    private int smallTextSize = 14;
    private int largeTextSize = 16;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into friends, the same list the adapter renders.
        DatFriend userInfo = friends.get(position);
        if (selectedFriends.contains(userInfo)) {
            selectedFriends.remove(userInfo);
            // The tapped row is shaded at once, then notifyDataSetChanged rebinds the rows and
            // getView applies the colour again from selectedFriends. Both places must agree: white
            // when unselected, translucent black 0x11000000 when selected.
            VersionCompat.setViewBackground(view, ImageUtils.createRoundedColorDrawable(0xFFFFFFFF, null));
        } else {
            selectedFriends.add(userInfo);
            VersionCompat.setViewBackground(view, ImageUtils.createRoundedColorDrawable(0x11000000, null));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders friends as rows grouped by sort key, loads thumbnails through one DiskCache, and
     * gives the alphabet bar the first position of each initial.
     */
    private class FriendAdapter extends BaseAdapter {
        private DiskCache imageLoader;
        private HashMap<String, Integer> alphaIndexer;
        /**
         * Set from DisplayUtils.isHighDpi; when true, getView picks the smaller text and avatar
         * sizes.
         */
        private boolean nightMode;

        public FriendAdapter(Context context) {
            buildAlphaIndex();
        }

        /**
         * Maps each nickname initial to the first position where it occurs. With initials A, A, B,
         * C the map is {A=0, B=2, C=3}. If the sort groups equal initials together, that position
         * is the start of each initial's run. It must be rerun whenever friends is replaced, which
         * DialogHandler does before notifyDataSetChanged.
         */
        public void buildAlphaIndex() {
            synchronized ("alphaIndexer") {
                alphaIndexer = new HashMap<>();
                int sZise = friends.size();
                for (int i = 0; i < sZise; i++) {
                    String currentStr = StringUtil.getInitial(friends.get(i).getNickname());
                    if (!alphaIndexer.containsKey(currentStr)) {
                        alphaIndexer.put(currentStr, i);
                    }
                }

                alphaBar.setAlphaIndexer(alphaIndexer);
                // The loader is created once and kept across rebuilds; cancelLoading releases it
                // but leaves the field set.
                if (imageLoader == null) {
                    imageLoader = AppUtil.createDiskCache();
                    imageLoader.setCacheEnabled(true);
                }
                nightMode = DisplayUtils.isHighDpi();
            }
        }

        public void cancelLoading() {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Only newly inflated rows are sized and get a holder. Recycled rows take the holder
            // from their tag, so the size settings below run once per row view.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listview_friend_item, null);
                holder = new ViewHolder();
                holder.sortKeyText = (TextView) convertView.findViewById(R.id.tv_firNum);
                holder.iconLayout = (FrameLayout) convertView.findViewById(R.id.fl_tou);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_tou);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.divider = convertView.findViewById(R.id.view_divider);
                boolean nightMode = this.nightMode;

                holder.sortKeyText.setTextSize(nightMode ? smallTextSize : largeTextSize);
                holder.nameText.setTextSize(nightMode ? 13.7f : 15.7f);

                // 头像的大小

                LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) holder.iconLayout.getLayoutParams();
                // The avatar frame is 48dp square in the smaller mode and 51dp square otherwise.
                photoParams.width = DisplayUtils.dpToPx(nightMode ? 48 : 51);
                photoParams.height = DisplayUtils.dpToPx(nightMode ? 48 : 51);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DatFriend friend = friends.get(position);
            String name = friend.getNickname();

            //设置背景
            if (selectedFriends.contains(friend)) {
                // The background has to be set on every bind, for both states, because recycled
                // rows still carry the previous row's shade.
                VersionCompat.setViewBackground(convertView, ImageUtils.createRoundedColorDrawable(0x11000000, null));
            } else {
                VersionCompat.setViewBackground(convertView, ImageUtils.createRoundedColorDrawable(0xFFFFFFFF, null));
            }

            // 首字母
            String sortKey = friend.getSortKey();
            // A header letter shows only on the first row of each sort-key run. Row 0 is compared
            // with a single space, so it shows its header unless its key is itself a space; later
            // rows show it when their key differs from the row above.
            int preIndex = position - 1;
            String previousSortKey = preIndex >= 0 ? friends.get(preIndex).getSortKey() : " ";
            if (!previousSortKey.equals(sortKey)) {
                holder.sortKeyText.setVisibility(View.VISIBLE);
                holder.sortKeyText.setText(sortKey);
            } else {
                holder.sortKeyText.setVisibility(View.GONE);
            }
            // The divider shows only when the next row has the same key, so the last row of each
            // group and of the list has none. For example, keys A, A, B put a divider under row 0
            // only.
            if (position + 1 <= friends.size() - 1) {
                DatFriend nextFriend = friends.get(position + 1);
                if (nextFriend.getSortKey().equals(sortKey)) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            // 头像地址
            String imageUrl = friend.getImageUrl();
            // The thumbnail is requested at the pixel size of 48dp in both directions, whichever
            // frame size is in use.
            int pixelSize = DisplayUtils.dpToPx(48.0F);
            String imageThumbnailUrl = StringUtil.buildThumbnailUrl(pixelSize, pixelSize, imageUrl);
            // Clearing first keeps a recycled row from showing the previous friend's picture until
            // the new download arrives.
            holder.icon.setImageBitmap(null);
            ImageDownloader.getInstance().display(imageLoader, holder.icon, imageThumbnailUrl, null);
            holder.nameText.setText(name);

            return convertView;
        }

        private class ViewHolder {
            private TextView sortKeyText;
            private View divider;
            private FrameLayout iconLayout;
            private ImageView icon;
            private TextView nameText;
        }
    }

    /**
     * Static, holding only a WeakReference, so a pending load result does not keep the dialog
     * alive; if the dialog has been collected, the message is dropped.
     */
    private static class DialogHandler extends Handler {
        private WeakReference<AtFriendsDialog> dialogRef;

        private DialogHandler(AtFriendsDialog dialog) {
            dialogRef = new WeakReference<AtFriendsDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AtFriendsDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case 0:// 好友列表
                    dialog.progress.setVisibility(View.GONE);
                    dialog.emptyLayout.setVisibility(View.GONE);
                    dialog.lettersLayout.setVisibility(View.VISIBLE);

                    // The list built by LoadThread becomes friends by assignment, not by copying.
                    List<DatFriend> list = (List<DatFriend>) msg.obj;
                    dialog.friends = list;
                    if (dialog.friends.size() > 0) {

                        //add alphabar
                        RelativeLayout rl_parent = (RelativeLayout) dialog.dialog.getWindow().findViewById(R.id.rl_parent);
                        // The alphabet bar is attached to the rounded parent layout each time a
                        // non-empty list arrives.
                        dialog.alphaBar.attachToLayout(rl_parent);

                        dialog.alphaBar.setListView(dialog.listView);
                        dialog.alphaBar.setVisibility(View.VISIBLE);
                        //set adapter
                        if (dialog.adapter == null) {
                            dialog.adapter = dialog.new FriendAdapter(dialog.context);
                            dialog.listView.setAdapter(dialog.adapter);
                        } else {
                            dialog.adapter.buildAlphaIndex();
                            dialog.adapter.notifyDataSetChanged();
                        }

                        dialog.listView.setOnItemClickListener(dialog);
                        // Replaces the ScrollListener set in the constructor; both read the same
                        // friends field.
                        dialog.scrollListener = dialog.new ScrollListener();
                        dialog.listView.setOnScrollListener(dialog.scrollListener);

                        dialog.lettersLayout.setVisibility(View.VISIBLE);
                        dialog.emptyLayout.setVisibility(View.GONE);
                        dialog.emptyImage.setImageBitmap(null);
                    } else {
                        // An empty list, coming from a missing or empty data array, shows the
                        // empty-friends picture and texts instead of the list.
                        dialog.alphaBar.setVisibility(View.GONE);
                        dialog.lettersLayout.setVisibility(View.GONE);
                        dialog.emptyLayout.setVisibility(View.VISIBLE);
                        dialog.emptyImage.setImageResource(R.drawable.friends_empty);
                        dialog.emptyText1.setText(R.string.include_empty_friends1);
                        dialog.emptyText2.setText(R.string.include_empty_friends2);
                    }
                    break;
                case 1:// 出错
                    dialog.progress.setVisibility(View.GONE);
                    // msg.obj is cast to String. When it equals connectutil_net_error, the
                    // network-error wording is shown; otherwise a generic failure title is shown
                    // with the message itself as the second line.
                    String msg1 = (String) msg.obj;
                    dialog.emptyLayout.setVisibility(View.VISIBLE);
                    dialog.lettersLayout.setVisibility(View.GONE);
                    dialog.emptyImage.setImageResource(R.drawable.connectutil_net_error);
                    if (msg1.equals(dialog.context.getString(R.string.connectutil_net_error))) {
                        dialog.emptyText1.setText(R.string.include_empty_neterror1);
                        dialog.emptyText2.setText(R.string.include_empty_neterror2);
                    } else {
                        dialog.emptyText1.setText(R.string.connectutil_data_achieve_fail);
                        dialog.emptyText2.setText(msg1);
                    }
                    break;
            }

        }
    }

    /**
     * Keeps currentAlphaText showing the initial of the topmost visible friend, and hides it while
     * the list is empty.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (friends.size() > 0) {
                currentAlphaText.setVisibility(View.VISIBLE);
                // firstVisibleItem indexes friends directly, so this relies on the list showing
                // exactly the adapter's rows.
                String initial = StringUtil.getInitial(friends.get(firstVisibleItem).getNickname());
                currentAlphaText.setText(initial);
            } else {
                currentAlphaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载线程
     */
    private class LoadThread extends Thread {
        @Override
        public void run() {
            // Each path through the try below sets what and obj on the single message sent at the
            // end: what 0 with an ArrayList of DatFriend, or what 1 with an error text.
            super.run();
            String rt = ConnectUtil.getInstance().getFriendList(0L);
            Message msg = handler.obtainMessage();
            try {
                // A null or empty response is reported as a network error.
                if (TextUtils.isEmpty(rt)) {
                    msg.what = 1;
                    msg.obj = context.getString(R.string.if_net_error);
                } else {
                    JSONObject json = new JSONObject(rt);
                    String code = json.optString("code");
                    // Code "0" means success; any other code is turned into text by
                    // ConnectUtil.getErrorMessage, using the response's msg field.
                    if (code.equals("0")) {
                        ArrayList<DatFriend> friends = new ArrayList<>();
                        // 检测到拿到了好友列表：
                        JSONArray array = json.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Each array element is handed to DatFriend as its JSON text.
                                friends.add(new DatFriend(obj.toString()));
                            }
                            // Sorted by DatFriend's natural order; buildAlphaIndex and the header
                            // logic in getView expect equal keys to sit next to each other.
                            Collections.sort(friends);
                            msg.what = 0;
                            msg.obj = friends;
                        } else {
                            // A missing or empty data array still counts as success and carries an
                            // empty list, which the handler shows as the empty-friends state.
                            msg.what = 0;
                            msg.obj = friends;
                        }

                    } else {
                        msg.what = 1;
                        String message = json.optString("msg");
                        msg.obj = ConnectUtil.getErrorMessage(code, message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON becomes an error message built from the exception's text.
                msg.what = 1;
                msg.obj = context.getString(R.string.connectutil_resolve_fail, e.getMessage());
            }

            handler.sendMessage(msg);
        }
    }
}
