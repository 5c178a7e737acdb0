/** Stand-in for the channel SDK (a sign-in and billing service): billing; never pays unless a test allows it. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import java.util.UUID;

public class Payment {
    private static final Payment INSTANCE = new Payment();

    private volatile OrderInfo lastOrder;
    private volatile boolean paysForTest;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        lastOrder = order;
        PayNotifier notifier = QuickSDK.getInstance().getPayNotifier();
        if (notifier == null) {
            return;
        }
        String cpOrderID = order == null ? null : order.getCpOrderID();
        if (paysForTest) {
            notifier.onSuccess(cpOrderID, UUID.randomUUID().toString().replace("-", ""), "");
        } else {
            notifier.onFailed(cpOrderID, "unpaid", "not paid");
        }
    }

    public OrderInfo getLastOrder() {
        return lastOrder;
    }

    /** Only tests may make payments succeed. */
    public void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }
}
