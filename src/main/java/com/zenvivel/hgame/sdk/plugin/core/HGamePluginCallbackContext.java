package com.zenvivel.hgame.sdk.plugin.core;

import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

/**
 *回调处理
 *
 */
public class HGamePluginCallbackContext {
    /** log 输出 tag */
    private static final String TAG = "HGamePluginCallbackContext";

    /** 回调地址 */
    private String mCallbackId;
    /** 回调地址名 例： callback(xxx); */
    private String mCallbackName;
    /** 当前 webview */
    private HGameWebView mWebView;
    /** 是否处理完毕 */
    private boolean isFinished;
    /** 是否变更线程 */
    private int changeThreads;
    
    /**
     * @param callbackId 回调地址
     * @param webView
     */
    public HGamePluginCallbackContext(String callbackId, HGameWebView webView) {
        // With this constructor mCallbackName stays null until setCallbackName is called; it is
        // passed as-is to the webview.
        mCallbackId = callbackId;
        mWebView = webView;
    }

    /**
     * @param callbackId 回调地址
     * @param webView
     * @param callbackName 回调地址名
     */
    public HGamePluginCallbackContext(String callbackId, HGameWebView webView, String callbackName) {
        this(callbackId, webView);
        mCallbackName = callbackName;
    }

    /**
     * @return the mCallbackId
     */
    public String getCallbackId() {
        return mCallbackId;
    }

    /**
     * @return the mCallbackName
     */
    public String getCallbackName() {
        return mCallbackName;
    }

    /**
     * @return true：变更线程，当前主线程
     */
    public boolean isChangingThreads() {
        return changeThreads > 0;
    }

    /**
     * @return true：处理完毕
     */
    public boolean isFinished() {
        return isFinished;
    }

    /**
     * @param value 处理结果
     */
    public void sendPluginResult(HGamePluginResult value) {
        // Locking on this serialises results sent for one callback from several threads. Once
        // isFinished is true, further results are dropped.
        synchronized (this) {
            if (isFinished) {
                return;
            }
            mWebView.sendPluginResult(value, mCallbackName, mCallbackId);
        }
    }

    /**
     * @param callbackName 回调方法名
     */
    public void setCallbackName(String callbackName) {
        mCallbackName = callbackName;
    }
}
