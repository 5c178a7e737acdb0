package com.zenvivel.hgame.sdk.plugin.core;

import android.content.Intent;
import android.content.res.Configuration;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.config.HGamePreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 插件基类
 */
public class HGamePlugin {

    /** 插件名 简单描述 */
    public static String TAG = "HGamePlugin";

    /** 当前webview */
    public HGameWebView mWebView;
    /** 交互类 */
    public HGameInterface mActivityInterface;
    /** 偏好设置 */
    public HGamePreferences mPreferences;

    /**
     * 由子类实现具体的 action
     * @param action
     * @param args
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public boolean execute(String action, HGamePluginArgs args,
            HGamePluginCallbackContext callbackContext) throws JSONException {
        // By default no action is handled, so the manager answers INVALID_ACTION; subclasses
        // override this overload and return true for actions they handle.
        return false;
    }

    /**
     * execute call 参数封装为自定义类
     * @param action 方法名
     * @param rawArgs 原始参数
     * @param callbackContext 回调接口
     * @return 执行结果 给HGameBridge参考
     * @throws JSONException
     */
    public boolean execute(String action, String rawArgs, HGamePluginCallbackContext callbackContext)
            throws JSONException {
        // rawArgs must be JSON array text such as [1,"a"]; anything else throws JSONException,
        // which the manager reports as JSON_EXCEPTION.
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    /**
     * execute call 不封装
     * @param action 
     * @param jsonArgs
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public boolean execute(String action, JSONArray jsonArgs, HGamePluginCallbackContext callbackContext)
            throws JSONException {
        // Wraps the array so subclasses only need to override the HGamePluginArgs overload.
        return execute(action, new HGamePluginArgs(jsonArgs), callbackContext);
    }

    /**
     * 初始化环境，this, webview等 回调此方法<br>
     * pluginInitialize()
     * @param webView
     * @param activityInterface
     */
    public void initialize(HGameWebView webView, HGameInterface activityInterface) {
    }

    /**
     * 系统回调onActivityResult
     * @param requestCode 系统请求code
     * @param resultCode activity响应code
     * @param intent activity 对应intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * 系统回调 onConfigurationChanged
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 系统回调 onDestroy
     */
    public void onDestroy() {
    }

    /**
     * 跨插件传值<br>
     * 调用： HGamePluginManager.postMessage(name, arguments);
     * @param name 传值name
     * @param arguments 需要传递的对象
     * @return 如果有返回值，直接返回。 执行完毕后告知manager退出执行
     */
    public Object onMessage(String name, Object arguments) {
        // Returning null passes the message on; the first non-null value ends the lookup in
        // HGamePluginManager.postMessage.
        return null;
    }

    /**
     * 系统回调 onNewIntent
     * @param intent
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 系统回调 onPause
     * @param multitasking
     */
    public void onPause(boolean multitasking) {
    }

    /**
     * postResule 任务完成后回调此方法， management.onPostResult()
     * @param id 任务完成名称
     * @param pluginResult 任务完成结果集
     * @return 返回值，与onMessage机制一致
     */
    public Object onPostResult(String id, HGamePluginResult pluginResult) {
        // Same rule as onMessage: null lets HGamePluginManager.onPostResult try the next plugin.
        return null;
    }

    /**
     * page reload 或者 page to
     */
    public void onReset() {
    }

    /**
     * 系统回调 onResume
     * @param multitasking
     */
    public void onResume(boolean multitasking) {
    }

    /**
     * 系统回调 onStart
     * @param multitasking
     */
    public void onStart(boolean multitasking) {
    }

    /**
     * 系统回调 onStop
     * @param multitasking
     */
    public void onStop(boolean multitasking) {
    }

    /**
     * 初始化插件
     */
    public void pluginInitialize() {
    }

    /**
     * 系统回调，初始化环境，this, webview等
     * @param webView
     * @param activityInterface
     */
    public final void privateInitialize(HGameWebView webView, HGameInterface activityInterface) {
        // Fields are set before initialize and pluginInitialize run, so both hooks can already use
        // the webview, the interface and the preferences.
        mWebView = webView;
        mActivityInterface = activityInterface;
        mPreferences = HGamePreferences.getInstance();
        initialize(webView, activityInterface);
        pluginInitialize();
    }

    /**
     * 初始化环境，this, webview等
     * @param webView
     * @param activityInterface
     * @param preferences
     */
    public final void privateInitialize(HGameWebView webView, HGameInterface activityInterface,
            HGamePreferences preferences) {
        // Unlike the two-argument overload, this only sets fields; neither initialize nor
        // pluginInitialize is called.
        mWebView = webView;
        mActivityInterface = activityInterface;
        mPreferences = preferences;
    }

    /**
     * 插件名 简单描述
     * @param tag
     */
    public void setTAG(String tag) {
        // TAG is static, so this changes the tag shared by every plugin, not only this instance.
        TAG = tag;
    }

    /**
     * 同步执行
     * @param action
     * @param args
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public Object syncExecute(String action, HGamePluginArgs args, HGamePluginCallbackContext callbackContext)
            throws JSONException {
        // HGamePluginManager.execSync casts the result to String, so an action no plugin answers
        // gives null.
        return null;
    }

    /**
     * 同步execute call 参数封装为自定义类
     * @param action 方法名
     * @param rawArgs 原始参数
     * @param callbackContext 回调接口
     * @return 执行结果 给HGameBridge参考
     * @throws JSONException
     */
    public Object syncExecute(String action, String rawArgs, HGamePluginCallbackContext callbackContext)
            throws JSONException {
        // callbackContext is null when called from HGamePluginManager.execSync, so sync actions
        // return their answer instead of sending it.
        return syncExecute(action, new JSONArray(rawArgs), callbackContext);
    }

    /**
     * 同步execute call 不封装
     * @param action 
     * @param jsonArgs
     * @param callbackContext
     * @return
     * @throws JSONException
     */
    public Object syncExecute(String action, JSONArray jsonArgs, HGamePluginCallbackContext callbackContext)
            throws JSONException {
        return syncExecute(action, new HGamePluginArgs(jsonArgs), callbackContext);
    }
}
