/*
 * Process-wide entry point. onCreate stores the singleton first, then sets up logging, image
 * loading, the app's manager singletons, analytics, shake-to-report, lifecycle tracking, push and
 * the upload helper. As a lifecycle listener it tracks the foreground activity and a background
 * flag: the first resume after the flag is set starts background music, and a UI-hidden memory
 * trim sets the flag, stops the music and calls LiveManager.switchRoom with 0. Static helpers
 * request runtime permissions and handle the answer, closing the activity if storage or
 * phone-state access is denied. registXGPush binds the push token to the logged-in user and
 * reports it to the server.
 */
package com.mivario.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.LiveManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.utils.QiniuHelper;
import com.mivario.android.views.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MivaRioApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = MivaRioApplication.class.getSimpleName();
    /**
     * Set in onCreate. Before then, getInstance returns null and getAppContext throws
     * NullPointerException.
     */
    private static MivaRioApplication sInstance;
    public static final int REQUEST_PHONE_PERMISSIONS = 0;

    /**
     * checkPermission requests these together, but onPermissonCallback acts only on a denied
     * storage or phone-state entry.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private Activity mCurrentActivity = null;

    /**
     * Starts true, so the first onActivityResumed after launch counts as coming to the foreground
     * and starts background music.
     */
    private boolean mInBackground = true;

    public static MivaRioApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else so that getInstance and getAppContext already work for
        // every initializer called below.
        sInstance = this;
        LogManager.init();

        initBugOut(this);

        Fresco.initialize(this);

        // Each getInstance is called only to create the manager eagerly at startup; the returned
        // references are discarded.
        AuthManager.getInstance();
        LiveManager.getInstance();
        APIManager.getInstance();
        GlobalTCPManager.getInstance();
        URLManager.getInstance();

        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", "Web"));

        new Instabug.Builder(this, "YOUR_INSTABUG_TOKEN")
                .setInvocationEvent(InstabugInvocationEvent.SHAKE)
                .build();

        // Comes after the Instabug builder, because it attaches logging to that library.
        LogManager.attachLogToInstabug();


        // From here on, the activity callbacks below fire for every activity in the process.
        registerActivityLifecycleCallbacks(this);

        XGPushConfig.enableDebug(this, true);
        // Registers without an account; registXGPush registers again later with the logged-in user
        // id.
        XGPushManager.registerPush(this);

        QiniuHelper.init();
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * On API 23 and up, collects each entry of PERMISSIONS that is not yet granted and asks for
     * all of them in one request with code REQUEST_PHONE_PERMISSIONS. Nothing is requested when
     * all are granted or below API 23. The activity must forward its onRequestPermissionsResult to
     * onPermissonCallback.
     */
    public static void checkPermission(Activity context) {
        List<String> permissionsList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            if (permissionsList.size() != 0) {
                context.requestPermissions(permissionsList.toArray(
                        new String[permissionsList.size()]),
                        REQUEST_PHONE_PERMISSIONS);
            }
        }
    }

    /**
     * Returns true below API 23, where grants happen at install. Otherwise it reports the current
     * storage grant without requesting it.
     */
    public static boolean checkStoragePermisson(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * For each denied storage or phone-state permission, shows a toast and finishes the activity.
     * Example: permissions [READ_PHONE_STATE, WAKE_LOCK] with results [DENIED, DENIED] finishes at
     * index 0 and ignores index 1. grantResults is indexed in step with permissions.
     */
    public static void onPermissonCallback(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS: {

                if (permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        int result = grantResults[i];
                        if (result == PackageManager.PERMISSION_DENIED) {
                            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                                    || android.Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                                ToastUtils.showNormalToast(activity, "请授权...");
                                activity.finish();
                            }
                        }
                    }
                }

            }
            break;

        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the move from background to foreground starts music, so switching between
        // activities does not restart it.
        if (mInBackground) {
            mInBackground = false;
            SoundManager.getInstance().playBGM();
        }
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared first, so that pausing some other activity does not erase the current
        // reference.
        if (activity.equals(mCurrentActivity)) {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Also cleared on destroy, so that getCurrentActivity never returns a destroyed current
        // activity.
        if (activity.equals(mCurrentActivity)) {
            mCurrentActivity = null;
        }
    }

    public boolean isInBackground() {
        return mInBackground;
    }

    /**
     * Lets other code mark the app as backgrounded, so the next resume starts the music again.
     */
    public void setmInBackground(boolean mInBackground) {
        this.mInBackground = mInBackground;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);


        // TRIM_MEMORY_UI_HIDDEN arrives when none of the app's UI is visible. It serves as the
        // background signal that re-arms the music start in onActivityResumed.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mInBackground = true;

            SoundManager.getInstance().stopBGM();
            LiveManager.getInstance().switchRoom(0, null);


        }
    }

    // Builds a device id from build property lengths and the device serial.
    private static String getUniquePsuedoID() {
        // Each Build string adds one digit, its length modulo 10. For example, a 7-character BOARD
        // and a 12-character BRAND add 7 and then 2.
        String m_szDevIDShort = "233" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build
                .CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build
                .MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String serial;
        try {
            // Read by reflection, so a missing or inaccessible SERIAL field falls back to a fixed
            // string instead of failing.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            serial = "serial";
        }

        // Each hash code is widened to one 64-bit half of the UUID, so the same build properties
        // and serial always give the same id.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static void initBugOut(Context context) {}

    public static void registXGPush(Context context) {
        // The account is the logged-in user id with a user_ prefix; the same string is sent to the
        // server as account.
        final String userId = "user_" + AuthManager.getInstance().getLoggedInUserId();
        XGPushManager.registerPush(context, userId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                // The success payload is cast to String as the device token. It is posted together
                // with the account and a null listener, so no response is handled.
                String token = (String) o;
                LogManager.d(TAG, "register success " + token + ", " + userId);
                APIHandler.api("POST /bfe2234b", "device_token", token, "account", userId).executeAsync(null);
            }

            @Override
            public void onFail(Object o, int i, String s) {

            }
        });
    }

}
