/*
 * Connects a host activity to a third-party platform SDK. It forwards lifecycle calls to an
 * HGameThirdSDK instance and runs named plugin actions through handlers that init registers. It
 * also relays the SDK's result callbacks to an optional activity callback, and sends payment
 * results to the plugin context saved by the most recent pay call. A relogin flag, set by
 * onRelogin, makes login failure or cancel start login again until a login succeeds.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.HGamePluginConfig;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.pay.PayArguments;
import com.zenvivel.hgame.thirdsdk.HGameResultCallback;
import com.zenvivel.hgame.thirdsdk.HGameThirdSDK;
import com.zenvivel.hgame.thirdsdk.HGameThirdSDKImpl;

import java.util.ArrayList;

public class ThirdPTBaseHandler implements HGameResultCallback {

    private Activity mContext;
    private HGameThirdSDK mThirdSDK;

    private HGameResultCallback mActivityResultCallback;


    /**
     * Filled by init with the "showPayView", "roleInfo" and "switchAccount" handlers, and searched
     * by name in onExecuteExtPlugin, so no action runs before init.
     */
    private ArrayList<PTAction> actionLocalList = new ArrayList<>();
    /**
     * Set by pay and read by every onPay* callback, so each payment result goes to the context of
     * the most recent non-empty pay request.
     */
    private HGamePluginCallbackContext mCallbackContext;

    /**
     * Set by onRelogin and cleared by onLoginSuccess; while it is true, onLoginFail and
     * onLoginCancel call login again.
     */
    private boolean isRelogin = false;


    /**
     * Registers this handler as the SDK's result callback and passes null as the extra argument;
     * the second constructor passes the caller's string instead.
     */
    ThirdPTBaseHandler(Activity context, HGameResultCallback activityResultCallback) {
        this.mContext = context;
        this.mActivityResultCallback = activityResultCallback;
        this.mThirdSDK = new HGameThirdSDKImpl(context, this, null);
    }

    ThirdPTBaseHandler(Activity context, HGameResultCallback activityResultCallback, String param) {
        this.mContext = context;
        this.mActivityResultCallback = activityResultCallback;
        this.mThirdSDK = new HGameThirdSDKImpl(context, this,param);
    }

    /**
     * A handler keyed by actionName, which onExecuteExtPlugin compares with equals against the
     * requested name.
     */
    public abstract class PTAction {
        String actionName;

        PTAction(String actionName) {
            this.actionName = actionName;
        }

        public abstract void handleAction(String jsonData, HGamePluginCallbackContext context);
    }

    private void registerAction(PTAction action) {
        actionLocalList.add(action);
    }

    /**
     * Appends data.toUrl() straight onto serverUrl with nothing in between, so any separator has
     * to come from serverUrl or from toUrl's output.
     */
    String createIndexUrl(String serverUrl, HGameThirdSDKImpl.PTLoginData data) {
        StringBuilder builder = new StringBuilder(serverUrl);
        builder = builder.append(data.toUrl());
        return builder.toString();
    }

    void initLogin() {
        mThirdSDK.initLogin();
    }

    void initPay() {
        mThirdSDK.initPay();
    }

    /**
     * This and the following lifecycle methods only pass the same arguments on to the SDK.
     */
    void onStop() {
        mThirdSDK.onStop();
    }

    void onStart() {
        mThirdSDK.onStart();
    }

    void onSaveInstanceState(Bundle outState) {
        mThirdSDK.onSaveInstanceState(outState);
    }

    void onResume() {
        mThirdSDK.onResume();
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        mThirdSDK.onRestoreInstanceState(savedInstanceState);
    }

    void onRestart() {
        mThirdSDK.onRestart();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mThirdSDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    void onPause() {
        mThirdSDK.onPause();
    }

    void onNewIntent(Intent intent) {
        mThirdSDK.onNewIntent(intent);
    }

    void onDestroy() {
        mThirdSDK.onDestroy();
    }

    void onCreate(Activity context, Bundle savedInstanceState) {
        mThirdSDK.onCreate(context,savedInstanceState);
    }

    void onConfigurationChanged(Configuration newConfig) {
        mThirdSDK.onConfigurationChanged(newConfig);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        mThirdSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the actions and then initializes the SDK; a second call would register each action
     * again, so onExecuteExtPlugin would run each handler twice.
     */
    void init() {
        this.registerAction(new PTAction("showPayView") {
            @Override
            public void handleAction(String jsonData, HGamePluginCallbackContext context) {
                // Payment results come back through this context, so it is named as the pay
                // callback before pay stores it.
                context.setCallbackName(HGamePluginConfig.PLUGIN_PAY_CALL_BACK);
                // Only the payData field of the parsed JSON is passed on; when it is empty, pay
                // returns without storing the context.
                PayArguments payArguments = new Gson().fromJson(jsonData, PayArguments.class);
                pay(payArguments.payData, context);
            }
        });

        this.registerAction(new PTAction("roleInfo") {
            @Override
            public void handleAction(String jsonData, HGamePluginCallbackContext context) {
                // The raw JSON string goes to the SDK unparsed; the context is not used, so this
                // action sends no result back.
                reportRoleInfo(jsonData);
            }
        });

        this.registerAction(new PTAction("switchAccount") {
            @Override
            public void handleAction(String jsonData, HGamePluginCallbackContext context) {
                switchAccount();
            }
        });

        mThirdSDK.init();
    }


    /**
     * Runs every registered action whose name matches, in registration order; an unknown name runs
     * nothing.
     */
    void onExecuteExtPlugin(String actionName, String jsonData, HGamePluginCallbackContext context) {
        for (PTAction action : actionLocalList) {
            if (actionName.equals(action.actionName)) {
                action.handleAction(jsonData, context);
            }
        }
    }

    void reportRoleInfo(String roleInfo) {

        // Null or empty role data is dropped before it reaches the SDK.
        if (TextUtils.isEmpty(roleInfo)){
            return;
        }

        mThirdSDK.reportRoleInfo(roleInfo);

    }

    void pay(final String payData, HGamePluginCallbackContext context) {
        if (TextUtils.isEmpty(payData)){
            return;
        }

        // The context is stored before the SDK call is posted, so the onPay* callbacks can find it
        // when the SDK reports back.
        mCallbackContext = context;
        // runOnUiThread runs the call at once if this is already the UI thread, and otherwise
        // queues it there.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThirdSDK.pay(payData);
            }
        });
    }


    void login() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThirdSDK.login();
            }
        });
    }

    public void relogin() {
        mThirdSDK.relogin();
    }

    public void switchAccount() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThirdSDK.switchAccount();
            }
        });
    }

    void exitApplication() {
        mThirdSDK.exitApplication();
    }

    @Override
    public void onRelogin() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onRelogin();
        }
        isRelogin = true;
        login();
    }

    @Override
    public void onExit() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onExit();
        }

        // Finishes the activity and then kills its own process; System.exit(1) runs only if
        // killProcess has not already ended the process.
        mContext.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }


    @Override
    public void onInitFail() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onInitFail();
        }
    }

    @Override
    public void onInitSuccess() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onInitSuccess();
        }
    }

    @Override
    public void onLoginFail() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onLoginFail();
        }

        // During a relogin, a failed login starts another attempt; outside a relogin, failure is
        // only reported.
        if (isRelogin) {
            login();
        }

    }

    @Override
    public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData) {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onLoginSuccess(loginData);
        }

        // Clears the flag so that later login failures or cancels are not retried automatically.
        if (isRelogin) {
            isRelogin = false;
        }
    }

    @Override
    public void onLoginCancel() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onLoginCancel();
        }

        if (isRelogin) {
            login();
        }
    }

    @Override
    public void onPayCancel() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onPayCancel();
        }

        // Each onPay* callback notifies the host and then sends the stored context a result whose
        // status is CANCEL, ERROR or SUCCESS, together with a code and a message.
        HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.CANCEL,
                "cancel", "支付取消", "");
        mCallbackContext.sendPluginResult(pluginResult);
    }

    @Override
    public void onPayFail() {
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onPayFail();
        }
        HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.ERROR,
                "fail:", "支付失败", "");
        mCallbackContext.sendPluginResult(pluginResult);
    }

    @Override
    public void onPaySuccess() {

        if (mActivityResultCallback != null) {
            mActivityResultCallback.onPaySuccess();
        }
        HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.SUCCESS,
                "success", "支付成功,请耐心等待游戏发货", "");
        mCallbackContext.sendPluginResult(pluginResult);
    }
}
