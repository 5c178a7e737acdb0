/*
 * Runs the plugin bridge under Robolectric with a PageView that records each URL given to loadUrl
 * instead of rendering it, so every test reads the JavaScript the native side would run. setUp
 * builds a live activity and a host whose callbacks do nothing, then registers an echo plugin and
 * one whose initialization throws. Each test then drives one layer, from HGamePluginResult and
 * NativeToJsMessageQueue up to HGamePluginManager and HGameBridge, and checks the recorded
 * scripts. The manager and bridge tests read view.mPluginManager and the bridge only after setUp's
 * initPlugins call has run.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginCoreTest {

    /** Records the URLs the queue loads. */
    static class PageView extends HGameWebView {
        /**
         * Holds the scripts in the order loadUrl received them, so index 0 is always the first
         * script a test produced.
         */
        final List<String> loaded = new ArrayList<String>();

        PageView(Activity activity) {
            super(activity, false);
        }

        @Override public void loadUrl(String url) { loaded.add(url); }
        /**
         * Left empty, so the only observable effect of the view is the URL list that loadUrl
         * fills.
         */
        @Override public void exposeJsInterface() {}
        @Override public void initWebView() {}
        @Override public void onHandleClearCache(boolean reload, boolean close) {}

        /**
         * Gives the tests the protected mBridge field, which the subclass can read.
         */
        HGameBridge bridge() { return mBridge; }
    }

    /** Names its callback as the app's plugins do, then uses the JSONArray overload. */
    public static class EchoPlugin extends HGamePlugin {
        @Override
        public boolean execute(String action, String rawArgs, HGamePluginCallbackContext ctx)
                throws JSONException {
            // Sets the callback name before delegating, so any result sent through ctx arrives as
            // javascript:cb('...'), which the manager tests look for.
            ctx.setCallbackName("cb");
            // The base class turns rawArgs into a JSONArray for the overload below; for the body
            // "not json" the manager test expects a JSON error result instead.
            return super.execute(action, rawArgs, ctx);
        }

        @Override
        public boolean execute(String action, JSONArray args, HGamePluginCallbackContext ctx) {
            // Returning false for any other action is what makes the manager send code -2 with
            // "Invalid action".
            if (!action.equals("echo")) {
                return false;
            }
            // optString(0) takes the first argument, or "" when there is none; the bridge test
            // finds it under "message".
            ctx.sendPluginResult(new HGamePluginResult(Status.SUCCESS, args.optString(0)));
            return true;
        }

        @Override
        public Object syncExecute(String action, String rawArgs, HGamePluginCallbackContext ctx)
                throws JSONException {
            // Only "name" is answered here; other actions fall through to the base class, and the
            // bridge test expects null for them.
            return action.equals("name") ? "v" : super.syncExecute(action, rawArgs, ctx);
        }
    }

    public static class BrokenPlugin extends HGamePlugin {
        @Override
        public void pluginInitialize() {
            // Throws during initialization, so the bridge test can check that calling this service
            // gives "" rather than an exception.
            throw new IllegalStateException("broken");
        }
    }

    private PageView view;
    private HGameInterface host;

    @Before
    public void setUp() {
        // setup() takes the activity through its creation lifecycle, so getActivity() hands the
        // plugins a live activity.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new HGameInterface() {
            public Activity getActivity() { return activity; }
            public void onCloseApp() {}
            public void onExecuteExtPlugin(String s, String a, HGamePluginCallbackContext c) {}
            public Object onMessage(String id, Object data) { return null; }
            public void onPostResult(String action, HGamePluginResult result) {}
            public void onReload() {}
        };
        view = new PageView(activity);
        // Echo is registered as an instance and Broken by class name, so both kinds of entry reach
        // the manager.
        view.initPlugins(host, Arrays.asList(
                new HGamePluginEntry("Echo", new EchoPlugin()),
                new HGamePluginEntry("Broken", BrokenPlugin.class.getName(), false)));
    }

    /** The i-th loaded script with the JS-escaped quotes of the packed JSON undone. */
    private String sent(int i) {
        // Inside the single-quoted JS argument each " is written as \", so undoing that lets the
        // tests match plain JSON text: \"code\" becomes "code".
        return view.loaded.get(i).replace("\\\"", "\"");
    }

    @Test
    public void resultCodesAndPackedJson() throws Exception {
        // The result codes are SUCCESS 0 and CANCEL -1, and every error kind below collapses to
        // -2.
        assertEquals(0, new HGamePluginResult(Status.SUCCESS).getStatus());
        assertEquals(-1, new HGamePluginResult(Status.CANCEL).getStatus());
        for (Status s : Arrays.asList(Status.ERROR, Status.CLASS_NOT_FOUND_EXCEPTION,
                Status.INVALID_ACTION, Status.JSON_EXCEPTION)) {
            assertEquals(s.name(), -2, new HGamePluginResult(s).getStatus());
        }

        // The four-argument form fills code, message, showMessage and data, and the code is packed
        // as the string "-1", not as a number.
        JSONObject packed = new HGamePluginResult(Status.CANCEL, "m", "shown", "d").getPackageResultJSON();
        assertEquals("-1", packed.get("code"));
        assertEquals("m", packed.get("message"));
        assertEquals("shown", packed.get("showMessage"));
        assertEquals("d", packed.get("data"));

        JSONObject data = new JSONObject().put("k", 1);
        packed = new HGamePluginResult(Status.SUCCESS, "m", "m", data).getPackageResultJSON();
        // A JSONObject payload is stored as its JSON text, not as a nested object.
        assertEquals("{\"k\":1}", packed.get("data"));
    }

    @Test
    public void resultIsEscapedIntoOneSingleQuotedJsArgument() {
        NativeToJsMessageQueue queue = new NativeToJsMessageQueue(host, view);
        // The message mixes a quote, an apostrophe, a backslash, a newline, <, %, and U+2028 to
        // cover every escaping path.
        queue.addPluginResult(new HGamePluginResult(Status.SUCCESS, "a\"b'c\\d\ne<f%g\u2028h"), "cb", "id");

        String url = view.loaded.get(0);
        assertTrue(url, url.startsWith("javascript:cb('{") && url.endsWith("}')"));
        // JSON gives a\"b'c\\d\ne<f%g, then each \ and " is escaped again for the JS string.
        assertTrue(url, url.contains("a\\\\\\\"b\\'c\\\\\\\\d\\\\ne\\u003cf\\u0025g\\u2028h"));
    }

    @Test
    public void pausedQueueFlushesAllInOneChainedScript() {
        NativeToJsMessageQueue queue = new NativeToJsMessageQueue(host, view);
        // While paused, added scripts are held back, so nothing reaches loadUrl.
        queue.setPaused(true);
        queue.addJavaScript("a()", null);
        queue.addJavaScript("b()", null);
        queue.addJavaScript("c()", null);
        assertTrue(view.loaded.isEmpty());

        // Unpausing sends all held scripts as one URL nested in try/finally, so b() and c() still
        // run if a() throws.
        queue.setPaused(false);
        assertEquals(Arrays.asList("javascript:try{a()}finally{try{b()}finally{c()}}"), view.loaded);

        // Once unpaused, a single message is loaded on its own with no try/finally wrapper.
        queue.addJavaScript("d()", null);
        assertEquals("javascript:d()", view.loaded.get(1));
    }

    @Test
    public void resetAndPopAndEncodeDropPendingMessages() {
        NativeToJsMessageQueue queue = new NativeToJsMessageQueue(host, view);
        queue.setPaused(true);
        queue.addJavaScript("a()", null);
        // reset discards the held a(), so unpausing right after loads nothing.
        queue.reset();
        queue.setPaused(false);

        queue.setPaused(true);
        queue.addJavaScript("b()", null);
        // With b() pending, popAndEncode returns null, and b() is gone too, because unpausing
        // loads nothing afterwards.
        assertNull(queue.popAndEncode());
        queue.setPaused(false);
        assertTrue(view.loaded.isEmpty());
    }

    @Test
    public void managerAnswersUnknownServiceInvalidActionAndBadArgs() {
        HGamePluginManager manager = view.mPluginManager;
        // An unknown service produces no script at all, and the synchronous path answers "".
        manager.exec("Nope", "echo", "id", "[\"x\"]");
        assertTrue(view.loaded.isEmpty());
        assertEquals("", manager.execSync("Nope", "name", "id", "[]"));

        // An unknown action comes back through the plugin's cb callback as code -2 with "Invalid
        // action".
        manager.exec("Echo", "other", "id", "[]");
        assertTrue(sent(0), sent(0).startsWith("javascript:cb('"));
        assertTrue(sent(0), sent(0).contains("\"code\":\"-2\""));
        assertTrue(sent(0), sent(0).contains("\"message\":\"Invalid action\""));

        // Arguments that aren't a JSON array give code -2 with "JSON error".
        manager.exec("Echo", "echo", "id", "not json");
        assertTrue(sent(1), sent(1).contains("\"code\":\"-2\""));
        assertTrue(sent(1), sent(1).contains("\"message\":\"JSON error\""));
    }

    @Test
    public void bridgeReturnsNullOrEmptyAndSyncAnswers() throws Exception {
        HGameBridge bridge = view.bridge();
        // The asynchronous call returns null, and its result arrives as exactly one loaded script.
        assertNull(bridge.jsExec("Echo", "echo", "id", "[\"hi\"]"));
        assertEquals(1, view.loaded.size());
        assertTrue(sent(0), sent(0).contains("\"message\":\"hi\""));
        assertEquals("", bridge.jsExec("Broken", "any", "id", "[]"));

        // The synchronous path hands back the plugin's return value directly.
        assertEquals("v", bridge.jsExecSync("Echo", "name", "id", "[]"));
        // An action no plugin answers gives null.
        assertNull(bridge.jsExecSync("Echo", "other", "id", "[]"));
    }
}
