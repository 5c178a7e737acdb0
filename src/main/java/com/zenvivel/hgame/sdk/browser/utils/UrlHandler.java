/*
 * For a URL the web view is about to load, decides from its scheme prefix whether another app
 * should open it. True tells the caller not to load it.
 */
package com.zenvivel.hgame.sdk.browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 把电话、短信、邮件和支付宝链接交给能打开它们的应用，其他链接由 WebViewClient 自己处理
 */
public class UrlHandler {

    private static final String[] EXTERNAL_SCHEMES = {"tel:", "sms:", "mailto:", "alipays:"};

    public static boolean shouldOverrideUrlLoading(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String scheme : EXTERNAL_SCHEMES) {
            // The URL is lower-cased first, so "TEL:123" still matches "tel:".
            if (url.toLowerCase().startsWith(scheme)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when no app could take the intent, so such links are never
                // loaded in the page.
                return true;
            }
        }
        return false;
    }
}
