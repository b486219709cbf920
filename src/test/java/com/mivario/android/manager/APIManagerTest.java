/*
 * Drives the app through AppHost against the shared test server to check how API answers are
 * handled. A token the server has invalidated ends the session and returns to the login screen
 * with a toast. Server-queued actions either open their url at once or show a choice dialog whose
 * buttons open theirs. Each test first calls logout, so neither depends on a session the other
 * left behind.
 */
package com.mivario.android.manager;

import android.app.AlertDialog;

import com.mivario.android.activity.LoginActivity;
import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.activity.SettingActivity;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every API answer may bring: 401 logs out, an error is toasted, server actions run. */
public class APIManagerTest extends AppTest {
    /**
     * Any API call can carry a queued action back: acting on this link makes a request, and its
     * answer is expected to bring whatever the server queued.
     */
    private static final String META = "mivario://api?url=/c11d5aab";
    @Before
    public void loggedOut() {
        AuthManager.getInstance().logout();
    }

    @Test
    public void aTokenInvalidOnTheServerLogsOutToTheLoginScreenWithItsMessage() {
        // Logging in first puts the app on MainRoomActivity, so a later return to LoginActivity
        // can only come from the 401 handling.
        AppHost host = new AppHost().launch().act("btn_login_wx");
        assertTrue(host.current() instanceof MainRoomActivity);

        // Once the server drops the current token, the next API call is refused, and the app must
        // clear its session, show LoginActivity and toast the server's message.
        sServer.invalidateToken(AuthManager.getInstance().getToken());
        host.act("mivario://api?url=/bc2650cd");
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void immediateActionOpensItsUrlAndChoicesShowsADialogWhoseButtonsOpenTheirs() {
        AppHost host = new AppHost().launch();
        // The arguments are kind, title and message, then type, label and url for each button; an
        // immediate action shows no dialog and opens its url directly.
        sServer.queueAction("immediate", "", "", "ok", "", "mivario://settings");
        host.act(META);
        assertTrue(host.current() instanceof SettingActivity);

        sServer.queueAction("choices", "活动", "今天免费玩", "cancel", "取消", "", "ok", "去设置", "mivario://settings");
        // Going back leaves SettingActivity for LoginActivity, because this test never logged in;
        // the choice dialog must then appear on top of it.
        host.act("back").act(META);
        assertTrue(host.current() instanceof LoginActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("活动", shadowOf(dialog).getTitle().toString());
        assertEquals("今天免费玩", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Opening the chosen url does not happen at once, so the test lets 500 ms pass before
        // checking the current screen.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        host.pass(500);
        assertTrue(host.current() instanceof SettingActivity);
    }
}
