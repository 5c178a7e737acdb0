/** Stand-in for the channel SDK (a sign-in and billing service): channel-side logout. */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
