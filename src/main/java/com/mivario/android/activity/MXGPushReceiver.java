/*
 * On any broadcast, drops the cached unread-notification data and posts a NewPushEvent on the
 * default EventBus. MainRoomActivity handles that event by fetching the unread count again with
 * forceUpdate set to true.
 */
package com.mivario.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivario.android.manager.APIManager;

import org.greenrobot.eventbus.EventBus;

public class MXGPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        APIManager.getInstance().clearUnreadNotificationCache();
        EventBus.getDefault().post(new NewPushEvent());
    }


    public static class NewPushEvent {
    }

}
