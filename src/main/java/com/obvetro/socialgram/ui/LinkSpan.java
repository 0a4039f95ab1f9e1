/*
 * Styles a span of text as a grey underlined link and, on tap, opens a LevelTitleDialog built from
 * the string passed in as url.
 */
package com.obvetro.socialgram.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obvetro.socialgram.widget.LevelTitleDialog;

/**
 * Underlined grey span that opens a LevelTitleDialog for its text when tapped.
 */
class LinkSpan extends ClickableSpan {

	private final String url;
	final TitleRegularActivity activity;

	LinkSpan(TitleRegularActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void updateDrawState(TextPaint painter) {
		// The superclass applies the link colour and underline first; the colour is then replaced
		// with opaque grey.
		super.updateDrawState(painter);
		painter.setColor(0xFF919191);
		painter.setUnderlineText(true);
	}

	@Override
	public void onClick(View widget) {
		new LevelTitleDialog(activity, url).show();
	}
}
