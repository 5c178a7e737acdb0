/*
 * Picks where downloads are cached and creates their directories. getLocalPathRoot prefers the
 * app's external cache when storage is mounted and that directory is readable and writable,
 * otherwise the internal cache. Every root ends with a separator, so a file name can be appended
 * directly.
 */
package com.zenvivel.hgame.sdk.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载业务需要的工具类，所有的静态方法并且提供共有
 */
public class DownloadUtils {

	/**
	 * 生成保存文件
	 * @param context  上下文
	 * @param path	   路径
	 * @param fileName 文件名
	 * @param length   文件大小
	 * @throws DownloadThread.StopRequestException 无法生成文件
	 */
	public static void generateSaveFile(Context context,String path, String fileName, long length)throws DownloadThread.StopRequestException {
		//建立文件目录
	    File storePath = new File(path);
	    // Only makes sure the directory exists; context, fileName and length play no part and
	    // nothing is thrown here.
	    if(!storePath.exists()){
	    	storePath.mkdirs();
	    }
	}

	
	public static String getExternalLocalPathRoot(Context context){
		File cacheDir = context.getExternalCacheDir();
		// When getExternalCacheDir returns null the path is built by hand under the external
		// storage root.
		return cacheDir == null ? Environment.getExternalStorageDirectory() + "/Android/data/" 
    		+ context.getPackageName() + "/cache/" : cacheDir.getPath() + File.separator;
	}
	
	public static String getInternalLocalPathRoot(Context context){
		return context.getCacheDir().getPath() + File.separator;
	}
	
    public static String getLocalPathRoot(Context context){
    	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	boolean sdCardReadOnly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    	if(sdCardExist && !sdCardReadOnly){
    		String externalRoot = getExternalLocalPathRoot(context);
    		File cacheDir = new File(externalRoot);
    		if(cacheDir.canRead() && cacheDir.canWrite()){
    			return externalRoot;
    		}
    	}
    	return getInternalLocalPathRoot(context);
    }
}
