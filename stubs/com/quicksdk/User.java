/** Stand-in for the channel SDK (a sign-in and billing service): local sign-in and role reports. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    private volatile GameRoleInfo gameRoleInfo;
    private volatile boolean lastRoleCreate;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LoginNotifier notifier = QuickSDK.getInstance().getLoginNotifier();
        if (notifier != null) {
            // The uid comes from the quicksdk.uid system property (10001 if unset) and the token
            // is a random UUID, with no sign-in shown, unlike the real SDK's channel sign-in.
            String uid = System.getProperty("quicksdk.uid", "10001");
            notifier.onSuccess(new UserInfo(uid, UUID.randomUUID().toString().replace("-", "")));
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreate) {
        gameRoleInfo = info;
        lastRoleCreate = isCreate;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isLastRoleCreate() {
        return lastRoleCreate;
    }

    /** Channel-side logout, for tests. */
    public void logout(Activity activity) {
        LogoutNotifier notifier = QuickSDK.getInstance().getLogoutNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }
}
