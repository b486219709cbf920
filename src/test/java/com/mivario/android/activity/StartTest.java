package com.mivario.android.activity;

import com.mivario.android.host.AppHost;
import com.mivario.android.manager.AuthManager;
import com.mivario.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** J1: the launcher's splash leads to the login screen, or with a stored account to the room list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.shutdown();
    }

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
