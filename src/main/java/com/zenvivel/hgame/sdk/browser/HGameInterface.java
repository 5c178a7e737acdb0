/*
 * Callback contract the hosting activity implements, so that the web view, the plugins and the SDK
 * can reach the activity, close or reload it, pass messages and plugin results, and run plugin
 * actions outside the core.
 */
package com.zenvivel.hgame.sdk.browser;

import android.app.Activity;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

public interface HGameInterface {
    String ACTION_CLOSE_APP = "close_app";

    Activity getActivity();
    void onCloseApp();
    void onExecuteExtPlugin(String service, String action, HGamePluginCallbackContext callbackContext);
    Object onMessage(String id, Object data);
    void onPostResult(String action, HGamePluginResult pluginResult);
    void onReload();
}
