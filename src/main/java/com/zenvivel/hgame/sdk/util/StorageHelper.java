/*
 * Stateless free-space check: getInstance ignores its context and verifySpace ignores destination.
 */
package com.zenvivel.hgame.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * 存储空间检查
 */
public class StorageHelper {

    private StorageHelper() {
    }

    public static StorageHelper getInstance(Context context) {
        return new StorageHelper();
    }

    /**
     * path 所在分区的可用空间是否不少于 size 字节
     */
    public boolean verifySpace(int destination, String path, long size) {
        // getUsableSpace gives 0 for a path that names no partition, so a missing path fails any
        // positive size.
        return new File(path).getUsableSpace() >= size;
    }
}
