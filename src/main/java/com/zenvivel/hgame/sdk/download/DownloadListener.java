/*
 * Callbacks through which DownloadService records a download's outcome and then stops itself.
 */
package com.zenvivel.hgame.sdk.download;

/**
 * 下载监听器，回调在下载线程上执行
 */
public interface DownloadListener {
	void onSuccess(DownloadBaseInfo baseInfo);

	void onError(String errorMsg);

	void onProgress(long currentBytes, long totalBytes);
}
