// Stand-in for the XG push SDK's XGPushConfig (com.tencent.android.tpush), which no registry serves.
package com.tencent.android.tpush;

import android.content.Context;

/** Push settings: debug logging. */
public class XGPushConfig {
    static boolean sDebug;

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }
}
