package com.zenvivel.hgame.sdk.plugin.core;

import android.os.Looper;

import org.json.JSONException;

/**
 * 核心类<br>
 * HGame 与 js 的通信桥
 */
public class HGameBridge {

    /** log 输出 TAG */
    private static final String TAG = "HGameBridge";
    /** 插件管理器 */
    private HGamePluginManager mPluginManager;
    /** 消息队列 */
    private NativeToJsMessageQueue mJsMessageQueue;
    /** 当前 js 地址 */
    @SuppressWarnings("unused")
    private String mLoadUrl;

    /**
     * @param manager 插件管理器
     * @param queue 消息队列
     */
    public HGameBridge(HGamePluginManager manager, NativeToJsMessageQueue queue) {
        mPluginManager = manager;
        mJsMessageQueue = queue;
    }
    /**
     * @return 消息队列
     */
    public NativeToJsMessageQueue getMessageQueue() {
        return mJsMessageQueue;
    }
    /**
     * js 调 java 层异步插件
     * @param service 服务名
     * @param action 方法名
     * @param callbackId 回调id
     * @param arguments 参数
     * @return 成功为 null，异常为 ""
     * @throws JSONException
     */
    public String jsExec(String service, String action, String callbackId, String arguments) throws JSONException {
        // A plugin call may need a Looper on the calling thread; one is prepared only when the
        // thread has none, because preparing twice throws.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // While paused, results the plugin queues are not pushed to the UI thread. The finally
        // block always resumes, even if exec throws, and flushes whatever was queued meanwhile.
        mJsMessageQueue.setPaused(true);
        String ret = null;
        try {
            mPluginManager.exec(service, action, callbackId, arguments);
        } catch (Exception e) {
            e.printStackTrace();
            // The empty string tells the JS side the call failed; null means it was dispatched.
            ret = "";
        } finally {
            mJsMessageQueue.setPaused(false);
        }
        return ret;
    }

    /**
     * js 调 java 层同步插件
     * @param service 服务名
     * @param action 方法名
     * @param callbackId 回调id
     * @param arguments 参数
     * @return 插件执行结果，异常为 ""
     * @throws JSONException
     */
    public String jsExecSync(String service, String action, String callbackId, String arguments) throws JSONException {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mJsMessageQueue.setPaused(true);
        // Starts as the failure value so an exception returns ""; the plugin itself may still
        // return null.
        String ret = "";
        try {
            ret = mPluginManager.execSync(service, action, callbackId, arguments);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mJsMessageQueue.setPaused(false);
        }
        return ret;
    }

    /**
     * js 轮询查询后的java消息队列
     * @return
     */
    public String jsRetrieveJsMessage() {
        return mJsMessageQueue.popAndEncode();
    }

    /**
     * 清除桥接消息
     * @param url 当前地址
     */
    public void reset(String url) {
        mJsMessageQueue.reset();
        mLoadUrl = url;
    }
}
