/*
 * Central registry of the bridge's names: service names, plugin class names, action names, and the
 * JavaScript callback and event names that results are sent under. Plugins add their action names
 * to the shared static map mActiveActionList from pluginInitialize, and getActiveActions turns
 * that map into a JSON string. registerAction decides each entry's Boolean and unregisterAction
 * deletes entries. The reported set therefore reflects only the registrations and removals that
 * have run so far.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HGamePluginConfig {
    /**
     * Keyed by action name alone, with no record of which plugin added it, so two plugins
     * registering the same name share one entry. The field is public, and the register and
     * unregister methods recreate it when it is null.
     */
    public static HashMap<String, Boolean> mActiveActionList = new HashMap<String, Boolean>();

    // Plugin Config Name
    public static final String PLUGIN_APP_SERVICE_NAME = "App";
    public static final String PLUGIN_INFO_SERVICE_NAME = "Info";
    public static final String PLUGIN_LOGIN_SERVICE_NAME = "Login";
    public static final String PLUGIN_MC_SERVICE_NAME = "MC";
    public static final String PLUGIN_PAY_SERVICE_NAME = "Pay";
    public static final String PLUGIN_SHARE_SERVICE_NAME = "Share";
    public static final String PLUGIN_SHORT_CUT_SERVICE_NAME = "ShortCut";
    public static final String PLUGIN_TICKET_SERVICE_NAME = "Ticket";
    public static final String PLUGIN_SSO_LOGIN_SERVICE_NAME = "SSOLogin";

    // Plugin Config Class Name
    public static final String PLUGIN_APP_SERVICE_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameAppPlugin";
    public static final String PLUGIN_INFO_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin";
    public static final String PLUGIN_LOGIN_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameLoginPlugin";
    public static final String PLUGIN_MC_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameMCPlugin";
    public static final String PLUGIN_PAY_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGamePayPlugin";
    public static final String PLUGIN_SHARE_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameSharePlugin";
    public static final String PLUGIN_SHORT_CUT_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameShortCutPlugin";
    public static final String PLUGIN_TICKET_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameTicketPlugin";
    public static final String PLUGIN_SSO_LOGIN_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameSSOLoginPlugin";

    // Plugin Config Action Name
    public static final String PLUGIN_APP_SERVICE_ACTION_BACK_TO_APP = "backToApp";
    public static final String PLUGIN_APP_SERVICE_ACTION_GO_TO_URL = "goToUrl";
    public static final String PLUGIN_APP_SERVICE_ACTION_CHECK_INTERFACE = "checkInterface";
    public static final String PLUGIN_INFO_SERVICE_ACTION_PAGE_INFO = "pageInfo";
    public static final String PLUGIN_INFO_SERVICE_ACTION_GAME_INFO = "gameInfo";
    public static final String PLUGIN_INFO_SERVICE_ACTION_ROLE_INFO = "roleInfo";
    public static final String PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW = "showLoginView";
    public static final String PLUGIN_MC_SERVICE_ACTION_GET_UMENG_TOKEN = "getUmengToken";
    public static final String PLUGIN_MC_SERVICE_ACTION_GET_DEVICE_INFO = "getDeviceInfo";
    public static final String PLUGIN_MC_SERVICE_ACTION_GET_MICRO_CLIENT_INFO = "getMicroClientInfo";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT = "onUpdateMicroClient";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_INSTALL_MICRO_CLIENT = "onInstallMicroClient";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE = "onClearMicroClientCache";
    public static final String PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN = "isSupportForceLogin";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_IS_MICRO_CLIENT_XWALK_CORE = "isMicroClientXWalkCore";
    public static final String PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY = "checkPay";
    public static final String PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW = "showPayView";
    public static final String PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW = "showShareView";
    public static final String PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE = "createShortCut";
    public static final String PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET = "getTicket";
    public static final String PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW = "showSSOLoginView";
    public static final String PLUGIN_SSO_LOGIN_SERVICE_ACTION_SWITCH_ACCOUNT = "switchAccount";

    // Plugin Config Activity Call Back Method Name
    public static final String PLUGIN_LOGIN_CALL_BACK = "hdJsConn.loginCallback";
    public static final String PLUGIN_SHARE_CALL_BACK = "hdJsConn.shareCallback";
    /**
     * The pay plugin uses this both as its callback context's name and as the target of the
     * results it relays.
     */
    public static final String PLUGIN_PAY_CALL_BACK = "hdJsConn.payCallback";
    /**
     * The short-cut plugin sets this on its callback context, so both its success and failure
     * results go here.
     */
    public static final String PLUGIN_SHORT_CUT_CALLBACK_METHOD = "hdJsConn.createShortCutCallback";
    public static final String PLUGIN_TICKET_CALL_BACK = "hdJsConn.setTicket";
    /**
     * The SSO login plugin sets this on its callback context and also uses it as the target of the
     * results it relays.
     */
    public static final String PLUGIN_SSO_LOGIN_CALL_BACK = "hdJsConn.ssoLogin";

    // Plugin Config App Status
    public static final String PLUGIN_APP_PAUSE = "hdJsConn.pause";

    // Plugin Config App Status
    public static final String PLUGIN_APP_ONLINE = "hdJsConn.online";

    // Plugin Config App Status
    public static final String PLUGIN_APP_ROTATION = "hdJsConn.rotation";

    // Plugin Config App Status
    public static final String PLUGIN_APP_KEYBOARD = "hdJsConn.keyboard";

    // Plugin Config App Status
    public static final String PLUGIN_APP_VOLUME_BUTTON = "hdJsConn.volumeButton";

    // Plugin Config App Status
    public static final String PLUGIN_APP_RESUME = "hdJsConn.resume";

    // Plugin Config App Status
    public static final String PLUGIN_APP_OFFLINE = "hdJsConn.offline";

    // Call UI Event Name
    public static final String PLUGIN_APP_ENTRY_BUTTON = "ui.onTvOk";

    // Call UI Event Name
    public static final String PLUGIN_APP_BACK_BUTTON = "ui.onTvBack";

    // Call UI Event Name
    public static final String PLUGIN_APP_MENU_BUTTON = "hdJsConn.menuButton";

    // Call UI Event Name
    public static final String PLUGIN_APP_SEARCH = "hdJsConn.searchButton";

    // Call UI Event Name
    public static final String PLUGIN_APP_START_CALL_BUTTON = "hdJsConn.startCallButton";

    // Call UI Event Name
    public static final String PLUGIN_APP_END_CALL_BUTTON = "hdJsConn.endCallButton";

    /**
     * 获取当前支持的插件的方法并转为字符串
     */
    public static String getActiveActions() {
        // Returns "" when the map is null or empty, never "{}". Otherwise the result looks like
        // {"checkPay":true,"showShareView":false}, with key order following the HashMap, which is
        // not fixed.
        if (mActiveActionList != null && mActiveActionList.size() > 0) {
            JSONObject j = new JSONObject(mActiveActionList);
            return j.toString();
        }
        return "";
    }

    /**
     * Returns the live map itself, so changes made by the caller alter what getActiveActions
     * reports.
     */
    public static HashMap<String, Boolean> getActiveActionList() {
        return mActiveActionList;
    }

    /***
     * 注册插件的方法名称
     *
     * @param action
     */
    public static void registerAction(String pluginName, String action) {
        // Null or empty action names are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Recreated empty if the public field was set to null elsewhere.
        if (mActiveActionList == null) {
            mActiveActionList = new HashMap<String, Boolean>();
        }
        // Any earlier entry for the name is dropped, so registering a name again only resets its
        // flag.
        if (mActiveActionList.containsKey(action)) {
            mActiveActionList.remove(action);
        }
        // These four actions are stored as false and every other action as true. For example,
        // registering showShareView yields showShareView=false, while registering checkPay yields
        // checkPay=true.
        if (action.equals(PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW) || action.equals(PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW)
                || action.equals(PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET) || action.equals(PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE)) {
            mActiveActionList.put(action, false);
        } else {
            mActiveActionList.put(action, true);
        }
    }

    /***
     * 注册插件的方法名称
     *
     * @param action
     */
    public static void registerAction(String pluginName, ArrayList<String> action) {
        // Registers each name in list order through the single-name overload, which skips empty
        // names; a null list throws NullPointerException.
        for (String string : action) {
            registerAction(pluginName, string);
        }
    }

    /***
     * 注销插件的方法名称
     *
     * @param action
     */
    public static void unregisterAction(String pluginName, String action) {
        // Same guards as registerAction: empty names do nothing and a null map is replaced by an
        // empty one, so removing an unknown name has no effect.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (mActiveActionList == null) {
            mActiveActionList = new HashMap<String, Boolean>();
        }
        if (mActiveActionList.containsKey(action)) {
            mActiveActionList.remove(action);
        }
    }

    /***
     * 注销插件的方法名称
     *
     * @param action
     */
    public static void unRegisterAction(String pluginName, ArrayList<String> action) {
        // Each name in the list is removed in turn through unregisterAction; a null list throws
        // NullPointerException.
        for (String string : action) {
            unregisterAction(pluginName, string);
        }
    }

}
