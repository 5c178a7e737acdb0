/*
 * Drives the real launch path once: the splash, then the privacy screen, then MainActivity,
 * printing each step and what the portal received. It asserts nothing, so only an exception, such
 * as a missing dialog or no started activity, makes it fail.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/**
 * The start: runs the app in its host (Robolectric) as Android would, from the launcher to the
 * game page. Not part of the normal test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Version 0 is the same answer a failed abandon check gives.
        PortalServer portal = AppHost.startPortal(0);
        System.out.println("start: portal stand-in at " + portal.url(""));
        AppHost.useWifi();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("start: launched " + splash.getClass().getSimpleName());
            // 1.5 s lets the splash run out and start the next activity.
            AppHost.idle(1500);
            Activity privacy = AppHost.follow(splash);
            System.out.println("start: splash ended, started " + privacy.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("start: privacy dialog showing: " + dialog.isShowing());
            // Tapping OK on the latest dialog is what starts MainActivity, which follow then picks
            // up.
            dialog.findViewById(R.id.tv_dialog_ok).performClick();
            System.out.println("start: tapped OK");
            Activity main = AppHost.follow(privacy);
            System.out.println("start: started " + main.getClass().getSimpleName() + ", channel init and login");
            AppHost.idle(1500);
            AppHost.idle(2500);
            System.out.println("start: game web view loaded " + AppHost.lastUrl(main));
            System.out.println("start: portal received device info " + portal.received(PortalServer.REPORT_DEVICE_INFO));
            System.out.println("start: portal received installed apps " + portal.received(PortalServer.REPORT_INSTALLED_APPS));
        } finally {
            // Stopped even when a step throws, so no server outlives the run.
            portal.stop();
        }
    }
}
