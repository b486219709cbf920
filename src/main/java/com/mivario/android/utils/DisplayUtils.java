/*
 * Converts dp values to whole pixels using the current display density.
 */
package com.mivario.android.utils;

import android.content.Context;

import com.mivario.android.MivaRioApplication;

/**
 * Converts dp to pixels for the screen's density.
 */
public class DisplayUtils {
    public static int dip2px(int dip) {
        return dip2px(MivaRioApplication.getAppContext(), dip);
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
