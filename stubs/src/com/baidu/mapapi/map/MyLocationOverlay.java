// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

/** The "my location" layer: keeps the last location data it was given. */
public class MyLocationOverlay extends Overlay {

	public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

	private MapView mapView;
	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private Drawable marker;
	private boolean compass = false;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public void enableCompass() {
		compass = true;
	}
}
