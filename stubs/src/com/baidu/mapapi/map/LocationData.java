// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
