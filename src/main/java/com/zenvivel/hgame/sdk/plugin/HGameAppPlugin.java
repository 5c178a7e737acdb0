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

/**
 * Plugin for the "App" actions. It opens URLs, closes the game on a double back press, and passes
 * back and OK key events to the page.
 */
public class HGameAppPlugin extends HGamePlugin {
	private BroadcastReceiver telephonyReceiver;
	private ConnectivityManager connectivityManager;
	private BroadcastReceiver networkReceiver;
	private long mLastClickTime;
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
		// goToUrl and backToApp are handled here, and checkInterface is answered by syncExecute.
		// Any other action falls through to the base class.
		if (action.equals("goToUrl")) {
			goToUrl(rawArgs);
			return true;
		}
		if (action.equals("backToApp")) {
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
		// Null or empty input opens nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Any activity that handles ACTION_VIEW for this URI is started; startActivity throws if
		// none does.
		Uri uri = Uri.parse(url);
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		mActivityInterface.getActivity().startActivity(in);
	}

	/**
	 * 两秒内连按两次关闭游戏，返回App
	 */
	public void backToApp() {
		// A first press, or one more than 2000 ms after the last, only shows a hint and stores the
		// time. A press within 2000 ms closes. Presses at 0 and 1500 ms close; at 0 and 2500 ms
		// the second one restarts the window.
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
		// Requires pluginInitialize to have run, since both receivers must be registered before
		// they are unregistered.
		mActivityInterface.getActivity().unregisterReceiver(telephonyReceiver);
		mActivityInterface.getActivity().unregisterReceiver(networkReceiver);
	}

	private void sendBackButtonResult() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		// The page gets the back key through its ui.onTvBack callback with argument "1".
		mWebView.sendPluginResult(localPluginResult, "ui.onTvBack", "1");
	}

	private void sendEndCallButton() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_END_CALL_BUTTON, "1");
	}

	private void sendEntryButtonResult() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, "ui.onTvOk", "1");
	}

	private void sendKeyboard(String paramBoolean) {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, paramBoolean);
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_KEYBOARD, "1");
	}

	private void sendMenuButton() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_MENU_BUTTON, "1");
	}

	private void sendOffline() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_OFFLINE, "1");
	}

	private void sendOnline(String paramBoolean) {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, paramBoolean);
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_ONLINE, "1");
	}

	private void sendPauseResult() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_PAUSE, "1");
	}

	private void sendResumeResult() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_RESUME, "1");
	}

	private void sendRotation(String paramBoolean) {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, paramBoolean);
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_ROTATION, "1");
	}

	private void sendSearchButton() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_SEARCH, "1");
	}

	private void sendStartCallButton() {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, "");
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_START_CALL_BUTTON, "1");
	}

	private void sendVolumeButton(String paramBoolean) {
		AppResult localPluginResult = new AppResult(
				HGamePluginResult.Status.SUCCESS, paramBoolean);
		mWebView.sendPluginResult(localPluginResult, HGamePluginConfig.PLUGIN_APP_VOLUME_BUTTON, "1");
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		sendPauseResult();
	}

	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
		sendResumeResult();
	}

	@Override
	public Object onMessage(String paramString, Object paramObject) {
		// Back and menu return true here. The other known actions reach the base class after their
		// send call, and unknown names go straight to it.
		if (paramString.equals(POST_ACTION_BACK_BUTTON)) {
			sendBackButtonResult();
			return true;
		}
		if (paramString.equals(POST_ACTION_MENU_BUTTON)) {
			sendMenuButton();
			return true;
		}
		if (paramString.equals(POST_ACTION_KEYBOARD)) {
			// The payload is cast to String, so these actions must post a String or null.
			sendKeyboard((String) paramObject);
		} else if (paramString.equals(POST_ACTION_ROTATION)) {
			sendRotation((String) paramObject);
		} else if (paramString.equals(POST_ACTION_SEARCH)) {
			sendSearchButton();
		} else if (paramString.equals(POST_ACTION_VOLUME_BUTTON)) {
			sendVolumeButton((String) paramObject);
		} else if (paramString.equals(POST_ACTION_ENTRY_BUTTON)) {
			sendEntryButtonResult();
		}
		return super.onMessage(paramString, paramObject);
	}

	/**
	 * 重载
	 */
	@Override
	public Object onPostResult(String paramString,HGamePluginResult result) {
		// A back result built by the caller goes to the page unchanged. Menu still falls through
		// to the base class.
		if(paramString.equals(POST_ACTION_BACK_BUTTON)){
			mWebView.sendPluginResult(result, "ui.onTvBack", "1");
			return true;
		}
		if(paramString.equals(POST_ACTION_MENU_BUTTON)){
			sendMenuButton();
		}
		return super.onPostResult(paramString,result);
	}

	private String getConnectionInfo(NetworkInfo paramNetworkInfo) {
		String type = "none";
		// A missing or disconnected network reports "none", which updateConnectionInfo treats as
		// offline.
		if ((paramNetworkInfo != null) && (paramNetworkInfo.isConnected())) {
			type = CommonUtils.getType(paramNetworkInfo);
		}
		return type;
	}

	private void initNetworkReceiver() {
		this.connectivityManager = (ConnectivityManager) mActivityInterface
				.getActivity().getSystemService("connectivity");
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The null check keeps a second call from registering a second receiver.
		if (this.networkReceiver == null) {
			this.networkReceiver = new BroadcastReceiver() {
				public void onReceive(Context paramContext, Intent paramIntent) {
					// Reads the active network on each broadcast instead of the intent's extras.
					HGameAppPlugin.this
							.updateConnectionInfo(HGameAppPlugin.this.connectivityManager
									.getActiveNetworkInfo());
				}
			};
			mActivityInterface.getActivity().registerReceiver(
					this.networkReceiver, localIntentFilter);
		}
	}

	private void initTelephonyReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction("android.intent.action.PHONE_STATE");
		this.telephonyReceiver = new BroadcastReceiver() {
			/**
			 * 通话接听邀请/通话
			 */
			public void onReceive(Context paramContext, Intent paramIntent) {
				// Broadcasts without a state extra are ignored. Ringing and off-hook both count as
				// a call start, and idle counts as its end.
				if ((paramIntent != null)
						&& (paramIntent.getAction().equals(
								"android.intent.action.PHONE_STATE"))
						&& (paramIntent.hasExtra("state"))) {
					String str = paramIntent.getStringExtra("state");
					if (str.equals(TelephonyManager.EXTRA_STATE_RINGING))
						HGameAppPlugin.this.sendStartCallButton();
					else if (str.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						HGameAppPlugin.this.sendStartCallButton();
					} else if (str.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						HGameAppPlugin.this.sendEndCallButton();
						return;
					}
				}
			}
		};
		mActivityInterface.getActivity().registerReceiver(
				this.telephonyReceiver, localIntentFilter);
	}

	/**
	 * 初始化插件
	 */
	@Override
	public void pluginInitialize() {
		// Registers the action names this plugin answers under "App", then starts both receivers.
		ArrayList<String> MY_POST_ACTIONS = new ArrayList<String>();
		MY_POST_ACTIONS.add("backToApp");
		MY_POST_ACTIONS.add("checkInterface");
		MY_POST_ACTIONS.add("goToUrl");
		HGamePluginConfig.registerAction("App", MY_POST_ACTIONS);

		initTelephonyReceiver();
		initNetworkReceiver();
	}

	private void updateConnectionInfo(NetworkInfo paramNetworkInfo) {
		String str = getConnectionInfo(paramNetworkInfo);
		// Any type other than "none" is passed on as the online state.
		if (str.equals("none"))
			sendOffline();
		else
			sendOnline(str);
	}

	@Override
	public Object syncExecute(String action, String args, HGamePluginCallbackContext callbackContext) throws JSONException {
		// Only checkInterface returns a value here; any other action yields null.
		if(action.equals("checkInterface"))
			return checkInterface();
		return null;
	}

	public String checkInterface() {
		return HGamePluginConfig.getActiveActions();
	}
}
