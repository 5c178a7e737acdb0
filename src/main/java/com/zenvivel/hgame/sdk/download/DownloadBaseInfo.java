/*
 * Mutable record that DownloadService fills and DownloadThread receives; DownloadService leaves
 * baseFileMD5 null.
 */
package com.zenvivel.hgame.sdk.download;

/**
 * 下载基本信息：地址、保存目录、文件名和可选的 md5
 */
public class DownloadBaseInfo {
	public String baseUrl;
	public String baseFilePath;
	public String baseFileName;
	public String baseFileMD5;
}
