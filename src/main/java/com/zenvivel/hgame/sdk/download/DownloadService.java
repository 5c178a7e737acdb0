/*
 * Each start command turns its extras into a DownloadBaseInfo, records the URL as the last update
 * and runs a DownloadThread. The thread's listener stores the outcome through CommonUtils and
 * stops the service for that start id.
 */
package com.zenvivel.hgame.sdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvivel.hgame.sdk.plugin.HGameMCPlugin;
import com.zenvivel.hgame.sdk.util.CommonUtils;

/**
 * 微端更新下载服务：按 intent_url、intent_path、intent_name 下载 APK，记录结果后停止
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null) {
			// With no intent there is nothing to download, so this start ends at once.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final DownloadBaseInfo baseInfo = new DownloadBaseInfo();
		baseInfo.baseUrl = intent.getStringExtra("intent_url");
		baseInfo.baseFilePath = intent.getStringExtra("intent_path");
		baseInfo.baseFileName = intent.getStringExtra("intent_name");
		// Recorded before the download starts, so the URL is kept even when the download fails.
		CommonUtils.setLastUpdateMCUrl(this, baseInfo.baseUrl);
		new DownloadThread(baseInfo, new DownloadListener() {
			@Override
			public void onSuccess(DownloadBaseInfo info) {
				// Plain concatenation, so intent_path needs its trailing separator, e.g. "/a/" +
				// "b.apk".
				CommonUtils.setLastUpdateLocalFilePath(DownloadService.this, info.baseFilePath + info.baseFileName);
				CommonUtils.setLastUpdateStatus(DownloadService.this, HGameMCPlugin.MC_DOWNLOAD_STATUS_SUCCESS);
				// stopSelf(startId) stops the service only if no newer start has arrived, so a
				// later download keeps it running.
				stopSelf(startId);
			}

			@Override
			public void onError(String errorMsg) {
				CommonUtils.setLastUpdateStatus(DownloadService.this, HGameMCPlugin.MC_DOWNLOAD_STATUS_FAIL);
				stopSelf(startId);
			}

			@Override
			public void onProgress(long currentBytes, long totalBytes) {
			}
		}, this).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; start commands alone drive the service.
		return null;
	}
}
