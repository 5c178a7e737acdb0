/*
 * Checks ThirdPTBaseHandler's QuickSDK glue: when a failed or cancelled login leads to another
 * login attempt, and which plugin actions answer the page. A dynamic proxy records the name of
 * every HGameResultCallback method the handler calls. An anonymous callback context collects sent
 * plugin results in memory instead of sending them to a page. QuickSDK is a shared singleton, so
 * the notifiers set by the handler or a test are cleared after each test.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.thirdsdk.HGameResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPTBaseHandlerTest {

    private final List<String> events = new ArrayList<>();
    private final List<HGamePluginResult> sent = new ArrayList<>();
    /**
     * sendPluginResult is overridden so results are kept for assertions instead of being sent.
     */
    private final HGamePluginCallbackContext context = new HGamePluginCallbackContext("1", null) {
        @Override
        public void sendPluginResult(HGamePluginResult result) {
            sent.add(result);
        }
    };
    private ThirdPTBaseHandler handler;
    private int logins;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every call made on the callback appends its method name to events, whatever its
        // arguments.
        HGameResultCallback recorder = (HGameResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HGameResultCallback.class}, (proxy, method, args) -> events.add(method.getName()));
        handler = new ThirdPTBaseHandler(activity, recorder, "{\"product_code\":\"c\",\"product_key\":\"k\"}");
    }

    @After
    public void tearDown() {
        QuickSDK.getInstance().setLoginNotifier(null);
        QuickSDK.getInstance().setPayNotifier(null);
        QuickSDK.getInstance().setInitNotifier(null);
        QuickSDK.getInstance().setExitNotifier(null);
    }

    @Test
    public void reloginRetriesFailedOrCancelledLogins() {
        // The channel's login screen stays open: each login is only counted.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                logins++;
            }

            @Override
            public void onFailed(String message, String trace) {
            }

            @Override
            public void onCancel() {
            }
        });
        // Before onRelogin, a failure or a cancel does not start a login.
        handler.onLoginFail();
        handler.onLoginCancel();
        assertEquals(0, logins);

        // onRelogin logs in once and turns on retries: each later failure or cancel logs in again,
        // so the count goes from 1 to 3.
        handler.onRelogin();
        assertEquals(1, logins);
        handler.onLoginFail();
        handler.onLoginCancel();
        assertEquals(3, logins);

        // A success turns the retry off, so the next failure adds no login.
        handler.onLoginSuccess(null);
        handler.onLoginFail();
        assertEquals(3, logins);
    }

    @Test
    public void unknownActionAndEmptyPayDataSendNothing() {
        // The handler is initialised and given a role report before the pay checks.
        handler.init();
        handler.initPay();
        handler.onExecuteExtPlugin("roleInfo", "{\"serverid\":\"1\",\"type\":0}", context);

        // An unknown action and a pay request with empty payData are both dropped, with no result
        // sent and no callback made.
        handler.onExecuteExtPlugin("noSuchAction", "{}", context);
        handler.onExecuteExtPlugin("showPayView", "{\"payData\":\"\",\"payType\":\"1\"}", context);
        assertTrue(sent.isEmpty());
        assertTrue(events.isEmpty());

        // the same call with an order does answer
        String payData = "{\\\"cpOrderNo\\\":\\\"c1\\\",\\\"amount\\\":\\\"1\\\",\\\"count\\\":\\\"1\\\"}";
        // payData is a JSON string nested inside the outer JSON with escaped quotes. With an order
        // present the handler sends one result and sets the page callback name to
        // hdJsConn.payCallback.
        handler.onExecuteExtPlugin("showPayView", "{\"payData\":\"" + payData + "\",\"payType\":\"1\"}", context);
        assertEquals(1, sent.size());
        assertEquals("hdJsConn.payCallback", context.getCallbackName());
    }
}
