/*
 * Shows a table of levels and their titles in a dialog almost as large as the screen. The
 * constructor builds the window and starts LevelTitleFetchThread, which fetches the level list off
 * the constructing thread, parses and sorts it, and posts a message to LevelTitleHandler: what 0
 * carries the title list, what 1 an error text. The handler fills the two-column grid through
 * LevelTitleAdapter and scrolls to the current level, or shows a warning toast, and it drops the
 * result unless the dialog is showing. Each title fills two cells: its level and its name for the
 * saved sex.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatLevelTitle;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelTitleDialog {

    /**
     * Static with a weak reference, so a pending message does not keep the dialog reachable.
     */
    private static class LevelTitleHandler extends Handler {

        private WeakReference<LevelTitleDialog> ref;

        private LevelTitleHandler(LevelTitleDialog dialog) {
            ref = new WeakReference<LevelTitleDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LevelTitleDialog dialog = ref.get();
            // Fetching starts in the constructor, so show() must run before the reply is handled;
            // otherwise the list is dropped and the progress view stays visible.
            if(dialog != null && dialog.dialog.isShowing()) {
                switch(msg.what) {
                    case 0:
                        dialog.progress.setVisibility(View.GONE);
                        // For what 0, obj is the sorted ArrayList built by the fetch thread.
                        ArrayList<DatLevelTitle> titles = (ArrayList<DatLevelTitle>)msg.obj;
                        LevelTitleAdapter adapter = dialog.new LevelTitleAdapter(titles);
                        dialog.grid.setAdapter(adapter);
                        for(int i = 0; i < titles.size(); i++) {
                            DatLevelTitle title = titles.get(i);
                            if(title.getLevel().equals(dialog.currentLevel)) {
                                // Each title fills two cells, so title i starts at cell i*2: the
                                // fourth title, i 3, is cell 6.
                                dialog.grid.setSelection(i*2);
                                break;
                            }
                        }
                        break;
                    case 1:
                        dialog.progress.setVisibility(View.GONE);
                        String err = (String)msg.obj;
                        ToastUtils.showWarning(err);
                        break;
                }
            }
        }
    }

    private Dialog dialog;
    private CustomProgress progress;
    private GridView grid;
    /**
     * Compared with each title's getLevel to find the row to scroll to and color.
     */
    private String currentLevel;
    private LevelTitleHandler handler;

    public LevelTitleDialog(Context context, String level) {
        currentLevel = level;
        handler = new LevelTitleHandler(this);

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        int radius8 = DisplayUtils.dpToPx(10);
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_level2title);
        win.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams lp = win.getAttributes();
        // 40dp narrower and 80dp shorter than the screen.
        lp.width = DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(40);
        lp.height = DisplayUtils.getScreenHeight()-DisplayUtils.dpToPx(80);
        win.setAttributes(lp);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        LinearLayout ll_parent = (LinearLayout)win.findViewById(R.id.ll_parent);
        Drawable background = ImageUtils.createRoundRectDrawable(Color.WHITE, radius8);
        VersionCompat.setViewBackground(ll_parent, background);

        progress = (CustomProgress)win.findViewById(R.id.customProgress);
        TextView tv1 = (TextView)win.findViewById(R.id.tv_title1);
        TextView tv2 = (TextView)win.findViewById(R.id.tv_title2);
        grid = (GridView)win.findViewById(R.id.gv);
        TextView tv = (TextView)win.findViewById(R.id.tv_ok);
        int pressColor = ColorUtils.getProbeLineColor();
        int bk = ColorUtils.withAlpha(pressColor, 0.5f);
        // The same 10dp radius for the x and y of all four corners.
        float[] radiuss = new float[]{radius8, radius8, radius8, radius8, radius8, radius8, radius8, radius8};
        Drawable background2 = ImageUtils.createRoundRectStateDrawable(pressColor, bk, radiuss, android.R.attr.state_pressed);
        VersionCompat.setViewBackground(tv, background2);
        tv.setOnClickListener(new LevelTitleCloseListener(this));

        // 获取等级标题列表
        progress.setVisibility(View.VISIBLE);
        // The thread's result reaches the grid only if the dialog is showing when the handler gets
        // the message.
        new LevelTitleFetchThread().start();

        // 高分屏字号调整
        boolean highDpi = DisplayUtils.isHighDpi();
        tv1.setTextSize(highDpi ? 13 : 15);
        tv2.setTextSize(highDpi ? 13 : 15);
    }

    public void show() {
        try {
            if(dialog != null) {
                dialog.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if(dialog != null) {
                dialog.dismiss();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each title spans one row of columns cells, with the level in the left cell and the
     * sex-specific title in the right.
     */
    private class LevelTitleAdapter extends BaseAdapter {

        class ViewHolder {
            TextView label;
        }

        private List<DatLevelTitle> titles;
        private int columns = 2;

        private LevelTitleAdapter(List<DatLevelTitle> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Example: 5 titles give 10 cells, numbered 0 to 9.
            return this.titles.size()*columns;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; getView reads titles by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            Context context = LevelTitleDialog.this.dialog.getContext();
            ViewHolder holder;
            // A recycled cell reuses its cached TextView instead of inflating and searching again.
            if(arg1 == null) {
                holder = new ViewHolder();
                arg1 = View.inflate(context, R.layout.gridview_level2title, null);
                holder.label = (TextView)arg1.findViewById(R.id.tv);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder)arg1.getTag();
            }

            String value = "";
            String level = "";
            // Even cells show the level and odd cells the title: cell 7 is column 1 of title 3.
            switch(position%this.columns) {
                case 0:
                    DatLevelTitle title = this.titles.get(position/this.columns);
                    value = title.getLevel();
                    level = title.getLevel();
                    break;
                case 1:
                    title = this.titles.get(position/this.columns);
                    //根据性别显示不同的名称
                    value = PrefManager.getInstance().getInt("loginSex") == 1 ? title.getManTitle() : title.getWomanTitle();
                    // level is set for both columns so both cells of the current row are
                    // highlighted.
                    level = title.getLevel();
                    break;
            }
            holder.label.setText(value);

            // currentLevel is dereferenced here, so the dialog needs a non-null level.
            if(LevelTitleDialog.this.currentLevel.equals(level)) {
                holder.label.setTextColor(ColorUtils.getProbeLineColor());
            } else {
                holder.label.setTextColor(Color.BLACK);
            }

            // 高分屏字号调整
            boolean highDpi = DisplayUtils.isHighDpi();
            holder.label.setTextSize(highDpi ? 12.5f : 14.5f);
            return arg1;
        }
    }

    /**
     * Runs the network call on its own thread and touches views only through handler messages.
     */
    private class LevelTitleFetchThread extends Thread {
        public LevelTitleFetchThread() {
            // Runs on the constructing thread, where setting visibility is allowed.
            LevelTitleDialog.this.progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            String s = ConnectUtil.getInstance().getLevelList();
            Message msg = handler.obtainMessage();
            // An empty or null reply is reported as a network error.
            if(TextUtils.isEmpty(s)) {
                msg.what = 1;
                msg.obj = LevelTitleDialog.this.dialog.getContext().getString(R.string.if_net_error);
            } else {
                try {
                    JSONObject response = new JSONObject(s);
                    String code = response.optString("code");
                    String msgg = response.optString("msg");
                    // Any code other than "0" becomes an error text from
                    // ConnectUtil.getErrorMessage, using the reply's msg.
                    if(!code.equals("0")) {
                        msg.what = 1;
                        msg.obj = ConnectUtil.getErrorMessage(code, msgg);
                    } else {
                        JSONArray data = response.optJSONArray("data");
                        List<DatLevelTitle> titles = new ArrayList<DatLevelTitle>();
                        if(data != null && data.length() > 0) {
                            for(int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                DatLevelTitle title = new DatLevelTitle();
                                // Only entries whose resolve returns true are kept.
                                if(title.resolve(item)) {
                                    titles.add(title);
                                }
                            }
                        }

                        // A successful reply with no usable entries is reported as no data, so the
                        // adapter never receives an empty list.
                        if(titles.size() <= 0) {
                            msg.what = 1;
                            msg.obj = LevelTitleDialog.this.dialog.getContext().getString(R.string.if_no_data);
                        } else {
                            msg.what = 0;
                            // Sorted by DatLevelTitle's own ordering before the handler searches
                            // it for currentLevel.
                            Collections.sort(titles);
                            msg.obj = titles;
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    msg.what = 1;
                    // A parse failure puts the exception message into the formatted error string.
                    msg.obj = LevelTitleDialog.this.dialog.getContext().getString(R.string.connectutil_resolve_fail, e.getMessage());
                }
            }
            // Sent on every path, so the progress view is hidden whenever the dialog is still
            // showing.
            handler.sendMessage(msg);
        }
    }
}
