/*
 * Checks for a newer app build and offers the update. requestLatestAppVersion fetches version JSON
 * on a background call and stores it in sVersion, then checkVersion compares it with the installed
 * versionCode. showVersionDialog then posts a dialog to the current activity's UI thread. Choosing
 * to ignore records that version so later checks in the same process stay quiet until a higher one
 * appears.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.config.AppConfig;
import com.mivario.android.model.BaseModel;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class VersionManager {
    private static final String TAG = "VersionManager";
    /**
     * Shared between the network callback and the dialog listeners; it holds the last version info
     * fetched.
     */
    private static VersionInfo sVersion;
    private static int sCurrentVersion = 0;
    /**
     * Zero means nothing is ignored. It lives only in memory, so it resets when the process
     * restarts.
     */
    private static int sIgnoreVersion = 0;

    public static void requestLatestAppVersion() {
        Request firRequest = new Request.Builder()
                .url(System.getProperty("mivario.update.url", AppConfig.FIR_UPDATE_URL))
                .get().build();
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(firRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String firResponse = response.body().string();
                    sVersion = GsonHelper.getCleanGson().fromJson(firResponse, VersionInfo.class);
                    LogManager.d(TAG, "fir_version = " + firResponse);
                    // onResponse runs off the main thread, which is why showVersionDialog switches
                    // to the UI thread.
                    checkVersion(MivaRioApplication.getInstance().getCurrentActivity());
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * For example, with installed 12, remote "15" and ignore 0, the dialog shows. After ignoring,
     * ignore is 15 and remote 15 no longer shows, but a remote 16 would. Only
     * NameNotFoundException is caught, so a remote version that isn't an integer throws
     * NumberFormatException.
     */
    private static void checkVersion(Context ac) {
        if (ac != null) {
            try {
                sCurrentVersion = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0).versionCode;
                if (sVersion != null) {
                    int remoteVersion = Integer.parseInt(sVersion.version);
                    if (sCurrentVersion < remoteVersion) {
                        if (remoteVersion > sIgnoreVersion) {
                            showVersionDialog(MivaRioApplication.getInstance().getCurrentActivity());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static void showVersionDialog(Activity ac) {
        if (ac != null) {
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String releaseDesc = "新版本发布啦!!!\n" + sVersion.changelog;
                    DialogUtils.showDlg(ac,
                            SweetAlertDialog.WARNING_TYPE, "更新", releaseDesc, "更新", "看不见", new
                                    SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            LogManager.d(TAG, "version update url = " + sVersion
                                                    .update_url);

                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(sVersion.update_url));
                                                ac.startActivity(intent);
                                            } catch (Exception e) {
                                                ToastUtils.showLongToast(ac, "请使用浏览器下载更新: " + sVersion.update_url);
                                            }
                                        }
                                    }, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Records the remote version as ignored, and
                                            // checkVersion skips versions at or below it.
                                            sIgnoreVersion = Integer.parseInt(sVersion.version);
                                        }
                                    });
                }
            });
        } else {
            LogManager.e(TAG, "show version dialog error on ac = null");
        }
    }

    /**
     * Parsed from the response JSON; only version, changelog and update_url are read here.
     */
    private static class VersionInfo extends BaseModel {
        public String build;
        public String name;
        public String update_url;
        public String install_url;
        public String version;
        public String changelog;
    }
}
