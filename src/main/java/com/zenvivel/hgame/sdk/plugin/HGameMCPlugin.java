package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.HGameConst;
import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.download.DownloadService;
import com.zenvivel.hgame.sdk.download.DownloadUtils;
import com.zenvivel.hgame.sdk.model.DeviceInfo;
import com.zenvivel.hgame.sdk.model.InputBuilder;
import com.zenvivel.hgame.sdk.model.InstalledApps;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.mc.MicroClientInfo;
import com.zenvivel.hgame.sdk.util.AESCryptHelper;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.sdk.util.Config;
import com.zenvivel.hgame.sdk.util.Const;
import com.zenvivel.hgame.sdk.util.InstalledAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.json.JSONException;

public class HGameMCPlugin extends HGamePlugin {
    public static final String POST_REPORT_INSTALLED_APPS = "reportInstallapp";
    public static final String POST_REPORT_DEVICE_INFO = "reportDeviceInfo";

    public static final String MC_DOWNLOAD_STATUS_SUCCESS = "success";
    public static final String MC_DOWNLOAD_STATUS_FAIL = "fail";
    public static final String MC_DOWNLOAD_STATUS_CANCEL = "cancel";

    public final static long REPORT_INSTALLED_APPS_DURATION = 3600 * 24 * 1000;
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    @Override
    public boolean execute(String action, String paramsStr, HGamePluginCallbackContext callbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE)) {
            clearWebViewCache(paramsStr);
            return true;
        }
        if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT)) {
            if (HGameActivity.getCurrentOpenCoreType() == HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal() && HGameSDKAndroid.gethGameMicroClientOpenType().equals("xwalk")) {
                Toast.makeText(mActivityInterface.getActivity(), "正在下载微端中，请耐心等待", Toast.LENGTH_SHORT).show();
            } else {
                onUpdateMicroClient(paramsStr);
            }
            return true;
        }

        if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_INSTALL_MICRO_CLIENT)) {
            onInstallMicroClient();
            return true;
        }
        return super.execute(action, paramsStr, callbackContext);
    }

    @Override
    public Object onPostResult(final String id, final HGamePluginResult result) {
        return super.onPostResult(id, result);
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (id.equals(POST_REPORT_DEVICE_INFO)) {
            requestReportDeviceInfo();
        } else if (id.equals(POST_REPORT_INSTALLED_APPS)) {
            if (shouldReportInstalledApps()) {
                requestReportInstalledApps();
            }
        }
        return super.onMessage(id, data);
    }

    @Override
    public Object syncExecute(String action, String paramsStr, HGamePluginCallbackContext callbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_MICRO_CLIENT_INFO)) {
            return getMicroClientInfo();
        } else if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_UMENG_TOKEN)) {
            return getUmengToken();
        } else if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN)) {
            return String.valueOf(true);
        }else if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_DEVICE_INFO)) {
            return String.valueOf(onGetDeviceInfo());
        }

        return super.syncExecute(action, paramsStr, callbackContext);
    }

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_MICRO_CLIENT_INFO);
        actions.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE);
        actions.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT);
        actions.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN);
        if (HGameSDKAndroid.gethGameMicroClientCoreType().equals(Const.MC_CORE_TYPE_XWALK)) {
            actions.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_IS_MICRO_CLIENT_XWALK_CORE);
        }
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_MC_SERVICE_NAME, actions);
    }

    private void clearWebViewCache(String paramsStr) {
        boolean includeDiskFiles = paramsStr.equals("true");
        mWebView.clearCache(includeDiskFiles);
    }

    private String onGetDeviceInfo() {
        DeviceInfo.DeviceInforRequest request = new DeviceInfo.DeviceInforRequest();
        request.setNetwork(CommonUtils.getNetworkType(mActivityInterface.getActivity()));
        request.setImei(CommonUtils.getIMEI(mActivityInterface.getActivity()));
        request.setMac(CommonUtils.getMacAddress(mActivityInterface.getActivity()));
        request.setId(CommonUtils.getAndroidID(mActivityInterface.getActivity()));
        request.setVer(CommonUtils.getPackageVersion(mActivityInterface.getActivity()));
        request.setInfo(CommonUtils.getDeviceBaseInfo(mActivityInterface.getActivity()));
        request.setLastTrafficBytes(CommonUtils.getTotalBytes(mActivityInterface.getActivity()));
        request.setIdMd5(CommonUtils.getAndroidIdMd5(mActivityInterface.getActivity()));
        request.setPt(HGameSDKAndroid.gethGameMicroClientPtName());
        request.setApp_id(HGameSDKAndroid.gethGameMicroClientAppId());
        request.setGameid(HGameSDKAndroid.gethGameMicroClientGameId());
        String deviceInfoAES = "";
        try {
            deviceInfoAES = AESCryptHelper.encrypt(AES_KEY, new Gson().toJson(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfoAES;
    }

    private String getMicroClientInfo() {
        MicroClientInfo microClientInfo = new MicroClientInfo();
        microClientInfo.mc_app_id = HGameSDKAndroid.gethGameMicroClientAppId();
        microClientInfo.mc_game_id = HGameSDKAndroid.gethGameMicroClientGameId();
        microClientInfo.mc_core_type = HGameConst.HGAME_CORE_TYPE;
        microClientInfo.mc_name = HGameSDKAndroid.gethGameMicroClientName();
        microClientInfo.sdk_version = HGameConst.HGAME_SDK_VERSION;
        microClientInfo.mc_version = HGameSDKAndroid.gethGameMicroClientVersion();
        microClientInfo.mc_cpu = CommonUtils.getArchTypeOfPhone(mActivityInterface.getActivity());
        Gson gson = new Gson();
        return gson.toJson(microClientInfo, MicroClientInfo.class);
    }

    private void onInstallMicroClient() {
        if (CommonUtils.getLastUpdateStatus(mActivityInterface.getActivity()).equals(MC_DOWNLOAD_STATUS_SUCCESS)) {
            String filePath = CommonUtils.getLastUpdateLocalFilePath(mActivityInterface.getActivity());
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && filePath.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivityInterface.getActivity().startActivity(intent);
                }
            }
        }
    }

    private void onUpdateMicroClient(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent downloadIntent = new Intent(mActivityInterface.getActivity(), DownloadService.class);
            downloadIntent.putExtra("intent_url", url);
            downloadIntent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mActivityInterface.getActivity()));
            downloadIntent.putExtra("intent_name", "mc_" + System.currentTimeMillis() + ".apk");
            mActivityInterface.getActivity().startService(downloadIntent);
        }
    }

    private String getUmengToken() {
        return "";
    }

    private void requestReportDeviceInfo() {
        try {
            DeviceInfo.DeviceInforRequest request = new DeviceInfo.DeviceInforRequest();
            request.setNetwork(CommonUtils.getNetworkType(mActivityInterface.getActivity()));
            request.setImei(CommonUtils.getIMEI(mActivityInterface.getActivity()));
            request.setMac(CommonUtils.getMacAddress(mActivityInterface.getActivity()));
            request.setId(CommonUtils.getAndroidID(mActivityInterface.getActivity()));
            request.setVer(CommonUtils.getPackageVersion(mActivityInterface.getActivity()));
            request.setInfo(CommonUtils.getDeviceBaseInfo(mActivityInterface.getActivity()));
            request.setLastTrafficBytes(CommonUtils.getTotalBytes(mActivityInterface.getActivity()));
            request.setIdMd5(CommonUtils.getAndroidIdMd5(mActivityInterface.getActivity()));
            request.setApp_id(HGameSDKAndroid.gethGameMicroClientAppId());
            request.setGameid(HGameSDKAndroid.gethGameMicroClientGameId());

            DeviceInfo.Input input = new DeviceInfo.Input();
            try {
                input.setInfo(AESCryptHelper.encrypt(AES_KEY, new Gson().toJson(request)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            callApi(Config.HGAME_REPORT_DEVICE_INFO, input, DeviceInfo.class);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean shouldReportInstalledApps() {
        long lastTime = CommonUtils.getLastReportInstalledApps(mActivityInterface.getActivity());
        if (System.currentTimeMillis() - lastTime > REPORT_INSTALLED_APPS_DURATION) {
            return true;
        } else {
            return false;
        }
    }

    private void requestReportInstalledApps() {
        try {
            InstalledApps.Input input = new InstalledApps.Input();
            try {
                input.setList(AESCryptHelper.encrypt(AES_KEY, InstalledAppUtils.getInstance(mActivityInterface.getActivity()).getInstalledAppStr()));
                InstalledApps.InstalledAppDeviceInfo installedAppDeviceInfo = new InstalledApps.InstalledAppDeviceInfo();
                installedAppDeviceInfo.setApp_id(HGameSDKAndroid.gethGameMicroClientAppId());
                installedAppDeviceInfo.setInfo(CommonUtils.getDeviceBaseInfo(mActivityInterface.getActivity()));
                installedAppDeviceInfo.setId(CommonUtils.getAndroidID(mActivityInterface.getActivity()));
                input.setInfo(AESCryptHelper.encrypt(AES_KEY, new Gson().toJson(installedAppDeviceInfo)));
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callApi(Config.HGAME_REPORT_INSTALLED_APPS, input, InstalledApps.class);
            CommonUtils.setLastReportInstalledApps(mActivityInterface.getActivity(), System.currentTimeMillis());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void callApi(String url, InputBuilder builder, Class responseType) {
        OkHttpClient client = new OkHttpClient();
        try {
            HttpEntity entity = builder.buildEntity();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            entity.writeTo(body);
            RequestBody requestBody = RequestBody.create(MediaType.parse(entity.getContentType().getValue()), body.toByteArray());
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = client.newCall(request).execute();
            //判断请求是否成功
            if (response.isSuccessful()) {
                Log.d("THIRD_SDK","success report network");


            }else{
                Log.d("THIRD_SDK","failed report network");

            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
