/** Stand-in for the channel SDK (a sign-in and billing service): result of Sdk.exit. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
