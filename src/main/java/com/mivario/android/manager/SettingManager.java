/*
 * Caches the three switches in fields that are read once, when the singleton is first built.
 * Getters return the cached field, and each setter updates the field and persists it.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivario.android.MivaRioApplication;

/**
 * The music, sound and vibrate switches, on by default and kept in the "Setting" preferences.
 */
public class SettingManager {
    private static final String KEY_MUSIC = "music";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATE = "vibrate";
    private static SettingManager sInstance;

    private SharedPreferences mSp;
    private boolean mEnableMusic;
    private boolean mEnableSound;
    private boolean mEnableVibrate;

    public static SettingManager getInstance() {
        // Created on first use, so the application context must already be available.
        if (sInstance == null) {
            sInstance = new SettingManager();
        }
        return sInstance;
    }

    private SettingManager() {
        mSp = MivaRioApplication.getAppContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // A key that was never written reads as true.
        mEnableMusic = mSp.getBoolean(KEY_MUSIC, true);
        mEnableSound = mSp.getBoolean(KEY_SOUND, true);
        mEnableVibrate = mSp.getBoolean(KEY_VIBRATE, true);
    }

    /**
     * Never rereads the preferences.
     */
    public boolean ismEnableMusic() {
        return mEnableMusic;
    }

    public void setmEnableMusic(boolean enable) {
        mEnableMusic = enable;
        // apply writes in the background while the cached field changes at once, so getters see
        // the new value immediately.
        mSp.edit().putBoolean(KEY_MUSIC, enable).apply();
    }

    public boolean ismEnableSound() {
        return mEnableSound;
    }

    public void setmEnableSound(boolean enable) {
        mEnableSound = enable;
        mSp.edit().putBoolean(KEY_SOUND, enable).apply();
    }

    public boolean ismEnableVibrate() {
        return mEnableVibrate;
    }

    public void setmEnableVibrate(boolean enable) {
        mEnableVibrate = enable;
        mSp.edit().putBoolean(KEY_VIBRATE, enable).apply();
    }
}
