/*
 * Opens HGameActivity through HGameSDKAndroid.openGameView and checks that keys, configuration
 * changes, Back presses and page settings reach the page as hdJsConn or ui calls, read back with
 * AppHost.pageCall. setUp builds the activity one lifecycle step at a time so the first loaded URL
 * can be captured before resume. The facade is handed null after each test so no later test sees
 * this activity. press sends key-down events straight to onKeyDown.
 */
package com.zenvivel.hgame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.zenvivel.hgame.AppHost;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SDK facade opens HGameActivity, whose keys and configuration reach the page. */
@RunWith(RobolectricTestRunner.class)
public class HGameActivityTest {

    /**
     * The query string lets the test show that the URL is loaded exactly as given, parameters
     * included.
     */
    private static final String URL = "https://game.example/play?id=7&from=shortcut";

    private HGameActivity game;
    private String loadedUrl;

    @Before
    public void openGameView() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HGameSDKAndroid.openGameView(caller, URL);
        // openGameView only starts an intent; Robolectric does not create the activity, so setUp
        // builds it from that intent.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(HGameActivity.class.getName(), started.getComponent().getClassName());
        // The page URL is checked before resume, whose hdJsConn.resume call follows it.
        ActivityController<HGameActivity> controller =
                Robolectric.buildActivity(HGameActivity.class, started).create();
        loadedUrl = AppHost.lastUrl(controller.get());
        // Finishes the lifecycle so the activity is resumed and visible, as it is when a game is
        // running.
        game = controller.start().postCreate(null).resume().visible().get();
    }

    @After
    public void forgetActivity() {
        HGameSDKAndroid.initWithHGameActivity(null);
    }

    /**
     * Returns the data field of the page call recorded for the given callback name.
     */
    private String sent(String callback) throws Exception {
        return AppHost.pageCall(game, callback).getString("data");
    }

    @Test
    public void loadsRealUrlAndPostsResults() throws Exception {
        assertEquals(URL, loadedUrl);
        HGameSDKAndroid.onPostResult("payCallback",
                new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "ok"));
        // A result posted through the facade under payCallback reaches the page as
        // hdJsConn.payCallback; only that the call happened is checked.
        sent("hdJsConn.payCallback");
    }

    @Test
    public void keysReachThePage() throws Exception {
        // Menu, volume-up and search each map to an hdJsConn call, with volume carrying "up";
        // D-pad centre maps to ui.onTvOk instead.
        press(KeyEvent.KEYCODE_MENU);
        sent("hdJsConn.menuButton");
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("up", sent("hdJsConn.volumeButton"));
        press(KeyEvent.KEYCODE_SEARCH);
        sent("hdJsConn.searchButton");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.pageCall(game, "ui.onTvOk");
    }

    @Test
    public void configurationChangesReachThePage() throws Exception {
        Configuration config = new Configuration(game.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.onConfigurationChanged(config);
        assertEquals("landscape", sent("hdJsConn.rotation"));

        // With orientation undefined no rotation call is needed; KEYBOARDHIDDEN_NO means a
        // keyboard is present, reported as "on".
        config.orientation = Configuration.ORIENTATION_UNDEFINED;
        config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
        game.onConfigurationChanged(config);
        assertEquals("on", sent("hdJsConn.keyboard"));
    }

    @Test
    public void withoutUrlKeysAndTurnsAreLeftToTheSystem() {
        // Built without an intent, so no URL is loaded; the test asserts only that keys and a turn
        // do not finish the activity.
        game = Robolectric.buildActivity(HGameActivity.class).setup().get();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MENU,
                KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOLUME_UP}) {
            press(key);
        }
        Configuration config = new Configuration(game.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.onConfigurationChanged(config);
        assertFalse(game.isFinishing());
    }

    @Test
    public void backTwiceCloses() {
        press(KeyEvent.KEYCODE_BACK);
        // The first Back shows a toast and keeps the game open; a second Back finishes it.
        assertEquals("再按一次关闭游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(game.isFinishing());
    }

    /** A page that takes Back over gets it, and the game stays. */
    @Test
    public void pageTakesBackOver() throws Exception {
        // overBackButton true hands Back to the page: both presses become page calls and neither
        // finishes the activity.
        AppHost.appExt(game).pageConfig("{\"overBackButton\":true}");
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK);
        AppHost.pageCall(game, "ui.onTvBack");
        assertFalse(game.isFinishing());
    }

    /** The page's display setting turns the screen after 2 s. */
    @Test
    public void pageConfigSetsOrientation() throws Exception {
        String[] displays = {"1", "0", "2"};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR};
        for (int i = 0; i < displays.length; i++) {
            // The display values 1, 0 and 2 map to landscape, portrait and sensor; each is checked
            // after 2 s of looper time.
            AppHost.appExt(game).pageConfig("{\"display\":\"" + displays[i] + "\"}");
            AppHost.idle(2000);
            assertEquals(displays[i], orientations[i], game.getRequestedOrientation());
        }
    }

    private void press(int keyCode) {
        // Only a key-down event is sent, never a key-up.
        game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
}
