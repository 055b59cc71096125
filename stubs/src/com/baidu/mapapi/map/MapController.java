// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Keeps the map's centre and zoom level; moves are immediate (no animation). */
public class MapController {

	private MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12;
	private boolean clickEnabled = false;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setZoom(float level) {
		zoom = level;
		mapView.refresh();
	}

	public void setCenter(GeoPoint pt) {
		center = pt;
		mapView.refresh();
	}

	public void animateTo(GeoPoint pt) {
		setCenter(pt);
	}

	public GeoPoint getCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}
}
