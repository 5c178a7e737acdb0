/*
 * String constants shared across the SDK: SharedPreferences keys, JSON keys for payment data,
 * callback and action names, update-state keys, page orientation codes and core type names.
 * Preference keys persist across launches, so changing a value cuts off data already stored under
 * the old key.
 */
package com.zenvivel.hgame.sdk.util;

public class Const {
    /**
     * These four keys are read and written by CommonUtils for the new-game recommendation and the
     * last report time of the installed-apps list.
     */
    public static final String LAST_NEW_GAME_ID = "last_new_game_id";
    public static final String LAST_NEW_GAME_URL = "last_new_game_url";
    public static final String LAST_CLICK_GAME_ID = "last_click_game_id";
    public static final String LAST_REPORT_INSTALLED_APPS_TIME = "last_report_installed_apps_time";

    /**
     * Used as the only key of the JSON built by CommonUtils.getWXPayInfo.
     */
    public static final String WX_PAY_APP_ID = "wx_pay_app_id";

    public static final String SHARE_CALLBACK = "showShareView";
    public static final String TICKET_CALLBACK = "getTicket";
    public static final String LOGIN_CALLBACK = "showLoginView";
    public static final String SSO_LOGIN_CALLBACK = "showSSOLoginView";
    public static final String PAY_CALLBACK = "showPayView";
    public static final String BACK_TO_APP = "backToApp";
    public static final String CREATE_SHORTCUT = "createShortCut";
    public static final String GET_MICRO_CLIENT_INFO = "getMicroClientInfo";
    public static final String GAME_INFO = "gameInfo";
    public static final String GO_TO_URL = "goToUrl";
    public static final String PAGE_CONFIG = "pageConfig";


    /**
     * These names appear word for word as keys in the JSON string from
     * CommonUtils.getCurrentImplPay.
     */
    public static final String PAY_ALIPAY_SDK = "alipay_sdk";
    public static final String PAY_WEIXIN_SDK = "pay_weixin_sdk";
    public static final String PAY_WEIXIN = "pay_weixin";
    public static final String PAY_APP = "pay_app";
    public static final String PAY_YINLIAN = "pay_yinlian";
    public static final String PAY_IPAY = "pay_ipay";


    /**
     * Preference keys for the update-download status, the local file and the URL, handled by the
     * CommonUtils getters and setters.
     */
    public static final String UPDATE_MC_DOWNLOAD_STATUS = "update_mc_download_status";
    public static final String UPDATE_MC_DOWNLOAD_LOCAL_FILE = "update_mc_download_local_file";
    public static final String UPDATE_MC_URL = "update_mc_url";

    /**
     * Orientation codes are strings, not ints, so comparisons must use string equality.
     */
    public static final String PAGE_CONFIG_DISPLAY_PORTRAIT = "0";//网页默认竖屏显示
    public static final String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1";//网页默认横屏显示
    public static final String PAGE_CONFIG_DISPLAY_BOTH = "2";//网页可横竖屏互动

    /**
     * Unlike the rest of the class these two are non-final and can be reassigned.
     */
    public static String MC_CORE_NORMAL = "webview";
    public static String MC_CORE_TYPE_XWALK = "xwalk";
}
