/*
 * Turns HUD commands (clock, text, phone alerts, navigation, images, camera warnings, heartbeat,
 * firmware chunks) into byte frames and posts each frame as a Message. Each public method has the
 * same shape: check the connection, build a frame, post it if it is non-null, and report success
 * as a boolean. Frames come from one of two sources. Private get* helpers hold one body layout per
 * device generation, except the camera and OTA helpers, which each use a single layout.
 * CommandBuilder builds the other commands. Methods differ in how they treat a null frame, so a
 * false result means different things across the API.
 */
package com.example.bletohud.bleDevice;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.byteBuilder.CommandBuilder;
import com.example.bletohud.bleDevice.log.L;

import java.io.UnsupportedEncodingException;

/**
 * 发送数据相关代码
 */
public class Sender {
    /**
     * Sender only packs frames and hands them to dataHandler as MSG_REQUEST. Every public send
     * returns false when mChatService.getState() is not STATE_CONNECTED. mChatService.isNewDevice
     * picks between two layouts. The new one starts with the type byte and is finished by
     * getWriteData. The old one starts with a 4-byte length that counts the whole frame, including
     * those 4 bytes, and is finished by getOldWriteData.
     */
    BluetoothChatService mChatService;
    /**
     * Target of every built frame. Each send obtains a MSG_REQUEST message from it and puts the
     * byte[] in msg.obj. sendToTarget queues the message instead of writing it, so true only means
     * the frame was queued.
     */
    BluetoothChatService.DataHandler dataHandler;
    /**
     * Builds the frames for backlight, power, custom data, navigation hold, road image, custom
     * camera and custom navigation. The senders for those commands return false when it yields
     * null.
     */
    CommandBuilder dataBuilder;
    /**
     * Tagged with BluetoothChatService's simple name, so the Log.e output from
     * sendListCameraInformation appears under that service's tag rather than Sender's.
     */
    private static final String TAG = BluetoothChatService.class.getSimpleName();

    /**
     * Keeps the given references as they are. The service must be non-null before any send, since
     * every public method except the OTA splitter reads its state first.
     */
    public Sender(BluetoothChatService mChatService, BluetoothChatService.DataHandler dataHandler, CommandBuilder dataBuilder) {
        this.mChatService = mChatService;
        this.dataHandler = dataHandler;
        this.dataBuilder = dataBuilder;
    }

    /**
     * 发送时间
     */
    public boolean sendTime() {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
        byte[] sendData;
        // getDateByte picks the old or new date frame from isNewDevice. Unlike text and phone
        // sends, a null frame here makes the call return false.
        sendData = getDateByte();
        if (sendData == null) {
            return false;
        }
        msg.obj = sendData;
        msg.sendToTarget();
        return true;
    }

    /**
     * 发送消息文字
     *
     * @param msgContent 文字
     * @return 是否发送成功，false才代表失败
     */
    public boolean sendText(String msgContent) {
        // Type byte 0x6 marks a text display request. The same builder with 0x7 is used to clear
        // the text.
        return sendText((byte) 0x6, msgContent);
    }

    /**
     * 取消显示消息文字
     */
    public boolean cancelShowText() {
        // Clears the text by sending type 0x7 with an empty string. The body is then only the
        // fixed header: 10 bytes in the new layout and 14 in the old, whose length field holds 14.
        return sendText((byte) 0x7, "");
    }

    /**
     * A null frame queues nothing yet still returns true. Only a state other than STATE_CONNECTED
     * or an exception from building gives false.
     */
    private boolean sendText(byte type, String msgContent) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] textInfo;
        try {
            // The catch takes any Exception, not only encoding errors. A null msgContent makes
            // getBytes throw a NullPointerException, which is logged and turned into false.
            textInfo = getTextInfo(type, msgContent);
            if (textInfo != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = textInfo;
                msg.sendToTarget();
            }

        } catch (Exception e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送短信，来电提醒
     * @param type 	类型
     * @param msgContent 短信内容或者来电人姓名
     * @param number 电话号码
     */
    public boolean sendPhoneWithName(int type, String msgContent, String number) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] phoneInfo;
        try {
            // Both layouts send the number when it is non-empty and fall back to msgContent
            // otherwise. Any exception, including a null msgContent with an empty number, is
            // logged and yields false.
            phoneInfo = getPhoneInfo(type, msgContent, number);
            if (phoneInfo != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = phoneInfo;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送升级
     */
    public boolean upDateOta(byte[] otaFile) {
        // Computes the chunk count as a ceiling of length/4096. For a 10000-byte image, 10000/4096
        // = 2 and the remainder 1808 is not zero, so total = 3.
        int total = otaFile.length / 4096;
        if (otaFile.length % 4096 != 0) {
            total += 1;
        }
        // Chunks are queued in order 0..total-1, and the loop stops at the first false. Chunks
        // queued before the failure stay queued. An empty array gives total 0, so the call returns
        // true without checking the connection or sending anything.
        for (int j = 0; j < total; j++) {
            if (!upDateOta(j, total, otaFile)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Precondition: num must be in [0, total) and total must equal the chunk count of loads as
     * computed by the splitter above. The copy loops run outside the try, so mismatched values
     * make the array index throw to the caller instead of returning false.
     */
    public boolean upDateOta(int num, int total, byte[] loads) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] load = null;
        int j = 0;
        // Only the last chunk can be short, and only when the length is not a multiple of 4096.
        // For 10000 bytes and num 2, load gets 1808 bytes copied from loads[8192..9999]. Every
        // other chunk is exactly 4096 bytes.
        if (num == total - 1 && loads.length % 4096 != 0) {
            load = new byte[loads.length % 4096];
            for (j = 0; j < loads.length % 4096; j++) {
                load[j] = loads[num * 4096 + j];
            }
        } else {
            load = new byte[4096];
            for (j = 0; j < 4096; j++) {
                load[j] = loads[num * 4096 + j];
            }
        }
        try {
            L.e("total:" + total + ",num:" + num);
            // The frame carries a 1-based sequence number (num + 1) next to the 16-bit total. The
            // first of three chunks is therefore sent as 1 of 3.
            byte[] otaInfo = getOtaInfo(total, num + 1, load);
            if (otaInfo != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = otaInfo;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送心跳
     */
    public boolean sentHeart() {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] heartData;
        try {
            // Builds a 3-byte body for new devices and a 6-byte one for old devices. A null frame
            // is not queued, but the call still reports true.
            heartData = getHeartData();
            if (heartData != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = heartData;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送摄像头信息，每个摄像头4字节：类型、距离、速度
     */
    public boolean sendListCameraInformation(CamerasInfo[] list) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }

        // Packs each camera into a 4-byte record, in list order. Three cameras give a 12-byte data
        // array. An empty list yields a body holding only the type byte.
        byte[] data = new byte[list.length * 4];

        for (int i = 0; i < list.length; i++) {
            int cameraType = list[i].getCameraType();
            int cameraSpeed = list[i].getCameraSpeed();
            int cameraDistance = list[i].getCameraDistance();
            Log.e(TAG, "type=" + cameraType + ",speed=" + cameraSpeed + ",dis=" + cameraDistance);
            // The builder takes distance before speed, while the getters return them as type,
            // speed, distance. The record stores type, then a 2-byte distance, then a 1-byte
            // speed.
            byte[] cameraInfo = getCameraData(cameraType, cameraDistance, cameraSpeed);
            for (int j = 0; j < 4; j++) {
                data[4 * i + j] = cameraInfo[j];
            }
        }
        try {
            // This path always uses the new layout (type 0x1 followed by the records, finished by
            // getWriteData), whatever isNewDevice says.
            byte[] cameraInfo = getNewCameraInfo(data);
            if (cameraInfo != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = cameraInfo;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送单个摄像头信息
     */
    public boolean sendOneCameraInformation(int cameraType, int cameraDistance, int cameraSpeed) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] cameraInfo;
        try {
            // The single-camera path always uses the old length-prefixed layout, whatever
            // isNewDevice says. Its field widths differ from the list record: speed takes 2 bytes
            // and distance 1.
            cameraInfo = getCameraInfo(cameraType, cameraSpeed, cameraDistance);
            if (cameraInfo != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = cameraInfo;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送图片
     */
    public boolean sendImg(Bitmap bitmap) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        // The image is centered on a 320x160 area before packing. A null frame returns false here,
        // unlike sendText.
        byte[] img = getImgByte(bitmap);
        if (img != null) {
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = img;
            msg.sendToTarget();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 发送取消图片命令
     */
    public boolean clearImg() {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        // Clearing sends a one-byte zero payload with type 0x9 and zero coordinates.
        byte[] bytes = new byte[]{0x0};
        byte[] img = getCancelImg(bytes);
        if (img != null) {
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = img;
            msg.sendToTarget();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 发送背光数据
     *
     * @param model 背光调节模式
     */
    public boolean sendLightAdjust(int model) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] bytes;
        try {
            // Only UnsupportedEncodingException is caught for the CommandBuilder commands. Any
            // other runtime exception from the builder propagates to the caller.
            bytes = dataBuilder.buildLightAdjust(model);
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送控制电源数据
     *
     * @param type 	类型
     */
    public boolean setBTPowerWithState(int type) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] bytes;
        try {
            // The power type is passed through to the builder unchanged. Range checks, if any, are
            // left to CommandBuilder.
            bytes = dataBuilder.buildPowerState(type);
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送自定义数据
     */

    public boolean sendCustomData(String contentAll) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] bytes;
        try {
            // contentAll goes to the builder as a whole string. Unlike sendText, no layout choice
            // on isNewDevice is made here.
            bytes = dataBuilder.buildCustomData(contentAll);
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送导航保持命令
     */
    public boolean sendNavigationHold() {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }

        byte[] bytes;
        try {
            // Takes no arguments, so the frame depends only on CommandBuilder.
            bytes = dataBuilder.buildNavigationHold();
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }


    /**
     * 发送取消显示导航路口图命令
     */
    public boolean cancelShowRoadImage() {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }

        byte[] bytes;
        try {
            // Clears the road image drawn by sendRoadImageWithPositionX. A null frame makes the
            // call return false.
            bytes = dataBuilder.buildCancelRoadImage();
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 根据x,y坐标发送显示导航路口图命令
     *
     * @param x 图片的x坐标
     * @param y 图片的y坐标
     */
    public boolean sendRoadImageWithPositionX(int x, int y, Bitmap bitmap) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] bytes;
        try {
            // x and y are passed through as the image position. Unlike sendImg, no centering is
            // computed here.
            bytes = dataBuilder.buildRoadImage(x, y, bitmap);
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 自定义Camera类型发送摄像头
     */
    public boolean sendCustomeCameraInformationWithType(int type, int x, int y, Bitmap bitmap) {
        // The bitmap must exist and hold at most 2401 pixels, and this is checked before the
        // connection. For example, 49x49 = 2401 passes and 50x49 = 2450 returns false.
        if (null == bitmap || bitmap.getWidth() * bitmap.getHeight() > 2401) return false;
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = dataBuilder.buildCustomCamera(type, x, y, bitmap);
            L.e(AesUtil.parseByte2HexStr(bytes));
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送自定义导航图片信息命令
     *
     * @param directionType     方向类型
     * @param bitmap            图片
     * @param distance          距离
     * @param time              时间
     * @param speed             时速
     * @param totalTime         总共需要的时间
     * @param totalDistance     总共距离
     * @param totalAverageSpeed 平均速度
     */
    public boolean sendCustomNavigationInformationWithDirection(int directionType, Bitmap bitmap,
                                                                int distance, String time, String speed, int totalTime,
                                                                int totalDistance, int totalAverageSpeed) {
        // Uses the same pixel-count limit as the custom camera. An oversized or null bitmap
        // returns false whatever the connection state.
        if (null == bitmap || bitmap.getWidth() * bitmap.getHeight() > 2401) return false;
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }

        byte[] bytes;
        try {
            bytes = dataBuilder.buildCustomNavigation(directionType, bitmap, distance, time, speed, totalTime, totalDistance, totalAverageSpeed);
            if (bytes == null) {
                return false;
            }
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = bytes;
            message.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * 发送导航信息命令
     *
     * @param directionType 方向类型
     * @param distance      距离
     * @param line          道路名
     * @param junction      路口名
     * @param time          时间单位：秒
     * @param totalDistance 总距离
     * @param speed         时速
     */
    public boolean sendNavigationInformationWithDirection(int directionType, int distance, String line, String junction,
                                                          int time, int totalDistance, int speed) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            return false;
        }
        byte[] bytes;
        try {
            // The choice between the new and old layout is made in getNavigationInfo from
            // isNewDevice. A null result is not queued, but the call still returns true.
            bytes = getNavigationInfo(directionType, distance, line, junction, time, totalDistance, speed);
            if (bytes != null) {
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = bytes;
                message.sendToTarget();
            }
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * Only dispatches on isNewDevice. The new layout sizes its fields to the strings, while the
     * old one uses a fixed 180-byte frame.
     */
    private byte[] getNavigationInfo(int direction, int distance, String line, String junction,
                                int time, int totalDistance, int speed) throws UnsupportedEncodingException {
        byte[] value;
        if (mChatService.isNewDevice) {
            value = getNewNavigationInfo(direction, distance, line, junction, time, totalDistance, speed);
        } else {
            value = getOldNavigationInfo(direction, distance, line, junction, time, totalDistance, speed);
        }
        return value;
    }

    private byte[] getNewNavigationInfo(int direction, int distance, String line, String junction,
                                   int time, int totalDistance, int speed) throws UnsupportedEncodingException {
        byte[] value;
        byte msgType = (byte) 0x0;
        byte driection = (byte) direction;
        byte[] distanceByte = ToolUtil.intToByteArray32(distance);
        byte[] junctionByte = junction.getBytes("UTF-8");
        byte[] lineByte = line.getBytes("UTF-8");
        // The body size is 18 bytes plus the UTF-8 lengths of the two names. The first 7 bytes are
        // type, direction, a 4-byte distance and the junction length byte. Then come the junction,
        // a line length byte and the line. Last come hour (2), minute, second, total distance (4)
        // and speed (2). Junction "AB" and line "C" give 21 bytes.
        value = new byte[7 + junctionByte.length + 1 + lineByte.length + 2 + 1 + 1 + 4 + 2];

        //时间拆分为时、分、秒
        int hour = time / 3600;
        // Splits seconds into hours, minutes and seconds. For time = 3725: hour = 1, minute = 62 -
        // 60 = 2, second = 5. Hour gets 2 bytes, while minute and second are cast to one byte
        // each.
        int minute = (time / 60) - (hour * 60);
        int second = time % 60;
        byte[] hourByte = ToolUtil.intToByteArray16(hour);
        byte minuteByte = (byte) minute;
        byte secondByte = (byte) second;
        // Each length byte keeps only the low 8 bits of the UTF-8 length. The loop still copies
        // every byte of the name, so the offsets that follow always track the full lengths.
        byte junctionLen = (byte) (junctionByte.length & 0xff);
        byte lineLen = (byte) (lineByte.length & 0xff);
        byte[] totalDistanceByte = ToolUtil.intToByteArray32(totalDistance);
        byte[] speedByte = ToolUtil.intToByteArray16(speed);
        // Fills the frame by index range. Each branch subtracts its range start to index the
        // source array, so the ranges must stay contiguous and must add up to value.length.
        for (int i = 0; i < value.length; i++) {
            if (i == 0) {
                value[i] = msgType;
            } else if (i == 1) {
                value[i] = driection;
            } else if (i >= 2 && i < 6) {
                value[i] = distanceByte[i - 2];
            } else if (i == 6) {
                value[i] = junctionLen;
            } else if (i >= 7 && i < junctionByte.length + 7) {
                value[i] = junctionByte[i - 7];
            } else if (i == (junctionByte.length + 7)) {
                value[i] = lineLen;
            } else if (i >= (junctionByte.length + 8) && i < (junctionByte.length + 8 + lineByte.length)) {
                value[i] = lineByte[i - (junctionByte.length + 8)];
            } else if (i >= (junctionByte.length + 8 + lineByte.length)
                    && i < (junctionByte.length + 10 + lineByte.length)) {
                value[i] = hourByte[i - (junctionByte.length + 8 + lineByte.length)];
            } else if (i == (junctionByte.length + 10 + lineByte.length)) {
                value[i] = minuteByte;
            } else if (i == (junctionByte.length + 11 + lineByte.length)) {
                value[i] = secondByte;
            } else if (i >= (junctionByte.length + lineByte.length + 12)
                    && i < (junctionByte.length + lineByte.length + 16)) {
                value[i] = totalDistanceByte[i - (junctionByte.length + lineByte.length + 12)];
            } else if (i >= (junctionByte.length + lineByte.length + 16)
                    && i < (junctionByte.length + lineByte.length + 18)) {
                value[i] = speedByte[i - (junctionByte.length + lineByte.length + 16)];
            }
        }
        // getWriteData finishes the new-layout frame. The type byte 0x0 sits at index 0 with no
        // length prefix.
        return ToolUtil.getWriteData(value);
    }

    private byte[] getOldNavigationInfo(int direction, int distance, String line, String junction,
                                   int time, int totalDistance, int speed) throws UnsupportedEncodingException {
        // The old layout always has 180 bytes, whatever the name lengths: 4-byte length, type,
        // direction, distance (4), junction (80), line (80), hour (2), minute, second, total
        // distance (4), speed (2).
        byte[] bLen = new byte[180];
        // The length field holds 180, the size of the whole array including the field itself.
        byte[] len2 = ToolUtil.intToByteArray32(180);
        byte msgType = (byte) 0x0;
        byte driection = (byte) direction;
        byte[] distanceByte = ToolUtil.intToByteArray32(distance);
        byte[] junctionByte = junction.getBytes("UTF-8");
        byte[] lineByte = line.getBytes("UTF-8");
        //时间拆分为时、分、秒
        int hour = time / 3600;
        int minute = (time / 60) - (hour * 60);
        int second = time % 60;
        byte[] hourByte = ToolUtil.intToByteArray16(hour);
        byte minuteByte = (byte) minute;
        byte secondByte = (byte) second;
        byte[] totalDistanceByte = ToolUtil.intToByteArray32(totalDistance);
        byte[] speedByte = ToolUtil.intToByteArray16(speed);
        for (int i = 0; i < bLen.length; i++) {
            if (i < 4) {
                bLen[i] = len2[i];
            } else if (i == 4) {
                bLen[i] = msgType; //4
            } else if (i == 5) {
                bLen[i] = driection;
            } else if (i >= 6 && i < 10) {
                bLen[i] = distanceByte[i - 6];
            } else if (i >= 10 && i < 90) {  //固定80字节，不足补0
                // Bytes past the 80th are dropped, so a junction name longer than 80 UTF-8 bytes
                // is cut off. The line name at 90..169 is treated the same way.
                if (i - 10 < junctionByte.length) {
                    bLen[i] = junctionByte[i - 10];
                } else {
                    bLen[i] = 0x0;
                }
            } else if (i >= 90 && i < 170) {  //固定80字节，不足补0
                if (i - 90 < lineByte.length) {
                    bLen[i] = lineByte[i - 90];
                } else {
                    bLen[i] = 0x0;
                }
            } else if (i >= 170 && i < 172) {
                bLen[i] = hourByte[i - 170];
            } else if (i == 172) {
                bLen[i] = minuteByte;
            } else if (i == 173) {
                bLen[i] = secondByte;
            } else if (i >= 174 && i < 178) {
                bLen[i] = totalDistanceByte[i - 174];
            } else if (i >= 178 && i < 180) {
                bLen[i] = speedByte[i - 178];
            }
        }

        // Finished with getOldWriteData, like every other length-prefixed body in this class.
        return ToolUtil.getOldWriteData(bLen);
    }

    private byte[] getImgByte(Bitmap bitmap) {
        byte[] result;
        if (mChatService.isNewDevice) {
            result = getNewImgByte(bitmap);
        } else {
            result = getOldImgByte(bitmap);
        }
        return result;
    }

    private byte[] getNewImgByte(Bitmap bitmap) {
        byte[] result;

        // The bitmap is replaced by ToolUtil.getNewBitmap first. Centering and pixel packing then
        // use that bitmap's size, not the caller's.
        bitmap = ToolUtil.getNewBitmap(bitmap);
        //居中显示，执行横坐标和纵坐标
        int fillWidth = 320 - bitmap.getWidth();
        int fillHeight = 160 - bitmap.getHeight();
        // Centers on a 320x160 area and clamps at 0. A 200x100 image gives x = 120/2 = 60 and y =
        // 60/2 = 30. An image 320 or more wide gets x = 0 rather than a negative offset.
        int navigation_x = fillWidth <= 0 ? 0 : fillWidth / 2;  //x
        int navigation_y = fillHeight <= 0 ? 0 : fillHeight / 2; //y
        byte[] bytes = ToolUtil.Bitmap2Bytes(bitmap);
        // The new image body holds the type (1), x (2), y (2) and then the packed pixels.
        int len = 1 + 2 + 2 + bytes.length;
        byte type = 0x8;
        byte[] bLen = new byte[len];
        byte[] x = ToolUtil.intToByteArray16(navigation_x);
        byte[] y = ToolUtil.intToByteArray16(navigation_y);
        for (int i = 0; i < bLen.length; i++) {
            if (i == 0) {
                bLen[i] = type;
            } else if (i >= 1 && i < 3) {
                bLen[i] = x[i - 1];
            } else if (i >= 3 && i < 5) {
                bLen[i] = y[i - 3];
            } else {
                bLen[i] = bytes[i - 5];
            }
        }
        result = ToolUtil.getWriteData(bLen);

        return result;
    }

    private byte[] getOldImgByte(Bitmap bitmap) {
        byte[] result;
        bitmap = ToolUtil.getNewBitmap(bitmap);
        //居中显示，执行横坐标和纵坐标
        int fillWidth = 320 - bitmap.getWidth();
        int fillHeight = 160 - bitmap.getHeight();
        int navigation_x = fillWidth <= 0 ? 0 : fillWidth / 2;  //x
        int navigation_y = fillHeight <= 0 ? 0 : fillHeight / 2; //y
        byte[] bytes = ToolUtil.Bitmap2Bytes(bitmap);
        // The old image body adds the 4-byte length in front. A body with 100 pixel bytes has len
        // = 109, and 109 is written into its first 4 bytes.
        int len = 1 + 4 + 2 + 2 + bytes.length;
        byte type = 0x8;
        byte[] bLen = new byte[len];
        byte[] len2 = ToolUtil.intToByteArray32(len);
        byte[] x = ToolUtil.intToByteArray16(navigation_x);
        byte[] y = ToolUtil.intToByteArray16(navigation_y);
        for (int i = 0; i < bLen.length; i++) {
            if (i < 4) {
                bLen[i] = len2[i];
            } else if (i == 4) {
                bLen[i] = type; //4
            } else if (i >= 5 && i < 7) {
                bLen[i] = x[i - 5];
            } else if (i >= 7 && i < 9) {
                bLen[i] = y[i - 7];
            } else {
                bLen[i] = bytes[i - 9];
            }
        }
        result = ToolUtil.getOldWriteData(bLen);

        return result;
    }

    private byte[] getCancelImg(byte[] bytes) {
        byte[] result;
        if (mChatService.isNewDevice) {
            result = getNewCancelImg(bytes);
        } else {
            result = getOldCancelImg(bytes);
        }
        return result;
    }

    private byte[] getNewCancelImg(byte[] bytes) {
        byte[] result;

        // With the one-byte payload from clearImg, the new cancel body is 6 bytes: type 0x9, x 0,
        // y 0 and the payload byte.
        int len = 1 + 2 + 2 + bytes.length;
        byte type = 0x9;//取消
        byte[] bLen = new byte[len];
        byte[] x = ToolUtil.intToByteArray16(0x0);
        byte[] y = ToolUtil.intToByteArray16(0x0);
        for (int i = 0; i < bLen.length; i++) {
            if (i == 0) {
                bLen[i] = type;
            } else if (i >= 1 && i < 3) {
                bLen[i] = x[i - 1];
            } else if (i >= 3 && i < 5) {
                bLen[i] = y[i - 3];
            } else {
                bLen[i] = bytes[i - 5];
            }
        }
        result = ToolUtil.getWriteData(bLen);

        return result;
    }

    private byte[] getOldCancelImg(byte[] bytes) {
        byte[] result;

        // The old cancel body is 10 bytes for the same payload, and the value 10 goes into its
        // length field.
        int len = 1 + 4 + 2 + 2 + bytes.length;
        byte type = 0x9; //取消
        byte[] bLen = new byte[len];
        byte[] len2 = ToolUtil.intToByteArray32(len);
        byte[] x = ToolUtil.intToByteArray16(0x0);
        byte[] y = ToolUtil.intToByteArray16(0x0);
        for (int i = 0; i < bLen.length; i++) {
            if (i < 4) {
                bLen[i] = len2[i];
            } else if (i == 4) {
                bLen[i] = type; //4
            } else if (i >= 5 && i < 7) {
                bLen[i] = x[i - 5];
            } else if (i >= 7 && i < 9) {
                bLen[i] = y[i - 7];
            } else {
                bLen[i] = bytes[i - 9];
            }
        }
        result = ToolUtil.getOldWriteData(bLen);

        return result;
    }

    private byte[] getCameraInfo(int cameraType, int cameraSpeed, int cameraDistance) {
        // Has no isNewDevice branch, so single-camera frames always use the old layout.
        return getOldCameraInfo(cameraType, cameraSpeed, cameraDistance);
    }

    private byte[] getOldCameraInfo(int cameraType, int cameraSpeed, int cameraDistance) {
        byte[] result;
        // Old single-camera body: length (4, value 9), type 0x01, camera type, speed (2), distance
        // (1).
        int len = 1 + 4 + 2 + 1 + 1;  //9
        byte type = 0x01;
        byte[] bLen = new byte[len];
        byte[] len2 = ToolUtil.intToByteArray32(len);
        byte cameraTypeByte = (byte) cameraType;
        byte[] cameraSpeedByte = ToolUtil.intToByteArray16(cameraSpeed);
        // The cast keeps only the low 8 bits, so a distance of 300 is sent as 44.
        byte cameraDistanceByte = (byte) cameraDistance;

        for (int i = 0; i < bLen.length; i++) {
            if (i < 4) {
                bLen[i] = len2[i];
            } else if (i == 4) {
                bLen[i] = type; //4
            } else if (i == 5) {
                bLen[i] = cameraTypeByte;
            } else if (i >= 6 && i < 8) {
                bLen[i] = cameraSpeedByte[i - 6];
            } else if (i == 8) {
                bLen[i] = cameraDistanceByte;
            }
        }
        result = ToolUtil.getOldWriteData(bLen);


        return result;
    }

    private byte[] getCameraData(int type, int cameraDistance, int cameraSpeed) {
        // One 4-byte record per camera for the list frame: type, distance (2), speed (1).
        byte[] result = new byte[4];
        byte typeByte = (byte) type;
        byte[] distanceByte = ToolUtil.intToByteArray16(cameraDistance);
        // Speed keeps only its low 8 bits here, while distance gets 2 bytes. This is the reverse
        // of getOldCameraInfo.
        byte speedByte = (byte) cameraSpeed;
        for (int i = 0; i < result.length; i++) {
            if (i == 0) {
                result[i] = typeByte;
            } else if (i >= 1 && i < 3) {
                result[i] = distanceByte[i - 1];
            } else if (i == 3) {
                result[i] = speedByte;
            }
        }
        return result;
    }

    private byte[] getNewCameraInfo(byte[] bytes) {
        byte[] result;

        // The records follow type 0x1 directly. No count byte is written, so the receiver must
        // infer the number of cameras from the frame size divided by 4.
        int len = 1 + bytes.length;
        byte type = 0x1;
        byte[] bLen = new byte[len];
        for (int i = 0; i < bLen.length; i++) {
            if (i == 0) {
                bLen[i] = type;
            } else {
                bLen[i] = bytes[i - 1];
            }
        }
        result = ToolUtil.getWriteData(bLen);

        return result;
    }

    private byte[] getHeartData() {
        byte[] result;
        if (mChatService.isNewDevice) {
            result = getNewHeartData();
        } else {
            result = getOldHeartData();
        }
        return result;
    }

    private byte[] getNewHeartData() {
        byte[] result;

        // The new heartbeat body is fixed at [0x2, 0xFF, 0xFF].
        int len = 3;
        byte type = 0x2;//心跳
        byte[] bLen = new byte[len];
        for (int i = 0; i < bLen.length; i++) {
            if (i == 0) {
                bLen[i] = type;
            } else if (i == 1) {
                bLen[i] = (byte) 0xFF;
            } else if (i == 2) {
                bLen[i] = (byte) 0xFF;
            }
        }
        result = ToolUtil.getWriteData(bLen);

        return result;
    }

    private byte[] getOldHeartData() {
        byte[] result;

        // The old heartbeat body is 6 bytes: length 6, type 0x2 and a zero byte.
        int len = 6;
        byte type = 0x2;//心跳
        byte[] bLen = new byte[len];
        byte[] len2 = ToolUtil.intToByteArray32(len);
        for (int i = 0; i < bLen.length; i++) {
            if (i < 4) {
                bLen[i] = len2[i];
            } else if (i == 4) {
                bLen[i] = type; //4
            } else if (i == 5) {
                bLen[i] = (byte) 0;
            }
        }
        result = ToolUtil.getOldWriteData(bLen);


        return result;
    }

    private byte[] getOtaInfo(int total, int num, byte[] bytes) {
        byte[] result;

        // 21 = 1 type + 2 total + 2 sequence number + 16 trailing digest bytes, with the chunk
        // bytes in between. A full 4096-byte chunk gives 4117 bytes.
        int len = 21 + bytes.length;
        byte type = (byte) 0xF0;
        byte[] bLen = new byte[len];
        byte[] totalByte = ToolUtil.intToByteArray16(total);
        byte[] numByte = ToolUtil.intToByteArray16(num);
        // The digest covers only this chunk, not the whole image. It is turned from a hex string
        // into bytes and copied into the last 16 positions.
        byte[] md5Byte = AesUtil.parseHexStr2Byte(Md5Util.getMD5String(bytes));
        for (int i = 0; i < bLen.length; i++) {
            if (i == 0) {
                bLen[i] = type;
            } else if (i >= 1 && i < 3) {
                bLen[i] = totalByte[i - 1];
            } else if (i >= 3 && i < 5) {
                bLen[i] = numByte[i - 3];
            } else if (i >= 5 && i < bytes.length + 5) {
                bLen[i] = bytes[i - 5];
            } else if (i >= bytes.length + 5 && i < bLen.length) {
                bLen[i] = md5Byte[i - (bytes.length + 5)];
            }
        }
        result = ToolUtil.getWriteData(bLen);


        return result;
    }

    private byte[] getPhoneInfo(int type, String msgContent, String number) throws UnsupportedEncodingException {
        byte[] result;

        if (mChatService.isNewDevice) {
            result = getNewPhoneInfo(type, msgContent, number);
        } else {
            result = getOldPhoneInfo(type, msgContent, number);
        }
        return result;
    }

    private byte[] getNewPhoneInfo(int type, String msgContent, String number) throws UnsupportedEncodingException {
        byte[] result;
        byte msgType = (byte) 0x0C;
        byte[] bLoad;
        // A null or empty number selects msgContent as the payload. In that case msgContent must
        // be non-null.
        if (number == null || "".equals(number)) { //号码为空时使用内容
            bLoad = msgContent.getBytes("UTF-8");
        } else {  //否则使用号码
            bLoad = number.getBytes("UTF-8");
        }
        // The new body is type 0x0C, a 4-byte type, the payload and a trailing zero. A 3-byte
        // number gives 9 bytes.
        byte[] sendData = new byte[6 + bLoad.length];
        byte[] typeByte = ToolUtil.intToByteArray32(type);
        for (int i = 0; i < sendData.length; i++) {
            if (i == 0) {
                sendData[i] = msgType;
            } else if (i >= 1 && i < 5) {
                sendData[i] = typeByte[i - 1];
            } else if (i >= 5 && i < sendData.length - 1) {
                sendData[i] = bLoad[i - 5];
            } else if (i == sendData.length - 1) {
                // The last byte is always 0, so the payload ends with a zero byte.
                sendData[i] = (byte) 0;
            }
        }

        result = ToolUtil.getWriteData(sendData);

        L.e("writeData:" + AesUtil.parseByte2HexStr(result));
        return result;
    }

    private byte[] getOldPhoneInfo(int type, String msgContent, String number) throws UnsupportedEncodingException {
        // The old phone frame always has 70 bytes, with 70 in its length field, however long the
        // payload is.
        byte[] result = new byte[70];
        byte[] len2 = ToolUtil.intToByteArray32(70);
        byte msgType = (byte) 0x0C;
        // The old layout keeps only the low byte of type, while the new layout sends all 4 bytes.
        byte typeByte = (byte) type;
        byte[] bLoad;
        if (number == null || "".equals(number)) { //号码为空时使用内容
            bLoad = msgContent.getBytes("UTF-8");
        } else {  //否则使用号码
            bLoad = number.getBytes("UTF-8");
        }
        for (int i = 0; i < result.length; i++) {
            if (i < 4) {
                result[i] = len2[i];
            } else if (i == 4) {
                result[i] = msgType; //4
            } else if (i == 5) {
                result[i] = typeByte;
            } else if (i >= 6 && i < 70) {
                // The payload gets 64 bytes (indices 6..69). Shorter payloads are zero-padded and
                // longer ones are cut off.
                if (i - 6 < bLoad.length) {
                    result[i] = bLoad[i - 6];
                } else {
                    result[i] = (byte) 0x0;
                }
            }
        }
        result = ToolUtil.getOldWriteData(result);
        return result;
    }

    private byte[] getTextInfo(byte type, String msgContent) throws UnsupportedEncodingException {
        byte[] result;

        if (mChatService.isNewDevice) {
            result = getNewTextInfo(type, msgContent);
        } else {
            result = getOldTextInfo(type, msgContent);
        }
        return result;
    }

    private byte[] getNewTextInfo(byte type, String msgContent) throws UnsupportedEncodingException {
        byte[] result;
        byte[] bLoad;

        bLoad = msgContent.getBytes("UTF-8");
        // The new text body is 10 bytes plus the UTF-8 text: type, x (2), y (2), font, color (4).
        // "Hi" gives 12 bytes.
        byte[] bLen = new byte[10 + bLoad.length];
        byte msgType = type;
        // The position, font and color values are fixed and identical in both layouts. Callers
        // cannot change where or how the text is drawn.
        byte[] x = ToolUtil.intToByteArray16(0x3c);
        byte[] y = ToolUtil.intToByteArray16(0x14);
        byte font = 0x03;
        byte[] fontColor = {0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        for (int i = 0; i < bLen.length; i++) {
            if (i == 0) {
                bLen[i] = msgType;
            } else if (i >= 1 && i < 3) {
                bLen[i] = x[i - 1];
            } else if (i >= 3 && i < 5) {
                bLen[i] = y[i - 3];
            } else if (i == 5) {
                bLen[i] = font;
            } else if (i >= 6 && i < 10) {
                bLen[i] = fontColor[i - 6];
            } else {
                bLen[i] = bLoad[i - 10];
            }
        }
        result = ToolUtil.getWriteData(bLen);

        return result;
    }

    private byte[] getOldTextInfo(byte type, String msgContent) throws UnsupportedEncodingException {
        byte[] result;
        byte[] bLoad;

        bLoad = msgContent.getBytes("UTF-8");
        // Adds the 4-byte length to the same fields, so "Hi" gives len = 16, which is written in
        // front.
        int len = 4 + 1 + 2 + 2 + 1 + 4 + bLoad.length;
        byte[] bLen = new byte[len];
        byte[] len2 = ToolUtil.intToByteArray32(len);
        byte msgType = type;
        byte[] x = ToolUtil.intToByteArray16(0x3c);
        byte[] y = ToolUtil.intToByteArray16(0x14);
        byte font = 0x03;
        byte[] fontColor = {0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        for (int i = 0; i < bLen.length; i++) {
            if (i < 4) {
                bLen[i] = len2[i];
            } else if (i == 4) {
                bLen[i] = msgType;
            } else if (i >= 5 && i < 7) {
                bLen[i] = x[i - 5];
            } else if (i >= 7 && i < 9) {
                bLen[i] = y[i - 7];
            } else if (i == 9) {
                bLen[i] = font;
            } else if (i >= 10 && i < 14) {
                bLen[i] = fontColor[i - 10];
            } else {
                bLen[i] = bLoad[i - 14];
            }
        }
        result = ToolUtil.getOldWriteData(bLen);

        return result;
    }

    /**
     * Public, and also used by sendTime. It may return null, and sendTime treats that as a
     * failure.
     */
    public byte[] getDateByte() {
        if (mChatService.isNewDevice) {
            return Utils.getNewDateByte();
        } else {
            return Utils.getOldDateByte();
        }
    }
}
