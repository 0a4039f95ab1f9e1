/*
 * A TextView that paints a solid bar of barHeight pixels across the bottom of its bounds and then
 * draws the text over it. The bar colour comes from attribute index 1 and its height from index 0,
 * with a default height of 8 px.
 */
package com.obvetro.socialgram.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;

public class TitleView extends TextView {

	private Paint paint;
	private RectF bounds;
	private int barColor = 0xFFFFBBB4;
	private float barHeight = 8;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titleView);
		int color = ColorUtils.resolveColor(context, a, 1);
		if (color != -1) {
			barColor = color;
		}
		barHeight = a.getDimension(0, barHeight);
		a.recycle();
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init() {
		paint = new Paint();
		// The view has no size yet, so onDraw sets every edge of bounds on each draw.
		bounds = new RectF(0, 0, getWidth(), getHeight());

		paint.setAntiAlias(true);
		paint.setColor(barColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.left = 0;
		bounds.top = getHeight() - barHeight;
		bounds.right = getWidth();
		bounds.bottom = getHeight();
		canvas.drawRect(bounds, paint);
		// Drawing the bar before super.onDraw keeps it beneath the text.
		super.onDraw(canvas);
	}
}
