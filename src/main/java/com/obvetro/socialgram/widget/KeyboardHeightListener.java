package com.obvetro.socialgram.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * OnLayoutChangeListener for adjusting dialog height on keyboard.
 */
class KeyboardHeightListener implements View.OnLayoutChangeListener {
    private final LinearLayout layout;
    final CommentDialog dialog;

    KeyboardHeightListener(CommentDialog dialog, LinearLayout layout) {
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        Rect rect = new Rect();
        layout.getWindowVisibleDisplayFrame(rect);
        // A visible frame reaching screenType is taken as keyboard closed. Resetting the hint ends
        // reply mode, because SendCommentListener treats any other hint as a reply. A new hint
        // lays the input out again and so calls here again; setting it only on change stops that
        // loop.
        if (rect.bottom == dialog.screenType) {
            String hint = dialog.getString(R.string.postdetail_hint);
            if (!hint.equals(String.valueOf(dialog.inputEdit.getHint()))) {
                dialog.inputEdit.setHint(hint);
            }
            ViewGroup.LayoutParams params = dialog.contentLayout.getLayoutParams();
            int fixedHeight = DisplayUtils.dpToPx(300.0f);
            // setLayoutParams triggers another layout pass and so another call here; setting it
            // only on change stops that loop.
            if (params.height != fixedHeight) {
                params.height = fixedHeight;
                dialog.contentLayout.setLayoutParams(params);
            }
        } else if (rect.bottom < dialog.screenType) {
            ViewGroup.LayoutParams params = dialog.contentLayout.getLayoutParams();
            int maxHeight = DisplayUtils.dpToPx(300.0f);
            // For example, with bottom 1600, topOffset 200, titleHeight 100, inputHeight 150 and 3
            // px per dp: 1600-200-100-150-30 = 1120, capped at 900 (300 dp).
            int availableHeight = rect.bottom - dialog.topOffset - dialog.titleHeight - dialog.inputHeight - DisplayUtils.dpToPx(10.0f);
            int newHeight = Math.min(availableHeight, maxHeight);
            if (params.height != newHeight) {
                params.height = newHeight;
                dialog.contentLayout.setLayoutParams(params);
            }
        }
    }
}
