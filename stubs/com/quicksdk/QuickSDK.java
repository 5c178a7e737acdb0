/** Stand-in for the channel SDK (a sign-in and billing service): holds the app's notifiers. */
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

public class QuickSDK {
    private static final QuickSDK INSTANCE = new QuickSDK();

    private volatile InitNotifier initNotifier;
    private volatile ExitNotifier exitNotifier;
    private volatile LoginNotifier loginNotifier;
    private volatile LogoutNotifier logoutNotifier;
    private volatile PayNotifier payNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public void setInitNotifier(InitNotifier notifier) { initNotifier = notifier; }
    public void setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; }
    public void setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; }
    public void setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; }
    public void setPayNotifier(PayNotifier notifier) { payNotifier = notifier; }

    InitNotifier getInitNotifier() { return initNotifier; }
    ExitNotifier getExitNotifier() { return exitNotifier; }
    LoginNotifier getLoginNotifier() { return loginNotifier; }
    LogoutNotifier getLogoutNotifier() { return logoutNotifier; }
    PayNotifier getPayNotifier() { return payNotifier; }

    public boolean isShowExitDialog() {
        return false;
    }
}
