/*
 * Turns app links into navigation: named in-app pages open activities, "cn-" prefixed links open
 * the in-app web view, other schemes go to the system, and a few special pages run an action
 * instead of opening a screen. The helper openers build a link with bindQuery and pass it to
 * handleUrl. handleUrl picks the route from the scheme and host, and handlePage maps a page name
 * to an activity, a dialog, a share or an API call. Dialog buttons feed their own links back into
 * handleUrl, so the routing can repeat itself.
 */
package com.mivario.android.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.activity.LoginActivity;
import com.mivario.android.activity.MainRoomActivity;
import com.mivario.android.activity.ProfileActivity;
import com.mivario.android.activity.RechargeActivity;
import com.mivario.android.activity.RoomActivity;
import com.mivario.android.activity.SettingActivity;
import com.mivario.android.activity.TestActivity;
import com.mivario.android.activity.WebViewActivity;
import com.mivario.android.handler.APIHandler;
import com.mivario.android.model.UrlDialogButton;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ezy.sdk3rd.social.ShareSDK;
import ezy.sdk3rd.social.sdk.OnSucceed;
import ezy.sdk3rd.social.share.media.MoWeb;

import java.util.Arrays;
import java.util.Comparator;

public class URLManager {
    public static final String PAGE_API = "api";
    public static final String PAGE_ROOT = "root";
    public static final String PAGE_TEST = "test";
    public static final String PAGE_ROOM = "room";
    public static final String PAGE_RECHARGE = "recharge";
    public static final String PAGE_USER = "profile";
    public static final String PAGE_SETTING = "settings";
    public static final String PAGE_DIALOG_CHOOSE = "dialog-choose";
    public static final String PAGE_SHARE_LINK = "share-link";

    /**
     * Has no "cn-" prefix of its own, so openPrivacy adds one to keep the page inside the app.
     */
    public static final String ULI_PRIVACY = "http://blog.clawgame.example/privacy/";

    private static final String TAG = "URLManager";
    static URLManager sInstance;

    /**
     * Lazily creates the single shared router; every listener and opener reaches the same routing
     * through it.
     */
    public static URLManager getInstance() {
        if (sInstance == null) sInstance = new URLManager();
        return sInstance;
    }

    private URLManager() {
    }

    /**
     * Takes alternating name/value pairs and appends them as query parameters. For example, ("id",
     * 5, "x", null) gives "?id=5&x=": null values become empty strings and other values use
     * toString(). An odd count or a non-String name throws an Error rather than an Exception.
     */
    private Uri bindQuery(Uri newUri, Object... args) {
        if (args.length % 2 != 0) {
            throw new Error("args.length wrong");
        }

        Uri.Builder b = newUri.buildUpon();

        for (int i = 0; i < args.length; i += 2) {
            if (!(args[i] instanceof String)) {
                throw new Error("arg Name must be string");
            }
            b.appendQueryParameter((String) args[i], args[i + 1] == null ? "" : args[i + 1].toString());
        }

        return b.build();
    }


    public void openRootPage(Context context) {
        openPage(context, PAGE_ROOT);
    }

    public void openPage(Context context, String route, Object... args) {
        handleUrl(context, bindQuery(Uri.parse("mivario://" + route), args));
    }

    public void openWebview(Context context, String url, Object... args) {
        // Any value that already starts with a scheme such as "https:" or "cn-http:" is left as it
        // is. A bare path such as "/site/faq.html" gets the fixed "cn-" API base put in front, so
        // it opens in the in-app web view.
        if (!url.matches("^[-\\w]+:.*"))
            url = "cn-http://api.clawgame.example:3001" + url;
        handleUrl(context, bindQuery(Uri.parse(url), args));
    }

    public void openPrivacy(Context context) {
        openWebview(context, "cn-" + ULI_PRIVACY);
    }

    public void openFaq(Context context) {
        openWebview(context, "/site/faq.html");
    }

    public void openSession(Context context, long session) {
        openWebview(context, "/record/detail/index.html#id=" + session);
    }

    public void openMySessionList(Context context) {
        openWebview(context, "/record/list/index.html");
    }

    public void openNotificationList(Context context) {
        openWebview(context, "/notification/list/index.html");
        // The unread-notification cache is cleared as soon as the list is launched, without
        // waiting for the page to load.
        APIManager.getInstance().clearUnreadNotificationCache();
    }

    /**
     * Page names match case-insensitively. Share, dialog and API pages return early and start no
     * activity. Every other name, unknown ones included, falls back to the root screen.
     */
    private void handlePage(Context context, String pageName, Uri uri) {
        Intent i;
        if (pageName.equalsIgnoreCase(PAGE_TEST)) {
            i = new Intent(context, TestActivity.class);
        } else if (pageName.equalsIgnoreCase(PAGE_ROOM)) {
            i = new Intent(context, RoomActivity.class);
        } else if (pageName.equalsIgnoreCase(PAGE_RECHARGE)) {
            i = new Intent(context, RechargeActivity.class);
        } else if (pageName.equalsIgnoreCase(PAGE_USER)) {
            i = new Intent(context, ProfileActivity.class);
        } else if (pageName.equalsIgnoreCase(PAGE_SETTING)) {
            i = new Intent(context, SettingActivity.class);
        } else if (pageName.equalsIgnoreCase(PAGE_SHARE_LINK)) {
            handleShare(uri);
            return;
        } else if (pageName.equalsIgnoreCase(PAGE_DIALOG_CHOOSE)) {
            handleDialogChoose(context, uri);
            return;
        } else if (pageName.equalsIgnoreCase(PAGE_API)) {
            handleCallAPI(context, uri);
            return;
        } else {
            if (!pageName.equalsIgnoreCase(PAGE_ROOT)) {
                Log.w(TAG, "未知页面: " + pageName);
            }

            // The root choice depends on login state at call time. CLEAR_TOP with SINGLE_TOP
            // reuses an existing instance of that screen and drops any activities above it.
            if (AuthManager.getInstance().isLoggedIn()) {
                i = new Intent(MivaRioApplication.getAppContext(), MainRoomActivity.class);
            } else {
                i = new Intent(MivaRioApplication.getAppContext(), LoginActivity.class);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // The full link, query included, is attached so the target activity can read its own
        // parameters.
        i.setData(uri);
        context.startActivity(i);
    }

    public void handleUrl(Context context, String uri) {
        // Empty or null strings are logged with the caller's class name and otherwise ignored.
        if (TextUtils.isEmpty(uri)) {
            LogManager.e(TAG, "handleUrl 的 uri 为空: " + context.getClass().getSimpleName());
        } else {
            handleUrl(context, Uri.parse(uri));
        }
    }

    public void handleUrl(Context context, Uri uri) {
        if (uri == null || uri.getScheme() == null) return;
        if (uri.getScheme().startsWith("cn-")) {
            String url = uri.toString().substring("cn-".length());
            WebViewActivity.start(context, url, null);
        } else if (uri.toString().startsWith("mivario://clawgame.example/")) {
            String pageName = uri.toString().substring("mivario://clawgame.example/".length()).replaceAll("\\?.*$", "");
            handlePage(context, pageName, uri);
        } else if (uri.getScheme().equalsIgnoreCase("mivario")) {
            handlePage(context, uri.getHost(), uri);
        } else {
            try {
                // When no app can open the link, the exception is caught and logged instead of
                // crashing the caller.
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                LogManager.e(TAG, "error start external uri: " + uri.toString(), e);
            }
        }
    }

    /**
     * Needs a "url" parameter and returns silently without one. The method defaults to GET. The
     * "data" parameter is used as the body only when it parses to a JSON object; arrays and
     * primitives send no body, and malformed JSON throws out of this method. No callback is passed
     * to the async call.
     */
    private void handleCallAPI(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String method = uri.getQueryParameter("method");
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }
        String data = uri.getQueryParameter("data");
        JsonElement jeData;
        if (TextUtils.isEmpty(data)) {
            jeData = null;
        } else {
            jeData = new JsonParser().parse(data);
        }
        JsonObject object;
        if (jeData == null) {
            object = null;
        } else if (jeData.isJsonObject()) {
            object = jeData.getAsJsonObject();
        } else {
            object = null;
        }
        APIHandler.api(method + " " + url, object).executeAsync(context, null);
    }

    private void handleDialogChoose(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        String buttonsStr = uri.getQueryParameter("buttons");
        // "buttons" is a JSON array of button objects; when it is missing or empty, no dialog is
        // shown.
        final UrlDialogButton[] buttons = GsonHelper.getGson().fromJson(buttonsStr, UrlDialogButton[].class);
        if (buttons == null || buttons.length == 0) {
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(title == null ? "" : title);
        if (desc != null) {
            builderSingle.setMessage(desc);
        }

        // buttons without a type or of type "cancel" are moved behind the others
        Arrays.sort(buttons, new Comparator<UrlDialogButton>() {
            public int compare(UrlDialogButton o1,
                               UrlDialogButton o2) {
                return Boolean.compare(o1.type == null || o1.type.equalsIgnoreCase("cancel"),
                        o2.type == null || o2.type.equalsIgnoreCase("cancel"));
            }
        });

        // The dialog can't be dismissed with back or an outside tap, so the user has to pick a
        // button.
        builderSingle.setCancelable(false);

        // After sorting, the first, second and third entries become the positive, negative and
        // neutral buttons. Any entries after the third are ignored. A button with an empty url
        // just closes the dialog.
        builderSingle.setPositiveButton(buttons[0].title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(buttons[0].url)) {
                    getInstance().handleUrl(context, buttons[0].url);
                }
            }
        });

        if (buttons.length > 1) {
            builderSingle.setNegativeButton(buttons[1].title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(buttons[1].url)) {
                        getInstance().handleUrl(context, buttons[1].url);
                    }

                }
            });
        }

        if (buttons.length > 2) {
            builderSingle.setNeutralButton(buttons[2].title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(buttons[2].url)) {
                        getInstance().handleUrl(context, buttons[2].url);
                    }
                }
            });
        }

        builderSingle.show();
    }

    /**
     * Only "wx_session" and "wx_timeline" map to a share platform; any other "to" value does
     * nothing. The share is tied to the current foreground activity, so nothing happens when none
     * is recorded. Only success is reported, with a toast.
     */
    private void handleShare(Uri uri) {
        String to = uri.getQueryParameter("to");
        String url = uri.getQueryParameter("url");
        String desc = uri.getQueryParameter("desc");
        String title = uri.getQueryParameter("title");

        String platform = null;
        if ("wx_session".equals(to)) {
            platform = "wxsession";
        } else if ("wx_timeline".equals(to)) {
            platform = "wxtimeline";
        }
        if (MivaRioApplication.getInstance().getCurrentActivity() == null) return;
        if (platform == null) return;
        ShareSDK.make(MivaRioApplication.getInstance().getCurrentActivity(), new MoWeb(url))
                .withTitle(title).withDescription(desc)
                .share(platform, new OnSucceed<String>() {
                    @Override
                    public void onSucceed(String d) {
                        ToastUtils.showNormalToast("分享成功");
                    }
                });
    }
}
