// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A base-map point of interest; no base map is drawn here, so none is ever handed out. */
public class MapPoi {
	public String strText;
	public GeoPoint geoPt;
}
