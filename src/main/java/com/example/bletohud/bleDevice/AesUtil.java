/*
 * Converts between byte arrays and hex text, two uppercase digits per byte, in both directions.
 * Md5Util and the tests use it to render digests and whole frames.
 */
package com.example.bletohud.bleDevice;

/**
 * Hex text for bytes: two uppercase digits a byte, and back.
 */
public class AesUtil {

    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // The mask turns a negative byte into 0..255, so -1 prints as FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        // The length is halved, so an odd-length string loses its last digit; a pair that is not
        // hex throws NumberFormatException.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
