/*
 * Abstract base for engine-specific web views. It tracks the current page state and load progress
 * through the delegate callbacks, and owns the plugin manager and JS bridge that initPlugins
 * creates. Lifecycle calls such as pause, resume, destroy and activity results go to the plugin
 * manager once it exists and do nothing before that. Cache clearing goes through a Handler to the
 * subclass's onHandleClearCache. initPlugins has to run before sendPluginResult, because mBridge
 * is null until then.
 */
package com.zenvivel.hgame.sdk.browser.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.utils.UrlHandler;
import com.zenvivel.hgame.sdk.plugin.core.HGameBridge;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginEntry;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginManager;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.core.NativeToJsMessageQueue;
import com.zenvivel.hgame.sdk.plugin.ext.info.PageInfo;

import java.util.List;
import java.util.Map;

public abstract class HGameWebView implements HGameWebViewDelegate{

    /**
     * Snapshot of the loaded page. mCurrentState is null until onPageStarted, or a loadUrl on an
     * initialized view, replaces it.
     */
    public static class PageState {
        /** The root url for the page. */
        public String mUrl;

        public String mOriginalUrl;

        public String mTitle;

        public Bitmap mFavicon;

        /**
         * Blank state: empty URLs and a placeholder title for a new tab.
         */
        PageState(Context context) {
            mUrl = "";
            mOriginalUrl = "";
            mTitle = "新建标签";
        }

        /**
         * The title is left null, so getTitle shows the loading text until a load finishes.
         */
        PageState(Context context, String url, Bitmap icon) {
            mUrl = url;
            mOriginalUrl = url;
            mFavicon = icon;
        }
    }

    /**
     * Values for msg.arg1 that decide what follows the clear; CLEAR_WEBVIEW_CACHE is the message
     * code itself.
     */
    private final static int CLEAR_CACHE_WITH_NORMAL = 0;
    private final static int CLEAR_CACHE_WITH_RELOAD_WEBVIEW = 1;
    private final static int CLEAR_CACHE_WITH_CLOSE_APP = 2;
    private final static int CLEAR_WEBVIEW_CACHE = 4;

    private static final int FINISH_PROGRESS = 100;
    private static final int INITIAL_PROGRESS = 5;

    protected static final String JAVASCRIPT_OBJECT_NAME = "AppExt";

    /**
     * Shared by every instance, so margins set on it affect all views that use it.
     */
    protected static LinearLayout.LayoutParams COVER_SCREEN_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    protected Activity mContext;

    public HGamePluginManager mPluginManager;

    protected HGameInterface mActivityInterface;

    protected HGameBridge mBridge;

    protected boolean mInPageLoad;
    protected boolean mCloseOnBack;
    protected PageState mCurrentState;

    private boolean mDisableOverrideUrlLoading;
    private boolean shouldShowTitleBar;

    protected int mPageLoadProgress;
    protected long mLoadStartTime;

    private UrlHandler mUrlHandler;

    private PageInfo mCurrentPageInfo;

    protected LinearLayout mMainContentView;

    public HGameWebView(Activity activity, boolean hasTitle) {
        this.mContext = activity;
        this.shouldShowTitleBar = hasTitle;
        initBaseUi(hasTitle);
    }

    private void initBaseUi(boolean hasTitle) {

        mMainContentView = new LinearLayout(mContext);

        // Changes the shared static params, so each instance gets these 20-pixel margins on every
        // side.
        COVER_SCREEN_PARAMS.setMargins(20, 20, 20, 20);
        mMainContentView.setLayoutParams(COVER_SCREEN_PARAMS);
        mMainContentView.setOrientation(LinearLayout.VERTICAL);
    }

    public boolean canGoBack() {
        return false;
    }

    public boolean canGoForward() {
        return false;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, and
     * onHandleClearCache runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR_WEBVIEW_CACHE:
                    // Message.obtain leaves arg1 at 0, so a message without an arg1 value clears
                    // the cache with both flags false. clearCache sends only 0 or 1, so
                    // withCloseApp is never true for its messages.
                    boolean withReloadWebView = msg.arg1 == CLEAR_CACHE_WITH_RELOAD_WEBVIEW;
                    boolean withCloseApp = msg.arg1 == CLEAR_CACHE_WITH_CLOSE_APP;
                    onHandleClearCache(withReloadWebView, withCloseApp);
                    break;
            }
        }
    };

    /**
     * Posts to the handler instead of calling directly, so the clear happens later. For example,
     * reloadWebView true gives arg1 1, then withReloadWebView true and withCloseApp false.
     */
    public void clearCache(boolean reloadWebView) {
        Message message = Message.obtain(mHandler, CLEAR_WEBVIEW_CACHE);
        if (reloadWebView) {
            message.arg1 = CLEAR_CACHE_WITH_RELOAD_WEBVIEW;
        }
        mHandler.sendMessage(message);
    }

    @Override
    public void createWindow(boolean showProgressDialog, Message resultMsg) {}

    public void destroy() {
        if (null != mPluginManager) {
            mPluginManager.onDestroy();
        }
    }

    public abstract void exposeJsInterface();

    @Override
    public Activity getActivity() {
        return mContext;
    }

    public Bitmap getFavicon() {
        // Needs mCurrentState to be set (see PageState); the other state getters need it too.
        if (mCurrentState.mFavicon != null) {
            return mCurrentState.mFavicon;
        }
        return null;
    }

    public int getLoadProgress() {
        // While a load runs, this returns the last reported progress, starting at 5; otherwise it
        // always returns 100.
        if (mInPageLoad) {
            return mPageLoadProgress;
        } else {
            return FINISH_PROGRESS;
        }
    }

    public LinearLayout getMainContentView() {
        return mMainContentView;
    }

    public String getOriginalUrl() {
        // Falls back to the current URL only when the original URL is null.
        if (mCurrentState.mOriginalUrl == null) {
            return getUrl();
        }
        return mCurrentState.mOriginalUrl;
    }

    public String getTitle() {
        // The loading text is shown only while a load runs and no title is known; otherwise the
        // stored title is returned, which may be null.
        if ((mCurrentState.mTitle == null) && mInPageLoad) {
            return "加载中";
        } else {
            return mCurrentState.mTitle;
        }
    }

    public String getUrl() {
        return mCurrentState.mUrl;
    }

    public void goBack() {}

    public void goForward() {}

    public void hideTitleBar() {
        shouldShowTitleBar = false;
    }

    public boolean inPageLoad() {
        return mInPageLoad;
    }

    public void initPlugins(HGameInterface activityInterface, List<HGamePluginEntry> pluginEntries) {
        // Order matters: the bridge wraps the new manager and a message queue, and
        // exposeJsInterface runs last so the subclass finds the manager and the bridge ready.
        mActivityInterface = activityInterface;
        this.mPluginManager = new HGamePluginManager(this, mActivityInterface, pluginEntries);
        mBridge = new HGameBridge(mPluginManager, new NativeToJsMessageQueue(mActivityInterface, this));

        exposeJsInterface();
    }

    public abstract void initWebView();

    public boolean isCloseOnBack() {
        return mCloseOnBack;
    }

    public boolean isTitleShowing() {
        return shouldShowTitleBar;
    }

    /**
     * Returns false here, so loadUrl(url, headers) changes no state unless a subclass reports that
     * init is complete.
     */
    public boolean isWebViewInitComplete() {
        return false;
    }

    public void loadUrl(String url) {}

    public void loadUrl(String url, Map<String, String> headers) {
        if (isWebViewInitComplete()) {
            // Starts a load at 5% with the URL as both the current and the original URL; the
            // favicon starts out null.
            mPageLoadProgress = INITIAL_PROGRESS;
            mInPageLoad = true;

            mCurrentState = new PageState(mContext, url, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        if (null != mPluginManager) {
            mPluginManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public abstract void onHandleClearCache(boolean withReloadWebView, boolean withCloseApp);

    public void onNewIntent(Intent intent) {
        if (null != mPluginManager) {
            mPluginManager.onNewIntent(intent);
        }
    }

    @Override
    public void onCloseWindow() {}

    @Override
    public boolean onCreateWindow(boolean showProgressDialog, boolean userGesture, Message resultMsg) {

        return false;
    }

    @Override
    public void onPageFinished(String url) {
        // Allows URL overriding again once a page finishes, then lets the subclass sync its state.
        mDisableOverrideUrlLoading = false;
        syncCurrentState();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Progress flow: this sets 5, onProgressChanged(100) ends the load, and getLoadProgress
        // then returns 100.
        mInPageLoad = true;
        mPageLoadProgress = INITIAL_PROGRESS;

        mCurrentState = new PageState(mContext, url, favicon);
        // Uptime clock, so deep sleep does not count; loadUrl does not set this time.
        mLoadStartTime = SystemClock.uptimeMillis();
    }

    public void onPostResult(String action, HGamePluginResult pluginResult) {
        if (null != mPluginManager) {
            mPluginManager.onPostResult(action, pluginResult);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        mPageLoadProgress = progress;
        // Only exactly 100 ends the load; any other value, even one above 100, leaves mInPageLoad
        // true.
        if (progress == FINISH_PROGRESS) {
            mInPageLoad = false;
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {}

    @Override
    public void onReceivedIcon(Bitmap bm) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    public void onReload() {}

    @Override
    public boolean onRequestFocus() {
        return false;
    }

    public void onStopLoading() {
    }

    public void pause() {
        // Does nothing until initPlugins has created the manager.
        if (null != mPluginManager) {
            mPluginManager.onPause(true);
        }
    }

    public Object postMessage(String id, Object data) {
        // Returns null until initPlugins has run.
        if (null != mPluginManager) {
            return mPluginManager.postMessage(id, data);
        } else {
            return null;
        }
    }

    public void resume() {
        if (null != mPluginManager) {
            mPluginManager.onResume(true);
        }
    }

    public void sendPluginResult(HGamePluginResult pluginResult, String pluginId, String action) {
        // Queues the result for JavaScript on the bridge's message queue; this needs initPlugins
        // to have run first.
        mBridge.getMessageQueue().addPluginResult(pluginResult, pluginId, action);
    }

    public void setCloseOnBack(boolean closeOnBack) {
        mCloseOnBack = closeOnBack;
    }

    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    public void showTitleBar() {
        shouldShowTitleBar = true;
    }

    protected void syncCurrentState() {}
}
