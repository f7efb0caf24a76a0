/*
 * Hashes bytes with the JDK's MD5 MessageDigest and renders the 16-byte digest through AesUtil as
 * 32 uppercase hex digits.
 */
package com.example.bletohud.bleDevice;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * The MD5 digest as 32 hex digits.
     */
    public static String getMD5String(byte[] bytes) {
        try {
            return AesUtil.parseByte2HexStr(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // rather than passed to callers.
            throw new IllegalStateException(e);
        }
    }
}
