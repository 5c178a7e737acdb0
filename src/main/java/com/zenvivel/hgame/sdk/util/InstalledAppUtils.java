/*
 * Turns every package the PackageManager returns into an HDAppInfo and serializes the list with
 * Gson. getInstance makes a fresh object on each call.
 */
package com.zenvivel.hgame.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.model.HDAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用列表
 */
public class InstalledAppUtils {

    private final Context mContext;

    private InstalledAppUtils(Context context) {
        mContext = context;
    }

    public static InstalledAppUtils getInstance(Context context) {
        return new InstalledAppUtils(context);
    }

    /**
     * 已安装应用的 JSON 列表，每项为 HDAppInfo（n 名称, p 包名, v 版本名）
     */
    public String getInstalledAppStr() {
        PackageManager pm = mContext.getPackageManager();
        List<HDAppInfo> apps = new ArrayList<HDAppInfo>();
        // Flag 0 asks for no extra package data; the name, label and version name are all this
        // needs.
        for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
            HDAppInfo app = new HDAppInfo();
            // A package without application info uses its package name as the label.
            app.appname = packageInfo.applicationInfo == null ? packageInfo.packageName
                    : String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
            app.apppackage = packageInfo.packageName;
            // Gson leaves out null fields, so "" keeps the version present in every entry.
            app.appversion = packageInfo.versionName == null ? "" : packageInfo.versionName;
            apps.add(app);
        }
        return new Gson().toJson(apps);
    }
}
