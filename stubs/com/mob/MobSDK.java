// Stand-in for Mob's MobSDK: keeps the application Context the share SDK works with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized Context getContext() {
        return context;
    }
}
