/*
 * Measures and empties the app's internal and external cache folders. getCacheSize walks both
 * trees recursively and adds up file lengths, while clearCache deletes everything inside them but
 * leaves the two folders themselves in place.
 */
package com.common.lib;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheUtils {

    /**
     * A null folder is skipped by deleteContents, so a missing external cache does not stop the
     * internal one from being cleared.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Total size of the cache folders as text, e.g. "0B", "12.3KB", "4.5MB".
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value drops below 1024 or reaches GB. For example, 5,000,000
        // bytes gives 4882.8 KB, then 4.77, which prints as "4.8MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because File.delete fails on a directory that still
                // has entries.
                if (child.isDirectory()) {
                    deleteContents(child);
                }
                child.delete();
            }
        }
    }
}
