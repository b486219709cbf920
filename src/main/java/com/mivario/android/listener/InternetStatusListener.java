/*
 * Broadcasts connectivity changes as an EventBus ChangeEvent whose online flag is true only when
 * an active network is connected. init registers one instance on the application context, guarded
 * so that repeated calls add no second receiver.
 */
package com.mivario.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a ChangeEvent on EventBus whenever the network connectivity changes.
 */
public class InternetStatusListener extends BroadcastReceiver {
    private static boolean sInited;

    /**
     * Registers once on the application context; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (!sInited) {
            sInited = true;
            context.getApplicationContext().registerReceiver(new InternetStatusListener(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        EventBus.getDefault().post(new ChangeEvent(info != null && info.isConnected()));
    }

    public static class ChangeEvent {
        /**
         * False means no connected active network at the time of the broadcast.
         */
        public final boolean online;

        public ChangeEvent(boolean online) {
            this.online = online;
        }
    }
}
