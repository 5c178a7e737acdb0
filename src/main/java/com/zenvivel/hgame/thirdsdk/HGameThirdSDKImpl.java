/*
 * Adapts the QuickSDK library to HGameThirdSDK for one Activity. The constructor parses a JSON
 * config holding product_code and product_key. init, initLogin and initPay register QuickSDK
 * notifiers that turn each outcome into a call on HGameResultCallback, and init then starts SDK
 * initialization one second later on the main thread. reportRoleInfo builds a GameRoleInfo, sends
 * it to QuickSDK and keeps it in mCurrentRoleInfo, which pay needs before it submits an order.
 * Lifecycle methods forward to Sdk using the stored Activity rather than their own arguments.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HGameThirdSDKImpl implements HGameThirdSDK {

    /**
     * Activity passed to every QuickSDK call, including the lifecycle forwards; only the
     * three-argument constructor sets it.
     */
    private Activity mContext;
    private HGameResultCallback mResultCallback;
    /**
     * Parsed from mConfigJsonStr. It is null when that string is null or empty, and initQuick
     * reads the product code and key from it.
     */
    private PTConfig mConfig;
    private String mConfigJsonStr;

    /**
     * Last role built by reportRoleInfo; pay submits nothing while this is null.
     */
    private GameRoleInfo mCurrentRoleInfo;


    /**
     * Leaves every field null, so methods that use the callback, config or Activity need the other
     * constructor.
     */
    public HGameThirdSDKImpl(){}

    public HGameThirdSDKImpl(Activity context, HGameResultCallback resultCallback,  String configJsonStr){
        mResultCallback = resultCallback;
        mContext = context;
        mConfigJsonStr = configJsonStr;
        mConfig = parseConfig(configJsonStr);
    }

    /**
     * Returns null for a null or empty string; otherwise Gson maps the product_code and
     * product_key JSON keys onto PTConfig.
     */
    private PTConfig parseConfig(String configJsonStr){
        if (TextUtils.isEmpty(configJsonStr)){
            return null;
        }

        return new Gson().fromJson(configJsonStr, PTConfig.class);
    }

    /**
     * Registers the init and exit notifiers before starting initialization, so a listener is in
     * place when the init result arrives. On failure the game is told and initQuick is scheduled
     * again, so repeated failures bring one onInitFail and one new attempt about every second.
     */
    @Override
    public void init() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {

                mResultCallback.onInitSuccess();
            }
            @Override
            public void onFailed(String msg, String code) {
                mResultCallback.onInitFail();
                Log.d("THIRD_SDK","login fail");
                initQuick();
            }
        });

        // A successful SDK exit is reported through onExit; an exit failure produces no callback.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                mResultCallback.onExit();
            }

            @Override
            public void onFailed(String msg, String code) {

            }
        });

        initQuick();
    }

    @Override
    public void initInApplication(Application application, String config) {

    }

    @Override
    public void attachBaseContext(Application context) {

    }

    /**
     * Registers the login and logout notifiers; call this before login, or login results have no
     * listener to reach the game.
     */
    @Override
    public void initLogin() {
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo info) {
                String token = info.getToken();
                String uid = info.getUID();
                // Packs the token and UID under the BuildConfig key names, plus the numeric
                // channel type as a string under channel_code, into one PTLoginData.
                PTLoginData loginData = new PTLoginData();
                loginData.setValue(BuildConfig.LOGIN_TOKEN, token);
                loginData.setValue(BuildConfig.LOGIN_UID, uid);
                loginData.setValue("channel_code", String.valueOf(Extend.getInstance().getChannelType()));

                mResultCallback.onLoginSuccess(loginData);
            }

            @Override
            public void onFailed(String msg, String code) {

                mResultCallback.onLoginFail();
            }

            @Override
            public void onCancel() {
                mResultCallback.onLoginCancel();
            }
        });
        // A logout coming from the SDK is reported as onRelogin, the same callback that
        // switchAccount fires.
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {

                mResultCallback.onRelogin();
            }

            @Override
            public void onFailed(String msg, String code) {

            }
        });
    }

    @Override
    public void initPay() {
        // Only success, failure or cancel reaches the game; the order IDs, messages and extra
        // params from the notifier are not passed on.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

            @Override
            public void onSuccess(String cpOrderID, String orderId, String extraParams) {
                mResultCallback.onPaySuccess();
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                mResultCallback.onPayFail();
            }

            @Override
            public void onCancel(String cpOrderID) {
                mResultCallback.onPayCancel();
            }
        });
    }

    /**
     * Posts Sdk.init to the main looper with a 1000 ms delay, so it runs on the UI thread whatever
     * thread calls this. mConfig is read when the runnable runs, not when it is posted.
     */
    public void initQuick(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().init(mContext, mConfig.product_code,
                        mConfig.product_key);
            }
        }, 1000);
    }

    @Override
    public void login() {
        // The result arrives through the LoginNotifier set in initLogin, not from this call.
        User.getInstance().login(mContext);
    }

    @Override
    public void exitApplication() {
        // When the SDK shows its own exit dialog, that dialog handles confirmation; otherwise a
        // local dialog asks first, and only its confirm button calls exit.
        if(QuickSDK.getInstance().isShowExitDialog()){
            Sdk.getInstance().exit(mContext);
        }else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle("退出");
            dialog.setMessage("是否退出游戏?");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Sdk.getInstance().exit(mContext);
                }
            });
            // A null listener means cancel just dismisses the dialog.
            dialog.setNegativeButton("取消", null);

            dialog.show();
        }
    }

    @Override
    public void relogin() {

    }

    /**
     * Makes no SDK call; it only fires onRelogin on the callback.
     */
    @Override
    public void switchAccount() {
        mResultCallback.onRelogin();
    }

    @Override
    public void pay(String jsonString) {

        // Gson fills PTPayData from keys such as cpOrderNo, amount, count, subject, desc and
        // goodsId. Amount and count arrive as strings and are parsed below, e.g. "6.00" becomes
        // 6.0 and "1" becomes 1. A non-numeric value throws NumberFormatException before any order
        // is sent.
        PTPayData payData = new Gson().fromJson(jsonString, PTPayData.class);

        OrderInfo order = new OrderInfo();
        order.setAmount(Double.parseDouble(payData.amount));
        order.setCpOrderID(payData.cpOrderNo);
        order.setGoodsID(payData.goodsId);
        order.setGoodsName(payData.subject);

        // channel 24 gets a fixed goods description
        if (Extend.getInstance().getChannelType() == 24){
            order.setGoodsDesc("0");
        }else{
            order.setGoodsDesc(payData.desc);
        }

        order.setCount(Integer.parseInt(payData.count));

        // Without a role from reportRoleInfo, the order is built but not submitted, and no pay
        // callback fires.
        if (mCurrentRoleInfo!=null){
            Payment.getInstance().pay(mContext, order, mCurrentRoleInfo);

        }
    }

    @Override
    public void reportRoleInfo(String dataJsonStr) {

        // The JSON type field picks between the create, login and upgrade reports below; rolelevel
        // is read as an int.
        PTRoleInfo roleInfo = new Gson().fromJson(dataJsonStr, PTRoleInfo.class);

        Log.d("THIRD_SDK1",dataJsonStr);

        GameRoleInfo info = new GameRoleInfo();
        // An empty server or role field becomes "1". Only the empty string matches equals here, so
        // a null field passes through unchanged, whereas power below uses isEmpty and turns null
        // into "1" too.
        info.setServerID("".equals(roleInfo.serverid)?"1":roleInfo.serverid);
        info.setServerName("".equals(roleInfo.servername)?"1":roleInfo.servername);
        info.setGameRoleName("".equals(roleInfo.rolename)?"1":roleInfo.rolename);
        info.setGameRoleID("".equals(roleInfo.roleid)?"1":roleInfo.roleid);
        info.setGameRolePower(TextUtils.isEmpty(roleInfo.power)?"1":roleInfo.power);
        info.setGameUserLevel(String.valueOf(roleInfo.rolelevel)==""?"1":String.valueOf(roleInfo.rolelevel));
        info.setGameBalance("1");//当前角色游戏币
        info.setVipLevel("1");//VIP等级
        info.setPartyId("1");//帮派ID
        info.setPartyName("1");//帮派名称
        info.setGameRoleGender("男");//角色性别
        info.setPartyRoleId("1");//帮派角色ID
        info.setPartyRoleName("1");//帮派角色名
        info.setProfessionId("1");//角色职业ID
        info.setProfession("1");//角色职业名称
        info.setFriendlist("1");//游戏好友关系列表

        Log.d("THIRD_SDK2","serverid: " + roleInfo.serverid +
                "servername: " + roleInfo.servername +
                "rolename: " + roleInfo.rolename +
                "roleid: " + roleInfo.roleid +
                "rolelevel: " + roleInfo.rolelevel +
                "power: " + roleInfo.power);

        // Create (1) stamps the current time in milliseconds and passes true to setGameRoleInfo.
        // Login (0) and upgrade (2) send "0" and false. Any other type sends nothing to the SDK,
        // but the role is still stored below.
        if (roleInfo.type == PTRoleInfo.ROLE_TYPE_CREATE) {
            info.setRoleCreateTime("" + System.currentTimeMillis());// 创建角色的时间
            User.getInstance().setGameRoleInfo(mContext, info, true);
        } else if (roleInfo.type == PTRoleInfo.ROLE_TYPE_LOGIN) {
            info.setRoleCreateTime("0");// 创建角色的时间
            User.getInstance().setGameRoleInfo(mContext, info, false);
        } else if (roleInfo.type == PTRoleInfo.ROLE_TYPE_UPGRADE) {
            info.setRoleCreateTime("0");// 创建角色的时间
            User.getInstance().setGameRoleInfo(mContext, info, false);
        }

        // Stored even when no branch matched, so a later pay uses this role.
        mCurrentRoleInfo = info;

    }

    /**
     * Uses mContext, not the activity argument, so the Activity given to the constructor must be
     * the one whose lifecycle is being forwarded.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Sdk.getInstance().onCreate(mContext);
    }

    @Override
    public void onStart() {
        Sdk.getInstance().onStart(mContext);
    }

    @Override
    public void onRestart() {
        Sdk.getInstance().onRestart(mContext);
    }

    @Override
    public void onResume() {
        Sdk.getInstance().onResume(mContext);
    }

    @Override
    public void onPause() {
        Sdk.getInstance().onPause(mContext);
    }

    @Override
    public void onStop() {
        Sdk.getInstance().onStop(mContext);
    }

    @Override
    public void onDestroy() {
        Sdk.getInstance().onDestroy(mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(mContext, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // This SDK call takes only the intent, with no Activity.
        Sdk.getInstance().onNewIntent(intent);
    }

    /**
     * Saved state, configuration changes and permission results are not forwarded to the SDK.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onApplicationConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Keys match the JSON given to pay; amount and count stay strings until pay converts them.
     */
    public class PTPayData {

        @SerializedName("cpOrderNo")
        public String cpOrderNo = "";
        @SerializedName("amount")
        public String amount = "";
        @SerializedName("count")
        public String count = "";
        @SerializedName("subject")
        public String subject = "";
        @SerializedName("desc")
        public String desc = "";
        @SerializedName("goodsId")
        public String goodsId = "";
        @SerializedName("serverid")
        public String serverid = "";
        @SerializedName("servername")
        public String servername = "";
        @SerializedName("roleid")
        public String roleid = "";
        @SerializedName("rolename")
        public String rolename = "";
        @SerializedName("rolelevel")
        public String rolelevel = "";

    }

    /**
     * type holds one of the three ROLE_TYPE constants, and reportRoleInfo compares against them.
     */
    public class PTRoleInfo {

        public static final int ROLE_TYPE_LOGIN = 0;
        public static final int ROLE_TYPE_CREATE = 1;
        public static final int ROLE_TYPE_UPGRADE = 2;

        @SerializedName("serverid")
        public String serverid = "";
        @SerializedName("servername")
        public String servername = "";
        @SerializedName("roleid")
        public String roleid = "";
        @SerializedName("rolename")
        public String rolename = "";
        @SerializedName("rolelevel")
        public int rolelevel;
        @SerializedName("rolebalance")
        public String rolebalance;
        @SerializedName("viplevel")
        public String viplevel;
        @SerializedName("partyname")
        public String partyname;
        @SerializedName("power")
        public String power;
        @SerializedName("type")
        public int type;

    }

    /**
     * Holds the two values that initQuick passes to Sdk.init.
     */
    public class PTConfig {
        @SerializedName("product_code")
        public String product_code;
        @SerializedName("product_key")
        public String product_key;
    }

    /**
     * Key-value bag handed to onLoginSuccess; toUrl renders it as a query string.
     */
    public class PTLoginData {
        private HashMap<String, String> keyValueMap = new HashMap<>();

        /**
         * A repeated key replaces the earlier value.
         */
        public void setValue(String key, String value) {
            keyValueMap.put(key, value);
        }

        /**
         * Puts ? before the first entry and & before each later one, e.g. {uid=7, token=a} gives
         * "?uid=7&token=a" or "?token=a&uid=7". Order follows HashMap iteration, not insertion,
         * and values are appended as-is. An empty map returns an empty string.
         */
        public String toUrl() {
            StringBuffer buffer = new StringBuffer();
            int index = 0;
            Iterator iterator = keyValueMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (index == 0) {
                    buffer.append("?");
                } else {
                    buffer.append("&");
                }

                buffer.append(entry.getKey());
                buffer.append("=");
                buffer.append(entry.getValue());

                index++;
            }
            return buffer.toString();
        }
    }
}
