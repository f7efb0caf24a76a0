/*
 * Static helpers for display-unit conversion, time formatting, byte packing, bitmap shrinking and
 * the two outgoing frame formats. intToByteArray32 and intToByteArray16 pack integers big-endian,
 * and the framing methods build on them. getOldWriteData wraps a payload in a 4-byte header plus a
 * CRC-16. getWriteData wraps a payload in a header, length, time, a four-byte value from getToken1
 * and a summed MD5 value. Density and screen size come from the first Context that yields a
 * nonzero value and are then kept in static fields shared by all callers.
 */
package com.example.bletohud.bleDevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class ToolUtil {
    private static final int ONE_SECOND = 1000;
    private static final int ONE_MIN = 1000 * 60;
    private static final int ONE_HOUR = 1000 * 60 * 60;
    /**
     * Cached on first use; 0 means not read yet, so each getter reads again until a nonzero value
     * is stored.
     */
    private static float sDensity;
    private static int sScreenWidth;
    private static int sScreenHeight;

    /**
     * Rounds to nearest by adding 0.5 before truncating: 10 dp at density 2.75 gives 27.5 + 0.5,
     * so 28 px.
     */
    public static int dp2px(Context context, int dp) {
        if (sDensity == 0) {
            sDensity = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * sDensity + 0.5f);
    }

    /**
     * Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10 dp.
     */
    public static int px2dp(Context context, int px) {
        if (sDensity == 0) {
            sDensity = context.getResources().getDisplayMetrics().density;
        }
        return (int) (px / sDensity + 0.5f);
    }

    /**
     * Later calls return the first width read and ignore the context passed; getScreenHeight
     * caches the same way.
     */
    public static int getScreenWidth(Context context) {
        if (sScreenWidth == 0) {
            sScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return sScreenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (sScreenHeight == 0) {
            sScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return sScreenHeight;
    }

    /**
     * Hours appear only when nonzero, and minutes and seconds are always two digits. 3725000 ms
     * gives h=1, m=2, s=5 and "01:02:05"; 65000 ms gives "01:05"; hours past 99 print in full.
     */
    public static String formatTime(long ms) {
        StringBuilder sb = new StringBuilder();
        int h = (int) (ms / ONE_HOUR);
        int m = (int) ((ms % ONE_HOUR) / ONE_MIN);
        int s = (int) (ms % ONE_MIN) / ONE_SECOND;
        if (h != 0) {
            if (h < 10) {
                sb.append("0").append(h).append(":");
            } else {
                sb.append(h).append(":");
            }
        }
        if (m == 0) {
            sb.append("00:");
        } else if (m < 10) {
            sb.append("0").append(m).append(":");
        } else {
            sb.append(m).append(":");
        }
        if (s == 0) {
            sb.append("00");
        } else if (s < 10) {
            sb.append("0").append(s);
        } else {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Null, whitespace-only text and the literal word "null" after trimming (case-sensitive) all
     * count as empty.
     */
    public static boolean isEmpty(String s) {
        return (null == s || s.trim().equals("") || s.trim().equals("null"));
    }

    /**
     * Most significant byte first, so 0x01020304 gives {1, 2, 3, 4}; negatives keep their
     * two's-complement bytes.
     */
    public static byte[] intToByteArray32(int a) {
        return new byte[]{
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x12345 gives {0x23, 0x45}.
     */
    public static byte[] intToByteArray16(int a) {
        return new byte[]{
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

    /// <summary>
    /// modbus校验方式
    /// </summary>
    /// <param name="data">要校验的字节数据</param>
    /// <returns>返回加上帧头和校验值的数据</returns>
    public static byte[] getOldWriteData(byte[] data) {
        // Output is 4 header bytes, the payload, then 2 CRC bytes, so its length is data.length +
        // 6.
        byte[] cmd = new byte[data.length + 6];
        //定义一个变整型变量（双字节），初始值为65535（0xFFFF），即2个字节1111,1111，1111,1111
        int crc = 65535;
        //多项检验值（1010,0000,0000,0001）
        int polynomial = 0xA001;
        byte[] temp;
        // Bitwise CRC-16 over the payload only, shifting right and XORing the polynomial whenever
        // the low bit is set; the header bytes are not covered.
        for (int i = 0; i < data.length; i++) {
            //将泛型数组的每个元素，逐个参与异或运算
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) == 0x01) {
                    crc = (crc >> 1) ^ polynomial;//poly为多项式码
                } else {
                    crc = crc >> 1;
                }
            }
        }
        // intToByteArray16 puts the CRC's high byte first, and that order is what lands in the
        // last two bytes; an empty payload leaves the CRC at 0xFFFF.
        temp = intToByteArray16(crc);
        cmd[0] = -91;
        cmd[1] = 90;
        cmd[2] = 55;
        cmd[3] = -59;
        for (int i = 4; i < cmd.length - 2; i++) {
            cmd[i] = data[i - 4];
        }
        cmd[cmd.length - 2] = temp[0];
        cmd[cmd.length - 1] = temp[1];
        return cmd;
    }

    /**
     * 新版本书写字节
     */
    public static byte[] getWriteData(byte[] datas) {
        // Frame is 4 header bytes, a 4-byte length, 4-byte time in seconds, the payload, 4 bytes
        // from getToken1 and a 4-byte MD5 sum, so a 5-byte payload makes a 25-byte frame.
        byte[] cmd = new byte[datas.length + 20];
        // The digest input is the first 12 + datas.length frame bytes followed by 16 token bytes;
        // the length field counts the payload plus the 12 bytes of header, length and time.
        byte[] toMD5 = new byte[datas.length + 12 + 16];
        byte[] dataLen = intToByteArray32(datas.length + 12);
        // The same seconds value goes to getToken1, so both digests see identical time bytes.
        int s = (int) (System.currentTimeMillis() / 1000);
        byte[] time = intToByteArray32(s);
        // token
        byte[] token = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        cmd[0] = -91;
        cmd[1] = 90;
        cmd[2] = 55;
        cmd[3] = -61;

        toMD5[0] = cmd[0];
        toMD5[1] = cmd[1];
        toMD5[2] = cmd[2];
        toMD5[3] = cmd[3];
        for (int i = 4; i < 8; i++) {
            cmd[i] = dataLen[i - 4];
            toMD5[i] = cmd[i];
        }
        for (int j = 8; j < 12; j++) {
            cmd[j] = time[j - 8];
            toMD5[j] = cmd[j];
        }
        for (int col = 12; col < cmd.length - 8; col++) {
            cmd[col] = datas[col - 12];
            toMD5[col] = cmd[col];
        }
        for (int col2 = toMD5.length - 16; col2 < toMD5.length; col2++) {
            toMD5[col2] = token[col2 - (toMD5.length - 16)];
        }
        // getToken1 gets the same payload, time and 16 zero token bytes, so it hashes the same
        // buffer as the sum computed below.
        byte[] tmd5 = getToken1(datas, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, s);
        for (int col3 = cmd.length - 8; col3 < cmd.length - 4; col3++) {
            cmd[col3] = tmd5[col3 - (cmd.length - 8)];
        }
        int sum = 0;
        String smd5 = Md5Util.getMD5String(toMD5);
        // Splits the MD5 hex string into four 8-character slices, reads each as a big-endian int
        // and adds them. The sum wraps on int overflow, and the string must be at least 32
        // characters long.
        for (int i2 = 0; i2 < 4; i2++) {
            byte[] b = AesUtil.parseHexStr2Byte(smd5.substring(i2 * 8, (i2 * 8) + 8));
            sum += byteArrayToInt(b);
        }
        byte[] sb = intToByteArray32(sum);
        for (int col4 = cmd.length - 4; col4 < cmd.length; col4++) {
            cmd[col4] = sb[col4 - (cmd.length - 4)];
        }
        return cmd;
    }


    /**
     * Reads the first four bytes big-endian, so bArr must hold at least four; {0xFF, 0, 0, 1}
     * gives -16777215 because the top byte lands in the sign bit.
     */
    public static int byteArrayToInt(byte[] bArr) {
        int iOutcome = 0;
        for (int i = 0; i < 4; i++) {
            iOutcome += (bArr[i] & 0xFF) << (8 * (3 - i));
        }
        return iOutcome;
    }

    /**
     * The smaller scale factor is used so the whole image fits 320x160 with its aspect ratio kept:
     * 640x480 gives min(0.5, 0.333) and about 213x160. Smaller images are enlarged the same way.
     */
    public static Bitmap getNewBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int newWidth = 320;
        int newHeight = 160;
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;
        float toBeScale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(toBeScale, toBeScale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Loops while the JPEG is 9216 bytes or more (integer KB above 8), re-encoding at lower
     * quality. The qualities tried are 100, 100, 95 and so on down to 5. After that the last
     * output is returned even if it is still over the limit.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        int comp = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, comp, baos);
        while (baos.toByteArray().length / 1024 > 8) {
            if (comp <= 0) {
                break;
            }
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, comp, baos);
            comp -= 5;
        }
        return baos.toByteArray();
    }

    /**
     * Builds the same buffer as getWriteData but returns only the four-byte summed-MD5 value.
     * s is the frame's own time in seconds, so the token covers the time bytes the frame carries.
     */
    public static byte[] getToken1(byte[] datas, byte[] token, int s) {
        byte[] cmd = new byte[20 + datas.length];
        byte[] toMD5 = new byte[datas.length + 12 + 16];
        byte[] dataLen = intToByteArray32(datas.length + 12);
        byte[] time = intToByteArray32(s);

        cmd[0] = -91;
        cmd[1] = 90;
        cmd[2] = 55;
        cmd[3] = -61;

        toMD5[0] = cmd[0];
        toMD5[1] = cmd[1];
        toMD5[2] = cmd[2];
        toMD5[3] = cmd[3];
        for (int i = 4; i < 8; i++) {
            cmd[i] = dataLen[i - 4];
            toMD5[i] = cmd[i];
        }
        for (int j = 8; j < 12; j++) {
            cmd[j] = time[j - 8];
            toMD5[j] = cmd[j];
        }
        for (int col = 12; col < cmd.length - 8; col++) {
            cmd[col] = datas[col - 12];
            toMD5[col] = cmd[col];
        }
        // The caller's token fills the last 16 bytes of the digest input, so it must hold at least
        // 16 bytes.
        for (int col2 = toMD5.length - 16; col2 < toMD5.length; col2++) {
            toMD5[col2] = token[col2 - (toMD5.length - 16)];
        }
        int sum = 0;
        String smd5 = Md5Util.getMD5String(toMD5);
        for (int i2 = 0; i2 < 4; i2++) {
            byte[] b = AesUtil.parseHexStr2Byte(smd5.substring(i2 * 8, (i2 * 8) + 8));
            sum += byteArrayToInt(b);
        }
        return intToByteArray32(sum);
    }
}
