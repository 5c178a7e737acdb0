/*
 * Wraps an X5 engine WebView inside the HGameWebView base and forwards navigation, loading,
 * lifecycle and state queries to it after calling the base implementation. The engine view is
 * created in the constructor and added to mMainContentView, and most calls check
 * isWebViewInitComplete first, so they do nothing without it. onHandleClearCache wipes cache,
 * cookies, form data and database files, then may reload without cache or shut the engine down and
 * ask the host to close.
 */
package com.zenvivel.hgame.sdk.browser.x5webview;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewDatabase;

import java.io.File;
import java.util.Map;

public class HGameX5WebView extends HGameWebView{
    public static final String TAG="HGameX5WebView";
    private static final String APP_CACHE_DIRNAME = "/webcache";
    private WebView mX5WebView;
    /**
     * Set only by initWebView; together with a non-null mX5WebView it makes isWebViewInitComplete
     * true.
     */
    private boolean isInitialized=false;
    public HGameX5WebView(Activity activity,boolean hasTitle) {
        super(activity,hasTitle);
        // Runs right after the base constructor, so the engine view exists as soon as the wrapper
        // is built.
        initWebView();
    }

    @Override
    public void initWebView()
    {
        mX5WebView = new WebView(mContext);
        mX5WebView.setLayoutParams(COVER_SCREEN_PARAMS);
        mMainContentView.addView(mX5WebView);
        mX5WebView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        isInitialized=true;
    }

    @Override
    public void exposeJsInterface() {
        if (mX5WebView != null) {
            // JavaScript sees the bridge under JAVASCRIPT_OBJECT_NAME; pages loaded before this
            // call cannot reach it.
            HGameExposedJsApi client = new HGameExposedJsApi(mBridge);
            mX5WebView.addJavascriptInterface(client, JAVASCRIPT_OBJECT_NAME);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (!TextUtils.isEmpty(url)) {
            mX5WebView.loadUrl(url);
        }

        // Always reports the URL as handled, so the engine never navigates on its own; empty or
        // null URLs are simply dropped.
        return true;
    }

    @Override
    public void loadUrl(String url)
    {
        // Null and empty URLs return before the base class sees them.
        if(TextUtils.isEmpty(url)){
            return;
        }
        super.loadUrl(url);
        if(mX5WebView!=null){
            mX5WebView.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    {
        // Only the base class receives this overload; the headers never reach mX5WebView here.
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void onHandleClearCache(boolean reload, boolean closeApp) {
        // All four steps share one try, so an exception in one skips the ones after it, e.g. a
        // cookie failure leaves form data and database files in place.
        try {
            clearCache();
            clearCookie();
            clearFormData();
            clearDatabaseFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reload && mX5WebView != null) {
            // LOAD_NO_CACHE stays set on the settings after this reload, so later loads also
            // bypass the cache.
            mX5WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mX5WebView.loadUrl(mX5WebView.getUrl());
        }

        if (closeApp && mX5WebView != null) {
            // Clients are detached and JavaScript is disabled before the host is told to close, so
            // no further callbacks or scripts reach this wrapper; if reload was also true, that
            // reload has already started.
            mX5WebView.setWebChromeClient(null);
            mX5WebView.setWebViewClient(null);
            mX5WebView.getSettings().setJavaScriptEnabled(false);
            mX5WebView.clearCache(true);
            mActivityInterface.onMessage(HGameInterface.ACTION_CLOSE_APP, null);
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        if (mX5WebView != null)
        {
            mX5WebView.reload();
        }

    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        mX5WebView.stopLoading();
    }

    @Override
    protected void syncCurrentState()
    {
        super.syncCurrentState();
        if(isWebViewInitComplete()) {
            mCurrentState.mUrl = mX5WebView.getUrl();
            // A null URL is stored as an empty string, so mUrl is never null after this sync,
            // while the other fields may still be null.
            if (mCurrentState.mUrl == null) {
                mCurrentState.mUrl = "";
            }

            mCurrentState.mOriginalUrl = mX5WebView.getOriginalUrl();

            mCurrentState.mTitle = mX5WebView.getTitle();

            mCurrentState.mFavicon = mX5WebView.getFavicon();
        }
    }

    @Override
    public boolean canGoBack() {
        return isWebViewInitComplete()?mX5WebView.canGoBack():false;
    }

    @Override
    public void goBack() {
        super.goBack();
        if(isWebViewInitComplete()) {
            mX5WebView.goBack();
        }
    }

    @Override
    public boolean canGoForward() {
        return isWebViewInitComplete()?mX5WebView.canGoForward():false;
    }

    @Override
    public void goForward() {
        super.goForward();
        if(isWebViewInitComplete()) {
            mX5WebView.goForward();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (isWebViewInitComplete()) {
            mX5WebView.destroy();
        }

    }

    @Override
    public boolean isWebViewInitComplete() {
        return isInitialized&&(mX5WebView!=null);
    }

    @Override
    public void pause() {
        super.pause();
        if(isWebViewInitComplete()) {
            // Only API levels above HONEYCOMB, that is 12 and up, pass the pause on to the engine
            // view.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mX5WebView.onPause();
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        if(isWebViewInitComplete()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                mX5WebView.onResume();
            }
        }
    }

    private void clearCache()
    {
        if (mX5WebView != null)
        {
            mX5WebView.clearCache(true);
        }

    }

    private void clearCookie()
    {
        // createInstance comes first so CookieSyncManager.getInstance has an instance to return;
        // sync then flushes the removal.
        CookieSyncManager.createInstance(mContext);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void clearFormData()
    {
        WebViewDatabase.getInstance(mContext).clearFormData();
        mX5WebView.clearFormData();
    }

    private void clearDatabaseFile()
    {
        // WebView database file
        try {
            // The fallback below runs only if one of these calls throws, not when a database is
            // simply absent.
            mContext.deleteDatabase("webview.db");
            mContext.deleteDatabase("webviewCache.db");
        } catch (Exception ex) {
            // Fall back to deleting the cache directories directly
            File f = new File(mContext.getCacheDir().getAbsolutePath()
                    + "/webviewCache");
            if (f.exists()) {
                deleteFile(f);
            }
            // Delete webcache path
            f = new File(mContext.getFilesDir().getAbsolutePath()
                    + APP_CACHE_DIRNAME);
            if (f.exists()) {
                deleteFile(f);
            }
        }
    }

    /**
     * 删除文件夹或文件
     */
    public void deleteFile(File file) {
        // Deletes depth-first, removing each child before its directory, since a non-empty
        // directory cannot be deleted; a missing file is ignored.
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件

            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
            }
            file.delete();// 删除文件夹
        }
    }

    /**
     * Exposes the engine view so the factory can configure it directly.
     */
    public WebView getWebView() {
        return mX5WebView;
    }
}
