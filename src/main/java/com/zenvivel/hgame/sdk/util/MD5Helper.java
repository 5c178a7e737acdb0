/*
 * Computes MD5 digests, either of a string's UTF-8 bytes or of a file read in 8 KB chunks. toHex
 * renders each digest as 32 lower-case hex digits.
 */
package com.zenvivel.hgame.sdk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具：字符串摘要与文件校验，结果为小写十六进制
 */
public class MD5Helper {

    public static String generateMD5FromString(String text) {
        MessageDigest digest = newDigest();
        // A null text throws NullPointerException here.
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    /**
     * 文件不存在或读取失败时返回 false
     */
    public static boolean checkMD5(String filePath, String md5) {
        if (md5 == null) {
            return false;
        }
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return false;
        }
        // The expected value is trimmed and compared without regard to case, so an upper-case or
        // space-padded value still matches.
        return toHex(digest.digest()).equalsIgnoreCase(md5.trim());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops sign extension: byte -1 becomes 255 and prints "ff", and the padding
            // makes byte 10 print "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
