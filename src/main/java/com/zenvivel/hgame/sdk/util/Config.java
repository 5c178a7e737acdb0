/*
 * Central SDK settings kept as static fields: the SDK version, the service endpoints other classes
 * read, debug switches, and a user-agent builder based on SystemSettings. Most fields are
 * non-final, so reassigning one at runtime changes it for every reader, such as
 * CommonUtils.getRealUrl and logv.
 */
package com.zenvivel.hgame.sdk.util;

import android.content.Context;

public class Config {

    public static final String SDK_VERSION = "1.0.0";
    public static String APP_WEIXIN_CALLBACK_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static String APP_WEIXIN_PAY_API = "http://pay.dev.gc.portal.example/preparepay";

    public enum NetMode{INTERNAL,EXTERNAL};

    private static void setNetMode(NetMode netMode) {
    }

    public static String HGAME_NEW_GAME = "http://gc.portal.example/public/newgame";
    public static String HGAME_REPORT_DEVICE_INFO = "http://gc.portal.example/app/microTipsLogs/reportDeviceinfo";
    public static String HGAME_REPORT_INSTALLED_APPS = "http://gc.portal.example/app/microTipsLogs/reportInstallapp";
    public static String HGAME_CHECK_ABANDON = "http://gc.portal.example/app/microClient/checkAbandon";
    public static String BASE_H5_GAME_URL = "http://gc.portal.example/home/index/appid/100000/";

    /**
     * DEBUG_LOG controls CommonUtils.logv. Both flags start as true.
     */
    public static boolean DEBUG = true;
    public static boolean DEBUG_LOG = true;

    public Config(){
        if(!DEBUG){
            setNetMode(NetMode.EXTERNAL);
        }
    }

    public static final String HTTP = "http://";

    public static final String HTTPS = "https://";

    public static String getUserAgent(Context context) {
        SystemSettings settings = SystemSettings.getInstance(context);
        // The eight placeholders are filled in order: app version, the fixed "Android", system
        // version, brand, model, SIM operator, network type and equipment id. When
        // SystemSettings.getInstance returns null, a fixed short string is returned.
        String format = "Hgame:%s/;os:%s/%s;hardware:%s/%s;net:%s/%s;e:%s;";
        if (settings != null) {
            return String.format(
                    format,
                    settings.getAppVersion(),
                    "Android",
                    settings.getSystemVersion(),
                    settings.getCellBrand(),
                    settings.getCellModel(),
                    settings.getSimOperatorName(),
                    settings.getCurrentNetType(),
                    settings.getEquipmentId()
            );
        } else
            return "Strong:Android";
    }

}
