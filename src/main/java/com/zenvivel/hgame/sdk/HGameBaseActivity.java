/*
 * Hosts a full-screen game page in a web view and passes plugin results and reload requests to it.
 * onCreate fills the plugin list, starts the SDK and sets up the window. A caller then invokes
 * loadUrl. Its first call builds the view, attaches the plugins, lays out the page under a splash
 * image, and schedules the page load and the splash removal on one handler. Pause, resume and
 * destroy are forwarded to the view.
 */
package com.zenvivel.hgame.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.browser.x5webview.HGameX5ViewFactory;
import com.zenvivel.hgame.sdk.config.HGamePreferences;
import com.zenvivel.hgame.sdk.plugin.HGameMCPlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginEntry;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import java.util.ArrayList;

public class HGameBaseActivity extends Activity implements HGameInterface {

    /**
     * Filled by loadConfig during onCreate and handed to the view's plugin setup on the first
     * loadUrl, so loadUrl must come after onCreate.
     */
    protected ArrayList<HGamePluginEntry> pluginEntries;

    /**
     * Null until the first loadUrl. The lifecycle callbacks check for null, but onPostResult and
     * onReload use it directly.
     */
    protected HGameWebView appView;

    private FrameLayout root;
    private ImageView mSplashImageView;

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onExecuteExtPlugin(String service, String action, HGamePluginCallbackContext callbackContext) {}

    @Override
    public void onPostResult(String service, HGamePluginResult pluginResult) {
        appView.onPostResult(service, pluginResult);
    }

    @Override
    public void onCloseApp() {
        finish();
    }

    @Override
    public void onReload() {
        appView.onReload();
    }

    /**
     * The title feature is requested after super.onCreate but still before setContentView, which
     * only runs inside the first loadUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load config
        loadConfig();

        // init sdk
        HGameSDKAndroid.initWithHGameActivity(this);

        // set flags
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        if (appView != null) {
            appView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (appView != null) {
            appView.resume();
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed load and splash messages so that none of them runs against a
        // destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        if (appView != null) {
            appView.destroy();
        }

        super.onDestroy();
    }

    /**
     * 加载插件配置
     */
    private void loadConfig() {
        pluginEntries = new ArrayList<HGamePluginEntry>();
        pluginEntries.add(new HGamePluginEntry("App", "com.zenvivel.hgame.sdk.plugin.HGameAppPlugin", true));
        pluginEntries.add(new HGamePluginEntry("Pay", "com.zenvivel.hgame.sdk.plugin.HGamePayPlugin", true));
        pluginEntries.add(new HGamePluginEntry("Login", "com.zenvivel.hgame.sdk.plugin.HGameLoginPlugin", true));
        pluginEntries.add(new HGamePluginEntry("Info", "com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin", true));
        pluginEntries.add(new HGamePluginEntry("ShortCut", "com.zenvivel.hgame.sdk.plugin.HGameShortCutPlugin", true));
        pluginEntries.add(new HGamePluginEntry("Share", "com.zenvivel.hgame.sdk.plugin.HGameSharePlugin", true));
        pluginEntries.add(new HGamePluginEntry("SSOLogin", "com.zenvivel.hgame.sdk.plugin.HGameSSOLoginPlugin", true));
        pluginEntries.add(new HGamePluginEntry("MC", "com.zenvivel.hgame.sdk.plugin.HGameMCPlugin", true));

        HGamePreferences.initialize(this);
    }

    private boolean mSplashShowing = false;
    private static final int DISMISS_SPLASH = 100;

    /**
     * Created with the activity on the main thread, so the delayed load and the splash dismissal
     * both run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DISMISS_SPLASH) {
                dismissSplashView();
            }
        }
    };

    /**
     * Repeated calls do nothing once mSplashShowing is cleared. The first loadUrl queues
     * DISMISS_SPLASH twice, once from createViews and once from loadUrl, and only the first
     * message to arrive removes the image.
     */
    protected void dismissSplashView() {
        if (mSplashImageView != null && mSplashShowing) {
            mSplashImageView.setVisibility(View.GONE);
            root.removeView(mSplashImageView);
            mSplashShowing = false;
        }
    }

    /**
     * Load the url into the webview.
     *
     * @param url
     */
    public void loadUrl(String url, HGameBaseFactory.HGameCoreType coreType, boolean showTitle) {
        // Only the first call builds the view. Later calls reuse it, queue another delayed load
        // and another dismissal, and post both reports again.
        if (appView == null) {
            init(coreType, showTitle);
        }

        // delay 2000ms to load URL; onDestroy drops it if the activity goes first
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl(url);
            }
        }, 2000);
        // For a call at 0 ms, the two reports are posted at once, the page starts loading at 2000
        // ms, and the splash goes at 2500 ms.
        mHandler.sendEmptyMessageDelayed(DISMISS_SPLASH, 2500);
        appView.postMessage(HGameMCPlugin.POST_REPORT_DEVICE_INFO, null);
        appView.postMessage(HGameMCPlugin.POST_REPORT_INSTALLED_APPS, null);
    }

    /**
     * private method
     */
    private void init(HGameBaseFactory.HGameCoreType coreType, boolean showTitle) {
        // Only these three core types assign appView, and the plugin setup below dereferences it.
        if (coreType == HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW || coreType == HGameBaseFactory.HGameCoreType.XWALK_WEB_VIEW) {
            // The X5 view falls back to the system engine by itself, so it serves these cores too.
            appView = new HGameX5ViewFactory(this).createWebView(HGameBaseFactory.HGameCoreType.X5_WEB_VIEW, showTitle);
        } else if (coreType == HGameBaseFactory.HGameCoreType.X5_WEB_VIEW) {
            appView = new HGameX5ViewFactory(this).createWebView(coreType, showTitle);
        }

        // Plugins are attached before the layout is built, and the manager is initialised only
        // after the content view exists.
        if (appView.mPluginManager == null) {
            appView.initPlugins(this, pluginEntries);
        }
        createViews();
        if (appView.mPluginManager != null) {
            appView.mPluginManager.init();
        }
    }

    /**
     * 创建view
     */
    private void createViews() {
        root = new FrameLayout(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout webViewLayout = appView.getMainContentView();
        webViewLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The content layout may still belong to an earlier parent, and addView rejects a child
        // that already has one, so it is detached first.
        ViewParent webParent = webViewLayout.getParent();
        if (webParent != null && webParent != root) {
            ((ViewGroup) webParent).removeView(webViewLayout);
        }
        root.addView(webViewLayout);
        setContentView(root);
        // Added after the web layout, so the frame draws the splash above the page until it is
        // dismissed.
        showSplashView();
        root.setBackgroundColor(Color.BLACK);

        mHandler.sendEmptyMessageDelayed(DISMISS_SPLASH, 2500);
    }

    protected void showSplashView() {
        mSplashImageView = new ImageView(this);
        // The drawable is found at run time by the name load_page in the application's package.
        // getIdentifier returns 0 when no such drawable exists.
        mSplashImageView.setImageResource(getResources().getIdentifier("load_page", "drawable", getActivity().getApplication().getPackageName()));
        mSplashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSplashImageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(mSplashImageView);
        mSplashShowing = true;
    }
}
