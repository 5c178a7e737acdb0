/*
 * Runs MainActivity under Robolectric against a fresh PortalServer and a Wi-Fi network for each
 * test. Each test advances the main looper by hand to step through channel init, login, the splash
 * and the delayed game load. Results are read from the SDK's getters, the web view's last loaded
 * URL, any visible splash image and the requests the portal recorded. backAsksAndExits also traps
 * System.exit, so the exit flow can run to its end inside the test JVM.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quicksdk.User;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import portal.PortalServer;

/** Channel start-up, login to game, relogin and exit. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        // Abandoned version 0 for every test; tearDown stops the server again.
        portal = AppHost.startPortal(0);
        AppHost.useWifi();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void channelStartUpAppliesTheConfigAndLogsIn() {
        // Nulls and 0 are set first, so the asserts below pass only if channel start-up wrote the
        // values itself.
        HGameSDKAndroid.initWX(null, null);
        HGameSDKAndroid.setMicroClientInfo(null, null, null, null, null, null);
        HGameSDKAndroid.setIcon(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1.5 s is past the 1 s channel init, so start-up and login are done.
        AppHost.idle(1500);
        assertEquals("YOUR_WX_APP_ID", HGameSDKAndroid.gethGameWXAppKey());
        assertEquals("HGame", HGameSDKAndroid.gethGameMicroClientName());
        assertEquals("1.0.0", HGameSDKAndroid.gethGameMicroClientVersion());
        assertEquals("100000", HGameSDKAndroid.gethGameMicroClientGameId());
        assertEquals("webview", HGameSDKAndroid.gethGameMicroClientCoreType());
        assertEquals(R.drawable.ic_launcher, HGameSDKAndroid.gethGameIconResId());
        // Logged in: the game view exists and its page follows after the splash delay.
        assertTrue(splashShowing(main));
    }

    @Test
    public void loginOpensTheGameAndReportsTheDevice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(1500);
        // At 1.5 s nothing has loaded yet, and the splash still covers the game.
        assertNull(AppHost.lastUrl(main));
        assertTrue(splashShowing(main));
        // Another 2.5 s passes the 2 s load delay, so the splash is gone and the game URL is
        // loaded.
        AppHost.idle(2500);
        assertFalse(splashShowing(main));
        Uri game = Uri.parse(AppHost.lastUrl(main));
        assertTrue(game.toString().startsWith("http://gc.portal.example/home/index/appid/100000/?"));
        assertEquals("10001", game.getQueryParameter("uid"));
        // Only the token's length is checked, since its value changes with every login.
        assertEquals(32, game.getQueryParameter("token").length());
        assertEquals("0", game.getQueryParameter("channel_code"));

        // One load gives exactly one device report and one installed-apps report, and a
        // last-report value is stored.
        assertEquals(1, portal.received(PortalServer.REPORT_DEVICE_INFO).size());
        assertFalse(portal.received(PortalServer.REPORT_DEVICE_INFO).get(0).get("info").isEmpty());
        assertEquals(1, portal.received(PortalServer.REPORT_INSTALLED_APPS).size());
        assertTrue(CommonUtils.getLastReportInstalledApps(main) > 0);
    }

    @Test
    public void switchAccountReloginsAndReloadsTheGame() throws Exception {
        MainActivity main = AppHost.startGame();
        String first = Uri.parse(AppHost.lastUrl(main)).getQueryParameter("token");

        AppHost.appExt(main).switchAccount();
        // Each switch puts the splash back at once; the reload 2.5 s later brings a new token.
        assertTrue(splashShowing(main));
        AppHost.idle(2500);
        assertFalse(splashShowing(main));
        String second = Uri.parse(AppHost.lastUrl(main)).getQueryParameter("token");
        assertNotEquals(first, second);

        // A channel-side logout takes the same way.
        User.getInstance().logout(main);
        AppHost.idle(2500);
        assertNotEquals(second, Uri.parse(AppHost.lastUrl(main)).getQueryParameter("token"));

        // Two in a row leave no splash over the game.
        AppHost.appExt(main).switchAccount();
        AppHost.appExt(main).switchAccount();
        AppHost.idle(2500);
        assertFalse(splashShowing(main));

        // Device info goes with every load; installed apps once a day.
        assertEquals(5, portal.received(PortalServer.REPORT_DEVICE_INFO).size());
        assertEquals(1, portal.received(PortalServer.REPORT_INSTALLED_APPS).size());
    }

    @Test
    public void backAsksAndExits() throws Exception {
        MainActivity main = AppHost.startGame();
        // A page that takes Back over gets it instead of the exit flow.
        AppHost.appExt(main).pageConfig("{\"overBackButton\":true}");
        // pageCall below checks that the last load was a ui.onTvBack call, and the null dialog
        // shows that no exit prompt opened.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.pageCall(main, "ui.onTvBack");
        assertNull(ShadowDialog.getLatestDialog());

        AppHost.appExt(main).pageConfig("{\"overBackButton\":false}");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With overBackButton false, Back opens the exit confirmation, and the activity stays
        // open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // Permits everything except exit, which it turns into a SecurityException. The JVM thus
        // survives the exit flow's System.exit, and the status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle(0) runs any step of the exit flow that was posted rather than run at once.
            AppHost.idle(0);
            fail("the exit flow did not end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // Restored in every case, so later tests run without the trap.
            System.setSecurityManager(previous);
        }
        // The exit call threw, so the finish and the kill recorded here both happened before it.
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static boolean splashShowing(MainActivity main) {
        // Any visible ImageView anywhere in the window counts as the splash.
        return findImage(main.getWindow().getDecorView()) != null;
    }

    private static ImageView findImage(View view) {
        // Only the view's own visibility is checked, not its parents'.
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
