/*
 * Builds and shows a list dialog for choosing sports, either one or many, from a given menu plus
 * any tags the user types in. The constructor fills the package-visible fields items, selected and
 * adapter, and the click listeners in this package change those fields directly.
 * MenuItemClickListener toggles entries in selected, AddTagConfirmListener inserts typed tags at
 * the front of both lists, and OkClickListener hands selected to the OnSelectListener. After each
 * change the listener calls notifyDataSetChanged so MenuAdapter repaints the markers. Item taps
 * are ignored while no listener is set, so setListener must be called before the user picks
 * anything.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.ArrayList;
import java.util.List;

public class SportSelectDialog {
    private Dialog dialog;
    /**
     * When this is false, selected is cut down to one entry in the constructor and replaced on
     * each tap.
     */
    boolean multiSelect;
    OnSelectListener listener;
    /**
     * Starts empty, and is replaced by the split preset string when one is given. The adapter, the
     * click listeners and the OnSelectListener all see this same list object.
     */
    List<String> selected = new ArrayList<>();
    /**
     * Rows shown in the list. MenuAdapter holds this same list object, so inserts made by the
     * listeners appear after notifyDataSetChanged.
     */
    List<String> items;
    MenuAdapter adapter;

    public SportSelectDialog(Context context, String selectedStrs, List<String> menuItems, String title, boolean multiSelect) {
        this.multiSelect = multiSelect;

        if (!TextUtils.isEmpty(selectedStrs)) {
            selected = StringUtil.splitBySeparator(selectedStrs);
            // In single-select mode, entries are removed from the end until one is left. A preset
            // of three entries keeps only the first.
            if (selected != null && selected.size() > 1 && !multiSelect) {
                while (selected.size() > 1) {
                    selected.remove(selected.size() - 1);
                }
            }
        }

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_tab);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is the screen width less 40 dp and the screen height less 80 dp. For example,
        // on a 1080 px wide screen where 40 dp is 120 px, the dialog is 960 px wide.
        lp.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40);
        lp.height = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(80);
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        LinearLayout llParent = (LinearLayout) window.findViewById(R.id.ll_parent);
        VersionCompat.setViewBackground(llParent, ImageUtils.createRoundRectDrawable(Color.WHITE, DisplayUtils.dpToPx(10)));

        TextView title1 = (TextView) window.findViewById(R.id.tv_title);
        title1.setText(title);

        LinearLayout llAdd = (LinearLayout) window.findViewById(R.id.ll_add);
        TextView tvAddHint = (TextView) window.findViewById(R.id.tv_addhint);

        // The add row opens an input dialog for a custom tag, and closes this dialog while that
        // input is shown.
        llAdd.setOnClickListener(new AddTagClickListener(this, context));

        ListView lvMenu = (ListView) window.findViewById(R.id.lv_menu);
        items = new ArrayList<>();

        // Entries are copied into a new list, so tags added later do not change the caller's
        // menuItems.
        for (int i = 0; i < menuItems.size(); i++) {
            items.add(menuItems.get(i));
        }

        // Preset choices that are not in the menu are put at the top so they stay visible and can
        // be unselected. Each is inserted at index 0, so missing presets x then y end up listed as
        // y, x.
        for (int i = 0; i < selected.size(); i++) {
            String str = selected.get(i);
            if (!items.contains(str)) {
                items.add(0, str);
            }
        }

        adapter = new MenuAdapter(items, context);
        lvMenu.setAdapter(adapter);

        lvMenu.setOnItemClickListener(new MenuItemClickListener(this, context));

        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        int radius = DisplayUtils.dpToPx(10);
        int color = 0xffafafaf;  //可以改背景的颜色
        int pressedColor = ColorUtils.withAlpha(color, 0.5f);
        // The same radius is used for all eight entries of the corner array.
        float[] radiusAll = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        VersionCompat.setViewBackground(tvCancel, ImageUtils.createRoundRectStateDrawable(color, pressedColor, radiusAll, android.R.attr.state_pressed));
        tvCancel.setOnClickListener(new CancelClickListener(this));

        TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
        color = ColorUtils.getProbeLineColor();
        pressedColor = ColorUtils.withAlpha(color, 0.5f);
        VersionCompat.setViewBackground(tvOk, ImageUtils.createRoundRectStateDrawable(color, pressedColor, radiusAll, android.R.attr.state_pressed));
        tvOk.setOnClickListener(new OkClickListener(this));

        // High-density screens get text 2 sp smaller on the title and both buttons, and on the add
        // hint as well.
        boolean isHDpi = DisplayUtils.isHighDpi();
        title1.setTextSize(isHDpi ? 15 : 17);
        tvCancel.setTextSize(isHDpi ? 14 : 16);
        tvOk.setTextSize(isHDpi ? 14 : 16);
        tvAddHint.setTextSize(isHDpi ? 13 : 15);
    }

    public void show() {
        // Any exception from showing is printed and swallowed, so the tag listeners can call
        // show() without their own error handling.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Called on cancel, on ok, and before the tag input opens. As with show(), errors are only
        // printed.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each entry of items to a row, and reads the outer selected list to decide which marker
     * to draw.
     */
    class MenuAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;

        /**
         * menuItems is the dialog's own items list, not a copy, so the listeners' inserts change
         * what this adapter counts and draws.
         */
        private MenuAdapter(List<String> menuItems, Context context) {
            this.items = menuItems;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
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
            ViewHolder holder = null;

            // Rows are recycled. A new row keeps its looked-up views in a ViewHolder stored as the
            // row's tag, and a reused row reads them back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.listview_sport, null);
                holder.menuText = (TextView) convertView.findViewById(R.id.tv_menu);
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_parent);
                holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_select);
                holder.selectView = (View) convertView.findViewById(R.id.view_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String menu = items.get(position);
            holder.menuText.setText(menu);

            // A new pressed-state background is created each time a row is bound.
            StateListDrawable stateDrawable = ImageUtils.createRectStateDrawable(0xffffff, 0x11000000, android.R.attr.state_pressed);
            VersionCompat.setViewBackground(holder.container, stateDrawable);

            // Both branches set both backgrounds. Otherwise a recycled row would keep the marker
            // of the entry it showed before. Chosen rows get a ring and a filled dot in the
            // probe-line color, and the others get a grey ring.
            if (selected.contains(menu)) {
                int color = ColorUtils.getProbeLineColor();
                GradientDrawable gdBorder = ImageUtils.createCircleStrokeDrawable(color, DisplayUtils.dpToPx(1));
                VersionCompat.setViewBackground(holder.selectLayout, gdBorder);

                GradientDrawable gd = ImageUtils.createCircleDrawable(color);
                VersionCompat.setViewBackground(holder.selectView, gd);
            } else {
                GradientDrawable gdBorder = ImageUtils.createCircleStrokeDrawable(0xffb3b3b3, DisplayUtils.dpToPx(1));
                VersionCompat.setViewBackground(holder.selectLayout, gdBorder);

                GradientDrawable gd = ImageUtils.createCircleDrawable(0xffffff);
                VersionCompat.setViewBackground(holder.selectView, gd);
            }

            boolean isHDpi = DisplayUtils.isHighDpi();
            holder.menuText.setTextSize(isHDpi ? 13.5f : 15.5f);

            return convertView;
        }

        private class ViewHolder {
            private TextView menuText;
            private LinearLayout container;
            private RelativeLayout selectLayout;
            private View selectView;
        }
    }

    /**
     * Receives the dialog's live selected list when OK is tapped.
     */
    public interface OnSelectListener {
        void onSelected(List<String> text);
    }
}
