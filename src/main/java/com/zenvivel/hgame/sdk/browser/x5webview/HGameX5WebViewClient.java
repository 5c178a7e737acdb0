/*
 * Decides how URLs requested by X5 pages are handled before the engine navigates, and reports page
 * starts to the delegate. Each URL passes through a chain: UrlHandler first, then http and https
 * loaded in place with a Referer, then three app schemes sent to other activities as intents, and
 * finally anything else is loaded and answered by the delegate.
 */
package com.zenvivel.hgame.sdk.browser.x5webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivel.hgame.sdk.browser.base.HGameWebViewDelegate;
import com.zenvivel.hgame.sdk.browser.utils.UrlHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class HGameX5WebViewClient extends WebViewClient {
    public static final String ASSETS_PREFIX = "res";
    private HGameWebViewDelegate mWebViewDelegate;
    public HGameX5WebViewClient(HGameWebViewDelegate delegate){
        mWebViewDelegate=delegate;
    }
    /**

     * 防止加载网页时调起系统浏览器

     */

    @Override

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.e("TEST","url:"+url);
        // If UrlHandler claims the URL, nothing else runs.
        if(UrlHandler.shouldOverrideUrlLoading(mWebViewDelegate.getActivity(),url)){
            return true;
        }else if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://"))) {
            Map<String,String> additionalHttpHeaders = new HashMap<>();
            // The page being left becomes the Referer, e.g. moving from page A to page B sends A's
            // URL.
            additionalHttpHeaders.put("Referer",webView.getUrl());
            webView.loadUrl(url,additionalHttpHeaders);

            return true;
        }
        else if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("weixin://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A failure to start the target activity, such as no app for the scheme, is swallowed
            // and the URL still counts as handled.
            try{
                mWebViewDelegate.getActivity().startActivity(intent);
            }catch (Exception e){
            }

            return true;
        }else if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("mqqopensdkapi://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try{
                mWebViewDelegate.getActivity().startActivityForResult(intent,10001);
            }catch (Exception e){
            }

            return true;
        }
        else if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("wtloginmqq://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try{
                mWebViewDelegate.getActivity().startActivityForResult(intent,10002);
            }catch (Exception e){
            }

            return true;
        }
        // Anything that reaches here, including empty URLs, is loaded, and the delegate's answer
        // becomes the return value.
        webView.loadUrl(url);
        return mWebViewDelegate.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        mWebViewDelegate.onPageStarted(url,bitmap);
    }
}
