/*
 * Renders the ImageView's normal content into an offscreen bitmap, clears the selected corners to
 * transparent, then copies the result to the real canvas. onSizeChanged creates that bitmap at the
 * view's size, so onDraw depends on it having run. Corners come from bit flags at attribute index
 * 2 (top-left by default), and radii from indices 0 and 1.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.obvetro.socialgram.R;

public class RoundCornerImageView extends ImageView {

	private float radiusY = 10f;
	private float radiusX = 10f;

	private int viewWidth = 300;
	private int viewHeight = 400;

	private Bitmap maskBitmap;
	private Canvas maskCanvas;
	private Paint maskPaint;
	private Paint bitmapPaint;
	public static final int LeftBottomCorner = 0x0002;

	public static final int LeftTopCorner = 0x0001;

	public static final int RightBottomCorner = 0x0008;

	public static final int RightTopCorner = 0x0004;

	private int cornerFlags = -1;

	public RoundCornerImageView(Context context) {
		this(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.roundrec);

		// Radii given in any type other than float or dimension are ignored, and the 10 pixel
		// default stays.
		TypedValue radiusXTV = typedArray.peekValue(0);
		float radiusX;
		if (radiusXTV != null) {
			switch (radiusXTV.type) {
			case TypedValue.TYPE_FLOAT:
				radiusX = typedArray.getFloat(0, this.radiusX);
				this.radiusX = radiusX;
				break;

			case TypedValue.TYPE_DIMENSION:
				radiusX = typedArray.getDimension(0, this.radiusX);
				this.radiusX = radiusX;
				break;
			}
		}

		TypedValue radiusYTV = typedArray.peekValue(1);
		float radiusY;
		if (radiusYTV != null) {
			switch (radiusYTV.type) {
			case TypedValue.TYPE_FLOAT:
				radiusY = typedArray.getFloat(1, this.radiusY);
				this.radiusY = radiusY;
				break;

			case TypedValue.TYPE_DIMENSION:
				radiusY = typedArray.getDimension(1, this.radiusY);
				this.radiusY = radiusY;
				break;
			}
		}

		int cornerFlags = typedArray.getInt(2, LeftTopCorner);
		this.cornerFlags = cornerFlags;

		typedArray.recycle();
		initPaints(context);
	}

	private void initPaints(Context context) {
		maskPaint = new Paint();
		int color = Color.WHITE;
		maskPaint.setColor(color);
		maskPaint.setAntiAlias(true);
		// DST_OUT keeps destination pixels only where the source is transparent, so this opaque
		// paint erases whatever it covers.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas(maskBitmap);
	}

	// a flag value of -1 means no corner is rounded
	private boolean hasCorner(int flag) {
		// Every bit of flag must be set; flags 0x5 match 0x1 and 0x4 but not 0x2.
		return (cornerFlags != -1 && (cornerFlags & flag) == flag);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Clearing first keeps the previous frame's pixels from showing through.
		maskBitmap.eraseColor(Color.TRANSPARENT);
		try {
			// Draws the image into the offscreen canvas; if it throws, the trace is printed and
			// corners are still cut from whatever was drawn.
			super.onDraw(maskCanvas);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (hasCorner(LeftTopCorner)) {
			drawTopLeft(maskCanvas);
		}
		if (hasCorner(RightTopCorner)) {
			drawTopRight(maskCanvas);
		}
		if (hasCorner(LeftBottomCorner)) {
			drawBottomLeft(maskCanvas);
		}
		if (hasCorner(RightBottomCorner)) {
			drawBottomRight(maskCanvas);
		}
		canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
	}

	private void drawTopLeft(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, radiusY);
		path.lineTo(0, 0);
		path.lineTo(radiusX, 0);
		// Arc on the ellipse in (0, 0, 2·radiusX, 2·radiusY), from its top point counterclockwise
		// back to (0, radiusY), closing the corner region.
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
		path.close();
		canvas.drawPath(path, maskPaint);
	}

	private void drawBottomLeft(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		// Arc from the bottom point (radiusX, height) clockwise to the left point (0, height -
		// radiusY).
		path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, maskPaint);
	}

	private void drawBottomRight(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		// Arc from the right point (width, height - radiusY) to the bottom point (width - radiusX,
		// height).
		path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, maskPaint);
	}

	private void drawTopRight(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		// Arc from the top point (width - radiusX, 0) to the right point (width, radiusY).
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0 + radiusY * 2), -90, 90);
		path.close();
		canvas.drawPath(path, maskPaint);
	}

}
