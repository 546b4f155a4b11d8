/*
 * Static helpers for the Robolectric tests. server starts SchoolServer at the app's Url string and
 * clears its records, so that counts such as opens begin at zero. network sets the shadow's active
 * network; home and tap open MainActivity as student 9 and pass a URL to its page's WebViewClient.
 * await, dialog, text and click run the main looper themselves before they look, so work the app
 * has queued is done first. The last three search the latest dialog's views for an exact text.
 */
package com.valnevan.mac.sjhtbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnevan.mac.sjhtbook.Pages.Main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * What the tests share: the server stand-in, the network, the home page and its links, waiting,
 * and dialog buttons.
 */
public final class TestSupport {

    public static SchoolServer server() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SchoolServer server = SchoolServer.start(context.getString(R.string.Url));
        // Clears records left by earlier tests; checks such as opens == 1 depend on this.
        server.clear();
        return server;
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 for no network. */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network. Any other type gives a connected, available
        // network of that type with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** MainActivity as student 9 opens it. */
    public static MainActivity home() {
        // The username 9 is the stu_no under which the server keeps this student's records.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("username", "9");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A tap on a link in MainActivity's page: whether the app takes it over. */
    public static boolean tap(MainActivity main, String url) {
        // Unwraps the X5 WebView so that the platform WebView's shadow can give its client.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.webview)).getView();
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the real clock because the work being awaited may run on other
        // threads, which the main looper's clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds at the last
            // pass still succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // A short real sleep gives other threads time between passes.
            Thread.sleep(20);
        }
    }

    public static Dialog dialog() {
        // Running the looper first creates any dialog that is queued to show before the latest one
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The view in the latest dialog whose text is the given one. */
    public static TextView text(String text) {
        return text(dialog(), text);
    }

    public static TextView text(Dialog dialog, String text) {
        // A missing dialog fails with the same message as missing text, instead of a
        // NullPointerException.
        TextView found = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", found != null);
        return found;
    }

    public static void click(String text) {
        text(text).performClick();
        // Lets the click's follow-up work run, such as dismissing the dialog or showing the next
        // one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text) {
        // A depth-first search on the whole text, so when two views share a text, the one earlier
        // in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
