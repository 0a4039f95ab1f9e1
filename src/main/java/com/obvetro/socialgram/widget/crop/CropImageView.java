/*
 * Fits a bitmap into the view, scaled and centred, and keeps a crop frame over it in view
 * coordinates. Setting the bitmap, the ratio or a fixed size, or a change of view size, rebuilds
 * both rectangles through resetCropRect. A touch either moves the frame or drags one corner while
 * the opposite corner stays fixed, and the frame stays within the image rectangle.
 * getBitmapCropRect maps the frame back to bitmap pixels by the fit scale, for both the cropped
 * bitmap and the range.
 */
package com.obvetro.socialgram.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame keeps the aspect ratio
 * given by setAspectRatio; it can be dragged, and resized from its corners unless setCropSize
 * gave it a fixed size. getCroppedImage and getCropRange work in the bitmap's own pixels.
 */
public class CropImageView extends View {

	private static final int MOVE = 1;
	private static final int CORNER = 2;

	private Bitmap bitmap;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private int cropWidth;
	private int cropHeight;

	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 24 dp: how near a corner a touch must land; stroke widths and corner marks are derived from
	 * it.
	 */
	private final float touchRadius;
	private final float minCropSize;

	private int touchMode;
	// the corner that stays put while another one is dragged
	private float anchorX, anchorY;
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		touchRadius = 24 * density;
		minCropSize = 40 * density;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetCropRect();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (aspectRatioX <= 0 || aspectRatioY <= 0) {
			return;
		}
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		resetCropRect();
	}

	/**
	 * Fixes the frame to this size in view pixels; 0 or less leaves it resizable.
	 */
	public void setCropSize(int width, int height) {
		cropWidth = width;
		cropHeight = height;
		resetCropRect();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetCropRect();
	}

	private boolean isFixedSize() {
		return cropWidth > 0 && cropHeight > 0;
	}

	/** Fits the bitmap into the view and centres a new frame on it. */
	private void resetCropRect() {
		// Until layout gives a size, or while there is no bitmap, the rectangles stay as they are;
		// onSizeChanged calls this again once the view is sized.
		if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			invalidate();
			return;
		}
		// Fit scale, e.g. a 2000x1000 bitmap in a 1080x1920 view: min(0.54, 1.92) = 0.54, so the
		// image is 1080x540 and sits at (0, 690, 1080, 1230).
		float scale = Math.min(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
		float iw = bitmap.getWidth() * scale;
		float ih = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - iw) / 2, (getHeight() - ih) / 2, (getWidth() + iw) / 2, (getHeight() + ih) / 2);
		float w, h;
		if (isFixedSize()) {
			w = Math.min(cropWidth, iw);
			h = Math.min(cropHeight, ih);
		} else {
			// Largest frame of the ratio inside the image: for 1:1 in the 1080x540 image, w 1080
			// gives h 1080, too tall, so h becomes 540 and w 540, centred as (270, 690, 810,
			// 1230).
			w = iw;
			h = w * aspectRatioY / aspectRatioX;
			if (h > ih) {
				h = ih;
				w = h * aspectRatioX / aspectRatioY;
			}
		}
		cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2,
				imageRect.centerY() + h / 2);
		invalidate();
	}

	/** The frame in bitmap pixels, as {left, top, width, height}. */
	private RectF getBitmapCropRect() {
		// Bitmap pixels per view pixel (2000 / 1080 in the example). The RectF holds left, top,
		// right, bottom clamped to the bitmap, and callers take width() and height() from it.
		float scale = bitmap.getWidth() / imageRect.width();
		float left = Math.max(0, (cropRect.left - imageRect.left) * scale);
		float top = Math.max(0, (cropRect.top - imageRect.top) * scale);
		float right = Math.min(bitmap.getWidth(), (cropRect.right - imageRect.left) * scale);
		float bottom = Math.min(bitmap.getHeight(), (cropRect.bottom - imageRect.top) * scale);
		return new RectF(left, top, right, bottom);
	}

	public Bitmap getCroppedImage() {
		if (bitmap == null || imageRect.isEmpty()) {
			return bitmap;
		}
		RectF r = getBitmapCropRect();
		int x = Math.round(r.left);
		int y = Math.round(r.top);
		// At least 1 pixel and no more than what is left after the rounded origin, so createBitmap
		// stays inside the bitmap: x 1999 with a width rounding to 2 in a 2000-wide bitmap gives
		// 1.
		int w = Math.max(1, Math.min(Math.round(r.width()), bitmap.getWidth() - x));
		int h = Math.max(1, Math.min(Math.round(r.height()), bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	/** {left, top, width, height} of the crop in the bitmap's pixels. */
	public float[] getCropRange() {
		if (bitmap == null || imageRect.isEmpty()) {
			return new float[] { 0, 0, 0, 0 };
		}
		RectF r = getBitmapCropRect();
		return new float[] { r.left, r.top, r.width(), r.height() };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || imageRect.isEmpty()) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, null);
		// dim what lies outside the frame
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		// Four bands: full-width strips above and below the frame, then side strips only between
		// its top and bottom, so no area is darkened twice.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, paint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, paint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, paint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(touchRadius / 12);
		canvas.drawRect(cropRect, paint);
		if (!isFixedSize()) {
			paint.setStrokeWidth(touchRadius / 4);
			float c = touchRadius / 2;
			// Short L marks, half the touch radius long, at each corner pointing into the frame;
			// drawn only when corners can be dragged.
			for (float x : new float[] { cropRect.left, cropRect.right }) {
				for (float y : new float[] { cropRect.top, cropRect.bottom }) {
					float dx = x == cropRect.left ? c : -c;
					float dy = y == cropRect.top ? c : -c;
					canvas.drawLine(x, y, x + dx, y, paint);
					canvas.drawLine(x, y, x, y + dy, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchMode = 0;
			if (!isFixedSize()) {
				for (float cx : new float[] { cropRect.left, cropRect.right }) {
					for (float cy : new float[] { cropRect.top, cropRect.bottom }) {
						// A touch within the square of touchRadius around a corner grabs it. If
						// several corners match, the last one checked wins, and the opposite
						// corner becomes the anchor.
						if (Math.abs(x - cx) < touchRadius && Math.abs(y - cy) < touchRadius) {
							touchMode = CORNER;
							anchorX = cx == cropRect.left ? cropRect.right : cropRect.left;
							anchorY = cy == cropRect.top ? cropRect.bottom : cropRect.top;
						}
					}
				}
			}
			if (touchMode == 0 && cropRect.contains(x, y)) {
				touchMode = MOVE;
			}
			lastX = x;
			lastY = y;
			// Keeps the parent from taking the drag over as its own scroll.
			if (touchMode != 0 && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning false for a touch outside the frame leaves the rest of that gesture to
			// other views.
			return touchMode != 0;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == MOVE) {
				moveFrame(x - lastX, y - lastY);
			} else if (touchMode == CORNER) {
				resizeFrame(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = 0;
			return true;
		default:
			return true;
		}
	}

	private void moveFrame(float dx, float dy) {
		// Clamps the step so the frame stays in the image: with the frame at 270..810 in a 0..1080
		// image, dx is kept within -270..270.
		dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
		dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
		cropRect.offset(dx, dy);
	}

	/** Drags the corner opposite the anchor to (x, y), keeping the aspect ratio and the image bounds. */
	private void resizeFrame(float x, float y) {
		// Which side of the anchor the finger is on is decided on each move, so dragging past the
		// anchor flips the frame over.
		boolean toRight = x >= anchorX;
		boolean toBottom = y >= anchorY;
		float ratio = aspectRatioX * 1f / aspectRatioY;
		// Takes the larger of the horizontal pull and the vertical pull turned into a width, then
		// caps it by the room to the image edges. For ratio 1, anchor (810, 1230) and finger (500,
		// 900): w = max(310, 330) = 330, caps 810 and 540 leave 330, and the frame becomes (480,
		// 900, 810, 1230).
		float w = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY) * ratio);
		float maxW = toRight ? imageRect.right - anchorX : anchorX - imageRect.left;
		float maxH = toBottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;
		w = Math.min(w, Math.min(maxW, maxH * ratio));
		// Raises w to minCropSize, but never past the room left, so the cap from the line above
		// still holds.
		w = Math.max(w, Math.min(minCropSize, Math.min(maxW, maxH * ratio)));
		float h = w / ratio;
		float left = toRight ? anchorX : anchorX - w;
		float top = toBottom ? anchorY : anchorY - h;
		cropRect.set(left, top, left + w, top + h);
	}
}
