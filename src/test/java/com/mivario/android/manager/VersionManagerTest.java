/*
 * Logs in so that the room list asks the server for the latest version; the server data holds a
 * version newer than this build, so the update dialog opens, and its confirm button starts a view
 * intent for the download. Setting the server's version to the installed versionCode and asking
 * again must leave no dialog showing.
 */
package com.mivario.android.manager;

import android.app.Dialog;
import android.content.Intent;

import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room list asks the update server and offers a newer version. */
public class VersionManagerTest extends AppTest {
    @Test
    public void aNewerVersionOpensTheUpdateDialogAndTheSameVersionNone() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx");
        assertTrue(host.current() instanceof MainRoomActivity);
        // The update dialog is the most recently created one, a SweetAlertDialog, and host.text
        // reads its content_text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertEquals("新版本发布啦!!!\n修复若干问题", host.text("content_text"));

        // Clicking confirm queues the download intent, which is then read from Robolectric's
        // started-activity queue.
        host.find("confirm_button").performClick();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(sServer.getBaseUrl() + "/download/mivario.apk", update.getDataString());

        // The version code is read from the installed package, so the server's answer matches the
        // build exactly.
        int versionCode = host.current().getPackageManager().getPackageInfo("com.mivario.android", 0).versionCode;
        sServer.data().getAsJsonObject("Version").addProperty("version", "" + versionCode);
        VersionManager.requestLatestAppVersion();
        // The version request completes later, so time passes before the check; the latest dialog
        // must not be showing, meaning no new update dialog was opened.
        host.pass(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
