/*
 * Exposes payment to the page as a plugin. pluginInitialize registers checkPay and showPayView in
 * the shared action table. syncExecute answers checkPay at once with a JSON string of payment
 * flags. execute handles showPayView by parsing the arguments and handing the request to the
 * activity when showPayView does not take it. onPostResult relays results tagged payCallback to
 * the web view, and every other action goes to the base plugin.
 */
package com.zenvivel.hgame.sdk.plugin;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.pay.PayArguments;
import com.zenvivel.hgame.sdk.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HGamePayPlugin extends HGamePlugin {
    /**
     * Action name that onPostResult matches to recognise a payment result; it is not the
     * JavaScript callback name hdJsConn.payCallback that the result is sent to.
     */
    public static final String PAY_CALL_BACK = "payCallback";

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY);
        actions.add(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW);
        // Neither action is in registerAction's list of actions stored as false, so both land in
        // the shared table as true.
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_PAY_SERVICE_NAME, actions);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            HGamePluginCallbackContext fromActivityCallbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW)) {
            // Set before anything else so that a result sent through this context, by this plugin
            // or by the activity, is addressed to hdJsConn.payCallback.
            fromActivityCallbackContext.setCallbackName(HGamePluginConfig.PLUGIN_PAY_CALL_BACK);
            // rawArgs carries the JSON payload, which is parsed into PayArguments.
            PayArguments payArgument = new Gson().fromJson(rawArgs, PayArguments.class);
            // Gson returns null for empty or "null" input, and reading payData then throws
            // NullPointerException; malformed JSON throws JsonSyntaxException, and neither is
            // caught here.
            if (!showPayView(payArgument.payData, payArgument.payType, fromActivityCallbackContext)) {
                // The activity receives the original rawArgs string, not the parsed PayArguments.
                mActivityInterface.onExecuteExtPlugin(action, rawArgs, fromActivityCallbackContext);
            }
            return true;
        }
        return super.execute(action, rawArgs, fromActivityCallbackContext);
    }

    private String checkPay() {
        // Every key maps to false, so the result reads like {"<key>":false,...} with one entry per
        // distinct key, in HashMap order, which is not fixed.
        Map<String, Boolean> payList = new HashMap<String, Boolean>();
        payList.put(Const.PAY_ALIPAY_SDK, false);
        payList.put(Const.PAY_WEIXIN_SDK, false);
        payList.put(Const.PAY_WEIXIN, false);
        payList.put(Const.PAY_APP, false);
        payList.put(Const.PAY_YINLIAN, false);
        payList.put(Const.PAY_IPAY, false);
        JSONObject j = new JSONObject(payList);
        return j.toString();
    }

    private boolean showPayView(String data, String type,
            HGamePluginCallbackContext fromActivityCallbackContext) {
        return false;
    }

    @Override
    public Object syncExecute(String action, String rawArgs,
            HGamePluginCallbackContext fromActivityCallbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY)) {
            return checkPay();
        }
        return super.syncExecute(action, rawArgs, fromActivityCallbackContext);
    }

    @Override
    public Object onPostResult(String action, HGamePluginResult result) {
        // Both the action match and a non-null result are required; a null result falls through to
        // the base class instead of being sent.
        if (action.equals(PAY_CALL_BACK) && result != null) {
            mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_PAY_CALL_BACK, "1");
            return true;
        }
        return super.onPostResult(action, result);
    }

}
