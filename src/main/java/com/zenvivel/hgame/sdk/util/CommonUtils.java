/*
 * Static helpers that read connectivity, package and device properties, keep small pieces of SDK
 * state in the default SharedPreferences, build payment JSON strings, show or hide the soft
 * keyboard and draw rounded icon bitmaps. getDeviceInfo is the main user of the device getters: it
 * fills a DeviceInfo.DeviceInforRequest from them, turns it into JSON with Gson and encrypts that
 * through AESCryptHelper. The preference helpers share keys from Const, so getRealUrl,
 * checkShouldShowNewGame, saveClickNewGame and saveLastNewGame together track the last recommended
 * game and whether it was opened. The class has no fields, so all of its state lives in
 * preferences.
 */
package com.zenvivel.hgame.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.model.DeviceInfo;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各种系统参数
 */
public  class CommonUtils {

    /**
     * 是否听网络
     * @param context
     * @return 有网:true  无网:false
     */
    public static boolean isNetworkConnected(Context context){
        // A null context gives false without touching any system service. With a context, false
        // also covers the case where no network is active.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, and that case
            // falls through to false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // isAvailable tells whether connectivity is possible, which is not the same as a
                // confirmed connection.
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取网络类型
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // A null context gives "none". Otherwise the active network is passed to getType even when
        // it is null, and getType also maps null to "none".
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return getType(networkInfo);
        } else {
            return "none";
        }
    }

    /**
     * 获取类型
     * @param networkinfo
     * @return
     */
    public static String getType(NetworkInfo networkinfo) {
        // Matching works on the lower-cased type name, and for mobile networks on the lower-cased
        // subtype name. For example, type "MOBILE" with subtype "HSPA+" skips the 3g branch,
        // because that branch tests "hspa" with equals, and gives "cell_4g". A non-null info whose
        // type or subtype is not listed gives "unknown".
        if (networkinfo != null) {
            String type = networkinfo.getTypeName();
            if (type.toLowerCase().equals("wifi")) {
                return "wifi";
            } else if (type.toLowerCase().equals("mobile") || type.toLowerCase().equals("cellular")) {
                // From here on the subtype name replaces the type name in the checks. A "cdma"
                // prefix catches every subtype whose name starts with cdma.
                type = networkinfo.getSubtypeName();
                if (type.toLowerCase().equals("gsm") || type.toLowerCase().equals("gprs")
                        || type.toLowerCase().equals("edge")) {
                    return "cell_2g";
                } else if (type.toLowerCase().startsWith("cdma") || type.toLowerCase().equals("umts")
                        || type.toLowerCase().equals("1xrtt") || type.toLowerCase().equals("ehrpd")
                        ||type.toLowerCase().equals("hsupa")||type.toLowerCase().equals("hsdpa")
                        ||type.toLowerCase().equals("hspa")) {
                    return "cell_3g";
                } else if (type.toLowerCase().equals("lte") || type.toLowerCase().equals("umb")
                        || type.toLowerCase().equals("hspa+")) {
                    return "cell_4g";
                }
            }
            return "unknown";
        }
        return "none";
    }

    /**
     * 从Manifest的meta-data中读取字符串值
     * @param context
     * @return
     */
    public static String getStringValueFromManifest(String keyName, Context context) {
        // An empty or null key gives "" without asking the package manager.
        if (TextUtils.isEmpty(keyName)) {
            return "";
        }

        String keyValue = "";
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for ApplicationInfo.metaData to be filled in. Without it the
            // bundle stays null and every lookup would fall back to the default.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            }
            if (bundle != null) {
                // Bundle.getString returns null when the key is missing or holds a non-string
                // value, so callers can get null here and not "".
                keyValue = bundle.getString(keyName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the result stays "".
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * Works like getStringValueFromManifest but reads an int. -1 stands for an empty key, no
     * meta-data bundle, a missing key, a wrong type or a failed lookup, so a value of -1 stored in
     * the manifest cannot be told apart from any of these.
     */
    public static int getIntValueFromManifest(String keyName, Context context) {
        if (TextUtils.isEmpty(keyName)) {
            return -1;
        }

        int keyValue = -1;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            }
            if (bundle != null) {
                // A key stored with a type other than int also gives the default -1.
                keyValue = bundle.getInt(keyName, -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * 获取当前包版本名称
     * @param context
     * @return
     */
    public static String getPackageVersion(Context context) {
        // The result is "" when the package lookup throws. The versionName field itself may be
        // null.
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取设备基本信息
     * @param context
     * @return
     */
    public static String getDeviceBaseInfo(Context context){
        // The result is BRAND, PRODUCT and SDK_INT joined by single spaces. For example, brand b,
        // product p and SDK 28 give "b p 28". The context argument is not used.
        String info = "";

        //厂商、手机型号描述
        info += Build.BRAND;
        info += " ";
        info += Build.PRODUCT;

        //SDK版本
        info += " ";
        info += Build.VERSION.SDK_INT;

        return info;
    }

    /**
     * 获取设备信息
     * @param context
     * @return
     */
    public static String getDeviceInfo(Context context) {

        // Each field comes from one getter in this class. IMEI may be null, MAC falls back to a
        // fixed value, and the traffic field is the megabyte string from getTotalBytes.
        DeviceInfo.DeviceInforRequest deviceInforRequest = new DeviceInfo.DeviceInforRequest();
        deviceInforRequest.setNetwork(CommonUtils.getNetworkType(context));
        deviceInforRequest.setImei(CommonUtils.getIMEI(context));
        deviceInforRequest.setMac(CommonUtils.getMacAddress(context));
        deviceInforRequest.setId(CommonUtils.getAndroidID(context));
        deviceInforRequest.setVer(CommonUtils.getPackageVersion(context));
        deviceInforRequest.setInfo(CommonUtils.getDeviceBaseInfo(context));
        deviceInforRequest.setLastTrafficBytes(getTotalBytes(context));
        deviceInforRequest.setIdMd5(CommonUtils.getAndroidIdMd5(context));

        String deviceCryptJsonStr = "";
        // Any failure in Gson or in the encryption leaves the result as "", so callers get an
        // empty string and never an exception.
        try {
            deviceCryptJsonStr = AESCryptHelper.encrypt("YOUR_16BYTE_KEY_", new Gson().toJson(deviceInforRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceCryptJsonStr;
    }

    /**
     * 获取手机的CPU架构
     * @param context
     * @return
     */
    public static String getArchTypeOfPhone(Context context){
        // Only the "arm" and "x86" prefixes are recognised. For example, "arm64-v8a" gives "arm"
        // and "x86_64" gives "x86", while an empty ABI or any other family falls back to "arm".
        String typeDefault = "arm";
        String deviceCpuVar = Build.CPU_ABI;

        if(!TextUtils.isEmpty(deviceCpuVar) && deviceCpuVar.toLowerCase().startsWith("arm")){
            return "arm";
        }else if(!TextUtils.isEmpty(deviceCpuVar) && deviceCpuVar.toLowerCase().startsWith("x86")){
            return "x86";
        }

        return typeDefault;
    }

    /**
     * 获取手机IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        // Only RuntimeException is caught, which includes the SecurityException thrown when the
        // phone-state permission is missing. In that case the method returns null.
        try {
            /*获取系统服务telephone*/
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Android ID
     *
     * @param context
     * @return
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取Android ID 的md5字符串
     * @param context
     * @return
     */
    public static String getAndroidIdMd5(Context context){
        // A fixed suffix is added to the Android ID before MD5Helper hashes it, so the result is
        // not a plain MD5 of the ID. A null ID is appended as the text "null".
        String android_id_md5 = "";

        String androidIdStr = getAndroidID(context);
        StringBuilder sb = new StringBuilder();
        sb.append(androidIdStr);
        sb.append("_hd0316");
        android_id_md5 = MD5Helper.generateMD5FromString(sb.toString());

        return android_id_md5;
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {

        // Scans every network interface for the one named wlan0, ignoring case. A wlan0 with no
        // hardware address gives "", while no wlan0 at all, or any exception, gives the fixed
        // fallback below.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {

                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte gives two upper-case hex digits of its unsigned value. For
                    // example, the byte -1 becomes "FF:" and 10 becomes "0A:".
                    res1.append(String.format("%02X:", b));
                }

                // Removes the trailing colon. The guard matters for a zero-length address, which
                // would otherwise fail at deleteCharAt(-1).
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (Exception e) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取下载信息
     * @param context
     * @return
     */
    public static String getLastUpdateStatus(Context context) {
        // The three getters return "" for keys that were never written. Each setter below uses
        // commit, which writes to disk before it returns.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Const.UPDATE_MC_DOWNLOAD_STATUS, "");
    }

    /**
     * 获取下载信息
     * @param context
     * @return
     */
    public static String getLastUpdateLocalFilePath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Const.UPDATE_MC_DOWNLOAD_LOCAL_FILE, "");
    }
    /**
     * 获取下载信息
     * @param context
     * @return
     */
    public static String getLastUpdateMCUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Const.UPDATE_MC_URL, "");
    }

    public static void setLastUpdateStatus(Context context, String status) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(Const.UPDATE_MC_DOWNLOAD_STATUS, status);
        editor.commit();
    }

    public static void setLastUpdateLocalFilePath(Context context, String localFile) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(Const.UPDATE_MC_DOWNLOAD_LOCAL_FILE, localFile);
        editor.commit();
    }

    public static void setLastUpdateMCUrl(Context context, String url){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(Const.UPDATE_MC_URL, url);
        editor.commit();
    }


    /**
     * 从桌面快捷方式启动时直接使用传入的url；
     * 否则若有未点击过的新游戏推荐，记录为已点击并返回新游戏url
     * @param url
     * @return
     */
    public static String getRealUrl(Context context, String url) {
        // An empty url gives the base game URL from Config. A url with a from=shortcut parameter
        // is returned as is; indexOf must be above 0, so a match at position 0 does not count.
        if (TextUtils.isEmpty(url)) {
            return Config.BASE_H5_GAME_URL;
        }
        if (url.indexOf("&from=shortcut") > 0 || url.indexOf("?from=shortcut") > 0) {
            return url;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both IDs default to 0, so with nothing stored they are equal and the passed url is used.
        int newGameId = prefs.getInt(Const.LAST_NEW_GAME_ID, 0);
        int showedGameId = prefs.getInt(Const.LAST_CLICK_GAME_ID, 0);
        // When no URL has been stored, the passed url serves as the default.
        String newGameUrl = prefs.getString(Const.LAST_NEW_GAME_URL, url);
        // For example, stored new ID 7 and clicked ID 5 are unequal: 7 is saved as clicked and the
        // stored URL is returned. The next call finds 7 == 7 and returns the passed url.
        if (showedGameId == newGameId) {
            return url;
        } else {
            saveClickNewGame(context, newGameId);
            return newGameUrl;
        }
    }

    /**
     * 新游戏ID是否与已保存的最新游戏ID不同
     * @param context
     * @param newGameId 新游戏ID
     * @return 不同返回true，否则false
     */
    public static boolean checkShouldShowNewGame(Context context, int newGameId) {
        // Compares against the last saved new-game ID, not the clicked ID, so it reports whether
        // newGameId differs from what saveLastNewGame stored. With nothing saved the stored value
        // is 0, so any nonzero ID gives true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int showedGameId = prefs.getInt(Const.LAST_NEW_GAME_ID, 0);
        return showedGameId != newGameId;
    }

    /**
     * 保存点击新游戏的推荐的ID
     * @param context
     * @param gameId
     */
    public static void saveClickNewGame(Context context, int gameId) {
        // Once this matches LAST_NEW_GAME_ID, getRealUrl stops redirecting to the stored game URL.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(Const.LAST_CLICK_GAME_ID, gameId);
        editor.commit();
    }

    /**
     * 保存最新的游戏id和游戏url，下次启动时从这里获取
     * @param context
     * @param newGameId
     * @param newGameUrl
     */
    public static void saveLastNewGame(Context context, int newGameId, String newGameUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(Const.LAST_NEW_GAME_ID, newGameId);
        // String.valueOf stores a null newGameUrl as the text "null", which getRealUrl would then
        // return.
        editor.putString(Const.LAST_NEW_GAME_URL, String.valueOf(newGameUrl));
        editor.commit();
    }

    /**
     * 获取上次上报安装列表的时间
     * @param context
     * @return
     */
    public static long getLastReportInstalledApps(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no report time was ever saved.
        return prefs.getLong(Const.LAST_REPORT_INSTALLED_APPS_TIME, 0);
    }

    /**
     * 设置上次上报安装列表的时间
     * @param context
     * @param lastReportInstalledAppsTime
     */
    public static void setLastReportInstalledApps(Context context, long lastReportInstalledAppsTime) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(Const.LAST_REPORT_INSTALLED_APPS_TIME, lastReportInstalledAppsTime);
        // apply writes asynchronously, unlike the commit calls used by the other setters here.
        editor.apply();
    }

    /**
     * Builds a JSON object of payment-channel flags keyed by Const names. Only the two SDK
     * channels are true, whatever the device or configuration. HashMap gives no fixed key order in
     * the output string.
     */
    public static String getCurrentImplPay(){
        JSONObject currentImplPayObj;

        // 固定支持支付宝和微信支付
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put(Const.PAY_ALIPAY_SDK, true);
        map.put(Const.PAY_WEIXIN_SDK, true);
        map.put(Const.PAY_WEIXIN, false);
        map.put(Const.PAY_APP, false);
        map.put(Const.PAY_YINLIAN, false);
        map.put(Const.PAY_IPAY, false);

        currentImplPayObj = new JSONObject(map);

        return currentImplPayObj.toString();
    }

    public static String getWXPayInfo(){
        JSONObject wxPayObj;
        Map<String, String> map = new HashMap<String, String>();
        map.put(Const.WX_PAY_APP_ID, HGameSDKAndroid.gethGameMicroClientAppId());

        wxPayObj = new JSONObject(map);
        return wxPayObj.toString();
    }

    /**
     * 打开输入法
     * @param context
     */
    public static void openInputMethod(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. When no view has
        // focus nothing happens, because the input method needs a target view.
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if(view != null) {
            //输入法
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 关闭输入法
     * @param context
     */
    public static void closeInputMethod(Context context){
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if(view != null) {
            //输入法
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly opened it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 输出调试日志
     *
     * @param url
     */
    public static void logv(String url) {
        // Logs under a fixed tag only while Config.DEBUG_LOG is true. That flag is a mutable
        // static that starts as true.
        if (Config.DEBUG_LOG) {
            Log.v("xhb-sdk", url);
        }
    }

    /**
     * 将图片缩放到目标尺寸并裁成圆角
     * @param bitmap  原始图片
     * @param wScaled, hScaled 目标尺寸
     * @return
     */
    public static Bitmap createScaleIconBitmap(Bitmap bitmap, int wScaled, int hScaled){
        // Create an empty bitmap of the right size
        Bitmap result = Bitmap.createBitmap(wScaled, hScaled, Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps an alpha channel, so the corners cleared later become transparent and
        // not black.
        Canvas canvas = new Canvas(result);
        // The destination covers the whole result, so the source is stretched to fit without
        // keeping its aspect ratio. For example, a 100×50 source drawn into 48×48 is squeezed
        // horizontally.
        Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
        drawTouchIconToCanvas(bitmap, canvas, rect);
        // 释放资源

        canvas.setBitmap(null);
        return result;

    }

    /**
     * 在画布上进行颜色混合
     * @param source
     * @param canvas
     * @param rect
     */
    private static void drawTouchIconToCanvas(Bitmap source, Canvas canvas, Rect rect) {
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 缩放时对位图进行滤波
        paint.setFilterBitmap(true);
        // 缩放原图
        canvas.drawBitmap(source, src, rect, paint);

        // 清除圆角矩形以外的区域
        Path path = new Path();
        // INVERSE_WINDING fills everything outside the rounded rectangle, so the CLEAR draw below
        // erases only the corners and the outer edge.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        RectF insetRect = new RectF(rect);
        // Insetting by 1 also clears a one-pixel border. For a 48×48 result the kept area runs
        // from 1 to 47, with 8-pixel corner radii.
        insetRect.inset(1.0F, 1.0F);
        path.addRoundRect(insetRect, 8.0F, 8.0F, Path.Direction.CW);
        // CLEAR sets covered pixels to fully transparent whatever the paint colour, and it reuses
        // the antialiased paint so the edges are smoothed.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, paint);
    }

    // Totals for all time
    public static String getTotalBytes(Context context) {

        // Reads the received and sent byte counters for this app's UID from TrafficStats, treating
        // UNSUPPORTED as 0. The sum is divided by 1024 twice to get megabytes. For example,
        // 3,670,016 bytes gives 3.5, formatted as "3.50".
        long rx = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED
                ? 0 : (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid));
        long tx = TrafficStats.getUidTxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED
                ? 0 : (TrafficStats.getUidTxBytes(context.getApplicationInfo().uid));
        Double totalBytesDouble = new Long(rx + tx).doubleValue()/1024/1024;
        // The pattern always shows two decimals and at least one integer digit. DecimalFormat uses
        // the default locale, so the decimal separator can be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        return decimalFormat.format(totalBytesDouble);
    }

}
