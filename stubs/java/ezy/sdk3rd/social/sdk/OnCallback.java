// Stand-in for sdk3rd's OnCallback (ezy.sdk3rd.social), which no registry serves.
package ezy.sdk3rd.social.sdk;

import android.app.Activity;

/** Steps of a sign-in or payment: started, completed, then succeeded or failed. */
public interface OnCallback<T> {
    void onStarted(Activity activity);

    void onCompleted(Activity activity);

    void onSucceed(Activity activity, T result);

    void onFailed(Activity activity, int code, String message);
}
