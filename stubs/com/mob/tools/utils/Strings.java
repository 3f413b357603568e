// Stand-in for Mob's com.mob.tools.utils.Strings: the app's string for a resource id, read through
// the Context given to MobSDK.init.
package com.mob.tools.utils;

import com.mob.MobSDK;

public class Strings {
    public static String getString(int resId) {
        return MobSDK.getContext().getString(resId);
    }
}
