/*
 * Stand-in for the Baidu search SDK's PoiSearch. The app creates and destroys one but issues no
 * search, so it holds nothing.
 */
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Nothing to release. */
    public void destroy() {
    }
}
