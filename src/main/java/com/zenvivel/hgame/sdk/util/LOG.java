/*
 * Both methods read Config.DEBUG_LOG on every call, so changing it at run time takes effect with
 * the next message.
 */
package com.zenvivel.hgame.sdk.util;

import android.util.Log;

/**
 * 调试日志，仅在 Config.DEBUG_LOG 打开时输出
 */
public class LOG {

    public static void d(String tag, String msg) {
        if (Config.DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Config.DEBUG_LOG) {
            Log.e(tag, msg);
        }
    }
}
