/*
 * Looks up the status text by ordinal in StatusMessages and passes it twice to the parent, along
 * with the string data.
 */
package com.zenvivel.hgame.sdk.plugin.ext.app;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

/**
 * App 插件发给页面的事件结果，字符串作为 data
 */
public class AppResult extends HGamePluginResult {

    public AppResult(Status status, String data) {
        super(status, StatusMessages[status.ordinal()], StatusMessages[status.ordinal()], data);
    }
}
