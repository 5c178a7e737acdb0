/*
 * Drives HGameThirdSDKImpl against the channel SDK classes Payment, QuickSDK and User. A dynamic
 * proxy records the name of every HGameResultCallback method called, role reports are read back
 * from User's singleton, and orders are read back from Payment's last order. Because these classes
 * are process-wide singletons, tearDown puts Payment back into failing mode and clears the pay
 * notifier so that one test's state can't reach the next.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HGameThirdSDKImplTest {

    /**
     * Amount and count are JSON strings, and the pay test expects them as the numbers 6.5 and 2.
     */
    private static final String PAY = "{\"cpOrderNo\":\"cp-1\",\"amount\":\"6.5\",\"count\":\"2\","
            + "\"subject\":\"Gems\",\"desc\":\"d\",\"goodsId\":\"g-9\"}";

    /**
     * Callback names are kept in call order, so the pay test can compare whole sequences.
     */
    private final List<String> results = new ArrayList<>();
    private HGameThirdSDKImpl sdk;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback method just appends its name; void methods ignore the Boolean the handler
        // returns.
        HGameResultCallback recorder = (HGameResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HGameResultCallback.class}, (proxy, method, args) -> results.add(method.getName()));
        sdk = new HGameThirdSDKImpl(activity, recorder, "{\"product_code\":\"c\",\"product_key\":\"k\"}");
        sdk.initPay();
    }

    @After
    public void tearDown() {
        // Payment calls back only through QuickSDK's pay notifier, so clearing both leaves the
        // next test with no payment state.
        Payment.getInstance().setPaysForTest(false);
        QuickSDK.getInstance().setPayNotifier(null);
    }

    private static String role(int type, String name) {
        // name fills server id, server name, role id and role name alike, and type selects how the
        // report is treated.
        return "{\"serverid\":\"" + name + "\",\"servername\":\"" + name + "\",\"roleid\":\"" + name
                + "\",\"rolename\":\"" + name + "\",\"rolelevel\":3,\"power\":\"10\",\"type\":" + type + "}";
    }

    @Test
    public void roleTypeDecidesCreateFlagAndTime() {
        long before = System.currentTimeMillis();
        // Type 1 marks a new role and stamps its creation time in milliseconds, at or after the
        // recorded before.
        sdk.reportRoleInfo(role(1, "s1"));
        GameRoleInfo created = User.getInstance().getGameRoleInfo();
        assertTrue(User.getInstance().isLastRoleCreate());
        assertTrue(Long.parseLong(created.getRoleCreateTime()) >= before);
        assertEquals("s1", created.getServerID());

        for (int type : new int[] {0, 2}) {
            // Types 0 and 2 report an existing role: empty names become "1", the create time is
            // "0", and the create flag is off.
            sdk.reportRoleInfo(role(type, ""));
            GameRoleInfo sent = User.getInstance().getGameRoleInfo();
            assertEquals("0", sent.getRoleCreateTime());
            assertFalse(User.getInstance().isLastRoleCreate());
            assertEquals(Arrays.asList("1", "1", "1", "1"), Arrays.asList(sent.getServerID(),
                    sent.getServerName(), sent.getGameRoleName(), sent.getGameRoleID()));
        }

        GameRoleInfo last = User.getInstance().getGameRoleInfo();
        // Type 7 isn't passed on, so User still holds the same role object.
        sdk.reportRoleInfo(role(7, "s7"));
        assertSame(last, User.getInstance().getGameRoleInfo());
    }

    @Test
    public void payNeedsAReportedRole() {
        OrderInfo before = Payment.getInstance().getLastOrder();
        // Paying before any role has been reported places no order and calls no callback.
        sdk.pay(PAY);
        assertSame(before, Payment.getInstance().getLastOrder());
        assertTrue(results.isEmpty());

        // a role type the channel is not told about still enables pay
        sdk.reportRoleInfo(role(7, "s7"));
        sdk.pay(PAY);
        OrderInfo order = Payment.getInstance().getLastOrder();
        // The order fields come from the PAY JSON, with the amount and count parsed as numbers.
        assertEquals(6.5, order.getAmount(), 0);
        assertEquals(2, order.getCount());
        assertEquals("cp-1", order.getCpOrderID());
        assertEquals("g-9", order.getGoodsID());
        assertEquals("Gems", order.getGoodsName());
        // Payment fails unless a test allows it, so the single callback is onPayFail.
        assertEquals(Arrays.asList("onPayFail"), results);

        Payment.getInstance().setPaysForTest(true);
        sdk.pay(PAY);
        // Once payments are allowed, the next call appends onPaySuccess after the earlier failure.
        assertEquals(Arrays.asList("onPayFail", "onPaySuccess"), results);
    }
}
