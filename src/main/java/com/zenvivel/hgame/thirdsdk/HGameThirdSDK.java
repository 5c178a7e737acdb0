/*
 * Declares the bridge that a game calls to drive a third-party login and payment SDK: setup, login
 * and account switching, payment, role reporting and exit, plus forwarding of Activity and
 * Application lifecycle events. Every method returns void, so results come back through
 * HGameResultCallback. In the implementation, init, initLogin and initPay register the listeners
 * that deliver those results.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface HGameThirdSDK {

    public void init();

    public void initInApplication(Application application, String config);

    public void attachBaseContext(Application context);

    public void initLogin();

    public void initPay();

    public void login();

    public void exitApplication();

    public void relogin();

    public void switchAccount();

    /**
     * Takes the order as a JSON string. The implementation reads it with Gson and needs
     * reportRoleInfo to have run first.
     */
    public void pay(String jsonString);

    public void reportRoleInfo(String dataJsonStr);

    // 生命周期回掉接口
    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onStart();

    public void onRestart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onNewIntent(Intent intent);

    public void onSaveInstanceState(Bundle outState);

    public void onRestoreInstanceState(Bundle savedInstanceState);

    public void onConfigurationChanged(Configuration newConfig);

    public void onApplicationConfigurationChanged(Configuration newConfig);

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults);

}
