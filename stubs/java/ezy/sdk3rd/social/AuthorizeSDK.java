// Stand-in for sdk3rd's AuthorizeSDK (ezy.sdk3rd.social): WeChat sign-in, which no registry serves.
package ezy.sdk3rd.social;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ezy.sdk3rd.social.sdk.OnCallback;

import java.util.UUID;

/** Plain stand-in of the sign-in service: answers every request with a fresh "code|..." result. */
public class AuthorizeSDK {
    public static void authorize(final Activity activity, String platform, final OnCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(activity);
                callback.onCompleted(activity);
                callback.onSucceed(activity, "code|" + UUID.randomUUID().toString().replace("-", ""));
            }
        });
    }
}
