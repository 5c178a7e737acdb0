/*
 * Applies engine settings to an X5 WebSettings on top of the HGameBaseSettings behaviour.
 * syncStaticSettings turns on storage, caching, geolocation, multiple windows and wide-viewport
 * layout, while syncSettings enables JavaScript; the factory calls them in that order once per new
 * view.
 */
package com.zenvivel.hgame.sdk.browser.x5webview;

import android.content.Context;

import com.zenvivel.hgame.sdk.browser.base.HGameBaseSettings;
import com.tencent.smtt.sdk.WebSettings;

public class HGameX5WebViewSettings extends HGameBaseSettings {
    private WebSettings mWebViewSettings;
    private Context mContext;

    public HGameX5WebViewSettings(WebSettings settings,Context context)
    {
        mWebViewSettings = settings;
        mContext = context;
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
    }

    @Override
    public void syncSettings()
    {
        super.syncSettings();
        // A null WebSettings makes both sync methods skip everything except the base call.
        if (mWebViewSettings != null)
        {
            mWebViewSettings.setJavaScriptEnabled(true);
        }
    }


    @Override
    public void syncSharedSettings()
    {
        super.syncSharedSettings();
    }

    @Override
    public void syncStaticSettings()
    {
        super.syncStaticSettings();
        if (mWebViewSettings != null)
        {
            mWebViewSettings.setNeedInitialFocus(true);
            mWebViewSettings.setSupportMultipleWindows(true);
            mWebViewSettings.setAllowContentAccess(true);
            mWebViewSettings.setAppCacheEnabled(true);
            mWebViewSettings.setDatabaseEnabled(true);
            mWebViewSettings.setDomStorageEnabled(true);
            mWebViewSettings.setGeolocationEnabled(true);
            // Geolocation data lives in an app-private directory named geolocation, which getDir
            // creates if it is missing.
            mWebViewSettings.setGeolocationDatabasePath(mContext.getDir("geolocation", 0).getPath());
            mWebViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebViewSettings.setSaveFormData(true);
            // With wide viewport and overview mode, pages that declare a viewport use it, and
            // other pages are zoomed out to fit the screen width.
            mWebViewSettings.setUseWideViewPort(true);
            mWebViewSettings.setLoadWithOverviewMode(true);
        }
    }




}
