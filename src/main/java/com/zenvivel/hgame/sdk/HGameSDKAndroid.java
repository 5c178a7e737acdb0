/*
 * Holds process-wide SDK configuration in static fields, which the init and set methods fill and
 * the getters return to other SDK code. Nothing is validated, and each later call overwrites
 * earlier values, including fields that several setters share. It also keeps one registered
 * HGameInterface and passes posted plugin results on to it. The openGameView overloads start
 * HGameActivity with a resolved URL, a core type and a title-bar flag.
 */
package com.zenvivel.hgame.sdk;

import android.content.Context;
import android.content.Intent;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.sdk.util.Const;

public class HGameSDKAndroid {

    /**
     * Set by init; none of the getters in this class returns it.
     */
    private static String hGameAppKey;

    private static String hGameQQAppId;
    private static String hGameQQScope;

    private static String hGameWXAppKey;
    private static String hGameWXAppSecret;

    private static String hGameWeiboAppKey;
    private static String hGameWeiboCallbackUrl;
    private static String hGameWeiboScope;

    private static String hGameMicroClientName;
    private static String hGameMicroClientVersion;

    private static String hGameMicroClientGameId;
    private static String hGameMicroClientAppId;

    private static String hGameMicroClientPtName;
    private static String hGameMicroClientThirdPtName;

    private static String hGameMicroClientCoreType;
    private static String hGameMicroClientOpenType;

    /**
     * The single receiver for onPostResult; it is null until initWithHGameActivity runs, and a
     * later call replaces it.
     */
    private static HGameInterface mInterface;

    private static int hGameIconResId;

    public static int gethGameIconResId() {
        return hGameIconResId;
    }

    public static String gethGameMicroClientAppId() {
        return hGameMicroClientAppId;
    }

    /**
     * Falls back to Const.MC_CORE_TYPE_XWALK when nothing is set, or when setMicroClientInfo
     * stored null. The fallback is written back to the field, so later calls return it without
     * checking again. HGameBaseFactory puts this value into the user agent.
     */
    public static String gethGameMicroClientCoreType() {
        if (hGameMicroClientCoreType == null) {
            hGameMicroClientCoreType = Const.MC_CORE_TYPE_XWALK;
        }

        return hGameMicroClientCoreType;
    }

    public static String gethGameMicroClientGameId() {
        return hGameMicroClientGameId;
    }

    public static String gethGameMicroClientName() {
        return hGameMicroClientName;
    }

    public static String gethGameMicroClientOpenType() {
        return hGameMicroClientOpenType;
    }

    public static String gethGameMicroClientPtName() {
        return hGameMicroClientPtName;
    }

    public static String gethGameMicroClientThirdPtName() {
        return hGameMicroClientThirdPtName;
    }

    public static String gethGameMicroClientVersion() {
        return hGameMicroClientVersion;
    }

    public static String gethGameQQAppId() {
        return hGameQQAppId;
    }

    public static String gethGameQQScope() {
        return hGameQQScope;
    }

    public static String gethGameWXAppKey() {
        return hGameWXAppKey;
    }

    public static String gethGameWXAppSecret() {
        return hGameWXAppSecret;
    }

    public static String gethGameWeiboAppKey() {
        return hGameWeiboAppKey;
    }

    public static String gethGameWeiboCallbackUrl() {
        return hGameWeiboCallbackUrl;
    }

    public static String gethGameWeiboScope() {
        return hGameWeiboScope;
    }

    public static void init(String appKey) {
        hGameAppKey = appKey;
    }

    public static void initQQ(String appId, String scope) {
        hGameQQAppId = appId;
        hGameQQScope = scope;
    }

    public static void initWX(String appKey, String appSecret) {
        hGameWXAppKey = appKey;
        hGameWXAppSecret = appSecret;
    }

    public static void initWeibo(String appKey, String callbackUrl, String scope) {
        hGameWeiboAppKey = appKey;
        hGameWeiboCallbackUrl = callbackUrl;
        hGameWeiboScope = scope;
    }

    public static void initWithHGameActivity(HGameInterface iface) {
        mInterface = iface;
    }

    /**
     * Results posted before an interface is registered, or after null is registered, are dropped
     * with no error.
     */
    public static void onPostResult(String action, HGamePluginResult pluginResult) {
        if (mInterface != null) {
            mInterface.onPostResult(action, pluginResult);
        }
    }

    /**
     * Uses coreType 0 and hides the title bar, through the four-argument overload.
     */
    public static void openGameView(Context context, String url) {
        openGameView(context, url, 0);
    }

    public static void openGameView(Context context, String url, int coreType) {
        openGameView(context, url, coreType, false);
    }

    public static void openGameView(Context context, String url, int coreType, boolean showTitleBar) {
        Intent intent = new Intent(context, HGameActivity.class);
        // The activity receives the URL as CommonUtils.getRealUrl returns it, not the raw
        // argument.
        intent.putExtra(HGameActivity.EXTRA_URL, CommonUtils.getRealUrl(context, url));
        intent.putExtra(HGameActivity.EXTRA_CORE_TYPE, coreType);
        intent.putExtra(HGameActivity.EXTRA_SHOW_TITLE, showTitleBar);
        context.startActivity(intent);
    }

    public static void setIcon(int resId) {
        hGameIconResId = resId;
    }

    /**
     * Sets only the name and version; game id, app id and core type keep their current values.
     */
    public static void setMicroClientBaseInfo(String name, String version) {

        hGameMicroClientName = name;
        hGameMicroClientVersion = version;
    }

    /**
     * Overwrites six fields at once. A null coreType resets the core type to the XWALK default the
     * next time gethGameMicroClientCoreType is called.
     */
    public static void setMicroClientInfo(
            String name, String version,
                    String gameId, String appId,
                    String coreType, String openType) {

        hGameMicroClientName = name;
        hGameMicroClientVersion = version;

        hGameMicroClientGameId = gameId;
        hGameMicroClientAppId = appId;

        hGameMicroClientCoreType = coreType;
        hGameMicroClientOpenType = openType;
    }

    /**
     * Shares gameId and appId with setMicroClientInfo, so whichever of the two runs last decides
     * these values.
     */
    public static void setMicroClientPlatformInfo(
            String gameId, String appId,
                    String ptName, String thirdPtName) {

        hGameMicroClientGameId = gameId;
        hGameMicroClientAppId = appId;

        hGameMicroClientPtName = ptName;
        hGameMicroClientThirdPtName = thirdPtName;
    }

    public static void sethGameMicroClientPtName(String hGameMicroClientPtName) {
        HGameSDKAndroid.hGameMicroClientPtName = hGameMicroClientPtName;
    }

    public static void sethGameMicroClientThirdPtName(String hGameMicroClientThirdPtName) {
        HGameSDKAndroid.hGameMicroClientThirdPtName = hGameMicroClientThirdPtName;
    }
}
