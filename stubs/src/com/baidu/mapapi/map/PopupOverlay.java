// Stand-in for the Baidu map SDK, which is not served (a map renderer): only the members this app calls.
package com.baidu.mapapi.map;

/** A popup over the map. The app never creates one (its field stays null), so there is nothing to hide. */
public class PopupOverlay extends Overlay {

	public void hidePop() {
	}
}
