/*
 * Holds process-wide cached copies of the wallet, the app config and the unread-notification data,
 * and reacts to each ResultEvent posted on the event bus. Each request method fetches through
 * APIHandler when forced or when its cache is empty, and stores the parsed result before calling
 * back. Otherwise it posts the cached value through mHandler, so the callback still runs later
 * rather than inside the call. The constructor registers with EventBus and starts a config fetch,
 * so the first getInstance() call sets up both. onAPIResult logs out on a 401, shows server error
 * toasts, and runs server-sent actions either at once or as a dialog of up to three buttons.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.Config;
import com.mivario.android.model.NotificationUnread;
import com.mivario.android.model.Wallet;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.ToastUtils;

import java.util.Arrays;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class APIManager {

    /**
     * Endpoint keys, each an HTTP method and a path, passed to APIHandler.api(). UNIVERSAL and
     * SHARE_GAME_SUCCESS hold the same value, so both reach one endpoint.
     */
    public static class API {
        public static final String META = "GET /c11d5aab";
        public static final String UNIVERSAL = "POST /0e8173d2";
        public static final String PROFILE_ME = "GET /a1254101";
        public static final String PROFILE_BY_ID = "GET /0cd31b59";
        public static final String WALLET = "GET /bc2650cd";
        public static final String START = "POST /3e988716";
        public static final String CONFIG = "GET /758d0150";
        public static final String GAME_ROOM_PLAY = "POST /348cc0dc";
        public static final String ROOM_CURRENT_SESSION = "GET /04420b66";
        public static final String ROOM_LIST = "GET /0b1d5ef7";
        public static final String ROOM_INFO = "GET /88ab7d6b";
        public static final String SESSION_ME = "POST /d13090a9";
        public static final String SESSION_BY_ID = "POST /e85284de";

        public static final String NOTIFICATION_GET_UNREAD = "GET /e7d4ccf0";

        public static final String RECHARGE_WX = "POST /eaab5632";
        public static final String RECHARGE_ALIPAY = "POST /1848149c";
        public static final String RECHARGE_SETTINGS = "GET /bed629bd";
        public static final String SHARE_GAME_SUCCESS = "POST /0e8173d2";

        public static final String LOGIN_WITH_WX = "POST /0257bb8d";
        public static final String LOGIN_WITH_EMAIL = "POST /01338ad8";

        public static final String APPLY_INVITE_CODE= "POST /3584e55f";
        public static final String QUERY_BY_INVITE_CODE = "POST /0814c6c6";
        public static final String MY_INVITE_CODE = "GET /e6ba83df";

        public static final String PUSH_UPLOAD_TOKEN = "POST /bfe2234b";


    }

    public static class CODE {
        /**
         * Compared with the result code in onAPIResult. It is private to this nested class yet
         * readable there, because nested members share access with the enclosing class.
         */
        private static final int AUTH_REQUIRED=401;
    }

    /**
     * Receives a request's outcome. The request methods call it once, either from the API listener
     * or from a posted Runnable.
     */
    public interface Callback<T> {
        void callback(T  result );
    }

    private static final String TAG = "APIManager";
    /**
     * Set on the first getInstance() call, so that call's thread is the one that runs the
     * constructor and creates mHandler.
     */
    static APIManager sInstance;

    public static APIManager getInstance() {
        if (sInstance == null)
            sInstance = new APIManager();
        return sInstance;
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so cached-value
     * callbacks run on that thread, and that thread must have a Looper.
     */
    private Handler mHandler = new Handler();
    private Wallet mWallet;
    private Config mAppConfig;
    private NotificationUnread mUnreadNotification;


    /**
     * Registration lets onAPIResult receive events. The config prefetch passes a null callback,
     * which is why requestAppConfig checks cb for null.
     */
    private APIManager() {
        EventBus.getDefault().register(this);
        requestAppConfig(false, null);
    }


    /**
     * Makes the next requestUnreadNotification call go to the network even when forceRequest is
     * false.
     */
    public void clearUnreadNotificationCache(){
        mUnreadNotification = null;
    }

    public void requestUnreadNotification(boolean forceRequest,final Callback<NotificationUnread> cb) {
        if (forceRequest||(mUnreadNotification == null)) {
            APIHandler.api(API.NOTIFICATION_GET_UNREAD).executeAsync(new APIHandler.Listener() {
                @Override
                public void onAPIResult(Context context, APIHandler.Result result) {
                    if (result.isSuccess()){
                        mUnreadNotification= result.getDataAs(NotificationUnread.class);
                        cb.callback(mUnreadNotification);
                    }else{
                        // On failure the cache is cleared and cb gets a new empty
                        // NotificationUnread rather than null.
                        mUnreadNotification=null;
                        cb.callback(new NotificationUnread());
                    }


                }
            });
        }
        else {
            // Posting instead of calling cb directly keeps the callback asynchronous on both
            // paths, so callers see the same ordering whether or not the cache was hit.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.callback(mUnreadNotification);
                }
            });
        }


    }



    /**
     * Seeds or replaces the cache, so the next unforced requestWallet skips the network.
     */
    public void putWallet(Wallet wallet) {
        mWallet = wallet;
    }

    /**
     * A failed fetch clears the cache and passes null to cb, so a forced refresh that fails also
     * discards the earlier wallet.
     */
    public void requestWallet(boolean forceRequest, final Callback<Wallet> cb) {
        if (forceRequest || mWallet == null) {
            APIHandler.api(API.WALLET)
                    .executeAsync(new APIHandler.Listener() {
                        @Override
                        public void onAPIResult(Context context, APIHandler.Result result) {
                            if (!result.isSuccess()) {
                                putWallet(null);
                                cb.callback(mWallet);
                            } else {
                                putWallet(GsonHelper.access(result.data, Wallet.class, "Wallet"));
                                cb.callback(mWallet);
                            }
                        }
                    });

        } else {
            // USE the cache version, quick
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.callback(mWallet);
                }
            });
        }
    }


    public void putAppConfig(Config config) {
        mAppConfig = config;
    }

    /**
     * Never returns null. With no cached config a new default Config is built on each call, so
     * changes made to it are not kept.
     */
    public @NonNull  Config getAppConfig() {
        return (mAppConfig == null)?(new Config()) : mAppConfig;
    }
    /**
     * Falls back to a fixed default base address when no config is cached or when its
     * QiniuBaseUrlstring is null or empty.
     */
    public String getQiniuBaseUrlString() {
        if (mAppConfig!= null && !TextUtils.isEmpty(mAppConfig.QiniuBaseUrlstring)){
            return mAppConfig.QiniuBaseUrlstring;
        }else{
            return "http://media-cdn.example/";
        }

    }

    /**
     * cb may be null. Every path passes it getAppConfig(), so a failed fetch clears the cache but
     * still hands over a default Config.
     */
    public void requestAppConfig(boolean forceRequest,final Callback<Config> cb) {
        if (forceRequest || mAppConfig == null) {
            APIHandler.api(API.CONFIG)
                    .executeAsync(new APIHandler.Listener() {
                        @Override
                        public void onAPIResult(Context context, APIHandler.Result result) {
                            if (!result.isSuccess()) {
                                putAppConfig(null);
                                if (cb!=null) {
                                    cb.callback(getAppConfig());
                                }
                            } else {
                                putAppConfig(GsonHelper.access(result.data, Config.class, "Config"));
                                if (cb!=null) {
                                    cb.callback(getAppConfig());
                                }
                            }
                        }
                    });

        } else {
            // USE the cache version, quick
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cb!=null)
                        cb.callback(getAppConfig());
                }
            });
        }
    }




   // global processors of api call

    /**
     * CODE STATUS AUTH REQUIRED - 401
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAPIResult(APIHandler.ResultEvent e) {
        // Runs on the main thread, as the subscription mode sets. A 401 clears the session, then
        // opens the root page with the current activity, or with the application context when no
        // activity is on screen.
        if (e.result.code == CODE.AUTH_REQUIRED) {
            // logout now
            AuthManager.getInstance().logout();
            Context c = MivaRioApplication.getInstance().getCurrentActivity();
            if (c == null)
                c = MivaRioApplication.getAppContext();
            URLManager.getInstance().openRootPage(c);
        }

        // FOR ERROR MESSAGE
        if (e.result.errorMessage != null) {
            // The toast does not depend on the 401 branch, so an auth failure that carries a
            // message both logs out and shows the message.
            ToastUtils.showHttpErrorToast(e.result.errorMessage);
        }

        if (e.result.action != null) {
            // Only the first button counts for an immediate action, and its URL is opened without
            // asking the user.
            if ("immediate".equalsIgnoreCase(e.result.action.ActionType)) {
                if (e.result.action.ButtonItems == null || e.result.action.ButtonItems.length == 0 || TextUtils.isEmpty(e.result.action.ButtonItems[0].ButtonActionUrl)) {
                    LogManager.e(TAG, "immediate为空");
                } else {
                    // have action, do immediately
                    // Without a context the current screen opens it, as a dialog needs one.
                    Context c = (e.context == null) ? MivaRioApplication.getInstance().getCurrentActivity() : e.context;
                    // The context falls back from the event's context to the current activity and
                    // then to the application instance, so handleUrl always gets a non-null
                    // context.
                    URLManager.getInstance().handleUrl((c == null) ? MivaRioApplication.getInstance() : c, e.result.action.ButtonItems[0].ButtonActionUrl);
                }
            } else
                if ("choices".equalsIgnoreCase(e.result.action.ActionType)) {
                    if (e.result.action.ButtonItems == null || e.result.action.ButtonItems.length == 0) {
                        LogManager.e(TAG, "choices为空");
                    } else if (!(e.context instanceof Activity) && MivaRioApplication.getInstance().getCurrentActivity() == null) {
                        // A dialog needs an activity's window: with none on screen the choices are dropped.
                        LogManager.e(TAG, "choices无界面");
                    } else {
                        // have action, and choices
                        Context context = (e.context instanceof Activity) ? e.context
                                : MivaRioApplication.getInstance().getCurrentActivity();
                        // context is non-null here: it is the event's Activity or, failing that,
                        // the current activity, as the check above ensures.
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        if (e.result.action.ActionBody != null) {
                            if (!TextUtils.isEmpty(e.result.action.ActionBody.Title)) {
                                b.setTitle(e.result.action.ActionBody.Title);
                            }
                            // The description is shown only for text/plain bodies. Other body
                            // types get a dialog with at most a title.
                            if ("text/plain".equalsIgnoreCase(e.result.action.ActionBody.BodyType)) {
                                b.setMessage(e.result.action.ActionBody.Description);
                            }
                        }
                        // Sorting moves cancel-type buttons to the end, and since the sort is
                        // stable the rest keep their server order; for example [Cancel, OK]
                        // becomes [OK, Cancel]. The result's own array is reordered in place.
                        Arrays.sort(e.result.action.ButtonItems, new Comparator<APIHandler.Result.ExtraAction.Option>() {
                            @Override
                            public int compare(APIHandler.Result.ExtraAction.Option left, APIHandler.Result.ExtraAction.Option right) {
                                // 取消排到最后
                                return Boolean.compare("cancel".equalsIgnoreCase(left.ButtonType),
                                        "cancel".equalsIgnoreCase(right.ButtonType));

                            }
                        });

                        APIHandler.Result.ExtraAction.Option[] options = e.result.action.ButtonItems;

                        // Buttons map by position: the first to positive, the second to negative
                        // and the third to neutral. Any button beyond the third gets no place in
                        // the dialog.
                        b.setPositiveButton(options[0].ButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                URLManager.getInstance().handleUrl(context, options[0].ButtonActionUrl);
                            }
                        });

                        if (options.length >= 2) {
                            b.setNegativeButton(options[1].ButtonTitle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    URLManager.getInstance().handleUrl(context, options[1].ButtonActionUrl);
                                }
                            });
                        }

                        if (options.length >= 3) {
                            b.setNeutralButton(options[2].ButtonTitle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    URLManager.getInstance().handleUrl(context, options[2].ButtonActionUrl);
                                }
                            });
                        }
                        // Not cancelable, so back or an outside tap cannot close the dialog; the
                        // user must pick a button, and each button opens its URL.
                        b.setCancelable(false);
                        b.show();

                    }
                } else {
                    // Any other type, including null, is only logged.
                    LogManager.e(TAG, "unsuppoted action type: " + e.result.action.ActionType);
                }
        }
    }


}
