/*
 * Owns the signed-in user, the auth token and a separate set of live-stream credentials, keeping
 * each in memory and in the private "Auth" preferences. The singleton constructor configures the
 * social SDK and loads the saved values once. update() and logout() change the session: check()
 * then drops a half-set session, updateAPIHandler() resets the Authorization header that
 * APIHandler sends, and a ChangedEvent is posted. Live credentials are stored and cleared on their
 * own through updateLive(), which logout() also calls.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.StartResult;
import com.mivario.android.model.User;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import ezy.sdk3rd.social.PlatformConfig;

import org.greenrobot.eventbus.EventBus;

public class AuthManager {
    private static final String TAG = "AuthManager";
    static AuthManager sInstance;

    /**
     * Guards load() so the preferences are read at most once per instance.
     */
    private boolean mLoaded = false;
    private User mUser;
    private String mToken;

    private String mLiveAppid;
    private String mLiveUserId;
    private String mLiveSignature;

    public static AuthManager getInstance() {
        if (sInstance == null)
            sInstance = new AuthManager();
        return sInstance;
    }

    private AuthManager() {
        // tell sdk3rd about the config
        PlatformConfig.useWeixin("YOUR_WECHAT_APP_ID");
        // IF want to support pay with WXPAYorALIPAY
        PlatformConfig.usePayments();

        // Load saved token...
        load();
    }

    private void load () {
        if (!mLoaded) {
            mLoaded = true;

            SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", Context.MODE_PRIVATE);
            mToken = settings.getString("Token", null);
            String json = settings.getString("Account", null);
            if (json == null) {
                mUser = null;
            } else {
                Gson gson = new Gson();
                // Account holds the User that update() serialized, so both sides use Gson with the
                // User class.
                mUser = gson.fromJson(json, User.class);
            }
            // check() runs before the header is set, so a saved token without a saved account is
            // dropped and no Authorization header is sent.
            check();
            updateAPIHandler();

            // Live credentials are read as stored and are not passed through check(). updateLive()
            // saves them only when all three are set.
            mLiveAppid = settings.getString("live_appid", null);
            mLiveUserId = settings.getString("live_id", null);
            mLiveSignature = settings.getString("live_sig", null);

            if (mUser != null) MobclickAgent.onProfileSignIn("Wechat", "" + mUser.Id);
        }
    }


    /**
     * Keeps the rule that user and token are both set or both null; for example, a user with a
     * null token leaves both null.
     */
    private void check() {
        if (!isLoggedIn()) {
            mUser = null;
            mToken = null;
        }
    }

    private void updateAPIHandler() {
        // Clearing first means a null token removes any earlier Authorization header instead of
        // leaving it in place.
        APIHandler.clearHeadersForAPIBase();
        if (mToken != null)
            APIHandler.setHeaderForAPIBase("Authorization", mToken);
    }


    public boolean isLoggedIn() {
        return mUser != null && mToken != null;
    }


    public User getUser() {
        return mUser;
    }

    public long getLoggedInUserId() {
        // 0 stands for no signed-in user.
        return mUser == null ? 0 : mUser.Id;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Passing null for either argument signs out: check() nulls both fields, the header is removed
     * and the saved entries are deleted.
     */
    public void update(User user, String token) {
        mUser = user;
        mToken = token;
        check();
        updateAPIHandler();

        SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (user != null && token != null) {
            editor.putString("Token", mToken);
            editor.putString("Account", new Gson().toJson(mUser, User.class));
            // 登录成功后请求一次邀请码的信息
            InviteCodeManager.getInstance().getMyInviteCode();
            if (mUser != null) MobclickAgent.onProfileSignIn("Wechat", "" + mUser.Id);
        } else {
            editor.remove("Token");
            editor.remove("Account");
        }
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // The event carries the arguments as passed, not the values left after check().
        EventBus.getDefault().post(new ChangedEvent(user, token));
    }


    public void logout(){
        // The order is session first, then live credentials, then the account switches kept by
        // SpHelper.
        AuthManager.getInstance().update(null, null);
        // also clear the live credentials
        AuthManager.getInstance().updateLive(null);

        SpHelper.clearAccountSwitchs();
    }

    public static class ChangedEvent {
        private ChangedEvent(User user, String token) {
            this.user = user;
            this.token = token;
        }
        public User user;
        public String token;
    }



    //  LIVE

    public void updateLive(StartResult.App.LiveStream liveAuth) {
        LogManager.d(TAG, "update live");
        // prevent null
        if(liveAuth != null) {
            mLiveAppid = liveAuth.Appid;
            mLiveUserId = liveAuth.Identifier;
            mLiveSignature = liveAuth.Signature;
        }
        else {
            mLiveAppid = null;
            mLiveUserId = null;
            mLiveSignature = null;
        }

        SharedPreferences settings = MivaRioApplication.getInstance().getSharedPreferences("Auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saved only when all three are non-null. Otherwise all three keys are removed, even if
        // the fields keep partial values from liveAuth.
        if (mLiveAppid != null && mLiveUserId != null && mLiveSignature != null) {
            editor.putString("live_appid", mLiveAppid);
            editor.putString("live_id", mLiveUserId);
            editor.putString("live_sig", mLiveSignature);
        } else {
            editor.remove("live_appid");
            editor.remove("live_id");
            editor.remove("live_sig");
        }

        // Runs before apply(), so LiveManager is told of the change before the editor's changes
        // reach the preferences.
        LiveManager.getInstance().syncLoginStatus(null);


        editor.apply();
    }


    public String getLiveAppid() {
        return mLiveAppid;
    }

    public String getLiveUserId() {
        return mLiveUserId;
    }

    public String getLiveSignature() {
        return mLiveSignature;
    }




}
