// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A popup shown as a child of the map above a point. */
public class PopupOverlay extends Overlay {

	public interface PopupClickListener {
		void onClickedPopup(int index);
	}

	private MapView mapView;
	private PopupClickListener listener;
	private View shown;
	private GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint pt, int yOffset) {
		hidePop();
		shown = view;
		point = pt;
		if (listener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickedPopup(0);
				}
			});
		}
		mapView.addView(view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt, 0, -yOffset, MapView.LayoutParams.BOTTOM_CENTER));
	}

	public void hidePop() {
		if (shown != null) {
			mapView.removeView(shown);
		}
		shown = null;
		point = null;
	}

	public View getShownView() {
		return shown;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
