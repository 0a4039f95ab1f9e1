package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's map controller. It keeps the map status (centre and zoom), the
 * markers and the own position, and draws them on its plain MapView; a snapshot is that view's
 * pixels. There are no map tiles.
 */
public class BaiduMap {
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final Projection projection = new Projection(this);
	LatLng target = new LatLng(39.9, 116.4);
	float zoom = 12f;
	final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
	boolean myLocationEnabled;
	MyLocationData myLocation;
	MyLocationConfiguration myLocationConfiguration;
	OnMapTouchListener touchListener;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	int width() {
		return view.getWidth();
	}

	int height() {
		return view.getHeight();
	}

	public MapStatus getMapStatus() {
		Point centre = view.getWidth() > 0 ? new Point(view.getWidth() / 2, view.getHeight() / 2) : null;
		return new MapStatus(target, centre, zoom);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		statusChanged(true);
	}

	/** Moves at once: there is no animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	void statusChanged(boolean started) {
		view.invalidate();
		if (statusListener != null) {
			if (started) {
				statusListener.onMapStatusChangeStart(getMapStatus());
			}
			statusListener.onMapStatusChange(getMapStatus());
			statusListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	void statusChangeStarted() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(getMapStatus());
		}
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		view.invalidate();
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	/**
	 * Takes only MarkerOptions and returns nothing in this stub, unlike the Baidu SDK, where
	 * addOverlay takes any OverlayOptions and returns the added Overlay.
	 */
	public void addOverlay(MarkerOptions options) {
		overlays.add(options);
		view.invalidate();
	}

	public Projection getProjection() {
		return projection;
	}

	/** The part rect of the view as a bitmap, handed over on the main thread. */
	public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-rect.left, -rect.top);
		view.draw(canvas);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
