/*
 * Creates a home-screen shortcut that relaunches the game at a given URL. execute validates the
 * JSON arguments in createShortCutPrepare, which packs name and url into a Message aimed at
 * shortCutHandler and starts DownloadTouchIcon to fetch the logo in the background. The task
 * stores the decoded bitmap in the message bundle, attaches the callback context as msg.obj and
 * sends the message. The handler then builds and broadcasts the launcher's install-shortcut
 * intent, shows a toast and reports success. Invalid arguments are reported as a failure at once,
 * and no download starts.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.shortcut.ShortCutData;
import com.zenvivel.hgame.sdk.util.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.json.JSONException;

public class HGameShortCutPlugin extends HGamePlugin {

    private static final String CREATE_SUCCESS_TOAST = "已添加游戏至桌面";
    public static final String INTENT_DATA_SCHEME = "hgame";
    public static final String INTENT_ACTION_START_GAME = "com.zenvivel.hgame.sdk.START_GAME";

    /**
     * Message.what value that marks a prepared shortcut message; shortCutHandler ignores any other
     * code.
     */
    private static final int CREATE_SHORT_CUT = 1;

    private static final String BUNDLE_URL = "bundle_url";
    private static final String BUNDLE_NAME = "bundle_name";
    private static final String DOWNLOAD_ICON = "bundle_download_icon";

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the plugin; createShortCut runs there, not on the download thread.
     */
    private Handler shortCutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CREATE_SHORT_CUT) {
                Bundle b = msg.getData();
                createShortCut(b);
                // Success is reported after the broadcast whether or not an icon was downloaded;
                // msg.obj holds the context that DownloadTouchIcon set just before sending.
                sendCreateShortCutSuccessResult((HGamePluginCallbackContext) msg.obj);
            }
        };
    };

    private void createShortCut(Bundle messageData) {
        String name = messageData.getString(BUNDLE_NAME);
        // The marker extends an existing query, e.g. "host/g?id=7" becomes
        // "host/g?id=7&from=shortcut", or starts one: "host/g" becomes "host/g?from=shortcut".
        String url = messageData.getString(BUNDLE_URL);
        url += (url.contains("?") ? "&" : "?") + "from=shortcut";
        // Null when the download failed, returned a non-200 status, or could not be decoded. The
        // broadcast then carries no icon and the launcher uses its default one.
        Bitmap icon = messageData.getParcelable(DOWNLOAD_ICON);
        // build intent

        Intent shortCutIntent = new Intent();
        // The START_GAME action with CATEGORY_DEFAULT lets an activity with a matching intent
        // filter receive the tap; SINGLE_TOP delivers it to onNewIntent when that activity is
        // already on top.
        shortCutIntent.setAction(INTENT_ACTION_START_GAME);
        shortCutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shortCutIntent.setData(Uri.parse(INTENT_DATA_SCHEME + "://" + url));
        // getDimension returns pixels, which the cast truncates: 48dp at density 1.5 gives 72.0f,
        // so 72, used for both the width and height of the scaled icon.
        int size = (int) mActivityInterface.getActivity().getResources().getDimension(android.R.dimen.app_icon_size);
        final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second copy of an identical shortcut.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, CommonUtils.createScaleIconBitmap(icon, size, size));
        }
        // The toast follows the broadcast unconditionally; sendBroadcast gives no confirmation
        // that a launcher installed anything.
        mActivityInterface.getActivity().sendBroadcast(intent);
        Toast.makeText(mActivityInterface.getActivity(), CREATE_SUCCESS_TOAST, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE);
        // createShortCut is in registerAction's false list, so this action is stored as false in
        // the active table.
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_NAME, actions);
    }

    @Override
    public boolean execute(String action, String rawArgs,
            HGamePluginCallbackContext fromActivityCallbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE)) {
            // Set first so that both the failure result below and the later success result from
            // shortCutHandler go to hdJsConn.createShortCutCallback.
            fromActivityCallbackContext.setCallbackName(HGamePluginConfig.PLUGIN_SHORT_CUT_CALLBACK_METHOD);
            try {
                createShortCutPrepare(rawArgs, fromActivityCallbackContext);
            } catch (IllegalArgumentException | JsonSyntaxException e) {
                sendCreateShortCutFailResult(fromActivityCallbackContext);
            }
            // Returns true even on failure, because the failure has already been reported through
            // the callback.
            return true;
        }
        return super.execute(action, rawArgs, fromActivityCallbackContext);
    }

    private void createShortCutPrepare(String data, HGamePluginCallbackContext fromActivityCallbackContext)
            throws IllegalArgumentException {
        // Rejects null or empty strings before parsing; the input "null" still parses to null and
        // is caught by the next check.
        if (TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException();
        }
        ShortCutData shortCutData = new Gson().fromJson(data, ShortCutData.class);
        if (shortCutData == null) {
            throw new IllegalArgumentException();
        }
        // Only url is required. A null name goes into the bundle as it is, and a null logoUrl
        // makes the request throw inside the task, so the shortcut is made without an icon.
        if (TextUtils.isEmpty(shortCutData.url)) {
            throw new IllegalArgumentException();
        }
        // The message is bound to shortCutHandler now, carrying name and url in its data bundle,
        // but it is sent only after the download finishes.
        Message m = Message.obtain(shortCutHandler, CREATE_SHORT_CUT);
        Bundle b = new Bundle();
        b.putString(BUNDLE_NAME, shortCutData.name);
        b.putString(BUNDLE_URL, shortCutData.url);
        m.setData(b);
        // Passes null as the user agent; from here only the task sends the message.
        new DownloadTouchIcon(m, null, fromActivityCallbackContext).execute(shortCutData.logoUrl);
    }

    private void sendCreateShortCutFailResult(HGamePluginCallbackContext fromActivityCallbackContext) {
        fromActivityCallbackContext.sendPluginResult(new HGamePluginResult(HGamePluginResult.Status.ERROR, "fail", "创建失败"));
    }

    private void sendCreateShortCutSuccessResult(HGamePluginCallbackContext fromActivityCallbackContext) {
        fromActivityCallbackContext.sendPluginResult(new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "创建成功"));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Background task that fills in the icon and then sends the message it was given, whether or
     * not the download succeeds; the outcome travels in the message, so the task returns nothing.
     */
    class DownloadTouchIcon extends AsyncTask<String, Void, Void> {
        private Message iconMessage;
        private String iconUserAgent;
        private HGamePluginCallbackContext shortCutCallbackContext;

        public DownloadTouchIcon(Message msg, String userAgent, HGamePluginCallbackContext callbackContext) {
            iconMessage = msg;
            iconUserAgent = userAgent;
            shortCutCallbackContext = callbackContext;
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Only the first URL is used; execute passes the single logoUrl.
            String url = urls[0];
            if (iconMessage != null) {

                AndroidHttpClient client = null;
                HttpGet request = null;
                try {
                    client = AndroidHttpClient.newInstance(iconUserAgent);
                    request = new HttpGet(url);

                    // Redirects are followed so that an icon URL which forwards elsewhere still
                    // resolves.
                    HttpClientParams.setRedirecting(
                            client.getParams(), true);

                    HttpResponse response = client.execute(request);
                    // A status other than 200, a missing entity or stream, or data decodeStream
                    // cannot decode leaves no usable bitmap under DOWNLOAD_ICON.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();

                        if (entity != null) {
                            InputStream content = entity.getContent();
                            if (content != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(content, null, null);

                                if (iconMessage != null) {
                                    // getData returns the bundle set in createShortCutPrepare, so
                                    // the bitmap travels with name and url.
                                    iconMessage.getData().putParcelable(DOWNLOAD_ICON, bitmap);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Aborting releases the connection, and the exception itself is dropped, so
                    // the message is still sent below without an icon.
                    if (request != null) {
                        request.abort();
                    }
                } finally {
                    if (client != null) {
                        // Closed on every path, after success or failure.
                        client.close();
                    }
                }
            }
            if (iconMessage != null) {
                // obj carries the callback context so the handler can report success to the same
                // caller.
                iconMessage.obj = shortCutCallbackContext;
                // Queues the message on shortCutHandler's looper, where createShortCut and the
                // success result run.
                iconMessage.sendToTarget();
            }
            return null;
        }

    }
}
