package com.mivario.android.h5scratch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivario.android.R;
import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.activity.RechargeActivity;
import com.mivario.android.host.AppHost;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SettingManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.model.User;
import com.mivario.android.views.DialogUtils;
import com.mivario.stub.StubServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5ScratchTest {
    void pass(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onResult(com.mivario.android.handler.APIHandler.ResultEvent e) { System.out.println("RESULT " + e.result); }

    @Test
    public void all() throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        StubServer s = AppHost.startServer();
        HttpURLConnection c = (HttpURLConnection) new URL(s.getBaseUrl() + "/0257bb8d").openConnection();
        c.setDoOutput(true); c.setRequestMethod("POST");
        OutputStream os = c.getOutputStream(); os.write("{\"code\":\"x\"}".getBytes()); os.close();
        JsonObject data = JsonParser.parseString(new Scanner(c.getInputStream()).useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        User u = new Gson().fromJson(data.get("Account"), User.class);
        pass(500);
        com.mivario.android.handler.APIHandler.setHeaderForAPIBase("Authorization", data.get("Token").getAsString());
        AuthManager.getInstance().update(u, data.get("Token").getAsString());
        pass(1000);
        if (!AuthManager.getInstance().isLoggedIn()) { System.out.println("RELOGIN (race)"); AuthManager.getInstance().update(u, data.get("Token").getAsString()); pass(1000); }
        assertTrue(AuthManager.getInstance().isLoggedIn());

        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mivario://profile?id=" + u.Id))).setup().get();
        pass(1500);
        System.out.println("PROFILE name=" + ((TextView) p.findViewById(R.id.tv_username)).getText());
        RecyclerView rv = p.findViewById(R.id.recycler_sessions);
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        System.out.println("PROFILE items=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount());
        if (rv.getChildCount() > 0) {
            View item = rv.getChildAt(0);
            System.out.println("PROFILE item0 " + ((TextView) item.findViewById(R.id.tv_name)).getText() + " / " + ((TextView) item.findViewById(R.id.tv_catch_time)).getText());
            item.performClick();
            System.out.println("PROFILE click -> " + shadowOf(p).getNextStartedActivity());
        }

        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        pass(1500);
        System.out.println("RECHARGE balance=" + ((TextView) r.findViewById(R.id.tv_balance)).getText());
        RecyclerView rr = r.findViewById(R.id.recycler_recharge);
        rr.measure(1000, 1000); rr.layout(0, 0, 1000, 1000);
        System.out.println("RECHARGE items=" + rr.getAdapter().getItemCount());
        View first = rr.getChildAt(0);
        System.out.println("RECHARGE item0 " + ((TextView) first.findViewById(R.id.tv_coins)).getText() + " " + ((TextView) first.findViewById(R.id.tv_amount)).getText());
        first.performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("RECHARGE methods dialog items=" + dlg.getListView().getCount());
        shadowOf(dlg).clickOnItem(0);
        pass(1500);
        System.out.println("RECHARGE toast=" + ShadowToast.getTextOfLatestToast() + " balance=" + ((TextView) r.findViewById(R.id.tv_balance)).getText());

        MainRoomActivity m = Robolectric.buildActivity(MainRoomActivity.class).setup().get();
        pass(1500);
        TextView b = m.findViewById(R.id.tv_balance);
        System.out.println("MAIN balance vis=" + (b.getVisibility() == View.VISIBLE) + " text=" + b.getText());
        b.performClick();
        System.out.println("MAIN balance click -> " + shadowOf(m).getNextStartedActivity());

        final boolean[] ok = {false};
        DialogUtils.showInviteDlg(m, "img/a.png", "小明", new View.OnClickListener() { public void onClick(View v) { ok[0] = true; } }, null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        System.out.println("INVITE showing=" + d.isShowing() + " confirmed=" + ok[0]);

        android.content.ClipboardManager cm = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(android.content.ClipData.newPlainText("t", "邀请码: C1001N!"));
        org.robolectric.android.controller.ActivityController<RechargeActivity> rc = Robolectric.buildActivity(RechargeActivity.class).setup();
        pass(1500);
        Dialog inv = ShadowDialog.getLatestDialog();
        System.out.println("INVITE2 dialog=" + inv + " showing=" + inv.isShowing() + " title=" + ((TextView) inv.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText());
        inv.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        pass(1000);
        System.out.println("INVITE2 toast=" + ShadowToast.getTextOfLatestToast());
        SoundManager.getInstance().loadGlobal();
        SoundManager.getInstance().playClawPress();
        android.os.Vibrator v = (android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE);
        System.out.println("VIBRATE on=" + shadowOf(v).isVibrating());
        SoundManager.getInstance().playTimeout(true); SoundManager.getInstance().playTimeout(true); SoundManager.getInstance().playTimeout(false);
        SoundManager.getInstance().playBGM(); SoundManager.getInstance().stopBGM();

        LogManager.game(42, "T ", "hello");
        System.out.println("LOG loging=" + LogManager.isGameLoging() + " file=" + new String(Files.readAllBytes(LogManager.getRecordLogFile(42).toPath())));
        LogManager.gameEnd();
        System.out.println("LOG loging after end=" + LogManager.isGameLoging());
        s.shutdown();
    }
}
