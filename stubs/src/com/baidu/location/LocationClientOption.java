// Stand-in for the Baidu location SDK, which is not served (a device): only the members this app calls.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps = false;
	private String coorType = "gcj02";
	private int scanSpan = 0;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	/** Milliseconds between fixes; below 1000 means a single fix. */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
