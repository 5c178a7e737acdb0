/*
 * Thin host activity for the game. It builds one MicroClientManager in onCreate and starts the
 * micro client. After the base class has handled each lifecycle, result, intent, configuration,
 * permission and state callback, it forwards that callback to the manager; onDestroy is the
 * exception, where the manager goes first. Back never reaches the base class: it goes either to
 * the page or to the manager's exit flow.
 */
package com.zenvivel.hgame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenvivel.hgame.sdk.HGameBaseActivity;
import com.zenvivel.hgame.sdk.plugin.HGameAppPlugin;
import com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;

/**
 * Hosts the game: MicroClientManager drives channel init, login and the game URL, and this
 * activity forwards its lifecycle and the page's channel actions to it.
 */
public class MainActivity extends HGameBaseActivity {

    /**
     * Created in onCreate. Every other callback uses it without a check, so they all rely on
     * onCreate having run first.
     */
    private MicroClientManager mMicroClientManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is built only after the base class's onCreate has finished.
        mMicroClientManager = new MicroClientManager(this);
        mMicroClientManager.onCreate(this, savedInstanceState);
        // Started only after the manager has been handed the saved state.
        mMicroClientManager.startMicroClient();
    }

    /**
     * Covers the game with the splash until the next loadUrl dismisses it. A splash still showing
     * is taken down first, since only the newest one is dismissed.
     */
    public void showReloginScreen() {
        dismissSplashView();
        showSplashView();
    }

    @Override
    public void onExecuteExtPlugin(String service, String action, HGamePluginCallbackContext callbackContext) {
        mMicroClientManager.onExecuteExtPlugin(service, action, callbackContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the page when it has taken Back over (pageConfig's overBackButton), else to
        // the channel's exit flow instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // postMessage returns an Object, and Boolean.TRUE.equals treats null or any
            // non-Boolean answer as false. A null appView, before the web view exists, also falls
            // through to the exit flow.
            if (appView != null && Boolean.TRUE.equals(appView.postMessage(HGameInfoPlugin.ACTION_SHOULD_BACK_BUTTON, null))) {
                appView.postMessage(HGameAppPlugin.POST_ACTION_BACK_BUTTON, null);
            } else {
                mMicroClientManager.exitApplication();
            }
            // Back is always consumed here, so the base class never handles it and never closes
            // the activity for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMicroClientManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mMicroClientManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMicroClientManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMicroClientManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMicroClientManager.onStop();
    }

    @Override
    protected void onDestroy() {
        // The manager is torn down before the base class runs its own onDestroy.
        mMicroClientManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMicroClientManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mMicroClientManager.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mMicroClientManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mMicroClientManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMicroClientManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMicroClientManager.onRestoreInstanceState(savedInstanceState);
    }
}
