/*
 * Shows a web page in a WebView inside a pull-to-refresh layout and lets the page's JavaScript
 * call native features through a message bridge. initData takes the URL from the intent's data URI
 * or its url extra, sets up the WebView, installs the dialog client and the bridge client, and
 * then starts the first load. Pull-to-refresh and onResume both reload that same starting URL.
 * Every JS dialog and bridge handler first runs APIHandler.isUrlTrusted on the page URL and does
 * nothing otherwise. mTitle, mUrl and mRefreshOnAppear are shared between the activity and the
 * bridge handlers.
 */
package com.mivario.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.R;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.User;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.utils.QiniuHelper;
import com.mivario.android.utils.bridge.WVJBWebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Intent extra keys that start writes and initData reads; the url extra is used only when the
     * intent carries no data URI.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.tv_title)
    TextView mTextView;
    /**
     * Title given by the caller or by the page's setTitle bridge call; while it is null,
     * onPageFinished copies the document title into the header.
     */
    String mTitle;
    String mUrl;

    /**
     * Set by the setRefreshOnAppear bridge handler; onResume uses it once, reloading mUrl and
     * clearing it.
     */
    boolean mRefreshOnAppear;

    /**
     * Builds an explicit intent with the url and title extras; a null title lets the header be
     * filled from the page once it has loaded.
     */
    public static void start(Context context, String url, String title) {
        LogManager.d(TAG, "start webview " + url + ", title = " +title);
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra(KEY_URL, url);
        i.putExtra(KEY_TITLE, title);
        context.startActivity(i);
    }

    @OnClick(R.id.rl_goback)
    void clickBack() {
        finish();
    }

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads mUrl, the starting URL, not the page currently shown; the spinner is switched
        // off again by onPageFinished or onReceivedError in the bridge client.
        if (mRefreshOnAppear) {
            mSwipeRefreshLayout.setRefreshing(true);
            mRefreshOnAppear = false;
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A data URI takes priority over the url extra; an empty string from the extra's default
        // is caught by the emptiness check below.
        if (getIntent().getData() != null) {
            mUrl = getIntent().getData().toString();
        }

        Bundle bundle = getIntent().getExtras();

        if (TextUtils.isEmpty(mUrl)) {
            mUrl = bundle == null ? null : bundle.getString(KEY_URL, "");
        }

        // With no usable URL the activity closes at once, and returning here skips all WebView
        // setup.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }

        // A missing bundle or a missing title gives null, which leaves onPageFinished free to use
        // the page's own title.
        setTitle(bundle == null ? null : bundle.getString(KEY_TITLE, null));

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // JavaScript is required for the bridge and for the alert, confirm and prompt handling
        // below.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The app suffix is added only when the starting URL is trusted, giving e.g. "<default
        // agent> MivaRio:Android/42". If the version lookup fails, the default agent is kept.
        if (APIHandler.isUrlTrusted(mUrl)) {
            try {
                mWebView.getSettings().setUserAgentString(APIHandler.getNormalWebViewUserAgent() + " MivaRio:Android/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                LogManager.e(TAG, "webview onCreate", e);
            }
        }

        // Remote content debugging is switched on only for debuggable builds, and only on KitKat
        // and later, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setWebChromeClient(new MyWebChromeClient());
        // The bridge client registers all its handlers in its constructor, so they exist before
        // the first load below.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));

        // The spinner is shown first and is cleared by onPageFinished or onReceivedError.
        mSwipeRefreshLayout.setRefreshing(true);
        mWebView.loadUrl(mUrl);
        // Pull-to-refresh reloads the starting mUrl, not whatever page the user has navigated to.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.loadUrl(mUrl);
            }
        });
    }


    /**
     * Keeps mTitle in step with the header text; once it is non-null, later page titles no longer
     * replace it, and setting null lets onPageFinished take the page title again.
     */
    void setTitle(String title) {
        mTitle = title;
        mTextView.setText(title);
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    /**
     * Shows JavaScript alert, confirm and prompt as native dialogs on trusted URLs; on other URLs
     * each method returns false, so the WebView uses its own default handling.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (APIHandler.isUrlTrusted(url)) {
                new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (APIHandler.isUrlTrusted(url)) {
                new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            if (!APIHandler.isUrlTrusted(url)) {
                return false;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.app_name).setMessage(message);
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            builder.setView(et)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(et.getText().toString());
                        }
                    })
                    .setNeutralButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });

            builder.show();
            return true;
        }
    }

    /**
     * Bridge client that stops the refresh spinner when a load finishes or fails, fills in the
     * title, and registers named handlers that page JavaScript can call with data and a response
     * callback.
     */
    public class MyWebViewClient extends WVJBWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            mSwipeRefreshLayout.setRefreshing(false);

            super.onPageFinished(view, url);

            // Applies only when neither the caller nor the page has set a title; empty titles and
            // titles that begin with that host address, with or without the http scheme, are
            // ignored.
            if (mTitle == null) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title) && !title.startsWith("http://webhost.example:3001") && !title.startsWith("webhost.example:3001")) {
                    setTitle(title);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Clears the spinner on failure as well, so a failed load does not leave it spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * The default handler receives messages sent without a handler name and only logs them.
         * Every handler checks the URL of the page now shown, not mUrl, because navigation may
         * have left the trusted site.
         */
        public MyWebViewClient(WebView webView) {
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        LogManager.d(TAG, "WVJBWebViewClient loaded");
                    }
                }
            });

            enableLogging();

            // Replies with an object holding Account and Token, converted to org.json types by
            // toJSONObject, or with null when the user or the token is missing; untrusted pages
            // get no reply at all.
            registerHandler("getAuth", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        User user = AuthManager.getInstance().getUser();
                        String token = AuthManager.getInstance().getToken();
                        if (user != null && token != null) {
                            callback.callback(toJSONObject(GsonHelper.argsToJsonObject("Account", user, "Token", token)));
                        } else {
                            callback.callback(null);
                        }
                    }
                }
            });

            // Account and Token together log the user in, and both absent log the user out; one
            // without the other is only logged. The isNull check treats a JSON null Token as
            // absent, because optString would otherwise return the text "null".
            registerHandler("setAuth", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && data instanceof JSONObject) {
                        JSONObject jo = (JSONObject) data;
                        JSONObject account = jo.optJSONObject("Account");
                        String token = jo.isNull("Token") ? null : jo.optString("Token", null);
                        if (account == null && token == null) {
                            AuthManager.getInstance().update(null, null);
                        } else if (account != null && token != null) {
                            User user = GsonHelper.getGson().fromJson(account.toString(), User.class);
                            AuthManager.getInstance().update(user, token);
                        } else {
                            LogManager.e(TAG, "参数不合法");
                        }
                    }
                }
            });

            // Lets a trusted page close this screen.
            registerHandler("finish", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        finish();
                    }
                }
            });

            // Non-null data becomes the header title through its toString; null data clears the
            // title, so the next finished page can supply one.
            registerHandler("setTitle", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        setTitle(data == null ? null : data.toString());
                    }
                }
            });

            // Passes the string form of the data to URLManager, which decides how to open it.
            registerHandler("open", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && data != null) {
                        URLManager.getInstance().handleUrl(WebViewActivity.this, data.toString());
                    }
                }
            });

            // Expects an object holding PlayerLogUpload with Token and Record, and uploads that
            // record's log file using the token. A missing or empty Token skips the upload, Record
            // defaults to 0, and a payload that is not a JSONObject fails the cast, which the
            // catch only logs.
            registerHandler("report_issue", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && data != null) {
                        try {
                            JSONObject jdata = (JSONObject) data;
                            JSONObject jlog = jdata.optJSONObject("PlayerLogUpload");

                            if (jlog != null) {
                                String token = jlog.optString("Token");
                                int record = jlog.optInt("Record");
                                if (!TextUtils.isEmpty(token)) {
                                    QiniuHelper.upload(LogManager.getRecordLogFile(record), token, true);
                                }
                            }
                        } catch (Exception e) {
                            LogManager.e(TAG, "report_issue error ", e);
                        }
                    }
                }
            });

            // Expects an optional title and a buttons array of objects holding title and value,
            // and shows a list that cannot be cancelled. The reply is the value of the tapped
            // item, so tapping the second of [{title:A,value:a},{title:B,value:b}] replies "b";
            // the page's callback waits until a tap happens.
            registerHandler("showSelectDialog", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl()) && data instanceof JSONObject) {
                        final JSONObject jdata = (JSONObject) data;
                        if (jdata.has("buttons")) {

                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(WebViewActivity.this);
                            builderSingle.setCancelable(false);

                            String title = jdata.optString("title", "");
                            if (!TextUtils.isEmpty(title)) {
                                builderSingle.setTitle(title);
                            }

                            final JSONArray choices = jdata.optJSONArray("buttons");
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                    WebViewActivity.this,
                                    android.R.layout.select_dialog_item);

                            // Items are added in array order, so the position passed to onClick is
                            // the same index into choices.
                            for (int i = 0; i < choices.length(); i++) {
                                arrayAdapter.add(choices.optJSONObject(i).optString("title", ""));
                            }

                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.callback(choices.optJSONObject(which).optString("value", ""));
                                    dialog.dismiss();
                                }
                            });
                            builderSingle.show();
                        }
                    }
                }
            });

            // Null or Boolean false clears the flag; any other value sets it, including
            // non-Boolean data such as 0 or an empty string.
            registerHandler("setRefreshOnAppear", new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        if (data == null || (data instanceof Boolean && !((Boolean) data))) {
                            mRefreshOnAppear = false;
                        } else {
                            mRefreshOnAppear = true;
                        }
                    }
                }
            });

            // Runs an HTTP call through APIHandler on the page's behalf. The endpoint is the api
            // field as given or, when api is absent, "METHOD url" built from method (default GET)
            // and url, so {url:"/users"} becomes "GET /users". Problems come back to the page as
            // {error: message}.
            registerHandler("request", new WVJBHandler() {

                // putOpt leaves out a null error, which gives an empty object; the catch covers
                // only the checked JSONException.
                private void responseWithError(WVJBResponseCallback callback, String error) {
                    JSONObject r = new JSONObject();
                    try {
                        r.putOpt("error", error);
                    } catch (Exception ignored) {
                    }
                    callback.callback(r);
                }

                @Override
                public void request(Object data, final WVJBResponseCallback callback) {
                    if (APIHandler.isUrlTrusted(mWebView.getUrl())) {
                        if (!(data instanceof JSONObject)) {
                            responseWithError(callback, "参数错误");
                        } else {
                            JSONObject jdata = (JSONObject) data;
                            final String api;
                            String japi = jdata.optString("api", null);
                            if (japi == null) {
                                String method = jdata.optString("method", "GET");
                                String url = jdata.optString("url");
                                if (TextUtils.isEmpty(url)) {
                                    responseWithError(callback, "url 不能为空");
                                    return;
                                } else {
                                    api = method + " " + url;
                                }
                            } else {
                                api = japi;
                            }

                            // The call runs asynchronously, and its result arrives through a
                            // listener bound to this activity.
                            APIHandler.api(api, GsonHelper.JSONObjectToJsonObject(jdata.optJSONObject("data")),
                                    APIHandler.jsonObjectToHeaders(GsonHelper.JSONObjectToJsonObject(jdata.optJSONObject("headers"))))
                                    .executeAsync(WebViewActivity.this, new APIHandler.Listener<WebViewActivity>() {

                                @Override
                                public void onAPIResult(WebViewActivity context, APIHandler.Result result) {
                                    try {
                                        JSONObject r = new JSONObject();
                                        r.put("string", result.rawString);
                                        // JSONObject rejects a null key, so any such header entry
                                        // is removed before the headers are converted.
                                        if (result.headers.containsKey(null)) {
                                            result.headers.remove(null);
                                        }
                                        r.put("headers", new JSONObject(APIHandler.normalizeHeaders(result.headers)));
                                        r.put("code", result.code);
                                        r.put("httpStatusCode", result.httpStatusCode);
                                        // data is parsed again from its string form into an
                                        // org.json object; putting null leaves the key out of the
                                        // reply.
                                        r.put("data", result.data != null ? new JSONObject(result.data.toString()) : null);
                                        r.put("error", result.errorMessage);
                                        if (result.pagination != null) {
                                            r.put("pagination", new JSONObject(GsonHelper.objectToJsonElement(result.pagination).toString()));
                                        }
                                        // This inner catch keeps a failing callback from being
                                        // reported a second time as a processing error by the
                                        // outer catch.
                                        try {
                                            callback.callback(r);
                                        } catch (Exception e) {
                                            LogManager.e(TAG, "error callback api: " + api, e);
                                        }
                                    } catch (Exception e) {
                                        LogManager.e(TAG, "error handler api result: " + api, e);
                                        responseWithError(callback, "处理错误");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Converts any other object to org.json types through Gson so the bridge can send it.
         * Strings, numbers, booleans, org.json values and null pass through unchanged, Gson output
         * that is neither an object nor an array is returned as the original object, and output
         * that cannot be parsed gives null.
         */
        Object toJSONObject(Object obj) {
            if (obj != null && !(obj instanceof String) && !(obj instanceof Number) && !(obj instanceof Boolean) && !(obj instanceof JSONObject) && !(obj instanceof JSONArray)) {
                String json = GsonHelper.getGson().toJson(obj);
                try {
                    if (json.startsWith("{")) {
                        return new JSONObject(json);
                    } else if (json.startsWith("[")) {
                        return new JSONArray(json);
                    }
                } catch (JSONException e) {
                    LogManager.e(TAG, "error toJSON: " + json, e);
                    return null;
                }
            }

            return obj;
        }
    }

}
