package com.common.lib;

import android.net.Uri;

/**
 * Result of loading something named by a Uri: onStart before the work, then onSuccess or onError.
 */
public interface UriCallback<T> {

    void onStart(Uri uri);

    void onSuccess(Uri uri, T result);

    void onError(Uri uri, Throwable cause);
}
