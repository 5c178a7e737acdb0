/*
 * Engine-neutral callbacks that a concrete web engine adapter calls for window creation and
 * closing, page start and finish, progress, errors, icons, titles, focus, key events and URL
 * loading. HGameWebView implements them so that each engine reports into one shared page-state
 * model.
 */
package com.zenvivel.hgame.sdk.browser.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

public interface HGameWebViewDelegate {
    void createWindow(boolean showProgressDialog, Message resultMsg);
    Activity getActivity();
    void onCloseWindow();
    boolean onCreateWindow(boolean showProgressDialog, boolean userGesture,
                           Message resultMsg);
    void onPageFinished(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onProgressChanged(int progress);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedIcon(Bitmap icon);

    void onReceivedTitle(String title);
    boolean onRequestFocus();
    boolean shouldOverrideKeyEvent(KeyEvent keyEvent);
    /**
     * HGameWebView returns false here; subclasses override it to take over a URL load.
     */
    boolean shouldOverrideUrlLoading(String url);
}
