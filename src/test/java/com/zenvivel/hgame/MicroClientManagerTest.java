/*
 * Tests MicroClientManager's login and game-opening flow against a local PortalServer. A
 * show-login task waits for the channel SDK's init result, an abandoned version code sends the
 * game to the abandon page, and an empty start URL falls back to HGameActivity with the index URL.
 * State changes are collected through the status-change listener, and page loads are read back
 * with AppHost.lastUrl. The Config URLs are static and one test repoints one of them, so the
 * originals are captured when the instance is built and written back after every test.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quicksdk.User;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MicroClientManagerTest {

    /**
     * Captured at construction, before any test body runs, so tearDown can restore these static
     * fields even after a test rewrites one.
     */
    private final String[] configUrls = {Config.HGAME_REPORT_DEVICE_INFO, Config.HGAME_REPORT_INSTALLED_APPS,
            Config.HGAME_CHECK_ABANDON};
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        AppHost.useWifi();
        // Wi-Fi is set up first, and each test gets its own portal, which tearDown stops.
        portal = AppHost.startPortal(0);
    }

    @After
    public void tearDown() {
        portal.stop();
        Config.HGAME_REPORT_DEVICE_INFO = configUrls[0];
        Config.HGAME_REPORT_INSTALLED_APPS = configUrls[1];
        Config.HGAME_CHECK_ABANDON = configUrls[2];
    }

    private static MicroClientManager.Task task(int action, Object data) {
        return new MicroClientManager.Task(action, data);
    }

    @Test
    public void loginWaitsForChannelInit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MicroClientManager manager = new MicroClientManager(main);
        List<Integer> states = new ArrayList<>();
        manager.setMicroClientStatusChangeListener(states::add);
        manager.onCreate(main, null);
        manager.startMicroClient();
        manager.startTask(task(MicroClientManager.MICRO_CLIENT_TASK_SHOW_LOGIN_CONTENT, null));
        // A login request made after init has failed must still produce no state: login stays
        // pending until init succeeds.
        manager.onInitFail();
        manager.startTask(task(MicroClientManager.MICRO_CLIENT_TASK_SHOW_LOGIN_CONTENT, null));
        assertTrue(states.isEmpty());

        // Success releases the pending login: the first state is OPEN_GAME, and after 2 s of
        // looper time the WebView loads the index URL with a query string.
        manager.onInitSuccess();
        assertEquals(MicroClientManager.MICRO_CLIENT_STATE_OPEN_GAME, (int) states.get(0));
        AppHost.idle(2000);
        assertTrue(AppHost.lastUrl(main).startsWith(MCConfig.getInstance(main).getMcIndexUrl() + "?"));
    }

    @Test
    public void loginBeforeInitStartsChannelInit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MicroClientManager manager = new MicroClientManager(main);
        List<Integer> states = new ArrayList<>();
        manager.setMicroClientStatusChangeListener(states::add);
        manager.onCreate(main, null);
        // Without startMicroClient, a login request starts channel init by itself and reports
        // OPEN_GAME within 1 s of looper time.
        manager.startTask(task(MicroClientManager.MICRO_CLIENT_TASK_SHOW_LOGIN_CONTENT, null));
        AppHost.idle(1000);
        assertEquals(MicroClientManager.MICRO_CLIENT_STATE_OPEN_GAME, (int) states.get(0));
    }

    @Test
    public void abandonedVersionGetsAbandonPage() {
        MainActivity main = AppHost.startGame();
        String url = AppHost.lastUrl(main);
        assertTrue(url.startsWith(MCConfig.getInstance(main).getMcIndexUrl() + "?"));
        // The game URL must carry uid, token and channel_code query parameters.
        assertTrue(url.contains("uid=") && url.contains("token=") && url.contains("channel_code="));

        // equal to the manifest's MC_VERSION_CODE 1; a channel logout logs in again
        portal.setAbandonedVersionCode(1);
        // Logout leads to a fresh login, which runs the abandon check against the portal again.
        User.getInstance().logout(main);
        AppHost.idle(2000);
        assertEquals(MCConfig.getInstance(main).getAbandonPage(), AppHost.lastUrl(main));

        // A failed check answers 0, so the game still opens.
        Config.HGAME_CHECK_ABANDON = portal.url("/no/such/check");
        User.getInstance().logout(main);
        AppHost.idle(2000);
        // After the failed check, the index URL is loaded again instead of the abandon page.
        assertTrue(AppHost.lastUrl(main).startsWith(MCConfig.getInstance(main).getMcIndexUrl() + "?"));
    }

    @Test
    public void emptyUrlOpensHGameActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty URL in a START_GAME_X5 task makes the manager start HGameActivity with the MC
        // index URL as EXTRA_URL and finish MainActivity.
        new MicroClientManager(main).startTask(task(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_X5, ""));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MCConfig.getInstance(main).getMcIndexUrl(), next.getStringExtra(HGameActivity.EXTRA_URL));
        assertTrue(main.isFinishing());
    }
}
