/*
 * Reads the micro-client's settings from the app's manifest meta-data, and its version name from
 * the package info. Nothing is cached: every getter goes back to CommonUtils on each call, and
 * getInstance builds a new object each time, so holding on to one instance gains nothing. Text
 * values pass through getString, which turns a missing entry into an empty string. Numeric values
 * pass through getInt and come back as decimal text, such as "100000".
 */
package com.zenvivel.hgame;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivel.hgame.sdk.util.CommonUtils;

import java.util.Locale;

/**
 * 微端配置：取自 AndroidManifest.xml 的 meta-data，版本名取自包信息
 */
public class MCConfig {

    private final Context mContext;

    private MCConfig(Context context) {
        mContext = context;
    }

    public static MCConfig getInstance(Context context) {
        return new MCConfig(context);
    }

    /**
     * 分享平台配置，meta-data 为 MC_SHARE_<NAME>_ID、_KEY、_CALLBACK、_SCOPE；没有 ID 时返回 null
     */
    public MCShareItem getShareItem(String name) {
        // Locale.US keeps the upper-casing free of locale rules such as the Turkish dotted I. For
        // name "wx" the keys read MC_SHARE_WX_ID, MC_SHARE_WX_KEY and so on.
        String prefix = "MC_SHARE_" + name.toUpperCase(Locale.US) + "_";
        String id = getString(prefix + "ID");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // An ID alone is enough: a missing key, callback or scope arrives as an empty string,
        // never null.
        return new MCShareItem(id, getString(prefix + "KEY"), getString(prefix + "CALLBACK"), getString(prefix + "SCOPE"));
    }

    public String getMcName() {
        return getString("MC_NAME");
    }

    public String getMcAppVersion() {
        return CommonUtils.getPackageVersion(mContext);
    }

    public String getMcGameId() {
        return getInt("MC_GAME_ID");
    }

    public String getMcAppId() {
        return getInt("MC_APP_ID");
    }

    public String getMcCoreType() {
        return getString("MC_CORE_TYPE");
    }

    public String getMcOpenGameType() {
        return getString("MC_OPEN_GAME_TYPE");
    }

    public String getIconName() {
        return getString("MC_ICON_NAME");
    }

    public String getIconSuffix() {
        return getString("MC_ICON_SUFFIX");
    }

    public String getIconType() {
        return getString("MC_ICON_TYPE");
    }

    public String getMcVersionCode() {
        return getInt("MC_VERSION_CODE");
    }

    public String getMcIndexUrl() {
        return getString("MC_INDEX_URL");
    }

    public String getAbandonPage() {
        return getString("MC_ABANDON_PAGE");
    }

    private String getString(String key) {
        String value = CommonUtils.getStringValueFromManifest(key, mContext);
        // Null becomes "", so callers test with isEmpty rather than checking for null.
        return value == null ? "" : value;
    }

    private String getInt(String key) {
        // Whatever number the manifest lookup gives is handed back as text.
        return String.valueOf(CommonUtils.getIntValueFromManifest(key, mContext));
    }

    /**
     * Immutable values for one share platform. The constructor is package-private, so instances
     * are built only inside this package.
     */
    public static class MCShareItem {
        private final String id;
        private final String key;
        private final String callback;
        private final String scope;

        MCShareItem(String id, String key, String callback, String scope) {
            this.id = id;
            this.key = key;
            this.callback = callback;
            this.scope = scope;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getCallback() {
            return callback;
        }

        public String getScope() {
            return scope;
        }
    }
}
