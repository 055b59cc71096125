// Stand-in for the Baidu map SDK, which is not served (its search is a server): only the members this app calls.
package com.baidu.mapapi.search;

/** Named by MKSearchListener; this app never asks for it, so it carries nothing. */
public class MKShareUrlResult {
}
