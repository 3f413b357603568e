/*
 * Downloads a package on a worker thread. onStartCommand drops a start that has no URL or that
 * comes while the downloading flag is set. The thread streams the body into update.apk in the
 * external cache folder, or the internal one when there is none, and posts each change of whole
 * percent to the main thread for AppUpdateManager. On success the file is stored in
 * AppUpdateManager.downloadedFile before the broadcast goes out, so receivers find it set. On an
 * IOException the partial file is deleted and -1 is posted. The Binder carries nothing: binding
 * only keeps the service alive.
 */
package com.fennetor.application.tool;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.http.AppHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new app package named by the extra "URL" into the app's cache folder, reports
 * the progress to AppUpdateManager and sends DOWNLOAD_APP when the file is complete. Activities
 * bind to it to keep it alive while they are shown.
 */
public class AppDownloadService extends Service {

    public static final String ACTION_DOWNLOAD_APP = "com.fennetor.application.AppBroadcastReceiver.DOWNLOAD_APP";

    private OkHttpClient client = new OkHttpClient();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set before the worker thread starts and cleared when it ends, so a second start during a
     * download is dropped rather than queued.
     */
    private boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("URL");
        if (url == null || downloading) {
            return START_NOT_STICKY;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                downloading = false;
                // stopSelf with this start id leaves the service running if a later start command
                // has arrived since.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        // Backend URLs get the configured backend_url in front of their own path; other URLs are
        // fetched as given.
        String address = AppHttpRequest.isBackend(url) ? AppHttpRequest.toBackend(url) : url;
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "update.apk");
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(address).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // When the length is unknown (contentLength -1), every chunk reports 0.
                    // Otherwise, e.g. 4096 of 8192000 bytes gives 0, and a post goes out only when
                    // the whole percent changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent);
                    }
                }
            } finally {
                out.close();
            }
            postProgress(100);
            AppUpdateManager.downloadedFile = file;
            LocalBroadcastHelper.sendBroadcast(this, ACTION_DOWNLOAD_APP);
        } catch (IOException e) {
            file.delete();
            postProgress(-1);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private void postProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUpdateManager.onDownloadProgress(percent);
            }
        });
    }
}
