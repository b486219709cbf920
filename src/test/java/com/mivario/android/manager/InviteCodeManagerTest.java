package com.mivario.android.manager;

import com.mivario.android.host.AppTest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivario.android.R;
import com.mivario.android.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An invite code on the clipboard of a logged-in user brings the confirm dialog once, and is applied. */
public class InviteCodeManagerTest extends AppTest {
    @BeforeClass
    public static void noUpdateDialogInTheWay() {
        sServer.data().getAsJsonObject("Version").addProperty("version", "1");
    }

    @Test
    public void clipboardCodeIsConfirmedAndAppliedOnce() {
        copy("快来一起玩，邀请码：C1001N！");
        AppHost host = new AppHost().launch();
        assertNull(inviter());  // logged out: not read

        host.act("btn_login_wx");
        assertEquals("测试员", inviter());
        host.act("cancel_button").act("iv_settings");
        assertNull(inviter());  // a dismissed code is not asked again
        copy("C1002N");
        host.act("back");
        assertNull(inviter());  // the user's own code

        copy("C1003N");
        host.act("iv_settings");
        assertEquals("小红", inviter());
        host.act("confirm_button");
        JsonObject me = sServer.data().getAsJsonArray("Users").get(1).getAsJsonObject();
        assertTrue(me.get("Invited").getAsBoolean());
        assertEquals(250, me.get("Coins").getAsInt());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_succ_apply_invite_code), ShadowToast.getTextOfLatestToast());

        // the server's "already invited" (400) counts as done as well: no more asking
        SpHelper.clearAccountSwitchs();
        host.act("back");
        assertEquals("小红", inviter());
        host.act("confirm_button");
        copy("C1001N");
        host.act("iv_settings");
        assertNull(inviter());
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** The name in the shown invite dialog, or null. */
    private static String inviter() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        assertTrue(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().startsWith("邀请你"));
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }
}
