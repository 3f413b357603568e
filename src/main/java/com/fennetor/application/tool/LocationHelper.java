package com.fennetor.application.tool;

import android.content.Context;

/**
 * Holds the application context for location work; LJApp creates one at start.
 */
public class LocationHelper {

    private Context context;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}
