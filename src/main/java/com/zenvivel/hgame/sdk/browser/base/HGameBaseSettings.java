/*
 * Settings sync hooks with empty bodies for subclasses to override, plus the cache subdirectory
 * name.
 */
package com.zenvivel.hgame.sdk.browser.base;

public class HGameBaseSettings {

    public static final String APP_CACHE_DIRNAME = "/webcache";

    public void onSettingsChanged() {
    }

    public void syncSettings() {
    }

    public void syncSharedSettings() {
    }

    public void syncStaticSettings() {
    }
}
