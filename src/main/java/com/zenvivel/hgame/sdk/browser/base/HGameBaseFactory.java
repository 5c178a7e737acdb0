/*
 * Base factory tied to one Activity. Both create methods return null here, so a subclass has to
 * override them to build an HGameWebView for the requested core type. It also builds the SDK user
 * agent from the microclient settings.
 */
package com.zenvivel.hgame.sdk.browser.base;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvivel.hgame.sdk.HGameSDKAndroid;

public class HGameBaseFactory {

    public static enum HGameCoreType {
        SYSTEM_WEB_VIEW,

        XWALK_WEB_VIEW,
        X5_WEB_VIEW
    }

    protected final Activity mContext;

    public HGameBaseFactory(Activity activity) {
        this.mContext = activity;
    }

    public HGameWebView createSubView(HGameCoreType hGameCoreType) {
        return null;
    }
    public HGameWebView createWebView(HGameCoreType hGameCoreType, boolean hasTitle) {
        return null;
    }

    /**
     * Appends " HGAME/<version> (<coreType>, <appId>, <gameId> )" to the given UA; for example,
     * version 1.0, core type xwalk, app 7 and game 9 give "... HGAME/1.0 (xwalk, 7, 9 )". A null
     * or empty input is replaced by the fixed Crosswalk-style string first. Unset fields show up
     * as the text "null".
     */
    public String getCustomUserAgent(String originalUA) {
        String formatUA = originalUA;
        if (TextUtils.isEmpty(originalUA)) {

            formatUA = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.14 Mobile Crosswalk/3.32.53.0 Mobile Safari/537.36";
        }

        return new StringBuilder(formatUA)
                .append(" ").append("HGAME").append("/").append(HGameSDKAndroid.gethGameMicroClientVersion())
                .append(" ").append("(").append(HGameSDKAndroid.gethGameMicroClientCoreType()).append(", ")
                .append(HGameSDKAndroid.gethGameMicroClientAppId()).append(", ")
                .append(HGameSDKAndroid.gethGameMicroClientGameId()).append(" ")
                .append(")").toString();
    }
}
