/*
 * Tests WebViewActivity's bridge by handing JSON shaped like the page script's messages straight
 * to the bridge object's handleMessageFromJs. Replies are read back from the last JavaScript the
 * WebView evaluated. send builds a message with a fresh callback id, answer parses the last
 * evaluated call and matches its responseId, and call chains the two for handlers that reply at
 * once. The tests cover reading and writing auth, API requests, title, reload on return, select
 * dialogs, prompts and log upload. They also check that handlers neither reply nor act once the
 * page has moved to another host.
 */
package com.mivario.android.activity;

import com.mivario.android.host.AppTest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.mivario.android.host.AppHost;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.utils.bridge.WVJBWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web page's bridge handlers, sent as the page script sends them (WVJBInterface.handleMessageFromJs). */
public class WebViewActivityTest extends AppTest {
    /**
     * Returned by answer when no reply for the id went out; the polling loop compares against it
     * with ==.
     */
    private static final String NONE = "no answer";
    /**
     * Static, so callback ids stay distinct across tests in one run; the first id is cb_1.
     */
    private static int sId;

    /** Sends a message as the page script does; returns its callback id. */
    private static String send(WebView web, String handler, Object data) throws Exception {
        String id = "cb_" + (++sId);
        ((WVJBWebViewClient) shadowOf(web).getJavascriptInterface("WVJBInterface")).handleMessageFromJs(new JSONObject()
                .put("handlerName", handler).put("data", data == null ? JSONObject.NULL : data).put("callbackId", id).toString());
        return id;
    }

    /** The answer to the message with that id that went out to the page, or NONE. */
    private static Object answer(WebView web, String id) throws Exception {
        // Only the last evaluated script is visible, so a reply is lost as soon as any later
        // script is evaluated.
        String js = shadowOf(web).getLastEvaluatedJavascript(), p = "WebViewJavascriptBridge._handleMessageFromJava(";
        if (js == null || !js.startsWith(p)) return NONE;
        // Strips the prefix and the two trailing characters after the JSON argument, leaving the
        // message object.
        JSONObject m = new JSONObject(js.substring(p.length(), js.length() - 2));
        // A reply to another callback id also counts as NONE.
        return id.equals(m.getString("responseId")) ? m.get("responseData") : NONE;
    }

    /**
     * Only fits handlers that reply before handleMessageFromJs returns; asynchronous ones need
     * send and then answer polled.
     */
    private static Object call(WebView web, String handler, Object data) throws Exception {
        return answer(web, send(web, handler, data));
    }

    /**
     * Builds the activity straight from an intent carrying the URL, with no launcher, login or
     * AppHost.
     */
    private static ActivityController<WebViewActivity> open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.KEY_URL, url)).setup();
    }

    @Test
    public void aTrustedPageReadsAndWritesAuthCallsTheApiAndDrivesTheScreen() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("cn-http://web.example/record/list/index.html");
        WebViewActivity a = (WebViewActivity) host.current();
        WebView web = a.mWebView;
        // The page load is simulated by calling onPageFinished directly; the client then evaluates
        // the script that wires the page to WVJBInterface.handleMessageFromJs.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("WVJBInterface.handleMessageFromJs"));

        String token = AuthManager.getInstance().getToken();
        // getAuth answers with the stored token and an Account whose Id is 1002, the account
        // logged in above.
        JSONObject auth = (JSONObject) call(web, "getAuth", null);
        assertEquals(token, auth.getString("Token"));
        assertEquals(1002, auth.getJSONObject("Account").getLong("Id"));

        JSONObject account = auth.getJSONObject("Account");
        // A token with no account is ignored: the stored token stays.
        call(web, "setAuth", new JSONObject().put("Token", "other"));
        assertEquals(token, AuthManager.getInstance().getToken());
        // An empty object logs out, and an account with no token does not log back in.
        call(web, "setAuth", new JSONObject());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        call(web, "setAuth", new JSONObject().put("Account", account));
        assertFalse(AuthManager.getInstance().isLoggedIn());
        // The full object from getAuth restores the same id and token.
        call(web, "setAuth", auth);
        assertEquals(1002, AuthManager.getInstance().getLoggedInUserId());
        assertEquals(token, AuthManager.getInstance().getToken());

        // request answers asynchronously, so the reply is polled every 50 ms, up to 100 times (5
        // s).
        String id = send(web, "request", new JSONObject().put("url", "/0b1d5ef7"));
        for (int i = 0; i < 100 && answer(web, id) == NONE; i++) host.pass(50);
        JSONObject r = (JSONObject) answer(web, id);
        assertEquals(0, r.getInt("code"));
        // code is 0, data holds the parsed JSON body with the server's full Rooms list, and header
        // names are in lower case.
        assertEquals(sServer.data().getAsJsonArray("Rooms").size(), r.getJSONObject("data").getJSONArray("Rooms").length());
        assertTrue(r.getJSONObject("headers").getString("content-type").startsWith("application/json"));
        // A request with no url answers at once with an error field instead of a response.
        assertEquals("url 不能为空", ((JSONObject) call(web, "request", new JSONObject())).getString("error"));

        call(web, "setTitle", "我的记录");
        assertEquals("我的记录", a.mTextView.getText().toString());

        // the page asks to be reloaded when it shows again: once, after it opened another screen
        call(web, "setRefreshOnAppear", true);
        for (int pass = 0; pass < 2; pass++) {
            // Each pass simulates a page load before opening settings.
            shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
            call(web, "open", "mivario://settings");
            // open goes through the app's URL handling; AppHost starts the new screen during pass.
            host.pass(500);
            assertTrue(host.current() instanceof SettingActivity);
            host.act("back");
            // assertSame: the same WebViewActivity instance comes back, not a new one.
            assertSame(a, host.current());
            assertEquals(pass == 0, a.mSwipeRefreshLayout.isRefreshing());
        }

        call(web, "finish", null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void showSelectDialogAnswersTheChosenButtonsValue() throws Exception {
        WebView web = open("http://web.example/site/choose.html").get().mWebView;
        String id = send(web, "showSelectDialog", new JSONObject().put("title", "选择").put("buttons", new JSONArray()
                .put(new JSONObject().put("title", "甲").put("value", "a"))
                .put(new JSONObject().put("title", "乙").put("value", "b"))));
        // No reply yet: the select dialog holds its answer until an item is picked.
        assertEquals(NONE, answer(web, id));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items are listed by title, in the order of buttons.
        assertEquals("乙", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        // Idling the main looper runs the queued work that sends the chosen value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", answer(web, id));
    }

    @Test
    public void aPromptLeftWithBackIsCancelled() {
        WebView web = open("http://web.example/site/choose.html").get().mWebView;
        JsPromptResult result = ShadowJsPromptResult.newInstance();
        // true tells the WebView the client shows its own prompt and will settle the result.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "名字", "", result));
        // Leaving with back cancels the result rather than confirming an empty answer.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void reportIssueUploadsTheGameRecordsLog() throws Exception {
        // Writes a game log line for record 77, creating that record's log file.
        LogManager.game(77, "Game", "claw down");
        File log = LogManager.getRecordLogFile(77);
        // Hex SHA-1 of the file's bytes, zero-padded to 40 digits; the server is asked for the
        // upload by this digest.
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(log.toPath()))));
        // The token's last colon-separated part is this policy JSON in URL-safe Base64 without
        // line breaks.
        String policy = Base64.encodeToString("{\"scope\":\"mivario-logs\",\"deadline\":4102444800}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
        WebView web = open(sServer.getBaseUrl() + "/record/detail/index.html").get().mWebView;
        send(web, "report_issue", new JSONObject().put("PlayerLogUpload",
                new JSONObject().put("Token", "ak:sign:" + policy).put("Record", 77)));
        // The upload runs off the main thread and ends by deleting the file, so this polls for up
        // to 200 × 50 ms = 10 s, idling the looper for callbacks.
        for (int i = 0; i < 200 && log.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(log.exists());
        assertTrue(sServer.uploadedFile(sha1).length() > 0);
    }

    @Test
    public void noHandlerAnswersOnceThePageLeftTheTrustedHost() throws Exception {
        // Logged out, so getAuth first answers JSON null, which is a reply, not NONE.
        AuthManager.getInstance().logout();
        WebViewActivity a = open("http://web.example/site/faq.html").get();
        WebView web = a.mWebView;
        assertEquals(JSONObject.NULL, call(web, "getAuth", null));

        // The new host begins with the page's original host name, so passing this also shows that
        // a prefix match is not enough.
        web.loadUrl("http://web.example.evil.example/");
        // From here no handler replies or acts; title, auth and finishing are checked unchanged
        // below.
        assertEquals(NONE, call(web, "getAuth", null));
        call(web, "setTitle", "x");
        call(web, "setAuth", new JSONObject().put("Account", new JSONObject().put("Id", 1)).put("Token", "t"));
        call(web, "finish", null);
        assertEquals(NONE, call(web, "request", new JSONObject().put("url", "/0b1d5ef7")));
        assertEquals("", a.mTextView.getText().toString());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertFalse(a.isFinishing());
    }
}
