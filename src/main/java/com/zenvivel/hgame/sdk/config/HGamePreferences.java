/*
 * Holds one shared instance. getInstance returns null until initialize runs, each initialize
 * replaces the instance, and the context is not used.
 */
package com.zenvivel.hgame.sdk.config;

import android.content.Context;

/**
 * 偏好设置，由宿主 Activity 在加载插件前初始化，插件通过 getInstance 取得
 */
public class HGamePreferences {

    private static HGamePreferences sInstance;

    public static void initialize(Context context) {
        sInstance = new HGamePreferences();
    }

    public static HGamePreferences getInstance() {
        return sInstance;
    }
}
