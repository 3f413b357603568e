/*
 * Shows the check-pending layout inside the HTTP-aware fragment base; it sends no request itself
 * and passes every parsed response straight to the base class.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fennetor.application.base.HttpAppFragment;

import okhttp3.Call;

public class CheckPendingFragment extends HttpAppFragment {
    @Override
    protected void onContentCreated(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onContentCreated(inflater, container, savedInstanceState);

        // setHttpLayout is inherited from HttpAppFragment and runs only after the base content
        // setup has finished.
        setHttpLayout(R.layout.check_pending_fragment);
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        // Adds no parsing of its own; each reply is handled only by the base implementation.
        super.onResponseParsed(call, result);
    }
}
