/*
 * File utilities: work out MIME types from content URIs or file extensions, rename, delete and
 * copy files, clear a directory's files with an optional suffix filter, prepare a save path, and
 * check a file's MD5. All deletions go through deleteFile, and renameFile and copyFile both remove
 * an existing target first. Exceptions are mostly caught and printed, and they show up as false
 * return values, not as thrown errors.
 */
package com.zenvivel.hgame.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Given a content: URI, returns the mime type for the referenced asset.
     * Given a file: URI, returns the mime type based on the file's extension,
     * as found in the mime.types file. Finally, if a mime type cannot be determined, null is
     * returned.
     * @param uriString the URI string of a file.
     * @param context the current context.
     * @return the mime type, or null.
     */
    public static String getMimeType(String uriString, Context context) {
        String mimeType = null;
        Uri uri = Uri.parse(uriString);
        if (uriString.startsWith("content://")) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            // uri.getPath 解码 处理unicode 乱码问题
            String uriPath = uri.getPath();
            mimeType = getMimeTypeForExtension(uriPath);
        }
        return mimeType;
    }

    /**
     * Returns the mime type based on the file's extension,
     * as found in the mime.types file. Finally, if a mime type cannot be determined, null is
     * returned.
     * @param path the file path of a file.
     * @return the mime type, or null.
     */
    public static String getMimeTypeForExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String extension = null;
        // The extension is whatever follows the last dot. For example, "/d/a.tar.GZ" gives "GZ",
        // which is lower-cased to "gz" before the lookup.
        int lastDot = path.lastIndexOf('.');
        if (lastDot != -1) {
            extension = path.substring(lastDot + 1) ;//取后缀
        }
        if (extension == null) {
            return null;
        }
        extension = extension.toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /*
     * Rename a file in the common file directory
     */
    public static void renameFile(String oldPath, String newPath) {
        // Does nothing when the source is missing. The boolean from renameTo is dropped, so the
        // caller cannot tell whether the rename took place.
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (oldFile.exists()) {
            if (newFile.exists()) {
                deleteFile(newPath);
            }
            oldFile.renameTo(newFile);
        }
    }

    /*
     * Delete a file
     */
    public static boolean deleteFile(String savePathName) {
        // Returns true when the file is absent or delete() ran without throwing. The boolean
        // result of delete() is not checked.
        File file = new File(savePathName);
        try {
            if (file.exists()) {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * Delete files in common file directory
     */
    public static boolean deleteFolderFiles(String path) {
        // A missing path counts as success, and a path that is a plain file deletes nothing and
        // returns true. Only direct children are passed to deleteFile, and nested directories are
        // not descended into.
        try {
            File file = new File(path);
            if (file.exists() == false) {
                return true;
            } else {
                if (file.isDirectory()) {
                    // list() can return null. The loop then throws, and the catch turns that into
                    // false.
                    String[] files = file.list();
                    for (String strFile : files) {
                        deleteFile(new File(file, strFile).getPath());
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * Delete files in common file directory with filters
     */
    public static boolean deleteFolderFilesWithFilters(String path, String[] filters) {
        try {
            File file = new File(path);
            if (file.exists() == false) {
                return true;
            } else {
                if (file.isDirectory()) {
                    String[] files = file.list();
                    for (String strFile : files) {
                        boolean del = false;
                        for (String filter : filters) {
                            // Filters are compared as suffixes of the lower-cased name, so they
                            // must be lower case. For example, ".log" matches "App.LOG", but
                            // ".LOG" matches nothing. A null filters array throws and the method
                            // returns false.
                            if (strFile.toLowerCase().endsWith(filter)) {  // found a match. Delete this file.
                                del = true;
                                break;
                            }
                        }
                        // if file matches filters, delete it
                        if (del)
                            deleteFile(new File(file, strFile).getPath());
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * generate a file path
     */
    public static String generateSaveFile(Context context, String path, String filename, long size) {
        StorageHelper sc = StorageHelper.getInstance(context);
        String int_base=path;
        // path and filename are joined with no separator, so path must end with one. For example,
        // "/x/dl/" plus "a.apk" gives "/x/dl/a.apk".
        String savePathName = int_base + filename;
        File destFolder = new File(int_base);
        // mkdir creates only the last directory level. The results of mkdir and verifySpace are
        // not used.
        destFolder.mkdir();
        sc.verifySpace(0, path, size);
        return savePathName;
    }

    /**
     * 拷贝文件
     **/
    public static boolean copyFile(String srcFileName, String destFileName) {
        // Plain copy: the source is always kept.
        return copyFile(srcFileName, destFileName, false);
    }


    /**
     * 拷贝文件
     **/
    public static boolean copyFile(String srcFileName, String destFileName, boolean isDown)
    {
        boolean isCopy = true;
        File srcFile = new File(srcFileName);

        // A missing source and a directory source both return false before anything is touched.
        if (!srcFile.exists()) {
            LOG.e(TAG, "on copyFileorigin file is a directory");
            isCopy = false;
            return isCopy;
        } else if (srcFile.isDirectory()) {
            LOG.e(TAG, "on copyFileorigin file is a directory");
            isCopy = false;
            return isCopy;
        }

        File destFile = new File(destFileName);

        // Any existing destination is removed first, so a failed copy can leave no destination at
        // all.
        if (destFile.exists()) {
            deleteFile(destFileName);
        }

        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(srcFile);
            fout = new FileOutputStream(destFile);

            byte[] b = new byte[1024];
            int read;
            // Copies in 1 KiB chunks and writes only the bytes read, so the last partial chunk is
            // not padded.
            while ((read = fin.read(b, 0, b.length)) != -1) {
                fout.write(b, 0, read);
            }
        } catch (FileNotFoundException e) {
            isCopy = false;
            e.printStackTrace();
        } catch (IOException e) {
            isCopy = false;
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, even after a failed read or write.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // With isDown the source is deleted only after a copy with no exception, which turns
            // the copy into a move. Any failure keeps the source.
            if(isDown && isCopy){
                deleteFile(srcFileName);
            }
        }

        return isCopy;
    }

    public static boolean fileValid(String filePath, String md5){
        // An empty or null path gives false. Otherwise MD5Helper.checkMD5 compares the file with
        // the expected hash.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return MD5Helper.checkMD5(filePath, md5);
    }

}
