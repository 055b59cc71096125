// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: no tiles, a plain background with the markers of its ItemizedOverlays drawn where
 * they fall, and child views (popups) placed at their points. Points are projected linearly
 * around the centre, 256 * 2^zoom pixels per 360 degrees. A drag pans the map; a tap goes to
 * the overlay under it.
 */
public class MapView extends FrameLayout {

	/** Child layout params anchored at a point; alignment BOTTOM_CENTER puts the point at the view's bottom centre. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	private MapController controller = new MapController(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener listener;
	private boolean zoomControls = false;
	private float downX, downY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(0xFFE9E5DC);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, controller.getZoomLevel()) / 360;
	}

	/** Where a point falls on this view, in pixels. */
	public Point toPixels(GeoPoint pt) {
		GeoPoint c = controller.getCenter();
		double k = pixelsPerDegree() / 1E6;
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (pt.getLongitudeE6() - c.getLongitudeE6()) * k),
				(int) Math.round(getHeight() / 2.0 - (pt.getLatitudeE6() - c.getLatitudeE6()) * k));
	}

	/** The point under a pixel of this view. */
	public GeoPoint fromPixels(float x, float y) {
		GeoPoint c = controller.getCenter();
		double k = pixelsPerDegree() / 1E6;
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - getHeight() / 2.0) / k),
				(int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2.0) / k));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					Point p = toPixels(lp.point);
					int left = p.x + lp.x - child.getMeasuredWidth() / 2;
					int top = p.y + lp.y - child.getMeasuredHeight();
					child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				}
			}
		}
	}

	/** Bounds of an item's marker: its bottom centre sits on the item's point. */
	private boolean markerBounds(OverlayItem item, Drawable d) {
		if (d == null) {
			return false;
		}
		Point p = toPixels(item.getPoint());
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 40;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 40;
		d.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<OverlayItem> io = (ItemizedOverlay<OverlayItem>) o;
				for (OverlayItem item : io.getAllItem()) {
					Drawable d = io.markerOf(item);
					if (markerBounds(item, d)) {
						d.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
					< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return true;
			}
			dragging = true;
			// Pan: the point under the finger stays under it.
			GeoPoint c = fromPixels(getWidth() / 2f - (event.getX() - downX), getHeight() / 2f - (event.getY() - downY));
			downX = event.getX();
			downY = event.getY();
			controller.setCenter(c);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (listener != null) {
					listener.onMapMoveFinish();
				}
			} else {
				tap(event.getX(), event.getY());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A tap at a pixel: first each ItemizedOverlay, topmost first, gets onTap(point, this) (one
	 * returning true ends the tap); then the topmost marker under the pixel gets onTap(index).
	 */
	@SuppressWarnings("unchecked")
	public void tap(float x, float y) {
		GeoPoint pt = fromPixels(x, y);
		ArrayList<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) instanceof ItemizedOverlay
					&& ((ItemizedOverlay<OverlayItem>) list.get(i)).onTap(pt, this)) {
				return;
			}
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<OverlayItem> io = (ItemizedOverlay<OverlayItem>) list.get(i);
				for (int j = io.size() - 1; j >= 0; j--) {
					Drawable d = io.markerOf(io.getItem(j));
					if (markerBounds(io.getItem(j), d) && d.getBounds().contains((int) x, (int) y)) {
						io.onTap(j);
						return;
					}
				}
			}
		}
	}
}
