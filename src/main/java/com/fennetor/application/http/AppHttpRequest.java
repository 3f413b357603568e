package com.fennetor.application.http;

import android.net.Uri;

import com.fennetor.application.LJApp;
import com.fennetor.application.R;
import com.network.http.HttpParams;

/**
 * The app's request: the URL written in the code goes to the backend named by the string
 * resource backend_url (its scheme, host and port replace the written ones; the path stays).
 */
public class AppHttpRequest extends HttpParams {

    public AppHttpRequest(String url) {
        super(toBackend(url));
    }

    public void addParam(String key, String value) {
        addForm(key, value);
    }

    public void addParam(String key, int value) {
        addForm(key, value);
    }

    /**
     * "http://host:8080/neighbour-goods/user/login" gives "<backend_url>/neighbour-goods/user/login".
     */
    public static String toBackend(String url) {
        String backend = LJApp.appContext.getString(R.string.backend_url);
        int start = url.indexOf("://");
        int pathStart = url.indexOf('/', start + 3);
        return backend + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Whether a URL names the backend: its API on port 8080, the affiliate API hosts, or the
     * uploads host the app writes into image URLs.
     */
    public static boolean isBackend(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return uri.getPort() == 8080 || "files.example".equals(host)
                || (host != null && host.endsWith("vephp.com"));
    }
}
