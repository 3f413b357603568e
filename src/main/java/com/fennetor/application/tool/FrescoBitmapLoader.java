/*
 * Loads a bitmap for a URL with OkHttp and reports through UriCallback on the main looper. onStart
 * is posted first; then a cached bitmap or the download result goes through deliver, which picks
 * onSuccess or onError. Non-2xx answers and bytes that BitmapFactory cannot decode both arrive as
 * IOException errors. The cache is keyed by the URL as given and is filled only when the caller
 * asks for caching.
 */
package com.fennetor.application.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.common.lib.UriCallback;
import com.fennetor.application.http.AppHttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches an image URL and decodes it to a Bitmap off the UI thread; the callback runs on the UI
 * thread. Backend URLs go to the backend named by the backend_url setting.
 */
public class FrescoBitmapLoader {

    private static FrescoBitmapLoader instance;

    private OkHttpClient client = new OkHttpClient();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * LruCache counts entries here because sizeOf is not overridden, so 32 means 32 bitmaps
     * whatever their byte size.
     */
    private LruCache<String, Bitmap> cache = new LruCache<>(32);

    public static synchronized FrescoBitmapLoader getInstance() {
        if (instance == null) {
            instance = new FrescoBitmapLoader();
        }
        return instance;
    }

    /**
     * @param useCache true keeps the decoded bitmap in memory and answers later loads of the same
     *                 URL from there (map markers show the same avatars again on every refresh)
     */
    public void loadBitmap(final String url, final boolean useCache, final UriCallback<Bitmap> callback) {
        final Uri uri = Uri.parse(url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(uri);
            }
        });
        // A cache hit skips the network but still reaches the callback after onStart, because both
        // are posted to the same main-thread handler in order.
        Bitmap cached = useCache ? cache.get(url) : null;
        if (cached != null) {
            deliver(uri, cached, null, callback);
            return;
        }
        String address = AppHttpRequest.isBackend(url) ? AppHttpRequest.toBackend(url) : url;
        // enqueue runs the call on OkHttp's own threads; both outcomes go through deliver, so the
        // caller only ever sees main-thread calls.
        client.newCall(new Request.Builder().url(address).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(uri, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        deliver(uri, null, new IOException("HTTP " + response.code() + " for " + url), callback);
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray gives null for bytes that are not an image, such as an HTML
                    // page served with status 200.
                    if (bitmap == null) {
                        deliver(uri, null, new IOException("not an image: " + url), callback);
                        return;
                    }
                    if (useCache) {
                        cache.put(url, bitmap);
                    }
                    deliver(uri, bitmap, null, callback);
                } finally {
                    // Closing in finally frees the connection on every path, including the two
                    // early returns.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Uri uri, final Bitmap bitmap, final Throwable error, final UriCallback<Bitmap> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(uri, bitmap);
                } else {
                    callback.onError(uri, error);
                }
            }
        });
    }
}
