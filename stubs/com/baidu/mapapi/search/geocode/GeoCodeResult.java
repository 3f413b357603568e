/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (address to point). The app asks for none, so
 * it is only named by OnGetGeoCoderResultListener.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
