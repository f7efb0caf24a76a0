/*
 * Assembles command frames from ordered lists of typed entities. Each public builder lists
 * entities in wire order with the command code first, then calls encodeEntityArgs,
 * serializeEntities and ToolUtil.getWriteData in turn. encodeEntityArgs turns each value into
 * bytes and, where one is configured, a length prefix. serializeEntities joins those bytes, and
 * getWriteData wraps the body in the framed format. Encoding must run before serialization,
 * because serialization only reads the bytes stored on each entity. The entity's type number picks
 * the encoding: single bytes, big-endian integers, time parts, UTF-8 strings or JPEG images.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import android.graphics.Bitmap;

import com.example.bletohud.bleDevice.AesUtil;
import com.example.bletohud.bleDevice.ToolUtil;
import com.example.bletohud.bleDevice.log.L;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {

    /**
     * Body is command byte 64, direction type, a JPEG with a 4-byte length, a 4-byte distance,
     * unit and speed strings with 1-byte lengths, three time parts, a 4-byte total distance and a
     * 2-byte average speed.
     */
    public byte[] buildCustomNavigation(int directionType, Bitmap bitmap, int distance, String speedNum,
                                     String speedUnit, int totalTime, int totalDistance, int totalAverageSpeed) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 64);
        Entity entity2 = new Entity(1, 1, directionType);
        // Type 8 JPEG-encodes the bitmap at its own size, without the 320x160 fit, and precedes it
        // with its 4-byte length.
        Entity entity3 = new Entity(8, 0, bitmap);
        entity3.setAttachLent(4);


        Entity entity4 = new Entity(1, 4, distance);
        Entity entity5 = new Entity(2, 0, speedUnit);//显示速度单位
        // The 1-byte prefix is the UTF-8 length masked to 8 bits, so a 300-byte string is
        // announced as 44.
        entity5.setAttachLent(1);
        Entity entity6 = new Entity(2, 0, speedNum);//显示速度
        entity6.setAttachLent(1);
        // totalTime is a count of seconds: 2-byte hours, then minute-of-hour and
        // second-of-minute. 3725 gives 0001, 02, 05.
        Entity entity7 = new Entity(3, 2, totalTime);
        Entity entity8 = new Entity(4, 1, totalTime);
        Entity entity9 = new Entity(5, 1, totalTime);
        Entity entity10 = new Entity(1, 4, totalDistance);
        // Average speed keeps only its low 16 bits.
        Entity entity11 = new Entity(1, 2, totalAverageSpeed);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        list.add(entity3);
        list.add(entity4);
        list.add(entity5);
        list.add(entity6);
        list.add(entity7);
        list.add(entity8);
        list.add(entity9);
        list.add(entity10);
        list.add(entity11);

        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        // Wraps the body in the framed format, adding 20 bytes.
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    /**
     * Body is command byte 65, a 1-byte type, a 2-byte x, a 1-byte y and a JPEG with a 4-byte
     * length.
     */
    public byte[] buildCustomCamera(int type, int x, int y, Bitmap bitmap) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 65);
        Entity entity2 = new Entity(1, 1, type);
        // x takes two bytes big-endian while y takes one, so a y above 255 keeps only its low
        // byte.
        Entity entity3 = new Entity(1, 2, x);
        Entity entity4 = new Entity(1, 1, y);
        Entity entity5 = new Entity(8, 0, bitmap);
        entity5.setAttachLent(4);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        list.add(entity3);
        list.add(entity4);
        list.add(entity5);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildNavigationHold() throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 66);
        // Body is command byte 66 plus two zero bytes, {0x42, 0x00, 0x00}, before framing.
        Entity entity2 = new Entity(1, 2, 0);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }


    public byte[] buildRoadImage(int x, int y, Bitmap bitmap) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 3);
        Entity entity2 = new Entity(1, 2, x);
        Entity entity3 = new Entity(1, 2, y);
        // Type 6 scales the image to fit 320x160 before JPEG encoding. No attach length is set
        // here, so a length prefix is added only if getAttachLent returns 2 or 4.
        Entity entity4 = new Entity(6, 0, bitmap);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        list.add(entity3);
        list.add(entity4);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildQuery71() throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 71);
        // Command 71 with a 2-byte zero argument.
        Entity entity2 = new Entity(1, 2, 0);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildCancelRoadImage() throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 4);
        // Command 4 with a single zero byte.
        Entity entity2 = new Entity(1, 1, 0);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildTextPacket(String text) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 11);
        // No attach length is set, so the UTF-8 text gets a prefix only if getAttachLent returns 1
        // or 4.
        Entity entity2 = new Entity(2, 0, text);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildModePacket(int mode) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 13);
        // Modes 1 to 4 map onto bytes 0 to 3; any other value is sent as 255 (0xFF).
        int a = 0;
        switch (mode) {
            case 1:
                a = 0;
                break;
            case 2:
                a = 1;
                break;
            case 3:
                a = 2;
                break;
            case 4:
                a = 3;
                break;
            default:
                a = 255;
                break;
        }
        Entity entity2 = new Entity(1, 1, a);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }


    public byte[] buildQuery16() throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 16);
        Entity entity2 = new Entity(1, 1, 5);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildQuery81() throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 81);
        Entity entity2 = new Entity(1, 1, 5);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildLightAdjust(int param) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 17);
        // param is cast to a byte, so only its low 8 bits are sent: 300 becomes 0x2C.
        Entity entity2 = new Entity(1, 1, param);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildPowerState(int param) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 224);
        Entity entity2 = new Entity(1, 1, param);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }

    public byte[] buildCustomData(String param) throws UnsupportedEncodingException {
        //插入参数
        Entity entity1 = new Entity(7, 1, 238);
        Entity entity2 = new Entity(2, 0, param);

        List<Entity> list = new ArrayList<>();
        list.add(entity1);
        list.add(entity2);
        //赋值
        encodeEntityArgs(list);
        //按顺序组装
        byte[] bytes = serializeEntities(list);
        bytes = ToolUtil.getWriteData(bytes);
        return bytes;
    }


    /**
     * The first entity contributes only its argument bytes, even if it has a prefix. Each later
     * entity contributes its prefix (if any) and then its bytes. Every join copies the whole
     * array, and an empty list returns null.
     */
    private byte[] serializeEntities(List<Entity> list) {
        byte[] bytes = null;
        for (int i = 0; i < list.size(); i++) {
            L.e("参数=" + list.get(i).getArgs() + "参数=" + AesUtil.parseByte2HexStr(list.get(i).getArgsBytes()));
            if (i == 0) {
                bytes = list.get(i).getArgsBytes();
                continue;
            }
            if (list.get(i).getAttachLentBytes() != null) {
                bytes = concatBytes(bytes, list.get(i).getAttachLentBytes());
            }
            bytes = concatBytes(bytes, list.get(i).getArgsBytes());
        }

        return bytes;
    }


    /**
     * Type 7 gives one byte. Type 1 gives 1, 2 or 4 bytes big-endian by argsLength. Types 3, 4 and
     * 5 split a seconds count into 2-byte hours, minute-of-hour and second-of-minute. Type 2 is
     * UTF-8 text, and types 6 and 8 are JPEG bitmaps, with 6 fitted to 320x160 first. Strings and
     * bitmaps take a length prefix sized by getAttachLent.
     */
    private void encodeEntityArgs(List<Entity> list) throws UnsupportedEncodingException {
        for (Entity entity : list) {
            byte[] bytes = null;
            if (entity.argsType == 1) {
                if (entity.argsLength == 1) {
                    // The narrowing cast keeps the low 8 bits, so 255 and -1 both become 0xFF.
                    bytes = new byte[]{(byte) ((int) entity.args)};
                } else if (entity.argsLength == 2) {
                    bytes = ToolUtil.intToByteArray16((int) entity.args);
                } else if (entity.argsLength == 4) {
                    bytes = ToolUtil.intToByteArray32((int) entity.args);
                }
            } else if (entity.argsType == 7) {
                bytes = new byte[]{(byte) ((int) entity.args)};
            } else if (entity.argsType == 3) {
                // Whole hours as two bytes: 3725 s gives 1, sent as 0x0001.
                int a = (int) entity.args / 3600;
                bytes = ToolUtil.intToByteArray16(a);
            } else if (entity.argsType == 4) {
                int a = (int) entity.args / 3600;
                // Minutes past the hour are total minutes minus whole hours: 3725 s gives 62 - 60
                // = 2.
                int b = (int) entity.args / 60 - a * 60;
                bytes = new byte[]{(byte) b};
            } else if (entity.argsType == 5) {
                // 3725 % 60 gives 5.
                int b = (int) entity.args % 60;
                bytes = new byte[]{(byte) b};
            } else if (entity.argsType == 2) {
                bytes = ((String) entity.args).getBytes("UTF-8");
                // Only attach lengths 1 and 4 set a prefix for strings; any other value leaves
                // none.
                if (entity.getAttachLent() == 1) {
                    entity.setAttachLentBytes(new byte[]{(byte) (bytes.length & 0x00ff)});
                } else if (entity.getAttachLent() == 4) {
                    entity.setAttachLentBytes(ToolUtil.intToByteArray32(bytes.length));
                }
            } else if (entity.argsType == 6) {
                bytes = ToolUtil.Bitmap2Bytes(ToolUtil.getNewBitmap((Bitmap) entity.args));
                // Images accept 2- or 4-byte prefixes; a 2-byte prefix keeps only the low 16 bits
                // of the JPEG size.
                if (entity.getAttachLent() == 2) {
                    entity.setAttachLentBytes(ToolUtil.intToByteArray16(bytes.length));
                } else if (entity.getAttachLent() == 4) {
                    entity.setAttachLentBytes(ToolUtil.intToByteArray32(bytes.length));
                }
            }else if (entity.argsType == 8) {
                bytes = ToolUtil.Bitmap2Bytes((Bitmap) entity.args);
                if (entity.getAttachLent() == 2) {
                    entity.setAttachLentBytes(ToolUtil.intToByteArray16(bytes.length));
                } else if (entity.getAttachLent() == 4) {
                    L.e("位图大小=" + bytes.length);
                    entity.setAttachLentBytes(ToolUtil.intToByteArray32(bytes.length));
                }
            }
            // An unmatched type or length leaves bytes null, and then nothing is stored on the
            // entity.
            if (bytes != null) {
                entity.setArgsBytes(bytes);
            }
        }
    }


    /**
     * 数组合并
     */
    public byte[] concatBytes(byte[] a, byte[] b) {
        // Returns a new array holding a followed by b; neither input is changed, and both must be
        // non-null.
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }


}
