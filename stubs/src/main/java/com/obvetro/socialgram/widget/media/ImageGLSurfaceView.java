package com.obvetro.socialgram.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.obvetro.socialgram.utils.media.FilterProcessor;

/**
 * Stand-in for the CGE engine's GL image view (a renderer): shows the bitmap fitted in the view.
 * The filter goes through the stand-in FilterProcessor, which leaves the picture as it is.
 */
public class ImageGLSurfaceView extends SurfaceView {
	public enum DisplayMode {
		DISPLAY_ASPECT_FIT
	}

	public interface OnRenderListener {
		void onRender();
	}

	public interface OnBitmapReadyListener {
		void onBitmapReady(Bitmap bitmap);
	}

	private Bitmap bitmap;
	private String filterConfig;
	private DisplayMode displayMode = DisplayMode.DISPLAY_ASPECT_FIT;
	private OnRenderListener renderListener;

	public ImageGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setFilterWithConfig(String config) {
		filterConfig = config;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
	}

	/** Told once the view is on screen and can take a picture. */
	public void setSurfaceCreatedCallback(OnRenderListener listener) {
		renderListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (renderListener != null) {
					renderListener.onRender();
				}
			}
		});
	}

	/** The picture with the filter applied, or null without a picture. */
	public void requestResultBitmap(OnBitmapReadyListener listener) {
		FilterProcessor processor = new FilterProcessor();
		processor.setBitmap(bitmap);
		processor.setFilter(filterConfig);
		processor.process();
		listener.onBitmapReady(processor.getBitmap());
	}

	public void release() {
		bitmap = null;
	}

	/** There is no camera or GL thread to hold. */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		canvas.drawBitmap(bitmap, null, new RectF((getWidth() - w) / 2, (getHeight() - h) / 2,
				(getWidth() + w) / 2, (getHeight() + h) / 2), null);
	}
}
