/*
 * Checks the static helpers that build and pack frames, with no Bluetooth link. It covers the old
 * and new frame layouts from ToolUtil, big-endian packing, time formatting, the empty-text check,
 * the date frames from Utils, and CommandBuilder packets, including image scaling and JPEG
 * encoding. Each test fixes exact byte offsets, and these are the offsets HudJobsTest relies on.
 */
package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.bletohud.bleDevice.byteBuilder.CommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

/** Job 23: the packet helpers that callers use. */
@RunWith(RobolectricTestRunner.class)
public class PacketHelpersTest {

    @Test
    public void oldFrameCarriesHeaderDataAndModbusCrcHighByteFirst() {
        // Old layout for nine data bytes: 4 header bytes, the 9 bytes, then a 2-byte CRC, 15 in
        // all.
        byte[] frame = ToolUtil.getOldWriteData("123456789".getBytes());
        assertEquals(15, frame.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC5}, Arrays.copyOf(frame, 4));
        assertEquals('1', frame[4]);
        // 123456789 is the standard CRC check input, and its CRC-16/MODBUS is 0x4B37, so bytes 13
        // and 14 hold 0x4B then 0x37.
        assertEquals(0x4B, frame[13] & 0xFF);
        assertEquals(0x37, frame[14] & 0xFF);
    }

    @Test
    public void newFrameCarriesLengthTimeBodyAndSummedMd5() throws Exception {
        byte[] body = {1, 2, 3, 4, 5};
        long now = System.currentTimeMillis() / 1000;
        byte[] frame = ToolUtil.getWriteData(body);
        // For a 5-byte body: 4 header bytes, a length int, a time int, the body at 12 to 16, 4
        // more bytes, then an int at 21, 25 in all.
        assertEquals(25, frame.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC3}, Arrays.copyOf(frame, 4));
        ByteBuffer b = ByteBuffer.wrap(frame);
        assertEquals(17, b.getInt(4));
        assertTrue(Math.abs(b.getInt(8) - now) <= 1);
        assertArrayEquals(body, Arrays.copyOfRange(frame, 12, 17));
        // The MD5 input is the first 17 bytes followed by 16 zero bytes. The digest's four
        // big-endian ints are summed with int wraparound, and the sum must equal the int at 21.
        byte[] hashed = Arrays.copyOf(Arrays.copyOf(frame, 17), 17 + 16);
        ByteBuffer md5 = ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(hashed));
        assertEquals(md5.getInt() + md5.getInt() + md5.getInt() + md5.getInt(), b.getInt(21));
    }

    @Test
    public void bytePackingIsBigEndian() {
        // intToByteArray16 keeps only the low 16 bits, so 0x12345 gives 0x23, 0x45.
        assertArrayEquals(new byte[]{0x23, 0x45}, ToolUtil.intToByteArray16(0x12345));
        byte[] four = ToolUtil.intToByteArray32(0x12345678);
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, four);
        assertEquals(0x12345678, ToolUtil.byteArrayToInt(four));
        // -2 survives the round trip, so byteArrayToInt keeps the sign.
        assertEquals(-2, ToolUtil.byteArrayToInt(ToolUtil.intToByteArray32(-2)));
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenThere() {
        // 3725000 ms is 1 h 2 min 5 s. Under an hour the hours field is left out, so 65000 ms
        // gives 01:05.
        assertEquals("01:02:05", ToolUtil.formatTime(3725000));
        assertEquals("01:05", ToolUtil.formatTime(65000));
        assertEquals("00:00", ToolUtil.formatTime(0));
    }

    @Test
    public void isEmptyTakesNullTextAsEmpty() {
        // The word null counts as empty even with spaces around it, and so does a null reference.
        assertTrue(ToolUtil.isEmpty(" null "));
        assertTrue(ToolUtil.isEmpty(null));
        assertFalse(ToolUtil.isEmpty("a"));
    }

    @Test
    public void dateFramesInBothLayouts() {
        // The old date frame is 14 bytes, with 8 in its length field and time command 10 at byte
        // 8. The new one is 25 bytes, with 10 at byte 12 and Unix seconds at 13.
        byte[] old = Utils.getOldDateByte();
        assertEquals(14, old.length);
        assertEquals((byte) 0xC5, old[3]);
        assertEquals(8, ToolUtil.byteArrayToInt(Arrays.copyOfRange(old, 4, 8)));
        assertEquals(10, old[8]);
        byte[] now = Utils.getNewDateByte();
        assertEquals(25, now.length);
        assertEquals(10, now[12]);
        int seconds = ToolUtil.byteArrayToInt(Arrays.copyOfRange(now, 13, 17));
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) <= 1);
    }

    @Test
    public void commandBuilderPrefixesStringsAndPacksJpeg() throws Exception {
        CommandBuilder builder = new CommandBuilder();
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Body: command 64 and direction 2, then the JPEG length and bytes, then the int 7. Next
        // come the length-prefixed strings, the fifth argument before the fourth, and finally 3725
        // as 0, 1, 2, 5.
        byte[] nav = builder.buildCustomNavigation(2, small, 7, "12:30", "km/h", 3725, 99, 5);
        assertEquals(64, nav[12]);
        assertEquals(2, nav[13]);
        // The JPEG length read here locates every later field, through at.
        int jpeg = ToolUtil.byteArrayToInt(Arrays.copyOfRange(nav, 14, 18));
        assertEquals((byte) 0xFF, nav[18]);
        assertEquals((byte) 0xD8, nav[19]);
        int at = 18 + jpeg;
        assertEquals(7, ToolUtil.byteArrayToInt(Arrays.copyOfRange(nav, at, at + 4)));
        assertEquals(4, nav[at + 4]);
        assertEquals("km/h", new String(nav, at + 5, 4));
        assertEquals(5, nav[at + 9]);
        assertEquals("12:30", new String(nav, at + 10, 5));
        assertArrayEquals(new byte[]{0, 1, 2, 5}, Arrays.copyOfRange(nav, at + 15, at + 19));

        Bitmap big = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // 640x480 comes back as 213x160, a third in each direction with the width truncated.
        Bitmap scaled = ToolUtil.getNewBitmap(big);
        assertEquals(213, scaled.getWidth());
        assertEquals(160, scaled.getHeight());
        byte[] road = builder.buildRoadImage(10, 20, big);
        assertEquals(3, road[12]);
        // The road image keeps X and Y as 16-bit values, and its JPEG starts at 17.
        assertArrayEquals(new byte[]{0, 10, 0, 20}, Arrays.copyOfRange(road, 13, 17));
        assertEquals((byte) 0xFF, road[17]);
        assertEquals((byte) 0xD8, road[18]);

        // Noise stays over 8 KB even at the lowest quality: the last encoding is kept.
        Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the noise, and so the encoded size, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < 400 * 400; i++) {
            noise.setPixel(i % 400, i / 400, random.nextInt() | 0xFF000000);
        }
        byte[] smallest = ToolUtil.Bitmap2Bytes(noise);
        assertTrue(smallest.length > 9216);
        // Still a JPEG: byte 1 is the D8 of the start marker.
        assertEquals((byte) 0xD8, smallest[1]);
    }

    @Test
    public void concatBytesJoinsInOrder() {
        assertArrayEquals(new byte[]{1, 2, 3}, new CommandBuilder().concatBytes(new byte[]{1}, new byte[]{2, 3}));
    }
}
