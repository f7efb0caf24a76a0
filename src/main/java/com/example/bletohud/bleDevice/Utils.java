/*
 * Builds the time-sync frames in both wire formats. getOldDateByte packs the local clock time and
 * frames it with the CRC format. getNewDateByte packs epoch seconds and frames it with
 * ToolUtil.getWriteData.
 */
package com.example.bletohud.bleDevice;

import android.util.Log;

import java.util.Calendar;

public class Utils {

  private static final String TAG = "123";

  public static byte[] getOldDateByte() {
    // Payload is a 4-byte big-endian length (always 8, the payload's own size), type byte 10, then
    // hour, minute and second, and the framed result is 14 bytes.
    int len = 8;
    byte[] data = new byte[len];
    byte[] byteArrayDataLength = ToolUtil.intToByteArray32(data.length);
    int datatype = 10;

    Calendar cal = Calendar.getInstance();
    byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
    byte minute = (byte) cal.get(Calendar.MINUTE);
    byte second = (byte) cal.get(Calendar.SECOND);
    for (int i = 0; i < data.length; i++) {
      if (i < 4) {
        data[i] = byteArrayDataLength[i];
      } else if (i == 4) {
        data[i] = (byte) datatype;
      } else if (i == 5) {
        data[i] = hour;
      } else if (i == 6) {
        data[i] = minute;
      } else if (i == 7) {
        data[i] = second;
      }
    }
    return ToolUtil.getOldWriteData(data);
  }

  public static byte[] getNewDateByte() {
    byte[] data = new byte[5];
    int dataType = 10;
    // Payload is type byte 10 followed by the current epoch seconds big-endian, so the framed
    // result is 25 bytes.
    byte[] byteArraySeconds = ToolUtil.intToByteArray32((int) (System.currentTimeMillis() / 1000));
    for (int i = 0; i < data.length; i++) {
      if (i == 0) {
        data[i] = (byte) dataType;
      } else {
        data[i] = byteArraySeconds[i - 1];
      }
    }
    byte[] writeData = ToolUtil.getWriteData(data);
    Log.i(TAG, "getDateByte:" + AesUtil.parseByte2HexStr(writeData));
    return writeData;
  }
}
