package com.mivario.android.activity;

import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;
import com.mivario.android.manager.AuthManager;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The launcher's splash leads to the login screen, or with a stored account to the room list. */
public class StartTest extends AppTest {
    @Test
    public void splashLeadsToLoginThenWithAnAccountToTheRoomList() {
        AppHost host = new AppHost().launch();
        assertTrue(host.current() instanceof LoginActivity);

        host.act("btn_login_wx");
        assertTrue(AuthManager.getInstance().isLoggedIn());
        AppHost restarted = new AppHost().launch();
        assertTrue(restarted.current() instanceof MainRoomActivity);
    }
}
