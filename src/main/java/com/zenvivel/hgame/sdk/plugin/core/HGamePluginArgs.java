/*
 * Keeps the page's argument array by reference, without copying it.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import org.json.JSONArray;

/**
 * 插件参数封装
 */
public class HGamePluginArgs {
    /** 原始参数 */
    public final JSONArray baseArgs;

    public HGamePluginArgs(JSONArray args) {
        baseArgs = args;
    }
}
