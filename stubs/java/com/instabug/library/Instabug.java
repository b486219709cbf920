// Stand-in for Instabug (com.instabug.library), the bug-report service; no served version has Builder.setInvocationEvent.
package com.instabug.library;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.instabug.library.invocation.InstabugInvocationEvent;

/** Plain stand-in of the bug-report service: logs its start and attachments, sends nothing. */
public class Instabug {
    private static final String TAG = "Instabug";

    public static void addFileAttachment(Uri fileUri, String fileNameWithExtension) {
        Log.i(TAG, "attachment " + fileNameWithExtension + ": " + fileUri);
    }

    public static class Builder {
        private final String mToken;
        private InstabugInvocationEvent mEvent;

        public Builder(Application application, String token) {
            mToken = token;
        }

        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            mEvent = event;
            return this;
        }

        public void build() {
            Log.i(TAG, "started for " + mToken + ", invoked by " + mEvent);
        }
    }
}
