/*
 * Fragment base that sends requests through HttpManager and delivers the results to overridable
 * hooks on the host activity's UI thread. post and get enqueue with responseCallback and record
 * each Call. When a call finishes, it is removed and checkResponse then onResponseParsed run;
 * onRequestFailed runs instead on failure or a parse exception. onDestroy clears active and
 * cancels the recorded calls, so later callbacks are ignored.
 */
package com.network.http;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.pridevik.lib.Logger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkHttpFragment extends Fragment
{
	private boolean active = true;
	private ArrayList<Call> pendingCalls = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		active = true;
	}

	@Override
	public void onDestroy()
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

	/**
	 * Identity match; the break right after the removal keeps the for-each off the changed list.
	 */
	private void removeCall(final Call caller)
	{
		for (Call call : this.pendingCalls)
		{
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
	 * Default false, so every response goes on to onResponseParsed; return true to consume it
	 * first.
	 */
	public boolean checkResponse(final Call call, final String response)
	{
		return false;
	}

    private Callback responseCallback = new Callback()
    {
        @Override
        public void onFailure(final Call call, IOException e)
        {
			if(active)
			{
				getActivity().runOnUiThread(new Runnable()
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
			Logger.info("onResponse------------------->"+active + ": " + call);
			if(active)
			{
				// Read on OkHttp's thread before switching to the UI thread; responses with a
				// non-success HTTP status arrive here too.
				final String responseString = response.body().string();
				Logger.info("onResponse------------------->"+responseString);
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						removeCall(call);
						boolean checkresult = checkResponse(call,responseString);
						if(!checkresult)
						{
							// A throwing parse hook becomes a call to onRequestFailed plus a log
							// line.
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
}
