// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

/** Base of everything kept in MapView.getOverlays(). */
public class Overlay {
}
