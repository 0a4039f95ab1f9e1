/*
 * A RelativeLayout that paints a filled circle with a soft drop shadow behind its children, taking
 * the fill colour, shadow colour and blur radius from attributes. The circle is shrunk by the
 * shadow radius so the blur fits inside the view.
 */
package com.obvetro.socialgram.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;

public class ShadowCircle extends RelativeLayout {

	private Paint shadowPaint;
	private float shadowRadius = 6;
	private int shadowColor = 0x0FF16D1E;
	private int fillColor = 0xFFFFFFFF;

	public ShadowCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cardview);
		// Index 2 is the fill colour and index 3 the shadow colour, and a result of -1 keeps the
		// default.
		int color = ColorUtils.resolveColor(context, a, 2);
		if (color != -1) {
			fillColor = color;
		}
		color = ColorUtils.resolveColor(context, a, 3);
		if (color != -1) {
			shadowColor = color;
		}
		shadowRadius = a.getDimension(0, shadowRadius);
		a.recycle();
		initPaint();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initPaint() {
		shadowPaint = new Paint();

		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(fillColor);
		// The shadow is offset 2 px downward only. The software layer below lets it render on
		// shapes under hardware acceleration on older platforms.
		shadowPaint.setShadowLayer(shadowRadius, 0, 2, shadowColor);

		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Layouts skip onDraw by default, and this turns it on.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width sizes and centres the circle: a width of 100 with shadow 6 gives centre
		// (50, 50) and radius 44. A view shorter than its width therefore cuts off the bottom of
		// the circle.
		canvas.drawCircle(getWidth() / 2f, getWidth() / 2f, getWidth() / 2f - shadowRadius, shadowPaint);
	}
}
