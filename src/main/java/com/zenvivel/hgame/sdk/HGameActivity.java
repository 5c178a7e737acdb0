package com.zenvivel.hgame.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.browser.x5webview.HGameX5ViewFactory;
import com.zenvivel.hgame.sdk.config.HGamePreferences;
import com.zenvivel.hgame.sdk.plugin.HGameAppPlugin;
import com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginEntry;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Hosts the game page in a web view that is built on the first URL load. URL, core type and title
 * flag are static, so every instance shares the values from the latest intent.
 */
public class HGameActivity extends Activity implements HGameInterface {
    public static final String TAG = "HGameActivity";

    /**
     * Plugins registered with the web view.
     */
    protected ArrayList<HGamePluginEntry> pluginEntries;

    /**
     * Initial URL to load.
     */
    public static final String EXTRA_URL = " extra_url";
    /**
     * Type of desired web view, given as the ordinal of HGameBaseFactory.HGameCoreType.
     */
    public static final String EXTRA_CORE_TYPE = "extra_core_type";

    /**
     * Whether the web view shows a title.
     */
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";

    /**
     * Main web view.
     */
    protected HGameWebView appView;
    /**
     * Set in onCreate and onNewIntent from the intent extras. They stay null or false until an
     * intent supplies them.
     */
    private static String mUrl;
    private static int mCoreType;
    private static boolean mShowTitle;
    protected boolean keepRunning = true;
    private FrameLayout root;
    private ImageView mSplashImageView;
    private boolean mSplashShowing = false;
    private static final int DISMISS_SPLASH = 100;

    private long mLastClickTime;
    private PopupWindow mPopupWindow;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before loadUrl, because init hands pluginEntries to initPlugins.
        loadConfig();
        // Window features must be requested before any content is set, and loadUrl below may
        // already call setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // Defaults to the system core when there is no intent or no core-type extra.
        mCoreType = HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal();
        if (intent != null) {
            mUrl = intent.getStringExtra(HGameActivity.EXTRA_URL);
            mCoreType = intent.getIntExtra(HGameActivity.EXTRA_CORE_TYPE, HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal());
            mShowTitle = intent.getBooleanExtra(HGameActivity.EXTRA_SHOW_TITLE, false);
        }


        // Only the system and X5 ordinals with a non-empty URL load anything, which also keeps
        // values()[mCoreType] in range. Otherwise appView stays null.
        if ((mCoreType == HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal() || mCoreType == HGameBaseFactory.HGameCoreType.X5_WEB_VIEW.ordinal()) && !TextUtils.isEmpty(mUrl)) {
            loadUrl(HGameActivity.mUrl, HGameBaseFactory.HGameCoreType.values()[mCoreType], mShowTitle);
        }
        HGameSDKAndroid.initWithHGameActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostResult(String service, HGamePluginResult pluginResult) {
        // Requires appView, which exists only after a URL has been loaded.
        appView.onPostResult(service, pluginResult);
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onExecuteExtPlugin(String service, String action, HGamePluginCallbackContext callbackContext) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (appView != null)
            appView.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onReload() {
        appView.onReload();
    }

    /**
     * Ordinal from the most recent intent, or the system core's ordinal by default. It is static,
     * so it is readable without an instance.
     */
    public static int getCurrentOpenCoreType() {
        return mCoreType;
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // appView is null until a URL has been loaded, so every lifecycle forward is guarded.
        if (this.appView != null) {
            this.appView.pause();
        }

    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.appView != null) {
            appView.resume();
        }


    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (this.appView != null) {
            appView.destroy();
        }

        super.onDestroy();

    }

    /**
     * Called when the activity receives a new intent
     **/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Forward to the web view
        if (this.appView != null) {
            this.appView.onNewIntent(intent);
        }

        // appView already exists here, so loadUrl reuses it. Only the new URL takes effect; a new
        // core type or title flag does not rebuild the view.
        mCoreType = HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal();
        if (intent != null) {
            mUrl = intent.getStringExtra(HGameActivity.EXTRA_URL);
            mCoreType = intent.getIntExtra(HGameActivity.EXTRA_CORE_TYPE, HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal());
            mShowTitle = intent.getBooleanExtra(HGameActivity.EXTRA_SHOW_TITLE, false);
        }


        if ((mCoreType == HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal() || mCoreType == HGameBaseFactory.HGameCoreType.X5_WEB_VIEW.ordinal()) && !TextUtils.isEmpty(mUrl)) {
            loadUrl(HGameActivity.mUrl, HGameBaseFactory.HGameCoreType.values()[mCoreType], mShowTitle);
        }
    }


    /**
     * Load the url into the webview.
     *
     * @param url
     */
    private void loadUrl(String url, HGameBaseFactory.HGameCoreType coreType, boolean showTitle) {
        // The view is built once. Later calls ignore coreType and showTitle.
        if (appView == null) {
            init(coreType, showTitle);
        }

        appView.loadUrl(url);
    }

    /**
     * Order matters: plugins are registered first, then the views are attached, then the plugin
     * manager is initialised.
     */
    private void init(HGameBaseFactory.HGameCoreType coreType, boolean showTitle) {
        if (coreType == HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW || coreType == HGameBaseFactory.HGameCoreType.XWALK_WEB_VIEW) {
            // The X5 view falls back to the system engine by itself, so it serves these cores too.
            appView = new HGameX5ViewFactory(this).createWebView(HGameBaseFactory.HGameCoreType.X5_WEB_VIEW, showTitle);
        } else if (coreType == HGameBaseFactory.HGameCoreType.X5_WEB_VIEW) {
            appView = new HGameX5ViewFactory(this).createWebView(coreType, showTitle);
        }

        // Skipped when the view already has a plugin manager, so entries are not registered twice.
        if (appView.mPluginManager == null) {
            appView.initPlugins(this, pluginEntries);
        }

        createViews();
        // Runs only after the web view is part of the content view.
        if (appView.mPluginManager != null) {
            appView.mPluginManager.init();
        }
    }

    /**
     * Back is always consumed. When the page has taken Back over (pageConfig's overBackButton), it
     * goes to the page. Otherwise the first press stores the time and shows a toast; a second press
     * within 2000 ms finishes. For example, presses at 0 and 1500 ms close the game, while presses
     * at 0 and 2500 ms only show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within two seconds to close the game

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (appView != null) {
                boolean overBackButton = (Boolean) appView.postMessage(HGameInfoPlugin.ACTION_SHOULD_BACK_BUTTON, null);
                if (overBackButton) {
                    appView.postMessage(HGameAppPlugin.POST_ACTION_BACK_BUTTON, null);
                } else if (System.currentTimeMillis() - mLastClickTime > 2000) {
                    mLastClickTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次关闭游戏", Toast.LENGTH_SHORT).show();
                } else{
                    finish();
                }
            }

            return true;
        } else if (appView == null) {
            // Without a loaded page the other keys only get the default handling.
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_ENTRY_BUTTON, null);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // OK, menu, search and volume keys are forwarded to the page and then still passed to
            // the default handling.
            appView.postMessage(HGameAppPlugin.POST_ACTION_MENU_BUTTON, null);
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_SEARCH, null);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_VOLUME_BUTTON, "up");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_VOLUME_BUTTON, "down");
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation wins. Keyboard changes are reported only when the orientation is neither
        // landscape nor portrait. This callback runs only for changes the activity declares it
        // handles itself. Without a loaded page nothing is reported.
        if (appView == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_ROTATION, "landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_ROTATION, "portrait");
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_KEYBOARD, "on");
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            appView.postMessage(HGameAppPlugin.POST_ACTION_KEYBOARD, "off");
        }
    }

    /**
     * Builds a full-size frame with the web content and, on top, the splash. A view can have only
     * one parent, so the content is detached from any earlier parent before addView.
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

        ViewParent webParent = webViewLayout.getParent();

        if (webParent != null && webParent != root) {
            ((ViewGroup) webParent).removeView(webViewLayout);
        }
        root.addView(webViewLayout);
        // Added after the web layout, so the frame draws the splash above it.
        showSplashView();
        setContentView(root);
        root.setBackgroundColor(Color.BLACK);


        // The flag is looked up by name. If the field is absent, the exception is caught and the
        // flag is not added.
        try {
            Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            int flag = field.getInt(null);
            getWindow().addFlags(flag);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The splash is removed 2500 ms after the views are built.
        mHandler.sendEmptyMessageDelayed(DISMISS_SPLASH, 2500);
    }


    private void showSplashView() {
        mSplashImageView = new ImageView(this);
        // getIdentifier returns 0 when no "load_page" drawable exists in the app package, and the
        // splash then shows no image.
        mSplashImageView.setImageResource(getResources().getIdentifier("load_page", "drawable", getActivity().getApplication().getPackageName()));
        mSplashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSplashImageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(mSplashImageView);
        mSplashShowing = true;
    }

    /**
     * Created during construction on the main thread, so dismissals run on that thread's looper.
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

    private void dismissSplashView() {
        // The guard makes repeated dismiss messages harmless.
        if (mSplashImageView != null && mSplashShowing) {
            mSplashImageView.setVisibility(View.GONE);
            root.removeView(mSplashImageView);
            mSplashShowing = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false keeps the options panel from opening.
        return false;
    }

    @Override
    public void onCloseApp() {
        finish();
    }

    /**
     * Maps each plugin service name to its implementing class. All eight are registered with the
     * same flag.
     */
    private void loadConfig() {
        pluginEntries = new ArrayList <HGamePluginEntry>();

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
}
