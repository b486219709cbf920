package com.mivario.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivario.android.MivaRioApplication;

/**
 * Values and switches of the logged-in account, keyed by its id in the "Account" preferences and
 * cleared on logout.
 */
public class SpHelper {
    public static final String ACCOUNT_KEY_INVTETD = "invited";
    public static final String ACCOUNT_KEY_MY_INVTE_CODE = "my_invite_code";

    private static SharedPreferences sp() {
        return MivaRioApplication.getAppContext().getSharedPreferences("Account", Context.MODE_PRIVATE);
    }

    private static String accountKey(String key) {
        return AuthManager.getInstance().getLoggedInUserId() + "." + key;
    }

    public static boolean isAccountSwitchOn(String key, boolean defaultValue) {
        return sp().getBoolean(accountKey(key), defaultValue);
    }

    public static void writeAccountSwitch(String key, boolean on) {
        sp().edit().putBoolean(accountKey(key), on).apply();
    }

    /**
     * Null when nothing is stored.
     */
    public static String getAccountData(String key) {
        return sp().getString(accountKey(key), null);
    }

    public static void writeAccountData(String key, String value) {
        sp().edit().putString(accountKey(key), value).apply();
    }

    /**
     * Drops the switches and values of every account.
     */
    public static void clearAccountSwitchs() {
        sp().edit().clear().apply();
    }
}
