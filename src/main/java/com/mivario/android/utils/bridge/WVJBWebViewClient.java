/*
 * Bridges a WebView page and Java. After each page load it injects the bridge script from assets.
 * The page then calls handleMessageFromJs through the interface named WVJBInterface, and each
 * message is routed on the main thread to a registered handler or the default one. A handler
 * answers through a callback, which wraps its data with the message's callbackId and evaluates it
 * back into the page as a call to WebViewJavascriptBridge._handleMessageFromJava. The script text
 * is read once and kept in mScript.
 */
package com.mivario.android.utils.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivario.android.manager.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * WebViewClient joining the page's JavaScript (assets/WebViewJavascriptBridge.js) to named Java handlers.
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "WVJBWebViewClient";
    private static final String SCRIPT_FILE = "WebViewJavascriptBridge.js";

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final WebView mWebView;
    private final WVJBHandler mDefaultHandler;
    /**
     * Maps handler names to handlers. Registering a name again replaces the earlier handler.
     */
    private final Map<String, WVJBHandler> mHandlers = new HashMap<>();
    /**
     * Queues work on the main looper, where dispatch and every script evaluation run.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mLogging = false;
    /**
     * Holds the bridge script text, null until the first finished page reads it from assets.
     */
    private String mScript;

    public WVJBWebViewClient(WebView webView, WVJBHandler defaultHandler) {
        mWebView = webView;
        mDefaultHandler = defaultHandler;
        // The page reaches this object under the JavaScript name WVJBInterface.
        webView.addJavascriptInterface(this, "WVJBInterface");
    }

    public void enableLogging() {
        mLogging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // The asset is read only once; later page loads reuse the cached text.
            if (mScript == null) {
                InputStream in = view.getContext().getAssets().open(SCRIPT_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies in 4096-byte chunks until read reports the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                mScript = out.toString("UTF-8");
            }
            // Runs on every finished page, since each newly loaded page starts without the bridge.
            view.evaluateJavascript(mScript, null);
        } catch (IOException e) {
            // A failed read leaves mScript null, so the next finished page tries the asset again.
            LogManager.e(TAG, "load " + SCRIPT_FILE + " failed: " + e.getMessage());
        }
    }

    /**
     * The page's message entry: {"handlerName", "data", "callbackId"} as a JSON string. Runs the
     * handler on the main thread; no handlerName means the default handler.
     */
    @JavascriptInterface
    public void handleMessageFromJs(final String messageJson) {
        // JavascriptInterface calls arrive on a WebView background thread. Handlers are moved to
        // the main thread so they can touch views.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(messageJson);
            }
        });
    }

    private void dispatch(String messageJson) {
        if (mLogging) {
            LogManager.d(TAG, "RCVD " + messageJson);
        }
        try {
            JSONObject message = new JSONObject(messageJson);
            // A missing or null callbackId means the page expects no answer, so the response
            // callback below then does nothing.
            final String callbackId = message.isNull("callbackId") ? null : message.getString("callbackId");
            Object data = message.opt("data");
            // opt returns JSONObject.NULL for an explicit null and Java null for a missing key.
            // Handlers get Java null in both cases.
            if (data == JSONObject.NULL) {
                data = null;
            }
            // A handlerName that is present but not registered yields null, which is logged and
            // dropped rather than sent to the default handler.
            WVJBHandler handler = message.isNull("handlerName") ? mDefaultHandler : mHandlers.get(message.getString("handlerName"));
            if (handler == null) {
                LogManager.e(TAG, "no handler for message " + messageJson);
                return;
            }
            handler.request(data, new WVJBResponseCallback() {
                @Override
                public void callback(Object responseData) {
                    // The callback can run later or on another thread, because respond posts the
                    // evaluation to the main thread either way.
                    if (callbackId != null) {
                        respond(callbackId, responseData);
                    }
                }
            });
        } catch (JSONException e) {
            LogManager.e(TAG, "bad message " + messageJson);
        }
    }

    private void respond(String callbackId, Object responseData) {
        try {
            JSONObject response = new JSONObject();
            response.put("responseId", callbackId);
            // JSONObject.put with a null value removes the key, so JSONObject.NULL keeps
            // responseData present as null for the page.
            response.put("responseData", responseData == null ? JSONObject.NULL : responseData);
            // Example: callbackId "cb_1" with data 5 produces
            // WebViewJavascriptBridge._handleMessageFromJava({"responseId":"cb_1","responseData":5});
            final String js = "WebViewJavascriptBridge._handleMessageFromJava(" + response.toString() + ");";
            if (mLogging) {
                LogManager.d(TAG, "SEND " + response);
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(js, null);
                }
            });
        } catch (JSONException e) {
            // put throws for a NaN or infinite number; the page then receives no answer for that
            // callbackId.
            LogManager.e(TAG, "bad response data " + responseData);
        }
    }

    private void runOnMain(Runnable runnable) {
        // Already on the main thread, the runnable runs at once and keeps order with the caller;
        // otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
