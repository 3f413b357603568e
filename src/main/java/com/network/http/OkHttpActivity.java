/*
 * Base activity that sends requests through HttpManager and hands the results to overridable hooks
 * on the UI thread. post and get enqueue with the shared responseCallback and record each Call in
 * pendingCalls. While the activity is active, a finished call is removed from the list and routed
 * to checkResponse and onResponseParsed, or to onRequestFailed. onDestroy clears active and
 * cancels every recorded call, so later callbacks do nothing.
 */
package com.network.http;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pridevik.lib.Logger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class OkHttpActivity extends AppCompatActivity
{

	private boolean active = true;
	private ArrayList<Call> pendingCalls = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		active = true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.active = false;
		for (Call call : this.pendingCalls)
		{
			if (call != null)
			{
				call.cancel();
			}
		}
		this.pendingCalls.clear();
	}

	private void removeCall(final Call caller)
	{
		for (Call call : this.pendingCalls)
		{
			// Matches by identity and breaks right after the removal, so the for-each never
			// continues over the changed list.
			if (call == caller)
			{
				this.pendingCalls.remove(call);
				break;
			}
		}
	}

	public void onResponseParsed(final Call call, final String response)
	{

	}

	public void onRequestFailed(final Call call)
	{

	}

	/**
	 * Return true to mark a response as handled and skip onResponseParsed. The default false lets
	 * every response through.
	 */
	public boolean checkResponse(final Call call, final String response)
	{
		return false;
	}

    private okhttp3.Callback responseCallback = new okhttp3.Callback()
    {
        @Override
        public void onFailure(final Call call, IOException e)
        {
			Logger.info("onFailure------------------->"+active + " " + call + " " + e.toString());
			if(active)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						removeCall(call);
						onRequestFailed(call);
					}
				});
			}
        }

        @Override
        public void onResponse(final Call call, Response response) throws IOException
        {
			Logger.info("onResponse------------------->"+active + " " + call);
			if(active)
			{
				// The body is read here on OkHttp's thread, before switching, so no network read
				// runs on the main thread. Responses with any HTTP status reach this path.
				final String responseString = response.body().string();
				Logger.info("onResponse------------------->"+responseString);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						removeCall(call);
						boolean checkresult = checkResponse(call,responseString);
						if(!checkresult)
						{
							// An exception from the parsing hook is reported through
							// onRequestFailed instead of escaping on the UI thread.
							try
							{
			                    onResponseParsed(call,responseString);
							}
							catch(Exception e)
							{
								onRequestFailed(call);
								Logger.info("onResponse 解析异常------------------->" + e.toString());
							}
						}
					}
				});
			}
        }
    };

	public Call post(final HttpParams params)
	{
		Call call = HttpManager.getInstance().post(this.responseCallback,params);
		this.pendingCalls.add(call);
		return call;
	}

	public Call get(final HttpParams params)
	{
		Call call = HttpManager.getInstance().get(this.responseCallback,params);
		this.pendingCalls.add(call);
		return call;
	}

	public Call get(final String url)
	{
		HttpParams params = new HttpParams(url);
		Call call = HttpManager.getInstance().get(this.responseCallback,params);
		this.pendingCalls.add(call);
		return call;
	}

}
