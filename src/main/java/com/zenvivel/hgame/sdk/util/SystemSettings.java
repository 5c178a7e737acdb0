/*
 * Collects device and app details for the User-Agent. These are the static Build fields, plus the
 * package version, SIM operator, network type and Android ID, which are read through the context.
 */
package com.zenvivel.hgame.sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * User-Agent 所需的系统参数
 */
public class SystemSettings {

    private final Context mContext;

    private SystemSettings(Context context) {
        mContext = context;
    }

    public static SystemSettings getInstance(Context context) {
        // A null context gives null, so callers must check before use.
        return context == null ? null : new SystemSettings(context);
    }

    public String getAppVersion() {
        return CommonUtils.getPackageVersion(mContext);
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCellBrand() {
        return Build.BRAND;
    }

    public String getCellModel() {
        return Build.MODEL;
    }

    public String getSimOperatorName() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the device offers no telephony service.
        return tm == null ? "" : tm.getSimOperatorName();
    }

    public String getCurrentNetType() {
        return CommonUtils.getNetworkType(mContext);
    }

    public String getEquipmentId() {
        return CommonUtils.getAndroidID(mContext);
    }
}
