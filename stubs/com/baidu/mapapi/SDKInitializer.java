/*
 * Stand-in for the Baidu map SDK's initializer. The real one loads the native engine; here it
 * only keeps the application context, which BitmapDescriptorFactory.fromResource reads.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
