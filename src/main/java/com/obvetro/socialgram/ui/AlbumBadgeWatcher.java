/*
 * Restyles the fragment's selection-count badge each time its text changes, choosing a shape from
 * the number shown. Counts from 1 to 9 get a fixed red circle, larger counts get a red rounded
 * pill that wraps its text, and zero or less hides the badge.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

class AlbumBadgeWatcher implements TextWatcher {
    final AlbumFragment fragment;

    AlbumBadgeWatcher(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text must parse as an int, since Integer.parseInt throws on empty or non-numeric
        // text.
        int value = Integer.parseInt(s.toString());
        // Example: "0" hides the badge, "4" skips to the else branch and gets the circle, and "12"
        // gets the pill.
        if (value <= 0 || value > 9) {
            if (value <= 0) {
                fragment.selectCountView.setVisibility(View.GONE);
            } else {
                int roundPx = DisplayUtils.dpToPx(10.0f);
                ViewGroup.LayoutParams params = fragment.selectCountView.getLayoutParams();
                // Both sizes are set to -2, replacing the fixed 15dp size that the single-digit
                // branch leaves behind.
                params.width = -2;
                params.height = -2;
                fragment.selectCountView.setLayoutParams(params);
                // Five dp of padding on the left and right and none above or below, so the red
                // background reaches past the digits on each side.
                int paddingH = DisplayUtils.dpToPx(5.0f);
                int paddingV = DisplayUtils.dpToPx(0.0f);
                fragment.selectCountView.setPadding(paddingH, paddingV, paddingH, paddingV);
                int bgColor = Color.parseColor("#ff0000");
                // All eight radius entries are the same 10dp value.
                GradientDrawable drawable = ImageUtils.createRoundedColorDrawable(bgColor,
                        new float[]{roundPx, roundPx, roundPx, roundPx, roundPx, roundPx, roundPx, roundPx});
                VersionCompat.setViewBackground(fragment.selectCountView, drawable);
                fragment.selectCountView.setVisibility(View.VISIBLE);
            }
        } else {
            // A single digit gets a fixed 15dp square with its padding cleared, so padding left by
            // an earlier pill cannot distort the circle.
            ViewGroup.LayoutParams params = fragment.selectCountView.getLayoutParams();
            params.width = DisplayUtils.dpToPx(15.0f);
            params.height = DisplayUtils.dpToPx(15.0f);
            fragment.selectCountView.setLayoutParams(params);
            fragment.selectCountView.setPadding(0, 0, 0, 0);
            int circleColor = Color.parseColor("#ff0000");
            GradientDrawable drawable = ImageUtils.createCircleDrawable(circleColor);
            VersionCompat.setViewBackground(fragment.selectCountView, drawable);
            fragment.selectCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
