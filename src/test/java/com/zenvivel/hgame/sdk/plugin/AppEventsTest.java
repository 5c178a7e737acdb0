/*
 * Starts the game against a local portal and checks that lifecycle events, connectivity broadcasts
 * and phone-state broadcasts turn into hdJsConn page calls, read back through AppHost.pageCall.
 * Each broadcast is followed by a short idle so the receivers run on the main looper before the
 * check.
 */
package com.zenvivel.hgame.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.zenvivel.hgame.AppHost;
import com.zenvivel.hgame.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** App events reach the game page as hdJsConn calls. */
@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {

    private PortalServer portal;
    private MainActivity main;

    @Before
    public void startGame() throws Exception {
        AppHost.useWifi();
        portal = AppHost.startPortal(0);
        main = AppHost.startGame();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    private static String sent(Activity activity, String callback) throws Exception {
        return AppHost.pageCall(activity, callback).getString("data");
    }

    @Test
    public void pauseAndResume() throws Exception {
        // Instrumentation calls onPause and onResume directly, without going through an activity
        // controller.
        new Instrumentation().callActivityOnPause(main);
        sent(main, "hdJsConn.pause");
        new Instrumentation().callActivityOnResume(main);
        sent(main, "hdJsConn.resume");
    }

    @Test
    public void networkChanges() throws Exception {
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Wi-Fi was set up in setUp, so the online call carries "wifi".
        assertEquals("wifi", sent(main, "hdJsConn.online"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next connectivity broadcast must report offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sent(main, "hdJsConn.offline");
    }

    @Test
    public void phoneCalls() throws Exception {
        // A PHONE_STATE broadcast with state RINGING maps to startCallButton, and IDLE maps to
        // endCallButton.
        broadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        sent(main, "hdJsConn.startCallButton");
        broadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        sent(main, "hdJsConn.endCallButton");
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // 10 ms of looper time lets the receiver and the work it posts run.
        AppHost.idle(10);
    }
}
