/*
 * Static helpers shared by AppStart and GameTest. startPortal and useWifi prepare the surroundings
 * before any activity is built. idle drives the paused main looper so the app's delayed steps run.
 * The view helpers search the decor view for the game's WebView, to read what it loaded or to call
 * its AppExt object directly.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;
import com.zenvivel.hgame.sdk.util.Config;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import portal.PortalServer;

/**
 * Robolectric as the app's host, for the start and the tests: the portal stand-in with the app's
 * portal settings pointed at it, a Wi-Fi network, the main looper's clock, activity hand-over, and
 * the game's web view with the AppExt object the page would call.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The folder the last started portal stand-in serves files from. */
    public static File portalFiles;

    public static PortalServer startPortal(int abandonedVersionCode) throws IOException {
        // Each start gets a fresh temp folder, so runs share no files; the field is overwritten
        // every time.
        portalFiles = Files.createTempDirectory("portal").toFile();
        PortalServer portal = new PortalServer(portalFiles, abandonedVersionCode);
        portal.start();
        // The app's portal URLs are pointed at the local PortalServer before any activity is
        // built, so its reports and the abandon check go there.
        Config.HGAME_REPORT_DEVICE_INFO = portal.url(PortalServer.REPORT_DEVICE_INFO);
        Config.HGAME_REPORT_INSTALLED_APPS = portal.url(PortalServer.REPORT_INSTALLED_APPS);
        Config.HGAME_CHECK_ABANDON = portal.url(PortalServer.CHECK_ABANDON);
        return portal;
    }

    /** A connected Wi-Fi network, as a device would report it. */
    public static void useWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The factory takes no type name, so the name is written through reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due in that
        // span; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one started, as Android would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // Takes the intent off the queue, so a second call sees the next one. It is null when
        // nothing was started, and the next line then throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the same intent so its extras arrive, and setup takes the activity through to
        // resumed.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** MainActivity after channel init (1 s), login and the delayed game load (2 s). */
    public static MainActivity startGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 4 s of clock in all, past the 1 s init and 2 s load delays.
        idle(1500);
        idle(2500);
        return main;
    }

    public static WebView webView(Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    public static HGameExposedJsApi appExt(Activity activity) {
        // The object the page would reach as AppExt, so tests can call its methods directly.
        return (HGameExposedJsApi) shadowOf(webView(activity)).getJavascriptInterface("AppExt");
    }

    public static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The result the page's callback got in the last javascript: call, e.g. hdJsConn.payCallback('{...}'). */
    public static JSONObject pageCall(Activity activity, String callback) throws JSONException {
        String url = lastUrl(activity);
        String head = "javascript:" + callback + "('";
        // The URL is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(url, url.startsWith(head) && url.endsWith("')"));
        String json = url.substring(head.length(), url.length() - 2);
        // For javascript:cb('{\"a\":1}') the slice is {\"a\":1}, and the replacements turn it into
        // {"a":1}.
        return new JSONObject(json.replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    /**
     * Searches depth-first in child order; the first WebView found wins, and null means there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
