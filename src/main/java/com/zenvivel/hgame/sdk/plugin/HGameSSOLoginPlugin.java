/*
 * Plugin for single sign-on. pluginInitialize registers showSSOLoginView and switchAccount as
 * active actions. execute routes them: the login view gets the raw arguments and a context pointed
 * at hdJsConn.ssoLogin, and account switching is handed to the activity. onPostResult relays
 * results tagged ssoLoginCallback to that same JavaScript callback.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameSSOLoginPlugin extends HGamePlugin {

    /**
     * Action name that onPostResult checks for; it is not the JavaScript callback name the result
     * is delivered to.
     */
    public static final String SSO_LOGIN_CALL_BACK = "ssoLoginCallback";
    private static final String SSO_LOGIN_TYPE_WEIXIN = "weixin";
    private static final String SSO_LOGIN_TYPE_WEIBO = "weibo";
    private static final String SSO_LOGIN_TYPE_QQ = "qq";

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);
        actions.add(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SWITCH_ACCOUNT);
        // Neither action is in registerAction's false list, so both are stored as true.
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_NAME, actions);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            HGamePluginCallbackContext fromActivityCallbackContext) throws JSONException {
        // The callback name is set first so any result sent through this context goes to
        // hdJsConn.ssoLogin. rawArgs is passed on as the login data.
        if (action.equals(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW)) {
            fromActivityCallbackContext.setCallbackName(HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK);
            showSSOLoginView(rawArgs, fromActivityCallbackContext);
            return true;
        } else if (action.equals(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SWITCH_ACCOUNT)) {
            // There is no return here, so after the activity is notified, control continues to
            // super.execute and its result is returned.
            mActivityInterface.onExecuteExtPlugin(action, rawArgs, fromActivityCallbackContext);
        }
        return super.execute(action, rawArgs, fromActivityCallbackContext);
    }

    private void showSSOLoginView(final String data, final HGamePluginCallbackContext fromActivityCallbackContext) {

    }

    @Override
    public Object onPostResult(String action, HGamePluginResult result) {
        // Both the action match and a non-null result are required; otherwise the base class
        // decides.
        if (action.equals(SSO_LOGIN_CALL_BACK) && result != null) {
            mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK, "1");
            return true;
        }
        return super.onPostResult(action, result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
