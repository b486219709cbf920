package com.mivario.android.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivario.android.activity.WelcomeActivity;
import com.mivario.android.manager.URLManager;
import com.mivario.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, here Robolectric's: starts the manifest's application and the launcher, runs
 * each started activity through its lifecycle, advances the main looper and clock as real time
 * passes, and prints each screen. Used by the start command (main) and by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private String mLastScreen = "";
    private CharSequence mLastToast;

    /** Start command: starts the stand-in server, then the app, then taps the given views. */
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StubServer server = startServer();
        // Robolectric loads this class again in its sandbox: the actions pass as a property.
        System.setProperty("mivario.host.actions", String.join("\n", args));
        int failures = 0;
        for (Failure f : JUnitCore.runClasses(AppHost.class).getFailures()) {
            System.out.println(f.getTrace());
            failures++;
        }
        server.shutdown();
        System.exit(failures == 0 ? 0 : 1);
    }

    /**
     * Starts the stand-in server and points the app's settings at it: the API base, the upload
     * host and the update check.
     */
    public static StubServer startServer() throws IOException {
        StubServer server = new StubServer().start();
        URI base = URI.create(server.getBaseUrl());
        System.setProperty("mivario.api.base", server.getBaseUrl());
        System.setProperty("mivario.upload.host", base.getAuthority());
        System.setProperty("mivario.update.url", server.getBaseUrl() + "/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN");
        return server;
    }

    @Test
    public void run() {
        launch();
        for (String action : System.getProperty("mivario.host.actions").split("\n")) {
            if (action.isEmpty() || mStack.isEmpty()) continue;
            System.out.println("> " + action);
            act(action);
        }
    }

    /** Starts the launcher as Android would and lets the splash run out. */
    public AppHost launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        start(new Intent(app, WelcomeActivity.class));
        return pass(3500);
    }

    /**
     * One user action: a view id name taps that view as a finger would (id#n the n-th shown one),
     * id=text types into it, touch:id presses and releases it, back presses back, wait:ms lets time
     * pass, and any URL goes to URLManager.handleUrl.
     */
    public AppHost act(String action) {
        Activity a = current();
        if (action.equals("back")) {
            a.onBackPressed();
        } else if (action.startsWith("wait:")) {
            return pass(Long.parseLong(action.substring(5)));
        } else if (action.startsWith("touch:")) {
            View v = find(action.substring(6));
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            pass(300);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 1, 1, 0));
        } else if (action.matches("\\w+=.*")) {
            ((EditText) find(action.substring(0, action.indexOf('=')))).setText(action.substring(action.indexOf('=') + 1));
        } else if (action.contains("://")) {
            URLManager.getInstance().handleUrl(a, action);
        } else {
            tap(find(action));
        }
        return pass(2000);
    }

    /** Reaches what a finger on the view would: it or its nearest clickable ancestor, or a list row's item click. */
    private static void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) {
                p.performClick();
                return;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Lets time pass in steps of 100 ms until the condition holds; fails if it still does not after ms. */
    public AppHost until(long ms, BooleanSupplier condition) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) pass(100);
        if (!condition.getAsBoolean()) throw new AssertionError("not so after " + ms + " ms on " + current());
        return this;
    }

    /** Whether a view with that id name shows. */
    public boolean shows(String name) {
        try {
            find(name);
            return true;
        } catch (AssertionError notShown) {
            return false;
        }
    }

    /** The text of the shown view with that id name. */
    public String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /** The activity on top. */
    public Activity current() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** The shown view with that id name (name#n: the n-th), the app's or else android's, in the top dialog or the top activity. */
    public View find(String name) {
        String[] parts = name.split("#");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(parts[0], "id", "com.mivario.android");
        if (id == 0) id = res.getIdentifier(parts[0], "id", "android");
        List<View> found = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), id, found);
        if (found.isEmpty()) collect(current().getWindow().getDecorView(), id, found);
        if (found.isEmpty()) throw new AssertionError("no shown view " + name + " on " + current());
        return found.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    /** The top dialog still showing over the activity on top. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context c = dialog.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (dialog.isShowing() && c == current()) return dialog;
        }
        return null;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** Lets ms of time pass, in real time for the app's threads and on the main looper's clock. */
    public AppHost pass(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            if (mStack.isEmpty()) {
                System.out.println("== the app has no screen left");
                break;
            }
            print();
        }
        return this;
    }

    /** Runs started activities and drops finished ones, as the system would. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands the started intents back newest first.
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
        for (Intent next : started) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("[outside the app] " + next);
                continue;
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = mStack.size() - 1; i >= 0; i--) {
                    if (mStack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) {
                        while (mStack.size() > i) mStack.remove(mStack.size() - 1).pause().stop().destroy();
                        break;
                    }
                }
            }
            start(next);
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mStack.get(i);
            if (c.get().isFinishing()) {
                mStack.remove(i);
                if (i == mStack.size() && !mStack.isEmpty()) mStack.get(mStack.size() - 1).restart().resume();
                c.pause().stop().destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (!mStack.isEmpty() && !current().isFinishing()) mStack.get(mStack.size() - 1).pause().stop();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            mStack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Prints the screen when it changed: the activity, an open dialog, the last toast, the shown texts. */
    private void print() {
        StringBuilder sb = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        texts(current().getWindow().getDecorView(), sb);
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("  -- dialog\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) sb.append("  -- toast: ").append(toast).append('\n');
        mLastToast = toast;
        if (!sb.toString().equals(mLastScreen)) System.out.print(sb);
        mLastScreen = sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            sb.append("  [").append(id).append("] ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
