// Stand-in for the Baidu map SDK, which is not served (its search is a server): only the members this app calls.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
