/*
 * Dialog-fragment base whose private callback routes OkHttp results to overridable hooks on the
 * host activity's UI thread while active is true. onDestroy clears active and cancels each Call in
 * pendingCalls, and removeCall drops a finished call from that list. Unlike the activity and
 * fragment versions, here checkResponse returning true is what lets onResponseParsed run.
 */
package com.network.http;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.pridevik.lib.Logger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkHttpDialogFragment extends DialogFragment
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
     * Default true, so every body reaches onResponseParsed unless a subclass returns false.
     */
    public boolean checkResponse(final Call call, final String response)
    {
        return true;
    }

    private Callback responseCallback = new Callback()
    {
        @Override
        public void onFailure(final Call call, IOException e)
        {
            // Failures go through removeCall and onRequestFailed on the UI thread, and nothing is
            // logged.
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
            if(active)
            {
                final String responseString = response.body().string();
                Logger.info("onResponse------------------->"+responseString);
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeCall(call);
                        boolean checkresult = checkResponse(call,responseString);
                        // Exceptions from onResponseParsed are not caught here, unlike in the
                        // activity and fragment versions.
                        if(checkresult)
                        {
                            onResponseParsed(call,responseString);
                        }
                    }
                });
            }
        }
    };
}
