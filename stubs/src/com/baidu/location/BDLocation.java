// Stand-in for the Baidu location SDK, which is not served (a device): only the members this app calls.
package com.baidu.location;

/** One fix: degrees, accuracy radius in metres, heading in degrees. */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private float direction;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}
}
