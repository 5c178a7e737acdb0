/*
 * Plugin for sharing. pluginInitialize registers showShareView. execute points the callback
 * context at hdJsConn.shareCallback and passes the raw JSON to showShareView, which parses it into
 * ShareData. onPostResult forwards results tagged shareCallback to the web view.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.model.ShareData;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameSharePlugin extends HGamePlugin {

    /**
     * Action name matched in onPostResult, separate from the JavaScript callback name used when
     * sending.
     */
    public static final String SHARE_CALL_BACK = "shareCallback";
    public static final String SHARE_TYPE_WX = "wx";
    public static final String SHARE_TYPE_WX_TL = "wxtl";
    public static final String SHARE_TYPE_WEIBO = "weibo";
    public static final String SHARE_TYPE_QQ = "qq";

    private void showShareView(final String data, final HGamePluginCallbackContext fromActivityCallbackContext) {
        // Gson returns null for empty or "null" input and throws JsonSyntaxException for malformed
        // JSON; execute does not catch it, so the exception leaves execute.
        ShareData shareData = new Gson().fromJson(data, ShareData.class);
        if (shareData == null) {

        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW);
        // showShareView is one of the four actions registerAction stores as false, so
        // getActiveActions reports it as false after this registration.
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_SHARE_SERVICE_NAME, actions);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            HGamePluginCallbackContext fromActivityCallbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW)) {
            // Set before showShareView runs so that any result sent through this context targets
            // hdJsConn.shareCallback.
            fromActivityCallbackContext.setCallbackName(HGamePluginConfig.PLUGIN_SHARE_CALL_BACK);
            showShareView(rawArgs, fromActivityCallbackContext);
            return true;
        }
        return super.execute(action, rawArgs, fromActivityCallbackContext);
    }

    @Override
    public Object onPostResult(String action, HGamePluginResult result) {
        if (action.equals(SHARE_CALL_BACK) && result != null) {
            mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_SHARE_CALL_BACK, "1");
            return true;
        }
        return super.onPostResult(action, result);
    }

}
