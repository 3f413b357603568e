/*
 * Static helpers that send debug, info and error messages to android.util.Log under one fixed tag.
 */
package com.pridevik.lib;

import android.util.Log;

public class Logger
{
    public static void debug(final String information)
    {
        Log.d("LIANJIA", information);
    }

    public static void info(final String information)
    {
        Log.i("LIANJIA", information);
    }

    public static void error(final String information)
    {
        Log.e("LIANJIA", information);
    }
}
