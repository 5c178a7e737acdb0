package com.zenvivel.hgame.sdk.plugin;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGameBridge;
import com.zenvivel.hgame.sdk.plugin.ext.shortcut.ShortCutData;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HGameExposedJsApi {
    private HGameBridge mBridge;

    public HGameExposedJsApi(HGameBridge bridge) {
        mBridge = bridge;
    }

    private String genRandomCallbackId() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            int number = random.nextInt(36);
            sb.append(chars.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 返回微端
     */
    @JavascriptInterface
    public void backToApp() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("App", "backToApp", callbackId, "");
    }

    /**
     * 游戏检查接口
     * 返回string
     */
    @JavascriptInterface
    public String checkInterface() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("App", "checkInterface", callbackId, "");
    }

    /**
     * 支付检查
     */
    @JavascriptInterface
    public String checkPay() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("Pay", "checkPay", callbackId, "");
    }

    /**
     * 创建桌面快捷方式
     *
     * @param appname 快捷方式名
     * @param url     快捷方式跳转链接
     * @param logoUrl 快捷方式图标
     */
    @JavascriptInterface
    public void createShortCut(String appname, String url, String logoUrl) throws JSONException {
        String callbackId = genRandomCallbackId();
        ShortCutData data = new ShortCutData();
        data.name = appname;
        data.logoUrl = logoUrl;
        data.url = url;
        Gson gson = new Gson();
        String dataStr = gson.toJson(data);
        mBridge.jsExec("ShortCut", "createShortCut", callbackId, dataStr);
    }

    /**
     * Game info
     */
    @JavascriptInterface
    public void gameInfo(String gameInfo) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Info", "gameInfo", callbackId, gameInfo);
    }

    /**
     * Get device info
     */
    @JavascriptInterface
    public String getDeviceInfo() throws JSONException {
        String callbackId = genRandomCallbackId();
        String ret = mBridge.jsExecSync("MC", "getDeviceInfo", callbackId, "");
        return String.valueOf(ret);
    }

    /**
     * Get microclient info
     */
    @JavascriptInterface
    public String getMicroClientInfo() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("MC", "getMicroClientInfo", callbackId, "");
    }

    /**
     * Get ticket
     */
    @JavascriptInterface
    public void getTicket() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Ticket", "getTicket", callbackId, "");
    }

    /**
     * 获取友盟token
     */
    @JavascriptInterface
    public String getUmengToken() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("MC", "getUmengToken", callbackId, "");
    }

    /**
     * 跳转到目标url
     */
    @JavascriptInterface
    public void goToUrl(String url) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("App", "goToUrl", callbackId, url);
    }

    /**
     * 检查微端内核属性
     */
    @JavascriptInterface
    public void isMicroClientXWalkCore() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("MC", "isMicroClientXWalkCore", callbackId, "");
    }

    @JavascriptInterface
    public boolean isSupportForceLogin() throws JSONException {
        String callbackId = genRandomCallbackId();
        String ret = mBridge.jsExecSync("MC", "isSupportForceLogin", callbackId, "");
        return Boolean.parseBoolean(ret);
    }

    /**
     * 清空缓存
     */
    @JavascriptInterface
    public void onClearMicroClientCache(boolean includeDiskFiles) throws JSONException {
        String callbackId = genRandomCallbackId();
        String body = String.valueOf(includeDiskFiles);
        mBridge.jsExec("MC", "onClearMicroClientCache", callbackId, body);
    }

    /**
     * 安装微端
     */
    @JavascriptInterface
    public void onInstallMicroClient() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("MC", "onInstallMicroClient", callbackId, "");
    }

    /**
     * 更新微端
     */
    @JavascriptInterface
    public void onUpdateMicroClient(String url) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("MC", "onUpdateMicroClient", callbackId, url);
    }

    /**
     * Page info
     */
    @JavascriptInterface
    public void pageConfig(String pageInfo) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Info", "pageInfo", callbackId, pageInfo);
    }

    /**
     * 上报游戏角色信息
     */
    @JavascriptInterface
    public void reportGameRoleInfo(String roleInfo) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Info", "roleInfo", callbackId, roleInfo);
    }

    @JavascriptInterface
    public void showLoginView() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Login", "showLoginView", callbackId, "");
    }

    @JavascriptInterface
    public void showPayView(String payData, String payType) throws JSONException {
        String callbackId = genRandomCallbackId();
        HashMap param = new HashMap();
        param.put("payData", payData);
        param.put("payType", payType);
        String body = new JSONObject(param).toString();
        mBridge.jsExec("Pay", "showPayView", callbackId, body);
    }

    @JavascriptInterface
    public void showSSOLoginView(String viewInfo) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("SSOLogin", "showSSOLoginView", callbackId, viewInfo);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void showShareView(String shareInfo) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Share", "showShareView", callbackId, shareInfo);
    }

    /**
     * switch account
     */
    @JavascriptInterface
    public void switchAccount() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("SSOLogin", "switchAccount", callbackId, "");
    }
}
