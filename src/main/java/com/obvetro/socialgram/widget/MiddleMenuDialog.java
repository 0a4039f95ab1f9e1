/*
 * Shows a centered list menu in a dialog, where each entry is a string resource id that serves
 * both as its label and as the value reported on selection. The constructor builds the window and
 * attaches MenuAdapter and MiddleMenuItemClickListener to a ListView, giving both the same items
 * list. The click listener dismisses the dialog and then calls the package-visible callback field,
 * which setCallback fills. A second constructor also adds a translucent status bar on API 19 and
 * later.
 */
package com.obvetro.socialgram.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.List;

public class MiddleMenuDialog {


    private Dialog dialog;

    /**
     * Package-private so MiddleMenuItemClickListener can read it; while null, a selection only
     * closes the dialog.
     */
    MenuItemCallback callback;

    public interface MenuItemCallback {
        void onItemSelected(int id);
    }

    public void setCallback(MenuItemCallback callback) {
        this.callback = callback;
    }


    /**
     * The two-argument constructor runs first, so the dialog and window exist before the flag is
     * added.
     */
    public MiddleMenuDialog(List<Integer> items, Context context, boolean transStatus){
        this(items, context);
        if(transStatus && android.os.Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 半透明状态栏
        }
    }


    /**
     * items holds string resource ids; the same list reference goes to the adapter for labels and
     * to the click listener for the reported values.
     */
    public MiddleMenuDialog(List<Integer> items, Context context){

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_middle_menu);

        window.setWindowAnimations(R.style.DialogWindowAnim);

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        // A white background whose corners are rounded by 2dp.
        VersionCompat.setViewBackground(ll, ImageUtils.createRoundRectDrawable(0xffffffff, DisplayUtils.dpToPx(2)));


        ListView listView = (ListView) window.findViewById(R.id.lv_menu);
        listView.setAdapter(new MenuAdapter(items, context));
        listView.setOnItemClickListener(new MiddleMenuItemClickListener(this, items));
    }

    public void show(){
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss(){
        try {
            // Unlike HeightPickerDialog, dismiss is called even when the dialog is not showing;
            // any exception is printed and swallowed.
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * getItem returns null and getItemId returns 0, so clicks are resolved by position through the
     * click listener's own copy of the list reference.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<Integer> items;
        private Context context;

        private MenuAdapter(List<Integer> items, Context context){
            this.items = items;
            this.context = context;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            MenuViewHolder holder = null;
            // View-holder reuse: a row is inflated once, and recycled rows get their views back
            // from the tag.
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = View.inflate(context, R.layout.listview_middle_menu, null);
                holder.textView = convertView.findViewById(R.id.tv_menu);
                holder.container = convertView.findViewById(R.id.ll_parent);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }

            // 设置按下状态背景
            StateListDrawable drawable = ImageUtils.createRectStateDrawable(0xffffff, 0x11000000, android.R.attr.state_pressed);
            // Unboxing means a null element throws a NullPointerException here.
            int item = items.get(i);

            // The int overload of setText treats the value as a string resource id, so an id that
            // is not a string resource throws Resources.NotFoundException.
            holder.textView.setText(item);

            VersionCompat.setViewBackground(holder.textView, drawable);
            boolean highDpi = DisplayUtils.isHighDpi();
            holder.textView.setTextSize(highDpi ? 14 : 16);
            return convertView;
        }

        private class MenuViewHolder {
            private TextView textView;
            private LinearLayout container;
        }
    }
}
