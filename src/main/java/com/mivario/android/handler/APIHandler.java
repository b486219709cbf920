/*
 * Makes one HTTP call to the API server and delivers its parsed answer. api() splits "METHOD
 * /path" and packs the arguments. executeAsync runs execute on a pooled background thread, then
 * posts a ResultEvent to EventBus on the main thread and calls the listener. execute builds the
 * URL, adds the shared base headers only for URLs under the API base, adds the call's own headers,
 * writes the body, and folds the HTTP status and the envelope into a Result. The base headers are
 * static, so setHeaderForAPIBase affects every later request.
 */
package com.mivario.android.handler;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivario.android.MivaRioApplication;
import com.mivario.android.config.AppConfig;
import com.mivario.android.manager.LogManager;
import com.mivario.android.utils.GsonHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call to the API server, made by api("METHOD /path", ...).executeAsync(...).
 * Every answer is the envelope {"code":0,"data":{...},"error":"...","pagination":{...},"action":{...}}:
 * code 0 is success, any other code is the failure's HTTP status (401: login needed), error is a
 * message for the user. GET sends the args as query parameters, other methods as a JSON body.
 */
public class APIHandler {
    private static final String TAG = "APIHandler";
    /**
     * A cached pool starts threads as needed and reuses idle ones, so parallel calls do not queue
     * behind each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * A concurrent map, because execute iterates it on pool threads while the setters may run on
     * any thread.
     */
    private static final Map<String, String> sBaseHeaders = new ConcurrentHashMap<>();

    private final String mMethod;
    private final String mPath;
    private final JsonObject mArgs;
    private final Map<String, String> mHeaders;

    private APIHandler(String api, JsonObject args, Map<String, String> headers) {
        // Example: "post /user/login" gives POST and "/user/login"; with no space, i is -1, the
        // method is GET and substring(0) keeps the whole string as the path.
        int i = api.indexOf(' ');
        mMethod = i < 0 ? "GET" : api.substring(0, i).toUpperCase(Locale.US);
        mPath = api.substring(i + 1).trim();
        mArgs = args;
        mHeaders = headers;
    }

    public static APIHandler api(String api, Object... keyValuePairs) {
        return new APIHandler(api, GsonHelper.argsToJsonObject(keyValuePairs), null);
    }

    public static APIHandler api(String api, JsonObject args) {
        return new APIHandler(api, args, null);
    }

    public static APIHandler api(String api, JsonObject args, Map<String, String> headers) {
        return new APIHandler(api, args, headers);
    }

    public void executeAsync(Listener<Context> listener) {
        // Without a context, the listener is never skipped as destroyed and receives null.
        executeAsync(null, listener);
    }

    /**
     * The result goes to EventBus first, then to the listener, both on the main thread. The
     * listener is skipped when its activity is already destroyed.
     */
    public <T extends Context> void executeAsync(final T context, final Listener<T> listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = execute();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The event is posted even when the listener is skipped, so EventBus
                        // subscribers see every result, possibly with a null context.
                        EventBus.getDefault().post(new ResultEvent(result, context));
                        if (listener != null && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
                            listener.onAPIResult(context, result);
                        }
                    }
                });
            }
        });
    }

    private Result execute() {
        Result r = new Result();
        HttpURLConnection conn = null;
        try {
            String base = apiBase();
            // A path that starts with http is used as a full URL; anything else is appended to the
            // current base.
            String url = mPath.startsWith("http") ? mPath : base + mPath;
            boolean get = "GET".equals(mMethod);
            // GET args go in the query string; primitives are sent as plain strings and nested
            // JSON values as their JSON text, so {"id":5} adds id=5.
            if (get && mArgs != null) {
                Uri.Builder b = Uri.parse(url).buildUpon();
                for (Map.Entry<String, JsonElement> e : mArgs.entrySet()) {
                    b.appendQueryParameter(e.getKey(), text(e.getValue()));
                }
                url = b.build().toString();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(mMethod);
            // Shared headers go only to URLs under the API base; a full URL to another host gets
            // only the call's own headers.
            if (url.startsWith(base)) {
                for (Map.Entry<String, String> h : sBaseHeaders.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // Set after the base headers, so a per-call header with the same name replaces the
            // shared value.
            if (mHeaders != null) {
                for (Map.Entry<String, String> h : mHeaders.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                // A call without args still sends an empty JSON object.
                os.write((mArgs == null ? "{}" : mArgs.toString()).getBytes("UTF-8"));
                os.close();
            }
            r.httpStatusCode = conn.getResponseCode();
            r.headers = new HashMap<>(conn.getHeaderFields());
            // A status of 400 or above is read from the error stream, which can be null; in that
            // case the raw body is empty.
            InputStream in = r.httpStatusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            r.rawString = in == null ? "" : readAll(in);
            // Starts as 0 for any 2xx status and as the status otherwise, then the envelope's code
            // overrides it: HTTP 200 with {"code":401} gives code 401 and isSuccess false.
            r.code = (r.httpStatusCode >= 200 && r.httpStatusCode < 300) ? 0 : r.httpStatusCode;
            // A body that cannot be parsed as JSON throws, so the result falls to the catch with
            // code -1 while httpStatusCode keeps the status already read; JSON that is not an
            // object sets no envelope fields.
            JsonElement je = TextUtils.isEmpty(r.rawString) ? null : new JsonParser().parse(r.rawString);
            if (je != null && je.isJsonObject()) {
                JsonObject env = je.getAsJsonObject();
                if (get(env, "code") != null) r.code = env.get("code").getAsInt();
                // data and pagination are kept only when they are objects; an array or a string
                // there leaves the field null.
                if (get(env, "data") instanceof JsonObject) r.data = env.getAsJsonObject("data");
                if (get(env, "error") != null) r.errorMessage = env.get("error").getAsString();
                if (get(env, "pagination") instanceof JsonObject) r.pagination = env.getAsJsonObject("pagination");
                if (get(env, "action") != null) {
                    r.action = GsonHelper.getGson().fromJson(env.get("action"), Result.ExtraAction.class);
                }
            }
        } catch (Exception e) {
            LogManager.e(TAG, mMethod + " " + mPath, e);
            // Any failure ends here, including the 15-second connect or read timeouts; the message
            // is the same for every failure.
            r.code = -1;
            r.errorMessage = "网络错误";
        } finally {
            if (conn != null) conn.disconnect();
        }
        return r;
    }

    private static JsonElement get(JsonObject jo, String key) {
        JsonElement e = jo.get(key);
        // Treats a JSON null the same as an absent key.
        return (e == null || e.isJsonNull()) ? null : e;
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * The setting mivario.api.base, read at each call, else AppConfig.API_BASE.
     */
    private static String apiBase() {
        return System.getProperty("mivario.api.base", AppConfig.API_BASE);
    }

    public static void setHeaderForAPIBase(String key, String value) {
        sBaseHeaders.put(key, value);
    }

    public static void clearHeadersForAPIBase() {
        sBaseHeaders.clear();
    }

    /**
     * True when the url's host is one of AppConfig.TRUSTED_HOSTS or the host of the API base.
     */
    public static boolean isUrlTrusted(String url) {
        // A null url, or one without a host such as a relative path, is not trusted.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // The host comparison ignores case and port; the API base's host is read at each call, so
        // changing the property changes this check too.
        if (host.equalsIgnoreCase(Uri.parse(apiBase()).getHost())) {
            return true;
        }
        for (String h : AppConfig.TRUSTED_HOSTS) {
            if (host.equalsIgnoreCase(h)) {
                return true;
            }
        }
        return false;
    }

    public static String getNormalWebViewUserAgent() {
        return WebSettings.getDefaultUserAgent(MivaRioApplication.getAppContext());
    }

    public static Map<String, String> jsonObjectToHeaders(JsonObject jo) {
        Map<String, String> headers = new HashMap<>();
        if (jo != null) {
            for (Map.Entry<String, JsonElement> e : jo.entrySet()) {
                // Nested values become their JSON text, and primitives their plain string, so
                // {"X-A":1} maps X-A to "1".
                headers.put(e.getKey(), text(e.getValue()));
            }
        }
        return headers;
    }

    /**
     * Lower-case names, several values joined by ", ". The map must not hold a null name.
     */
    public static Map<String, String> normalizeHeaders(Map<String, List<String>> headers) {
        Map<String, String> r = new HashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            // Example: Set-Cookie with values a=1 and b=2 becomes set-cookie mapped to "a=1, b=2";
            // names that differ only in case collapse into one entry, and only one of their values
            // is kept.
            r.put(e.getKey().toLowerCase(Locale.US), TextUtils.join(", ", e.getValue()));
        }
        return r;
    }

    public interface Listener<T extends Context> {
        void onAPIResult(T context, Result result);
    }

    public static class ResultEvent {
        public final Result result;
        public final Context context;

        ResultEvent(Result result, Context context) {
            this.result = result;
            this.context = context;
        }
    }

    /**
     * httpStatusCode is 0 and code -1 when no answer arrived.
     */
    public static class Result {
        public int httpStatusCode;
        public int code;
        public JsonObject data;
        public String errorMessage;
        public String rawString;
        public Map<String, List<String>> headers = new HashMap<>();
        public JsonObject pagination;
        public ExtraAction action;

        public boolean isSuccess() {
            // Both conditions must hold: a 2xx status whose envelope reports a nonzero code is a
            // failure, and so is code 0 on a non-2xx status.
            return code == 0 && httpStatusCode >= 200 && httpStatusCode < 300;
        }

        public <T> T getDataAs(Class<T> cls) {
            // Null when the envelope had no data object; otherwise Gson maps the object's fields
            // onto cls.
            return data == null ? null : GsonHelper.getGson().fromJson(data, cls);
        }

        @Override
        public String toString() {
            return "Result{http=" + httpStatusCode + ", code=" + code + ", " + rawString + "}";
        }

        /**
         * Parsed from the envelope's action value with GsonHelper's Gson whenever that value is
         * present and not null.
         */
        public static class ExtraAction {
            public String ActionType;
            public Option[] ButtonItems;
            public Body ActionBody;

            public static class Option {
                public String ButtonType;
                public String ButtonTitle;
                public String ButtonActionUrl;
            }

            public static class Body {
                public String Title;
                public String BodyType;
                public String Description;
            }
        }
    }
}
