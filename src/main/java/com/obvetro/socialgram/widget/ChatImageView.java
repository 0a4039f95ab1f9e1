/*
 * Shows an image clipped to a chat-bubble shape, in one of two modes chosen by whether a
 * nine-patch frame attribute is set. With a frame, the frame is drawn into an off-screen bitmap
 * and the image is composited over it with SRC_IN, so only the frame's opaque pixels keep image
 * colour; onDraw then copies that bitmap. Without a frame, the image becomes a clamped
 * BitmapShader on the paint, and onDraw fills a rounded-rectangle path with an arrow on the left
 * or right. Each image setter and each size change stores a source bitmap and calls updateBitmap,
 * which builds nothing until the view has a non-zero size and a bitmap.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

public class ChatImageView extends ImageView {
	private final int reserved = 0;
	private final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/**
	 * Fallback width and height for drawables that report neither an intrinsic size nor usable
	 * bounds.
	 */
	private final int defaultSize = DisplayUtils.dpToPx(250.0F);
	private NinePatchDrawable frameDrawable;
	private Paint paint;
	private int bubbleDirection;
	private float arrowWidth;
	private float arrowHeight;
	private BitmapShader bitmapShader;
	private Bitmap sourceBitmap;
	/**
	 * The mask canvas is kept as a field because updateMatrix transforms it after the frame is
	 * drawn and before the image is drawn.
	 */
	private Bitmap maskBitmap;
	private Canvas maskCanvas;
	/**
	 * Distance along the tail from its first edge to the arrow tip.
	 */
	private float arrowTipOffset;
	/**
	 * A value of -1 means unset: only a positive offset draws a tail, and the top offset wins if
	 * both are positive.
	 */
	private float topTailOffset = -1;
	private float bottomTailOffset = -1;
	/**
	 * Radii in the order top-left, top-right, bottom-right, bottom-left, as the path builders
	 * index them.
	 */
	private float[] cornerRadii = new float[4];

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public ChatImageView(Context context) {
		this(context, null);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ChatImageView);
		frameDrawable = (NinePatchDrawable) typedArray.getDrawable(0);
		// Read before width and tip offset because both default from it: a 20dp arrow gets a 20dp
		// width and a tip 10dp along, centred on the tail.
		arrowHeight = typedArray.getDimension(2, DisplayUtils.dpToPx(20.0F));
		arrowWidth = typedArray.getDimension(1, arrowHeight);
		arrowTipOffset = typedArray.getDimension(5, arrowHeight / 2);
		topTailOffset = typedArray.getDimension(3, topTailOffset);
		bottomTailOffset = typedArray.getDimension(4, bottomTailOffset);
		cornerRadii[0] = typedArray.getDimension(6, 0);
		cornerRadii[1] = typedArray.getDimension(7, 0);
		cornerRadii[2] = typedArray.getDimension(8, 0);
		cornerRadii[3] = typedArray.getDimension(9, 0);
		// Zero selects the left-arrow path; any other value selects the right-arrow path.
		bubbleDirection = typedArray.getInteger(10, 0);
		typedArray.recycle();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// maskBitmap stays null until updateBitmap first succeeds, so nothing is drawn before
		// then; clearing the xfermode undoes the SRC_IN mode set in buildMaskBitmap.
		if (frameDrawable != null) {
			if (maskBitmap != null) {
				canvas.drawBitmap(maskBitmap, 0, 0, null);
			}
			paint.setXfermode(null);
		} else {
			// super.onDraw is not called, so the image appears only through the shader filling
			// this path, which is rebuilt from the current size and padding on every draw.
			if (bubbleDirection == 0) {
				canvas.drawPath(buildLeftBubblePath(), paint);
			} else {
				canvas.drawPath(buildRightBubblePath(), paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int oldh) {
		super.onSizeChanged(w, h, old_w, oldh);
		updateBitmap();
	}

	private void updateBitmap() {
		// updateMatrix divides by these sizes and reads sourceBitmap, so both must be present
		// first.
		if (getWidth() == 0 || getHeight() == 0 || sourceBitmap == null) {
			return;
		}
		if (frameDrawable != null) {
			buildMaskBitmap();
		} else {
			applyShader();
		}
	}

	private void applyShader() {
		bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint.setShader(bitmapShader);
		updateMatrix();
	}

	/**
	 * The order matters: the frame is drawn first as the destination, then the canvas is
	 * transformed, and only then is the image drawn with SRC_IN so it shows only where the frame
	 * has pixels.
	 */
	private void buildMaskBitmap() {
		maskBitmap = Bitmap.createBitmap(getWidth(),
				getHeight(), bitmapConfig);
		maskCanvas = new Canvas(maskBitmap);
		frameDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom()
				- getTop());
		frameDrawable.draw(maskCanvas);
		updateMatrix();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		maskCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
	}

	private Path buildRightBubblePath() {
		Path result = new Path();
		RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getRight()
				- getLeft() - getPaddingRight(), getBottom() - getTop()
				- getPaddingBottom());
		// TOP
		result.moveTo(rectF.left + cornerRadii[0], rectF.top);
		// The body leaves an arrowWidth strip on the right for the tail, and the outline runs
		// clockwise from the top-left corner.
		result.lineTo(rectF.right - cornerRadii[1] - arrowWidth, rectF.top);
		result.arcTo(new RectF(rectF.right - arrowWidth - 2 * cornerRadii[1],
				rectF.top, rectF.right - arrowWidth, rectF.top + 2
						* cornerRadii[1]), 270, 90);
		// RIGHT
		if (topTailOffset > 0) {
			// With r1 = 8, topTailOffset = 12, arrowHeight = 20 and tip offset 10, the tail spans
			// top+20 to top+40 and its tip touches the right edge at top+30.
			result.lineTo(rectF.right - arrowWidth, rectF.top
					+ cornerRadii[1] + topTailOffset);
			result.lineTo(rectF.right, rectF.top + cornerRadii[1]
					+ topTailOffset + arrowTipOffset);
			result.lineTo(rectF.right - arrowWidth, rectF.top + cornerRadii[1]
					+ topTailOffset + arrowHeight);
			result.lineTo(rectF.right - arrowWidth, rectF.bottom
					- cornerRadii[2]);
		} else if (bottomTailOffset > 0) {
			// Bottom tails are measured upward from the bottom-right corner, so the tail's upper
			// end is listed first.
			result.lineTo(rectF.right - arrowWidth, rectF.bottom
					- cornerRadii[2] - bottomTailOffset - arrowHeight);
			result.lineTo(rectF.right, rectF.bottom - cornerRadii[2]
					- bottomTailOffset - arrowTipOffset);
			result.lineTo(rectF.right - arrowWidth, rectF.bottom
					- cornerRadii[2] - bottomTailOffset);
			result.lineTo(rectF.right - arrowWidth, rectF.bottom
					- cornerRadii[2]);
		} else {
			result.lineTo(rectF.right - arrowWidth, rectF.bottom
					- cornerRadii[2]);
		}
		// BOTTOM
		result.arcTo(
				new RectF(rectF.right - arrowWidth - 2 * cornerRadii[2],
						rectF.bottom - 2 * cornerRadii[2], rectF.right
								- arrowWidth, rectF.bottom), 0, 90);
		result.lineTo(rectF.left + cornerRadii[3], rectF.bottom);
		result.arcTo(new RectF(rectF.left, rectF.bottom - 2 * cornerRadii[3],
				rectF.left + 2 * cornerRadii[3], rectF.bottom), 90, 90);
		// LEFT
		result.lineTo(rectF.left, rectF.top + cornerRadii[0]);
		result.arcTo(new RectF(rectF.left, rectF.top, rectF.left + 2
				* cornerRadii[0], rectF.top + 2 * cornerRadii[0]), 180, 90);
		result.close();
		return result;
	}

	private Path buildLeftBubblePath() {
		Path result = new Path();
		RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getRight()
				- getLeft() - getPaddingRight(), getBottom() - getTop()
				- getPaddingBottom());
		// TOP
		result.moveTo(rectF.left + cornerRadii[0] + arrowWidth, rectF.top);
		// The mirror of the right bubble: the arrowWidth strip is on the left, and the left edge
		// is walked upward, so each tail's points come bottom to top.
		result.lineTo(rectF.right - cornerRadii[1], rectF.top);
		result.arcTo(new RectF(rectF.right - 2 * cornerRadii[1], rectF.top,
				rectF.right, rectF.top + 2 * cornerRadii[1]), 270, 90);
		// RIGHT
		result.lineTo(rectF.right, rectF.bottom - cornerRadii[2]);
		result.arcTo(
				new RectF(rectF.right - 2 * cornerRadii[2], rectF.bottom - 2
						* cornerRadii[2], rectF.right, rectF.bottom), 0, 90);
		// BOTTOM
		result.lineTo(rectF.left + arrowWidth + cornerRadii[3], rectF.bottom);
		result.arcTo(new RectF(rectF.left + arrowWidth, rectF.bottom - 2
				* cornerRadii[3], rectF.left + arrowWidth + 2 * cornerRadii[3],
				rectF.bottom), 90, 90);
		// LEFT
		if (topTailOffset > 0) {
			result.lineTo(
					rectF.left + arrowWidth,
					rectF.top + cornerRadii[0] + topTailOffset
							+ arrowHeight);
			result.lineTo(rectF.left, rectF.top + cornerRadii[0]
					+ topTailOffset + arrowTipOffset);
			result.lineTo(rectF.left + arrowWidth, rectF.top + cornerRadii[0]
					+ topTailOffset);
			result.lineTo(rectF.left + arrowWidth, rectF.top + cornerRadii[0]);
		} else if (bottomTailOffset > 0) {
			result.lineTo(rectF.left + arrowWidth, rectF.bottom
					- cornerRadii[3] - bottomTailOffset);
			// With a bottom tail the tip sits at bottom - r3 - bottomTailOffset - arrowTipOffset.
			result.lineTo(rectF.left, rectF.bottom - cornerRadii[3]
					- bottomTailOffset - arrowTipOffset);
			result.lineTo(rectF.left + arrowWidth, rectF.bottom
					- cornerRadii[3] - bottomTailOffset - arrowHeight);
			result.lineTo(rectF.left + arrowWidth, rectF.top + cornerRadii[0]);
		} else {
			result.lineTo(rectF.left + arrowWidth, rectF.top + cornerRadii[0]);
		}
		result.arcTo(
				new RectF(rectF.left + arrowWidth, rectF.top, rectF.left
						+ arrowWidth + 2 * cornerRadii[0], rectF.top + 2
						* cornerRadii[0]), 180, 90);
		result.close();
		return result;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The bitmap is kept as given, without conversion.
		sourceBitmap = bm;
		updateBitmap();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		sourceBitmap = drawableToBitmap(drawable);
		updateBitmap();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		sourceBitmap = drawableToBitmap(getDrawable());
		updateBitmap();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// A null URI leaves sourceBitmap null, so updateBitmap returns without rebuilding.
		sourceBitmap = uri != null ? drawableToBitmap(getDrawable()) : null;
		updateBitmap();
	}

	/**
	 * A BitmapDrawable yields its own bitmap; any other drawable is rasterized at its intrinsic
	 * size, else its bounds, else a defaultSize square, and its bounds are reset to that bitmap
	 * size.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable != null) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			if (width <= 0) {
				Rect bounds = drawable.getBounds();
				if (bounds != null) {
					width = bounds.right - bounds.left;
					height = bounds.bottom - bounds.top;
				}
			}
			if (width <= 0) {
				width = height = defaultSize;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Scales the image to cover the view and centres the overflow. For a 400x200 source in a
	 * 100x100 view, the source is wider, so scale = 100/200 = 0.5, the scaled width is 200, and dx
	 * = (100 - 200) * 0.5 = -50, cropping 50px from each side.
	 */
	private void updateMatrix() {
		float scale;
		float dx = 0, dy = 0;
		if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() > (float) getWidth()
				/ getHeight()) {
			scale = (float) getHeight() / sourceBitmap.getHeight();
			dx = (getWidth() - sourceBitmap.getWidth() * scale) * 0.5f;
		} else {
			scale = (float) getWidth() / sourceBitmap.getWidth();
			dy = (getHeight() - sourceBitmap.getHeight() * scale) * 0.5f;
		}
		if (frameDrawable != null) {
			// Translating and then scaling the canvas maps an image point p to p * scale + d, the
			// same mapping that the shader matrix builds with setScale followed by postTranslate.
			maskCanvas.translate(dx, dy);
			maskCanvas.scale(scale, scale);
		} else {
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(dx, dy);
			bitmapShader.setLocalMatrix(matrix);
		}
	}
}
