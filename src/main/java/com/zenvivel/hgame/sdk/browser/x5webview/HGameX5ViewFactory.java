/*
 * Builds X5-backed HGameWebView instances for an Activity and configures each new engine view
 * before it is returned. createWebView constructs the wrapper, then initX5WebViewSettings hides
 * scrollbars and fading edges, rewrites the user agent, applies static then per-view settings, and
 * attaches chrome and page clients that report back to the same wrapper.
 */
package com.zenvivel.hgame.sdk.browser.x5webview;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

public class HGameX5ViewFactory extends HGameBaseFactory {
    private static final String TAG = "HGameX5ViewFactory";

    public HGameX5ViewFactory(Activity activity){
        super(activity);
    }
    @Override
    public HGameWebView createWebView(HGameCoreType type, boolean hasTitle) {
        // Any type other than X5_WEB_VIEW leaves this null, so callers get null rather than a
        // view.
        HGameWebView webView = null;
        if (type == HGameCoreType.X5_WEB_VIEW) {
            webView = new HGameX5WebView(mContext,hasTitle);
            initX5WebViewSettings((HGameX5WebView)webView);
        }

        return webView;
    }

    @Override
    public HGameWebView createSubView(HGameCoreType type) {
        return super.createSubView(type);
    }

    @Override
    public String getCustomUserAgent(String userAgent) {
        return super.getCustomUserAgent(userAgent);
    }

    /**
     * Does nothing when the wrapper has no inner X5 view.
     */
    private void initX5WebViewSettings(HGameX5WebView webView){
        com.tencent.smtt.sdk.WebView x5WebView = webView.getWebView();
        if (x5WebView != null) {
            x5WebView.setScrollbarFadingEnabled(false);
            x5WebView.setVerticalScrollBarEnabled(false);
            x5WebView.setHorizontalFadingEdgeEnabled(false);
            x5WebView.setVerticalFadingEdgeEnabled(false);
            x5WebView.setHorizontalScrollBarEnabled(false);
            HGameX5WebViewSettings settings = new HGameX5WebViewSettings(webView.getWebView().getSettings(), mContext);
            // The engine's default user agent is read, passed through getCustomUserAgent and
            // written back before the settings sync.
            String userAgent = webView.getWebView().getSettings().getUserAgentString();
            userAgent = getCustomUserAgent(userAgent);
            webView.getWebView().getSettings().setUserAgent(userAgent);
            // Static settings go first, and syncSettings, which enables JavaScript, goes second.
            settings.syncStaticSettings();
            settings.syncSettings();
            // Remote debugging only in debuggable builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true);
            }
            // The wrapper itself serves as delegate for both clients, so progress, title,
            // page-start and URL decisions all come back to it.
            HGameX5ChromeClient client = new HGameX5ChromeClient(webView);
            HGameX5WebViewClient webclient = new HGameX5WebViewClient(webView);
            x5WebView.setWebChromeClient(client);
            x5WebView.setWebViewClient(webclient);
        }
    }
}
