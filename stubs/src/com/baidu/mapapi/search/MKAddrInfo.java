// Stand-in for the Baidu map SDK, which is not served (its search is a server): only the members this app calls.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A reverse-geocoding answer: the point asked about and the address parts found for it. */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
