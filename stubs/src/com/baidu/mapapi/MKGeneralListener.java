// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
