package com.zenvivel.hgame.sdk.plugin;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameLoginPlugin extends HGamePlugin {
    @Override
    public boolean execute(String action, String paramsStr, HGamePluginCallbackContext callbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW)) {
            callbackContext.setCallbackName(HGamePluginConfig.PLUGIN_LOGIN_CALL_BACK);
            onShowLoginView(callbackContext);
            return true;
        }
        return super.execute(action, paramsStr, callbackContext);
    }

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_NAME, actions);
    }

    private void onShowLoginView(final HGamePluginCallbackContext callbackContext) {
        sendLoginCancelResult(callbackContext);
    }

    private void sendLoginSuccessResult(final HGamePluginCallbackContext callbackContext) {
        HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "登录成功");
        callbackContext.sendPluginResult(result);
    }

    private void sendLoginFailResult(final HGamePluginCallbackContext callbackContext) {
        HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.ERROR, "fail", "登录失败");
        callbackContext.sendPluginResult(result);
    }

    private void sendLoginCancelResult(final HGamePluginCallbackContext callbackContext) {
        HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel", "登录取消");
        callbackContext.sendPluginResult(result);
    }
}
