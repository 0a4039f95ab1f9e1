package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's map view (a renderer): a plain View on a flat background that
 * shows the markers and the own position where the map's projection puts them. A drag moves the
 * centre. It has no tiles and no zoom controls.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** The stand-in has no render thread to resume or pause; it draws when the view is drawn. */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Drops the markers, which hold their icons' bitmaps. */
	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		for (MarkerOptions marker : map.overlays) {
			if (marker.position != null && marker.icon != null) {
				draw(canvas, marker.icon.bitmap, marker.position, marker.anchorX, marker.anchorY);
			}
		}
		if (map.myLocationEnabled && map.myLocation != null && map.myLocationConfiguration != null
				&& map.myLocationConfiguration.icon != null) {
			draw(canvas, map.myLocationConfiguration.icon.bitmap,
					new LatLng(map.myLocation.latitude, map.myLocation.longitude), 0.5f, 0.5f);
		}
	}

	private void draw(Canvas canvas, Bitmap bitmap, LatLng position, float anchorX, float anchorY) {
		Point p = map.getProjection().toScreenLocation(position);
		canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * anchorX, p.y - bitmap.getHeight() * anchorY, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			map.statusChangeStarted();
			break;
		case MotionEvent.ACTION_MOVE:
			Point centre = new Point((int) (getWidth() / 2 - event.getX() + lastX),
					(int) (getHeight() / 2 - event.getY() + lastY));
			map.target = map.getProjection().fromScreenLocation(centre);
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			map.statusChanged(false);
			break;
		}
		return true;
	}
}
