/*
 * Forwards page-load progress and page titles from the X5 engine to an HGameWebViewDelegate,
 * letting the engine's own handling run first in each callback.
 */
package com.zenvivel.hgame.sdk.browser.x5webview;

import com.zenvivel.hgame.sdk.browser.base.HGameWebViewDelegate;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class HGameX5ChromeClient extends WebChromeClient {
    /**
     * Must be non-null, because both callbacks call it without a check.
     */
    private HGameWebViewDelegate mDelegate;
    public HGameX5ChromeClient(HGameWebViewDelegate delegate){
        super();
        mDelegate=delegate;
    }

    /**

     * 告知当前的进度0-100的整数。

     * @param webView

     * @param progress

     */

    @Override

    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // The base handler runs before the delegate hears of the change.
        mDelegate.onProgressChanged(progress);

    }

    /**
     * 提供接收页面标题的回调函数。
     * @param webView 指定WebView
     * @param title 页面标题
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        mDelegate.onReceivedTitle(title);

    }





}
