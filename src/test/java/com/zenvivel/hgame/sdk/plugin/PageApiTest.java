/*
 * Exercises the HGameExposedJsApi object that the game page calls, on a game started against a
 * local portal with Wi-Fi. It covers role reports and pay, capability and device queries, shortcut
 * creation, update download and install, cache clearing, outside links and Back. Answers to the
 * page are read with AppHost.pageCall, and started activities, services and broadcasts through
 * Robolectric shadows. Background work is awaited by polling up to 200 times with 50 ms sleeps.
 * The portal serves files from AppHost.portalFiles and is stopped after each test.
 */
package com.zenvivel.hgame.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.zenvivel.hgame.AppHost;
import com.zenvivel.hgame.MainActivity;
import com.zenvivel.hgame.sdk.download.DownloadService;
import com.zenvivel.hgame.sdk.util.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import portal.PortalServer;

/** What the game page asks of the app through AppExt. */
@RunWith(RobolectricTestRunner.class)
public class PageApiTest {

    /**
     * The test expects this role, with type 1, to be recorded as a newly created role.
     */
    private static final String ROLE = "{\"serverid\":\"s1\",\"servername\":\"S One\",\"roleid\":\"r9\","
            + "\"rolename\":\"Hero\",\"rolelevel\":12,\"power\":\"300\",\"type\":1}";

    private PortalServer portal;
    private MainActivity main;
    private HGameExposedJsApi appExt;

    @Before
    public void setUp() throws Exception {
        portal = AppHost.startPortal(0);
        AppHost.useWifi();
        main = AppHost.startGame();
        appExt = AppHost.appExt(main);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void payAfterRoleReportAnswersThePayCallback() throws Exception {
        // The role report reaches QuickSDK's User, so the pay call that follows has a role.
        appExt.reportGameRoleInfo(ROLE);
        assertEquals("Hero", User.getInstance().getGameRoleInfo().getGameRoleName());
        assertTrue(User.getInstance().isLastRoleCreate());

        // The order is passed to QuickSDK's Payment with cpOrderNo as its order id; here the pay
        // fails, so the page gets code -2 and the failure message.
        appExt.showPayView("{\"cpOrderNo\":\"o-1\",\"amount\":\"6.0\",\"count\":\"1\",\"subject\":\"Gems\","
                + "\"desc\":\"60 gems\",\"goodsId\":\"g1\"}", "alipay");
        assertEquals("o-1", Payment.getInstance().getLastOrder().getCpOrderID());
        JSONObject result = AppHost.pageCall(main, "hdJsConn.payCallback");
        assertEquals("-2", result.getString("code"));
        assertEquals("支付失败", result.getString("showMessage"));
    }

    @Test
    public void queriesAnswerThePage() throws Exception {
        // checkInterface returns the action registry as JSON: checkPay is active and showLoginView
        // is not.
        JSONObject actions = new JSONObject(appExt.checkInterface());
        assertTrue(actions.getBoolean("checkPay"));
        assertFalse(actions.getBoolean("showLoginView"));
        assertFalse(new JSONObject(appExt.checkPay()).getBoolean("alipay_sdk"));
        assertTrue(appExt.isSupportForceLogin());
        assertEquals("", appExt.getUmengToken());

        // getDeviceInfo returns Base64 of AES/ECB/PKCS5Padding ciphertext under
        // HGameMCPlugin.AES_KEY, and decrypting it gives JSON with the os, network type and game
        // id.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HGameMCPlugin.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        JSONObject device = new JSONObject(new String(cipher.doFinal(Base64.decode(appExt.getDeviceInfo(), Base64.DEFAULT)), StandardCharsets.UTF_8));
        assertEquals("android", device.getString("os"));
        assertEquals("wifi", device.getString("nt"));
        assertEquals("100000", device.getString("gameid"));

        JSONObject client = new JSONObject(appExt.getMicroClientInfo());
        assertEquals("HGame", client.getString("mcName"));
        assertEquals("1.0.0", client.getString("mcVersion"));
        // Only that mcCpu is non-empty is checked.
        assertFalse(client.getString("mcCpu").isEmpty());
    }

    @Test
    public void createShortCutInstallsAnIcon() throws Exception {
        File icon = new File(AppHost.portalFiles, "icon.png");
        // The app's launcher icon is copied into the portal's files so the logo URL can be
        // fetched.
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), icon.toPath());
        appExt.createShortCut("My Game", "http://gc.portal.example/g?id=7", portal.url(PortalServer.FILES + "icon.png"));
        Application app = RuntimeEnvironment.getApplication();
        // The logo is fetched off the main thread, so the test polls for the install broadcast for
        // up to 10 s while running the looper.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        Intent install = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("My Game", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) != null);
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("hgame://http://gc.portal.example/g?id=7&from=shortcut", launch.getDataString());
        assertEquals("已添加游戏至桌面", ShadowToast.getTextOfLatestToast());
        assertEquals("0", AppHost.pageCall(main, "hdJsConn.createShortCutCallback").getString("code"));

        // A logo that cannot be fetched leaves the launcher's default icon; a url without a query
        // gets one.
        appExt.createShortCut("No Logo", "http://gc.portal.example/g", portal.url(PortalServer.FILES + "none.png"));
        // Waits the same way, this time for a second broadcast.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().size() < 2; i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        install = shadowOf(app).getBroadcastIntents().get(1);
        // When the logo cannot be fetched, the intent has no icon extra and the shortcut is still
        // created.
        assertFalse(install.hasExtra(Intent.EXTRA_SHORTCUT_ICON));
        launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("hgame://http://gc.portal.example/g?from=shortcut", launch.getDataString());
        assertEquals("已添加游戏至桌面", ShadowToast.getTextOfLatestToast());
        assertEquals("0", AppHost.pageCall(main, "hdJsConn.createShortCutCallback").getString("code"));

        // An empty URL answers -2 straight away, so no broadcast is awaited.
        appExt.createShortCut("No Url", "", "");
        assertEquals("-2", AppHost.pageCall(main, "hdJsConn.createShortCutCallback").getString("code"));
    }

    @Test
    public void updateDownloadsThenInstalls() throws Exception {
        byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(AppHost.portalFiles, "mc.apk").toPath(), apk);
        // onUpdateMicroClient only starts DownloadService; Robolectric does not run it, so the
        // service is built and given a start command by hand.
        appExt.onUpdateMicroClient(portal.url(PortalServer.FILES + "mc.apk"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The download runs in the background, and the status stays empty until it finishes.
        for (int i = 0; i < 200 && CommonUtils.getLastUpdateStatus(main).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(HGameMCPlugin.MC_DOWNLOAD_STATUS_SUCCESS, CommonUtils.getLastUpdateStatus(main));
        File local = new File(CommonUtils.getLastUpdateLocalFilePath(main));
        assertTrue(Arrays.equals(apk, Files.readAllBytes(local.toPath())));

        // Install opens an ACTION_VIEW with the APK MIME type on a file URI of the saved download.
        appExt.onInstallMicroClient();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(local), install.getData());
    }

    @Test
    public void clearCacheClearsAndReloadsOnRequest() throws Exception {
        // The mode is recorded first to show that clearing with false leaves it alone, while true
        // switches it to LOAD_NO_CACHE; idle(0) runs the work the call posts.
        int cacheMode = AppHost.webView(main).getSettings().getCacheMode();
        appExt.onClearMicroClientCache(false);
        AppHost.idle(0);
        assertTrue(shadowOf(AppHost.webView(main)).wasClearCacheCalled());
        assertTrue(shadowOf(AppHost.webView(main)).wasClearFormDataCalled());
        assertEquals(cacheMode, AppHost.webView(main).getSettings().getCacheMode());
        appExt.onClearMicroClientCache(true);
        AppHost.idle(0);
        assertEquals(WebSettings.LOAD_NO_CACHE, AppHost.webView(main).getSettings().getCacheMode());
    }

    @Test
    public void goToUrlOpensOutsideAndBackTwiceCloses() throws Exception {
        // goToUrl opens the link outside the game through an ACTION_VIEW intent.
        appExt.goToUrl("https://gc.portal.example/news");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://gc.portal.example/news", view.getDataString());

        // backToApp works like Back in the game: the first call shows a toast, the second finishes
        // the activity.
        appExt.backToApp();
        assertEquals("再按一次关闭游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        appExt.backToApp();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageLinksToOtherAppsLeaveTheGame() {
        WebView web = AppHost.webView(main);
        // The client handles both URLs itself: a tel: link goes out through an intent, while an
        // https link is loaded in the same WebView and no activity is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://gc.portal.example/next"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("https://gc.portal.example/next", AppHost.lastUrl(main));
    }

    @Test
    public void showLoginViewAnswersCancel() throws Exception {
        // showLoginView is registered as inactive, yet a call still answers loginCallback with
        // code -1.
        appExt.showLoginView();
        assertEquals("-1", AppHost.pageCall(main, "hdJsConn.loginCallback").getString("code"));
    }
}
