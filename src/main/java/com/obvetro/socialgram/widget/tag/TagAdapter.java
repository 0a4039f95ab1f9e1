/*
 * Builds one single-line, centred TextView per tag, with padding and 13 sp text, coloured from the
 * two colour arrays by the tag's position. A convertView that is a TextView is reused and
 * restyled; otherwise a new one is made.
 */
package com.obvetro.socialgram.widget.tag;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvetro.socialgram.utils.DisplayUtils;

import java.util.Arrays;
import java.util.List;

/**
 * One rounded label per tag. Tag i gets textColors[i % textColors.length]; bgColors[0] is how many
 * background colours follow it, and tag i gets the (i % that count)-th of them.
 */
public class TagAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> tags;
	private final int[] textColors;
	private final int[] bgColors;

	public TagAdapter(Context context, List<String> tags, int[] textColors, int[] bgColors) {
		this.context = context;
		this.tags = tags;
		this.textColors = textColors;
		this.bgColors = bgColors;
	}

	public TagAdapter(Context context, String[] tags, int[] textColors, int[] bgColors) {
		// Arrays.asList wraps the array without copying, so the list is fixed in size.
		this(context, Arrays.asList(tags), textColors, bgColors);
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public String getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tagView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int padH = DisplayUtils.dpToPx(context, 10f);
		int padV = DisplayUtils.dpToPx(context, 4f);
		tagView.setPadding(padH, padV, padH, padV);
		tagView.setGravity(Gravity.CENTER);
		tagView.setSingleLine(true);
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tagView.setText(getItem(position));
		if (textColors != null && textColors.length > 0) {
			// Text colours repeat: with 3 text colours, tag 4 gets colour 1.
			tagView.setTextColor(textColors[position % textColors.length]);
		}
		if (bgColors != null && bgColors.length > 1) {
			// The count is bgColors[0], capped to the colours present and at least 1. With {3, A,
			// B, C}, tag 4 gets index 1 + 4 % 3 = 2, colour B; with a count of 0 or less, every
			// tag gets bgColors[1].
			int colorCount = Math.max(1, Math.min(bgColors[0], bgColors.length - 1));
			GradientDrawable background = new GradientDrawable();
			background.setColor(bgColors[1 + position % colorCount]);
			background.setCornerRadius(DisplayUtils.dpToPx(context, 12f));
			tagView.setBackgroundDrawable(background);
		}
		return tagView;
	}
}
