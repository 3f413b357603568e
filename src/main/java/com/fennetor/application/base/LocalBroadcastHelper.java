/*
 * Wraps an in-process LocalBroadcastManager receiver for an activity. Actions are collected into
 * one filter, register and unregister attach and detach the shared receiver, and each matching
 * intent is passed to the callback on the activity's UI thread. addAction belongs before register,
 * because the manager reads the filter's actions when the receiver is registered.
 */
package com.fennetor.application.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcastHelper {

    private ReceiverCallback listener;
    private Activity activity;
    private IntentFilter filter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
            // callback always runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(intent);
                }
            });
        }
    };

    public LocalBroadcastHelper(Activity activity, ReceiverCallback l) {
        this.activity = activity;
        this.listener = l;
        filter = new IntentFilter();
    }

    public void addAction(String action) {
        filter.addAction(action);
    }

    public void register() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    public interface ReceiverCallback {
        void onReceive(Intent intent);
    }

    /**
     * Sends an intent that carries only the action, with no extras, to receivers in this process.
     */
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
