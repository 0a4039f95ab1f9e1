package com.obvetro.socialgram.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the CGE engine's GL camera view (a camera device and renderer). There is no camera:
 * the view shows a plain frame, with the overlay colour over it; a picture is that frame as a
 * bitmap of the record size; focus always succeeds and there is no flash. Filters are kept but not
 * rendered.
 */
public class CameraGLSurfaceView extends SurfaceView {
	public interface ViewCreateListener {
		void onViewCreated(boolean success);
	}

	/** Camera frames for a listener; the stand-in has none to hand out. */
	public interface FrameListener {
	}

	public interface PhotoCaptureListener {
		default void onPictureTaken(Bitmap bitmap) {
		}

		default void onBitmapCaptured(Bitmap bitmap) {
		}
	}

	/** The camera settings the app changes. */
	public static class CameraInstance {
		String focusMode;

		public void setFocusMode(String mode) {
			focusMode = mode;
		}
	}

	private final CameraInstance cameraInstance = new CameraInstance();
	private ViewCreateListener createListener;
	private FrameListener frameListener;
	boolean frontCamera;
	int recordWidth = 480;
	int recordHeight = 640;
	private boolean fitFullView;
	private String flashMode;
	private String filterConfig = "";
	private int overlayColor = Color.TRANSPARENT;

	public CameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void presetFrontCamera(boolean front) {
		frontCamera = front;
	}

	public void setRecordSize(int width, int height) {
		recordWidth = width;
		recordHeight = height;
	}

	public void setFitFullView(boolean fit) {
		fitFullView = fit;
	}

	/** Told once the view is on screen. */
	public void setOnCreateCallback(ViewCreateListener listener) {
		createListener = listener;
		if (isAttachedToWindow()) {
			notifyCreated();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		notifyCreated();
	}

	private void notifyCreated() {
		post(new Runnable() {
			@Override
			public void run() {
				if (createListener != null) {
					createListener.onViewCreated(true);
				}
			}
		});
	}

	public void setFrameListener(FrameListener listener) {
		frameListener = listener;
	}

	public boolean isFlashSupported() {
		return false;
	}

	public void setFlashMode(String mode) {
		flashMode = mode;
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
		invalidate();
	}

	public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
		callback.onAutoFocus(true, null);
	}

	public CameraInstance getCameraInstance() {
		return cameraInstance;
	}

	public void setFilterWithConfig(String config) {
		filterConfig = config == null ? "" : config;
	}

	/** The frame as a picture, handed to both of the listener's methods. */
	public void takePicture(PhotoCaptureListener listener, Camera.ShutterCallback shutter, String filter,
			float intensity, boolean mirror) {
		Bitmap bitmap = Bitmap.createBitmap(recordWidth, recordHeight, Bitmap.Config.ARGB_8888);
		drawFrame(new Canvas(bitmap));
		listener.onPictureTaken(bitmap);
		listener.onBitmapCaptured(bitmap);
	}

	/** r, g, b, a from 0 to 1, over the frame. */
	public void setOverlayColor(float r, float g, float b, float a) {
		overlayColor = Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
		invalidate();
	}

	public void setMaskColor(float r, float g, float b, float a) {
		setOverlayColor(r, g, b, a);
	}

	/** There is no camera or GL thread to hold. */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
	}

	private void drawFrame(Canvas canvas) {
		canvas.drawColor(frontCamera ? 0xFF3A3A3A : 0xFF2A2A2A);
		canvas.drawColor(overlayColor);
	}
}
