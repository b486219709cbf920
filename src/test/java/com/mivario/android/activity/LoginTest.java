/*
 * Runs the login flows through AppHost, starting each test logged out. The WeChat test checks that
 * the session token is persisted in the Auth preferences and that the room list shows the balance.
 * The email test walks through a missing password, a wrong one and a correct one, checking the
 * toast, the current screen and the login state after each.
 */
package com.mivario.android.activity;

import android.content.Context;

import com.mivario.android.R;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;
import com.mivario.android.manager.AuthManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WeChat login and email login, from the login screen to the room list. */
public class LoginTest extends AppTest {
    @Before
    public void loggedOut() {
        // Clears any session a previous test left behind, so both tests begin from the login
        // screen.
        AuthManager.getInstance().logout();
    }

    @Test
    public void weChatLoginStoresTheSessionAndOpensTheRoomList() {
        AppHost host = new AppHost().launch().act("btn_login_wx");

        assertTrue(host.current() instanceof MainRoomActivity);
        AuthManager auth = AuthManager.getInstance();
        assertEquals(1002, auth.getUser().Id);
        // The token held in memory must equal the one persisted under the key Token in the Auth
        // preferences file.
        assertEquals(auth.getToken(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("Auth", Context.MODE_PRIVATE).getString("Token", null));
        assertEquals("200", host.text("tv_balance"));
    }

    @Test
    public void emailLoginSendsNothingForAnEmptyFieldToastsAWrongPasswordAndOpensTheRoomList() {
        AppHost host = new AppHost().launch();
        // The email button is hidden on the login screen; its handler still opens the email screen.
        host.current().findViewById(R.id.btn_login_email).performClick();
        // Only the email is filled in here, so pressing OK must keep the email screen and raise no
        // toast.
        host.pass(300).act("input_email=tester@mail.example").act("iv_ok");
        assertTrue(host.current() instanceof LoginEmailActivity);
        assertNull(ShadowToast.getLatestToast());

        host.act("input_passowrd=wrong").act("iv_ok");
        // A rejected password shows the toast "login failed" and keeps the user on the email
        // screen, still logged out.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof LoginEmailActivity);
        assertFalse(AuthManager.getInstance().isLoggedIn());

        // The accepted password leads to the room list as the account whose id is 1001.
        host.act("input_passowrd=YOUR_PASSWORD").act("iv_ok");
        assertTrue(host.current() instanceof MainRoomActivity);
        assertEquals(1001, AuthManager.getInstance().getUser().Id);
    }
}
