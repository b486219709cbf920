// Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush), which no registry serves.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/** Plain stand-in of the push service: registration answers with one device token per process. */
public class XGPushManager {
    private static final String TOKEN = UUID.randomUUID().toString();

    public static void registerPush(Context context) {
        registerPush(context, null, null);
    }

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (XGPushConfig.sDebug) {
                    Log.d("XGPush", "registered " + TOKEN + " for " + account);
                }
                if (callback != null) {
                    callback.onSuccess(TOKEN, 0);
                }
            }
        });
    }
}
