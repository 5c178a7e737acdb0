/*
 * Bridges Android app events and web-game requests. execute opens a URL or handles a double-press
 * exit, and syncExecute answers the interface check. onMessage, onPostResult, pause/resume and two
 * broadcast receivers turn key presses, lifecycle changes, phone-call states and connectivity
 * changes into SUCCESS results sent through mWebView.sendPluginResult. pluginInitialize must run
 * first: it registers the three service actions and the phone-state and connectivity receivers
 * that onDestroy later unregisters.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.app.AppResult;
import com.zenvivel.hgame.sdk.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameAppPlugin extends HGamePlugin {
	private BroadcastReceiver telephonyReceiver;
	private ConnectivityManager connectivityManager;
	private BroadcastReceiver networkReceiver;
	/**
	 * Time of the last back press that showed the prompt; because it starts at 0, the first press
	 * always shows the prompt.
	 */
	private long mLastClickTime;
	/**
	 * Message ids that onMessage and onPostResult compare against.
	 */
	public static final String POST_ACTION_BACK_BUTTON = "backButton";
	public static final String POST_ACTION_MENU_BUTTON = "menuButton";

	public static final String POST_ACTION_KEYBOARD = "keyboard";
	public static final String POST_ACTION_ROTATION = "ratation";
	public static final String POST_ACTION_SEARCH = "searchButton";
	public static final String POST_ACTION_VOLUME_BUTTON = "volumeButton";

	public static final String POST_ACTION_ENTRY_BUTTON = "entryButton";

	@Override
	public boolean execute(String action, String rawArgs,
			final HGamePluginCallbackContext callbackContext)
			throws JSONException {
		// Handled actions return true and anything else goes to the base class; rawArgs is passed
		// to goToUrl unchanged as the URL.
		if (action.equals(HGamePluginConfig.PLUGIN_APP_SERVICE_ACTION_GO_TO_URL)) {
			goToUrl(rawArgs);
			return true;
		}
		if (action.equals(HGamePluginConfig.PLUGIN_APP_SERVICE_ACTION_BACK_TO_APP)) {
			backToApp();
			return true;
		}
		return super.execute(action, rawArgs, callbackContext);
	}

	/**
	 * 打开URL页面
	 * 
	 * @param url
	 */
	public void goToUrl(String url) {
		// A null or empty URL does nothing, so no intent is fired with an empty Uri.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Uri uri = Uri.parse(url);
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		mActivityInterface.getActivity().startActivity(in);
	}

	/**
	 * 两秒内连按两次关闭游戏，返回App
	 */
	public void backToApp() {
		// Example: the first press at t=5000 ms (last is 0) shows the toast and stores 5000. A
		// press at 6500 is 1500 ms later, within 2000, so onCloseApp runs. A press at 7200 instead
		// is 2200 ms later, so it shows the toast again and restarts the window.
		if (System.currentTimeMillis() - mLastClickTime > 2 * 1000) {
			mLastClickTime = System.currentTimeMillis();
			Toast.makeText(mActivityInterface.getActivity(), "再按一次关闭游戏",
					Toast.LENGTH_SHORT).show();
		} else {
			mActivityInterface.onCloseApp();
		}

	}

	@Override
	public void onDestroy() {
		Log.d("Test", "onDestroy");
		mActivityInterface.getActivity().unregisterReceiver(telephonyReceiver);
		mActivityInterface.getActivity().unregisterReceiver(networkReceiver);
	}

	/**
	 * Each send helper wraps a SUCCESS AppResult (with an empty message unless a value is passed)
	 * and posts it on its own config channel with the fixed argument "1".
	 */
	private void sendBackButtonResult() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_BACK_BUTTON, "1");
	}

	private void sendEndCallButton() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_END_CALL_BUTTON, "1");
	}

	private void sendEntryButtonResult() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_ENTRY_BUTTON, "1");
	}

	private void sendKeyboard(String value) {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, value);
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_KEYBOARD, "1");
	}

	private void sendMenuButton() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_MENU_BUTTON, "1");
	}

	private void sendOffline() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_OFFLINE, "1");
	}

	private void sendOnline(String value) {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, value);
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_ONLINE, "1");
	}

	private void sendPauseResult() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_PAUSE, "1");
	}

	private void sendResumeResult() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_RESUME, "1");
	}

	private void sendRotation(String value) {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, value);
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_ROTATION, "1");
	}

	private void sendSearchButton() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_SEARCH, "1");
	}

	private void sendStartCallButton() {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_START_CALL_BUTTON, "1");
	}

	private void sendVolumeButton(String value) {
		AppResult result = new AppResult(
				HGamePluginResult.Status.SUCCESS, value);
		mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_VOLUME_BUTTON, "1");
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		// The base class handles the pause first; only then is the page told.
		sendPauseResult();
	}

	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
		sendResumeResult();
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Back and menu return true at once and skip the base handler. Keyboard, rotation, search,
		// volume and entry send their result and still fall through to super.onMessage, as unknown
		// ids do.
		if (id.equals(POST_ACTION_BACK_BUTTON)) {
			sendBackButtonResult();
			return true;
		}
		if (id.equals(POST_ACTION_MENU_BUTTON)) {
			sendMenuButton();
			return true;
		}
		if (id.equals(POST_ACTION_KEYBOARD)) {
			// For these ids data must be a String, or the cast throws ClassCastException.
			sendKeyboard((String) data);
		} else if (id.equals(POST_ACTION_ROTATION)) {
			sendRotation((String) data);
		} else if (id.equals(POST_ACTION_SEARCH)) {
			sendSearchButton();
		} else if (id.equals(POST_ACTION_VOLUME_BUTTON)) {
			sendVolumeButton((String) data);
		} else if (id.equals(POST_ACTION_ENTRY_BUTTON)) {
			sendEntryButtonResult();
		}
		return super.onMessage(id, data);
	}

	/**
	 * 重载
	 */
	@Override
	public Object onPostResult(String id,HGamePluginResult result) {
		// For back, the caller's result is forwarded as it is and true is returned. For menu, a
		// fresh empty menu result is sent in place of result, and the base class still runs.
		if(id.equals(POST_ACTION_BACK_BUTTON)){
			mWebView.sendPluginResult(result, HGamePluginConfig.PLUGIN_APP_BACK_BUTTON, "1");
			return true;
		}
		if(id.equals(POST_ACTION_MENU_BUTTON)){
			sendMenuButton();
		}
		return super.onPostResult(id,result);
	}

	private String getConnectionInfo(NetworkInfo networkInfo) {
		String type = "none";
		// A null NetworkInfo (no active network) and a known but disconnected network both give
		// "none".
		if ((networkInfo != null) && (networkInfo.isConnected())) {
			type = CommonUtils.getType(networkInfo);
		}
		return type;
	}

	private void initNetworkReceiver() {
		this.connectivityManager = (ConnectivityManager) mActivityInterface
				.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The null check creates and registers the receiver only once, even if this method runs
		// again; the manager and filter are still rebuilt on each call.
		if (this.networkReceiver == null) {
			this.networkReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// The active network is read when the broadcast arrives, so the reported type
					// is the current one.
					HGameAppPlugin.this
							.updateConnectionInfo(HGameAppPlugin.this.connectivityManager
									.getActiveNetworkInfo());
				}
			};
			mActivityInterface.getActivity().registerReceiver(
					this.networkReceiver, filter);
		}
	}

	private void initTelephonyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter
				.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Unlike the network receiver, this receiver is created and registered anew on every call.
		this.telephonyReceiver = new BroadcastReceiver() {
			/**
			 * 通话接听邀请/通话
			 */
			public void onReceive(Context context, Intent intent) {
				// Skips null intents and broadcasts without a state extra before reading the
				// state.
				if ((intent != null)
						&& (intent.getAction().equals(
								TelephonyManager.ACTION_PHONE_STATE_CHANGED))
						&& (intent.hasExtra(TelephonyManager.EXTRA_STATE))) {
					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
					// Ringing and off-hook both report a call start, so an answered call sends
					// start twice, once when it rings and once when it goes off-hook; idle sends
					// the end.
					if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
						HGameAppPlugin.this.sendStartCallButton();
					else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						HGameAppPlugin.this.sendStartCallButton();
					} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						HGameAppPlugin.this.sendEndCallButton();
						return;
					}
				}
			}
		};
		mActivityInterface.getActivity().registerReceiver(
				this.telephonyReceiver, filter);
	}

	/**
	 * 初始化插件
	 */
	@Override
	public void pluginInitialize() {
		// Registers the action names scripts may call on the app service, then hooks up the
		// receivers, which need mActivityInterface's activity.
		ArrayList<String> actions = new ArrayList<String>();
		actions.add(HGamePluginConfig.PLUGIN_APP_SERVICE_ACTION_BACK_TO_APP);
		actions.add(HGamePluginConfig.PLUGIN_APP_SERVICE_ACTION_CHECK_INTERFACE);
		actions.add(HGamePluginConfig.PLUGIN_APP_SERVICE_ACTION_GO_TO_URL);
		HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_APP_SERVICE_NAME, actions);

		initTelephonyReceiver();
		initNetworkReceiver();
	}

	private void updateConnectionInfo(NetworkInfo networkInfo) {
		String type = getConnectionInfo(networkInfo);
		// Any type other than "none" is passed to the page as the online value.
		if (type.equals("none"))
			sendOffline();
		else
			sendOnline(type);
	}

	@Override
	public Object syncExecute(String action, String args, HGamePluginCallbackContext callbackContext) throws JSONException {
		// Only the interface check is answered synchronously; every other action gives null.
		if(action.equals(HGamePluginConfig.PLUGIN_APP_SERVICE_ACTION_CHECK_INTERFACE))
			return checkInterface();
		return null;
	}

	public String checkInterface() {
		// Returns whatever HGamePluginConfig reports as the active actions.
		return HGamePluginConfig.getActiveActions();
	}
}
