// Stand-in for sdk3rd's payment service (ezy.sdk3rd.social), which no registry serves.
package ezy.sdk3rd.social;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ezy.sdk3rd.social.sdk.OnCallback;

/** Plain stand-in of the payment service: every payment ends unpaid. */
public class PaymentSDK {
    public static void pay(final Activity activity, String platform, String payInfo, final OnCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(activity);
                callback.onCompleted(activity);
                callback.onFailed(activity, -1, "unpaid");
            }
        });
    }
}
