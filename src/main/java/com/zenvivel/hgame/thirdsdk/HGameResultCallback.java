/*
 * Receives the asynchronous outcomes of the SDK wrapper's init, login, payment and exit steps,
 * plus a request to log in again.
 */
package com.zenvivel.hgame.thirdsdk;

public interface HGameResultCallback {

    public void onInitSuccess();
    public void onInitFail();

    public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData loginData);
    public void onLoginFail();
    public void onLoginCancel();

    public void onPaySuccess();
    public void onPayFail();
    public void onPayCancel();

    public void onExit();

    public void onRelogin();
}
