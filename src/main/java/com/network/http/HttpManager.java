/*
 * Keeps one shared OkHttpClient with 30-second connect, write and read timeouts. It sends the GET
 * or POST request described by an HttpParams asynchronously and reports to the caller's Callback.
 */
package com.network.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpManager
{
    private static HttpManager instance = null;
    private OkHttpClient client = null;

    private HttpManager()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        this.client = builder.build();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static HttpManager getInstance()
    {
        if (HttpManager.instance == null)
        {
            HttpManager.instance = new HttpManager();
        }
        return HttpManager.instance;
    }

    /**
     * enqueue returns at once. OkHttp runs the request and invokes the callback on its own
     * dispatcher threads, not the caller's thread. The returned Call can cancel the request.
     */
    private Call execute(final Callback callback, final Request request)
    {
        Call call = this.client.newCall(request);
        call.enqueue(callback);
        return call;
    }

	public Call post(final Callback callback, final HttpParams httpParams)
	{
		String url = httpParams.buildUrl();
		Request.Builder builder = httpParams.getRequestBuilder();
		// buildBody returns null when nothing was added; OkHttp needs a body for a POST, so an empty
		// form is sent then.
		RequestBody body = httpParams.buildBody();
		return this.execute(callback,builder
										.url(url)
										.post(body != null ? body : new FormBody.Builder().build())
										.build());
	}

	/**
	 * Request.Builder defaults to GET, so only the URL is set, and form fields in httpParams are
	 * ignored.
	 */
	public Call get(final Callback callback, final HttpParams httpParams)
	{
		String url = httpParams.buildUrl();
		Request.Builder builder = httpParams.getRequestBuilder();
		return this.execute(callback,builder
										.url(url)
										.build());
	}
}
