/*
 * Stand-in for the Baidu search SDK's PoiResult: the answer to a POI search. The app only reads
 * its error code (in a listener it never registers).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {
}
