/*
 * Static helpers for colour integers: blending two colours, scaling alpha, brightening, and
 * resolving a colour from a styled attribute or from the probe line colour resource through
 * VersionCompat.
 */
package com.obvetro.socialgram.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import com.obvetro.socialgram.R;

public class ColorUtils {
	public static int blendColors(float fraction, int startValue, int endValue) {
		int r1 = Color.red(startValue);
		int b1 = Color.blue(startValue);
		int g1 = Color.green(startValue);
		
		int r2 = Color.red(endValue);
		int b2 = Color.blue(endValue);
		int g2 = Color.green(endValue);
		
		// Each channel moves linearly and the +0.5 rounds it: fraction 0.5 from red 0 to 255 gives
		// 127.5 + 0.5 = 128. The result is always fully opaque.
		int r = (int) (r1 + ((r2 - r1) * fraction + 0.5));
		int g = (int) ((g2 - g1) * fraction + 0.5 + g1);
		int b = (int) ((b2 - b1) * fraction + 0.5 + b1);
		
		return Color.argb(255, r, g, b);
	}

	public static int getProbeLineColor() {
		return VersionCompat.getColorRes(R.color.probe_line_color);
	}
	
	public static int getProbeLineColor(Context context) {
		return VersionCompat.getColor2(context, R.color.probe_line_color);
	}
	
	public static int withAlpha(int color, float alpha) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// Example: alpha 200 with factor 2.0 gives 400, which is clamped to 255; a factor of 0.5
		// gives 100.
		int a = (int) (Color.alpha(color) * alpha);
		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;
		if (a > 255) a = 255;
		return Color.argb(a, r, g, b);
	}
	
	public static int addBrightness(int color, int value) {
		// Example: red 240 plus 30 gives 270, which is clamped to 255; the result is opaque.
		int r = Color.red(color) + value;
		int g = Color.green(color) + value;
		int b = Color.blue(color) + value;
		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;
		return Color.rgb(r, g, b);
	}
	
	public static int resolveColor(Context context, TypedArray a, int index) {
		// Returns -1 when the attribute is unset, or is neither a reference nor an ARGB8 colour; a
		// reference is resolved through VersionCompat.getColor2.
		TypedValue value = a.peekValue(index);
        int color = -1;
        if (value != null) {
            if (value.type == TypedValue.TYPE_REFERENCE) {
                int attrResId = a.getResourceId(index, -1);
                if (attrResId != -1) {
                	color = VersionCompat.getColor2(context, attrResId);
                }
            } else if (value.type == TypedValue.TYPE_INT_COLOR_ARGB8) {
                color = a.getColor(index, -1);
            }
        }
        return color;
    }
}
