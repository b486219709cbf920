/*
 * Exercises URLManager from a launched app: the web pages it opens, and how handleUrl dispatches a
 * link by its scheme and host. Started activities do not actually run; each is taken from
 * Robolectric's queue by next(), so each handleUrl that starts an activity must be followed by one
 * next() to keep later checks aligned. Dialog buttons, the api link and sharing finish later, so
 * those checks idle the main looper or wait for a toast.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.mivario.android.activity.LoginActivity;
import com.mivario.android.activity.RoomActivity;
import com.mivario.android.activity.SettingActivity;
import com.mivario.android.activity.WebViewActivity;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web pages URLManager opens, and URLManager.handleUrl's routing. */
public class URLManagerTest extends AppTest {
    /**
     * Pops the oldest started intent not yet read, or returns null when none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Polling the latest toast, instead of asserting at once, covers answers that only arrive
     * after a network call.
     */
    private static void waitForToast(AppHost host, String text) {
        host.until(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagesOpenInTheWebViewAndAnUntitledPageTakesThePagesTitle() {
        // The privacy link on the login screen opens inside the app's WebViewActivity, not in a
        // browser.
        AppHost host = new AppHost().launch().act("tv_privacy");
        assertTrue(host.current() instanceof WebViewActivity);
        WebView web = (WebView) host.find("webView");
        assertEquals(URLManager.ULI_PRIVACY, web.getUrl());
        // Robolectric loads no pages, so the test calls onPageFinished itself to set off the title
        // update.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(web.getTitle(), host.text("tv_title"));

        Activity a = host.current();
        URLManager.getInstance().openFaq(a);
        // Each open call starts a WebViewActivity whose KEY_URL extra is the full page url on the
        // API host; openSession puts the record id after #id=, as 42 shows.
        assertEquals("http://api.clawgame.example:3001/site/faq.html", next().getStringExtra(WebViewActivity.KEY_URL));
        URLManager.getInstance().openSession(a, 42);
        assertEquals("http://api.clawgame.example:3001/record/detail/index.html#id=42", next().getStringExtra(WebViewActivity.KEY_URL));
        URLManager.getInstance().openNotificationList(a);
        assertEquals("http://api.clawgame.example:3001/notification/list/index.html", next().getStringExtra(WebViewActivity.KEY_URL));
    }

    @Test
    public void urlsRouteByTheirKind() {
        // Starts logged out, so the screen on launch is LoginActivity.
        AuthManager.getInstance().logout();
        AppHost host = new AppHost().launch();
        Activity a = host.current();
        URLManager m = URLManager.getInstance();

        m.handleUrl(a, "mivario://room?id=3");
        Intent i = next();
        assertEquals(RoomActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getData().getQueryParameter("id"));
        // The host and query do not stop the settings path from matching.
        m.handleUrl(a, "mivario://clawgame.example/settings?x=1");
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // An unknown page falls back to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so screens
        // above an existing login screen are cleared instead of a second one being stacked.
        m.handleUrl(a, "mivario://no-such-page");
        i = next();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A web link leaves the app through an ACTION_VIEW intent that carries the url unchanged.
        m.handleUrl(a, "https://example.com/a?b=1");
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://example.com/a?b=1"), i.getData());

        // the cancel button goes last, each button opens its url
        m.handleUrl(a, "mivario://dialog-choose?title=T&desc=D&buttons=" + Uri.encode(
                "[{\"type\":\"cancel\",\"title\":\"取消\"},{\"type\":\"ok\",\"title\":\"去设置\",\"url\":\"mivario://settings\"}]"));
        // The buttons parameter is a URL-encoded JSON array; the cancel type is listed first here
        // and still ends up on the negative button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The button's url opens only once the main looper runs, so the looper is idled before
        // next() is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        // a button's link without a scheme opens nothing
        m.handleUrl(a, "mivario://dialog-choose?buttons=" + Uri.encode("[{\"type\":\"ok\",\"title\":\"好\",\"url\":\"settings\"}]"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null from next() shows that the url without a scheme started nothing, and also that no
        // earlier intent was left unread.
        assertNull(next());

        // The api link carries method, url and a URL-encoded JSON body; with a wrong password the
        // server's error text must reach a toast.
        m.handleUrl(a, "mivario://api?method=POST&url=/01338ad8&data=" + Uri.encode("{\"email\":\"tester@mail.example\",\"password\":\"bad\"}"));
        waitForToast(host, "密码错误");
        // The share target is given by the to parameter; success is reported by a toast once
        // sharing completes.
        m.handleUrl(a, "mivario://share-link?to=wx_session&title=T&url=" + Uri.encode("http://web.example/s"));
        waitForToast(host, "分享成功");
    }
}
