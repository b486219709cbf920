/*
 * Splash screen that sets up the album picker and crash reporting, then opens the app's root page
 * after a one-second minimum delay and closes itself. Login state at start picks the route. A user
 * who is logged in gets a second check when the message fires; if the session was lost in the
 * meantime, the screen waits two more seconds and then opens the root page anyway. A user who is
 * not logged in takes the login route, which opens the same root page.
 */
package com.mivario.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.droidlover.xdroid.base.XActivity;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.utils.GlideAlbumLoader;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.util.Locale;

public class WelcomeActivity extends XActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * WELCOME_MIN_TIME is the splash delay; WELCOME_EXTRA_TIME is added only when a user who was
     * logged in at start is no longer logged in when that delay ends.
     */
    private static final long WELCOME_MIN_TIME = 1000;
    private static final long WELCOME_EXTRA_TIME = 2000;
    private static final int MSG_TO_LOGIN = 1;
    private static final int MSG_TO_MAIN_CHECK_LOGIN = 2;
    private static final int MSG_TO_MAIN_NOW = 3;
    /**
     * While false, initData schedules the navigation; when true, nothing is scheduled here.
     */
    private static boolean IS_GUIDE = false;

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initLibs();
        if (!IS_GUIDE) {
            if (AuthManager.getInstance().isLoggedIn()) {
                mHandler.sendEmptyMessageDelayed(MSG_TO_MAIN_CHECK_LOGIN, WELCOME_MIN_TIME);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_TO_LOGIN, WELCOME_MIN_TIME);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * Runs on the thread that created the activity, so navigation and finish happen there after
     * the delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TO_LOGIN) {
                // 登录
                go2Login();
            } else if (msg.what == MSG_TO_MAIN_CHECK_LOGIN) {
                if (AuthManager.getInstance().isLoggedIn()) {
                    go2Main();
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_TO_MAIN_NOW, WELCOME_EXTRA_TIME);
                }
            } else if (msg.what == MSG_TO_MAIN_NOW) {
                go2Main();
            }
        }
    };

    /**
     * Removes pending messages so that no navigation or finish runs after the activity has been
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_TO_MAIN_NOW);
        mHandler.removeMessages(MSG_TO_MAIN_CHECK_LOGIN);
        mHandler.removeMessages(MSG_TO_LOGIN);
        mHandler = null;
    }

    /**
     * Runs before any navigation is scheduled, so the libraries are set up every time this screen
     * is created.
     */
    private void initLibs() {
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new GlideAlbumLoader())
                .setLocale(Locale.CHINA)
                .build());    // 初始化，设置全局配置，并实现一个ImageLoader。

        MivaRioApplication.initBugOut(this);
    }

    private void go2Main() {
        LogManager.d(TAG, "go 2 main");
        URLManager.getInstance().openRootPage(this);
        finish();
    }

    private void go2Login() {
        LogManager.d(TAG, "go 2 login");
        URLManager.getInstance().openRootPage(this);
        finish();
    }
}
