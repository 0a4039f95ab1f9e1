/*
 * A LinearLayout that paints its own rounded, shadowed background behind its children. Colors and
 * radii come from styleable attributes, with the fields' values as defaults.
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
import android.widget.LinearLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;

public class CardView extends LinearLayout {
    private Paint paint;
    private RectF bounds;
    private float shadowRadius = 6;
    private float cornerRadius = 6;
    private int shadowColor = 0xFFbebebe;
    private int backgroundColor = 0xFFffffff;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.cardview);
        int bc = ColorUtils.resolveColor(context, t, 2);
        // A result of -1 from resolveColor keeps the default color.
        if (bc != -1) {
            backgroundColor = bc;
        }

        bc = ColorUtils.resolveColor(context, t, 3);
        if (bc != -1) {
            shadowColor = bc;
        }

        shadowRadius = t.getDimension(0, shadowRadius);
        cornerRadius = t.getDimension(1, cornerRadius);
        t.recycle();
        initPaint();
    }

    @TargetApi(11)
	public void initPaint() {
        paint = new Paint();
        bounds = new RectF(0, 0, getWidth(), getHeight());
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        // The shadow is drawn 2 px below the shape. Shadow layers on shapes need software
        // rendering, hence the software layer on API 11 and up.
        paint.setShadowLayer(shadowRadius, 0, 2, shadowColor);
        if (android.os.Build.VERSION.SDK_INT >=11) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // LinearLayout skips onDraw by default. This flag makes the background paint.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the rectangle by shadowRadius on every side, so the shadow stays inside the
        // view's bounds. The size is taken here because the width and height were still zero in
        // initPaint.
        bounds.left = shadowRadius;
        bounds.top = shadowRadius;
        bounds.right = getWidth() - shadowRadius;
        bounds.bottom = getHeight() - shadowRadius;
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

    }

}
