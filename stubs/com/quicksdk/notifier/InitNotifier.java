/** Stand-in for the channel SDK (a sign-in and billing service): result of Sdk.init. */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
