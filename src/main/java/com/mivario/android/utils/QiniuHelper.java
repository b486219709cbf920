/*
 * Wraps one shared Qiniu UploadManager. init builds the manager, pinned to a single plain-HTTP
 * host when the system property is set. upload hands a file to the manager asynchronously and logs
 * the outcome. init has to run before upload, because upload uses the static field directly.
 */
package com.mivario.android.utils;

import android.text.TextUtils;

import com.mivario.android.manager.LogManager;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads files to Qiniu; the upload host is the setting mivario.upload.host (host:port) when set.
 */
public class QiniuHelper {
    private static final String TAG = "QiniuHelper";

    /**
     * Set by init and shared by every upload. A later init call replaces it.
     */
    private static UploadManager sUploadManager;

    public static void init() {
        Configuration.Builder builder = new Configuration.Builder();
        String host = System.getProperty("mivario.upload.host");
        if (!TextUtils.isEmpty(host)) {
            // A FixedZone with one address sends every upload to that host, with HTTPS turned off.
            // When the property is absent, the library's default zone and scheme apply.
            builder.zone(new FixedZone(new String[]{host})).useHttps(false);
        }
        sUploadManager = new UploadManager(builder.build());
    }

    /**
     * Uploads the file under the key the token's policy gives; deleteOnSuccess removes the local
     * file once the upload succeeded.
     */
    public static void upload(final File file, String token, final boolean deleteOnSuccess) {
        LogManager.i(TAG, "upload " + file);
        // A null key lets the token's upload policy choose the stored name. The trailing null
        // passes no extra upload options.
        sUploadManager.put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only a response the library marks OK counts as success. On failure the local
                // file is kept whatever deleteOnSuccess says.
                if (info.isOK()) {
                    LogManager.i(TAG, "upload succeeded " + file + ", key = " + key + ", response = " + response);
                    if (deleteOnSuccess) {
                        file.delete();
                    }
                } else {
                    LogManager.e(TAG, "upload failed " + file + ": " + info);
                }
            }
        }, null);
    }
}
