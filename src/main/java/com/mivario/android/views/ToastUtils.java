/*
 * Sends every toast variant through one private show method, which sets the duration and
 * substitutes the application context for a null one. The error, normal and HTTP-error variants
 * differ only in name. All of them are short except showLongToast.
 */
package com.mivario.android.views;

import android.content.Context;
import android.widget.Toast;

import com.mivario.android.MivaRioApplication;

/**
 * Short and long toasts. A null context falls back to the application's.
 */
public class ToastUtils {
    public static void showErrorToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Context context, int resId) {
        // The string resource is resolved through the application context even when a context is
        // passed in.
        show(context, MivaRioApplication.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showNormalToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showNormalToast(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The error message of an API answer.
     */
    public static void showHttpErrorToast(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String msg, int duration) {
        // With a null context the toast uses the application context, so it can be shown with no
        // activity at hand.
        Toast.makeText(context == null ? MivaRioApplication.getAppContext() : context, msg, duration).show();
    }
}
