/*
 * Buffers plugin results and script statements bound for the page, and delivers them by loading
 * one javascript: URL on the UI thread. Each add locks the queue and appends a message; unless the
 * queue is paused, it also posts toJsRunnable through the activity, and the runnable drains
 * everything queued into one chained statement. HGameBridge pauses the queue while a plugin call
 * runs and unpauses it afterward. setPaused(false) posts a drain if anything arrived in the
 * meantime, so results produced during the call go out together after it returns.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import android.text.TextUtils;
import android.util.Log;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.util.LOG;

import java.util.LinkedList;
import java.util.Objects;

/**
 * java 与 js 数据交互队列
 */
public class NativeToJsMessageQueue {
    /** log 输出 TAG */
    private static final String TAG = "NativeToJsMessageQueue";
    /** 开关 */
    private static final boolean DISABLE_EXEC_CHAINING = false;
    
    /** 交互界面 */
    private final HGameInterface mInterface;
    /** 当前 webview */
    private final HGameWebView mWebView;
    /** 交互队列 */
    private final LinkedList<JsMessage> queue = new LinkedList<JsMessage>();
    /** 暂停标志 */
    private boolean paused;

    /**
     * 数据类<br>
     * 封装数据格式
     */
    private static class JsMessage {
        /** 回调地址 */
        final String jsPayloadOrCallbackId;
        /** 处理结果 */
        final HGamePluginResult pluginResult;
        /** js 方法名 */
        final String jsCallbackName;
        
        /**
         * @param js js 回调地址
         * @param pluginResult 处理结果
         * @param callbackName js 方法名
         */
        public JsMessage(String js, HGamePluginResult pluginResult, String callbackName) {
            // A result message needs all three parts; a null callback name or result throws here,
            // so addPluginResult fails with a NullPointerException rather than queueing the
            // message.
            if ((js == null) || (pluginResult == null) || (callbackName == null)) {
                throw new NullPointerException();
            }
            jsPayloadOrCallbackId = js;
            this.pluginResult = pluginResult;
            jsCallbackName = callbackName;
        }

        /**
         * @param statement 表达式
         * @param jsCallback js 回调地址
         */
        public JsMessage(String statement, String jsCallback) {
            Objects.requireNonNull(statement);
            jsPayloadOrCallbackId = statement;
            pluginResult = null;
            jsCallbackName = jsCallback;
        }
        
        private void encodeAsMessage(StringBuilder sb) {
        }

        /**
         * 编码为 js 语句
         * @param sb 数据
         */
        protected void encodeAsJsMessage(StringBuilder sb) {
            // A statement message is sent verbatim. A result message becomes a call to the
            // callback name with the packaged JSON as one single-quoted string argument, such as
            // cb('{\"code\":\"0\",...}'), and the callback id itself is not written.
            if (pluginResult == null) {
                sb.append(jsPayloadOrCallbackId);
            } else {
                if (TextUtils.isEmpty(pluginResult.getPackageResultStr())) {
                    sb.append(jsCallbackName + "()");
                } else {
                    sb.append(jsCallbackName + "('");
                    appendJsStringContent(sb, pluginResult.getPackageResultStr());
                    sb.append("')");

                }
            }
        }

        /**
         * 以单引号 js 字符串字面量的形式写入文本
         * @param sb 数据
         * @param value 文本
         */
        private static void appendJsStringContent(StringBuilder sb, String value) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\'':
                        sb.append("\\'");
                        break;
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\u2028':
                        sb.append("\\u2028");
                        break;
                    case '\u2029':
                        sb.append("\\u2029");
                        break;
                    case '%':
                        sb.append("\\u0025");
                        break;
                    case '<':
                        sb.append("\\u003c");
                        break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                        break;
                }
            }
        }
    }

    /**
     * @param activityInterface 当前 界面
     * @param webView 当前 webview
     */
    public NativeToJsMessageQueue(HGameInterface activityInterface, HGameWebView webView) {
        mInterface = activityInterface;
        this.mWebView = webView;
    }

    /**
     * 交互队列加入消息
     * @param message
     */
    private void enqueueMessage(JsMessage message) {
        synchronized (this) {
            queue.add(message);
            if (!paused) {
                onNativeToJsMessageAvailable();
            }
        }
    }

    /**
     * 触发，准备通知 js <br>
     * UI 线程执行 toJsRunnable
     */
    private void onNativeToJsMessageAvailable() {
        // The activity is used to reach the UI thread, where the webview's loadUrl must run. Each
        // call posts one more run, and a run that finds the queue already drained loads nothing.
        mInterface.getActivity().runOnUiThread(toJsRunnable);
    }

    /**
     * 执行 js
     */
    final Runnable toJsRunnable = new Runnable() {
        /**
         * 执行 js 任务
         */
        @Override
        public void run() {
            // Returns null on an empty queue, so surplus posts from enqueueMessage and setPaused
            // load nothing.
            String js = popAndEncodeAsJs();
            if (!TextUtils.isEmpty(js)) {
                Log.d(TAG, "loadUrl:" + js);
                // The prefix makes the webview evaluate the statement in the current page instead
                // of navigating away.
                mWebView.loadUrl("javascript:" + js);
            }
        };
    };

    /**
     * 打包 message
     * @param message
     * @param sb
     */
    private void packMessage(JsMessage message, StringBuilder sb) {
        message.encodeAsMessage(sb);
    }

    /**
     * @return 待执行的 js 语句
     */
    private String popAndEncodeAsJs() {
        synchronized (this) {
            int length = queue.size();
            if (length == 0) {
                return null;
            }
            int willSendLength = 0;
            // With chaining on, every queued message is counted, so all of them are sent in this
            // call and willSendAll is true.
            if (!DISABLE_EXEC_CHAINING) {
                for (JsMessage message : queue) {
                    willSendLength += 1;
                }
            }
            boolean willSendAll = willSendLength == queue.size();
            StringBuilder statements = new StringBuilder();
            for (int i = 0; i < willSendLength; ++i) {
                JsMessage message = queue.removeFirst();
                // Every message but the last is wrapped so that the next one runs in the finally
                // block even if an earlier one throws. Example with A, B and C:
                // try{A}finally{try{B}finally{C}}, where the closing loop below adds two braces,
                // starting from i = 1.
                if (willSendAll && (i + 1 == willSendLength)) {
                    message.encodeAsJsMessage(statements);
                } else {
                    statements.append("try{");
                    message.encodeAsJsMessage(statements);
                    statements.append("}finally{");
                }
            }
            for (int i = willSendAll ? 1 : 0; i < willSendLength; ++i) {
                statements.append("}");
            }

            return statements.toString();
        }
    }

    /**
     * 加入java 消息 到消息队列<br>
     * @param statement 表达式
     * @param jsCallbackName js 回调方法名
     */
    public void addJavaScript(String statement, String jsCallbackName) {
        enqueueMessage(new JsMessage(statement, jsCallbackName));
    }

    /**
     * 加入 message 到消息队列<br>
     * @param pluginResult 处理结果
     * @param jsCallbackName js 回调方法名
     * @param jsCallbackId js 回调地址
     */
    public void addPluginResult(HGamePluginResult pluginResult, String jsCallbackName, String jsCallbackId) {
        // A result without a callback id has nowhere to go and is dropped with a log line.
        if (jsCallbackId == null) {
            LOG.d(TAG, "got plugin result with no callback id");
            return;
        }
        enqueueMessage(new JsMessage(jsCallbackId, pluginResult, jsCallbackName));
    }

    /**
     * 清空待发送的消息，不返回内容
     */
    public String popAndEncode() {
        synchronized (this) {
            if (queue.isEmpty()) {
                return null;
            }
            int messagesToSend = 0;

            for (JsMessage message : queue) {
                messagesToSend += 1;
            }

            for (int i = 0; i < messagesToSend; ++i) {
                queue.removeFirst();
            }

            return null;
        }
    }

    /**
     * Clears out messages pending conversion to JS.
     */
    public void reset() {
        synchronized (this) {
            // Drops undelivered messages; a run that was already posted finds the queue empty and
            // loads nothing.
            queue.clear();
        }
    }

    /**
     * @param value true：暂停
     */
    public void setPaused(boolean value) {
        paused = value;
        if (!paused) {
            // Messages queued while the queue was paused were not posted, so one drain is posted
            // now for all of them.
            synchronized (this) {// 暂停后,重新开始
                if (!queue.isEmpty()) {
                    onNativeToJsMessageAvailable();
                }
            }
        }
    }
}
