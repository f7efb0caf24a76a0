package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;
import com.example.bletohud.stubs.HudStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.UUID;

/** Jobs 1-3 and 5-22, each driven as an app does, against the HUD stand-in. */
public class HudJobsTest extends HudTestBase {

    /**
     * Reads four bytes at the given offset as an int through ToolUtil.byteArrayToInt, which
     * PacketHelpersTest shows is big-endian.
     */
    private static int intAt(byte[] frame, int at) {
        return ToolUtil.byteArrayToInt(Arrays.copyOfRange(frame, at, at + 4));
    }

    /**
     * Big-endian unsigned 16-bit read; masking keeps a byte like 0xF4 as 244 rather than -12, so
     * bytes 0, 60 give 60.
     */
    private static int shortAt(byte[] frame, int at) {
        return ((frame[at] & 0xFF) << 8) | (frame[at + 1] & 0xFF);
    }

    /**
     * Clears heard after connecting so the three connect callbacks don't count toward a test's
     * later size checks.
     */
    private Sender sender() {
        connect();
        heard.clear();
        return service.getSender();
    }

    @Test
    public void connectReportsProgressAndDeviceName() {
        connect();
        // The order is fixed: connecting first, then success, and the device-name callback last.
        assertEquals(Arrays.asList("connecting", "connected " + ADDRESS, "device HUD " + ADDRESS), heard);
        assertEquals(BluetoothChatService.STATE_CONNECTED, service.getState());
    }

    @Test
    public void connectFailsWhenTheSocketRefusesOrBluetoothIsOff() throws Exception {
        // A closed socket refuses to connect.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // connect returns true once it has started; the refusal arrives later as a failure
        // callback.
        assertTrue(service.connect(device, connectListener));
        waitFor(() -> heard.contains("failed 连接断开"));
        assertEquals(BluetoothChatService.STATE_DISCONNECTED, service.getState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter disabled, connect refuses at once and returns false, so there is no
        // callback to wait for.
        assertFalse(service.connect(device, connectListener));
    }

    @Test
    public void handshakeAsksDeviceInfoThenSendsTimeInNewLayout() {
        connect();
        // The handshake's first frame is the 0x0E query. The second is the time frame: 0xC3 at
        // byte 3 marks the new layout and command 10 sits at byte 12. isNewDevice is already true
        // because the query's reply arrived before the time was sent.
        assertEquals(0x0E, HudStandIn.command(hud.frames.get(0)));
        byte[] time = hud.frames.get(1);
        assertEquals((byte) 0xC3, time[3]);
        assertEquals(10, time[12]);
        assertTrue(service.isNewDevice);
    }

    @Test
    public void stopEndsTheLink() throws Exception {
        connect();
        service.stop();
        // Queued before the link has ended: it is dropped, and later sends still go out.
        service.getSender().sentHeart();
        waitFor(() -> heard.contains("failed 连接断开"));
        assertEquals(BluetoothChatService.STATE_DISCONNECTED, service.getState());
        // Once the link is down, sends return false.
        assertFalse(service.getSender().sentHeart());
        ShadowBluetoothDevice.reset();
        hud = new HudStandIn(device, "HUD-1", "HW30090905", "1.2.3");
        hud.start();
        heard.clear();
        connect();
    }

    @Test
    public void hudInfo() {
        connect();
        // getHUDInfo only queues the query; heardOf waits for the parsed reply to reach the
        // listener.
        assertTrue(service.getGeter().getHUDInfo(dataListener));
        FirmwareInfo info = heardOf(FirmwareInfo.class);
        assertEquals("HUD-1", info.getModelNo());
        assertEquals("HW30090905", info.getBaseHwVersion());
        assertEquals("1.2.3", info.getHwVersion());
    }

    @Test
    public void lightLevel() {
        connect();
        hud.light = 7;
        assertTrue(service.getGeter().getLightLevel(dataListener));
        waitFor(() -> heard.contains("light 7"));
    }

    @Test
    public void speedRate() {
        connect();
        assertTrue(service.getGeter().getSpeedRate(dataListener));
        waitFor(() -> heard.contains("speed 100"));
        assertEquals(5, frame(16)[13]);
    }

    @Test
    public void tyrePressureForOneWheelOrAll() {
        sender();
        // Asking for one wheel yields one TPMS in heard.
        assertTrue(service.getGeter().getTPMSInfo(2, dataListener));
        TPMS tpms = heardOf(TPMS.class);
        assertEquals(1, tpms.getPOS());
        assertEquals(0x11223344, tpms.getID());
        assertEquals(250, tpms.getKPA());
        assertEquals(30, tpms.getTEMP());
        assertEquals(3, tpms.getVBAT());
        assertTrue(service.getGeter().getTPMSInfo(0, dataListener));
        waitFor(() -> heard.size() == 5);
        assertEquals((byte) 255, frame(13)[13]);
        assertEquals(3, ((TPMS) heard.get(4)).getPOS());
    }

    @Test
    public void obdQuery() {
        connect();
        assertTrue(service.getGeter().getOBDInfo("VIN", dataListener));
        byte[] f = frame(11);
        // The query string is copied raw into the body right after the command byte.
        assertEquals("VIN", new String(f, 13, 3));
    }

    @Test
    public void sendTime() {
        Sender sender = sender();
        assertTrue(sender.sendTime());
        // Two time frames are expected because the handshake already sent one.
        waitFor(() -> count(10) == 2);
        // Bytes 13 to 16 hold the send time in Unix seconds; the 2 s slack covers the delay before
        // checking.
        assertTrue(Math.abs(intAt(frame(10), 13) - System.currentTimeMillis() / 1000) <= 2);
    }

    @Test
    public void showAndCancelText() {
        Sender sender = sender();
        assertTrue(sender.sendText("导航"));
        byte[] text = frame(6);
        // The body starts with two 16-bit values, 0x3c and 0x14, and the UTF-8 text starts at 22.
        // Subtracting 30 removes those 22 bytes and the 8-byte tail.
        assertEquals(0x3c, shortAt(text, 13));
        assertEquals(0x14, shortAt(text, 15));
        assertEquals("导航", new String(text, 22, text.length - 30, java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(sender.cancelShowText());
        // The cancel frame carries no text, so its length is fixed at 30.
        assertEquals(30, frame(7).length);
    }

    @Test
    public void callOrSmsSendsTheNumberElseTheText() {
        Sender sender = sender();
        assertTrue(sender.sendPhoneWithName(1, "Alice", "13800"));
        byte[] call = frame(0x0C);
        // With type 1 the frame holds a 4-byte type at 13, then the number's digits from 17, then
        // a 0 byte. With an empty number the name is sent in its place.
        assertEquals(1, intAt(call, 13));
        assertEquals("13800", new String(call, 17, 5));
        assertEquals(0, call[22]);
        assertTrue(sender.sendPhoneWithName(2, "Bob", ""));
        // frame alone would return at once with the first 0x0C frame, so the test waits for the
        // second one first.
        waitFor(() -> count(0x0C) == 2);
        assertEquals("Bob", new String(frame(0x0C), 17, 3));
    }

    @Test
    public void turnByTurnNavigation() {
        Sender sender = sender();
        // Layout: direction byte at 13 and distance int at 14. Then come the length-prefixed
        // strings, the fourth argument before the third. After them, 3725 is packed as the bytes
        // 0, 1, 2, 5, followed by 9000 as an int and 60 as a short.
        assertTrue(sender.sendNavigationInformationWithDirection(3, 500, "Main", "Jn", 3725, 9000, 60));
        byte[] f = frame(0);
        assertEquals(3, f[13]);
        assertEquals(500, intAt(f, 14));
        assertEquals(2, f[18]);
        assertEquals("Jn", new String(f, 19, 2));
        assertEquals(4, f[21]);
        assertEquals("Main", new String(f, 22, 4));
        assertArrayEquals(new byte[]{0, 1, 2, 5}, Arrays.copyOfRange(f, 26, 30));
        assertEquals(9000, intAt(f, 30));
        assertEquals(60, shortAt(f, 34));
    }

    @Test
    public void customNavigationImageUpTo2401PixelsAndHold() {
        Sender sender = sender();
        Bitmap big = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // 50x50 (2500 pixels) is refused and 49x49 (2401) accepted, so 2401 pixels is the upper
        // bound.
        assertFalse(sender.sendCustomNavigationInformationWithDirection(1, big, 10, "5min", "60", 1, 2, 3));
        Bitmap fits = Bitmap.createBitmap(49, 49, Bitmap.Config.ARGB_8888);
        assertTrue(sender.sendCustomNavigationInformationWithDirection(1, fits, 10, "5min", "60", 1, 2, 3));
        assertEquals(1, frame(64)[13]);
        assertTrue(sender.sendNavigationHold());
        // A 23-byte frame leaves 3 body bytes between the 12-byte header and the 8-byte tail.
        assertEquals(23, frame(66).length);
    }

    @Test
    public void junctionImageShowAndCancel() {
        Sender sender = sender();
        assertTrue(sender.sendRoadImageWithPositionX(10, 20, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)));
        byte[] f = frame(3);
        // X and Y go out as 16-bit big-endian values ahead of the image bytes.
        assertEquals(10, shortAt(f, 13));
        assertEquals(20, shortAt(f, 15));
        assertTrue(sender.cancelShowRoadImage());
        // frame fails the test if no command-4 frame arrives, so this alone checks that the cancel
        // was sent.
        frame(4);
    }

    @Test
    public void speedCameras() {
        Sender sender = sender();
        assertTrue(sender.sendListCameraInformation(new CamerasInfo[]{new CamerasInfo(1, 300, 60), new CamerasInfo(2, 500, 80)}));
        byte[] list = frame(1);
        // From the command byte at 12, each camera gives its type, a 16-bit distance and a speed
        // byte: 300 is 0x012C, giving 1, 44, and 500 is 0x01F4, giving 1, 244.
        assertArrayEquals(new byte[]{1, 1, 1, 44, 60, 2, 1, (byte) 244, 80}, Arrays.copyOfRange(list, 12, 21));
        assertTrue(sender.sendOneCameraInformation(3, 200, 70));
        waitFor(() -> count(1) == 2);
        byte[] one = frame(1);
        // A single camera goes out in the old layout (0xC5), with the command at 8. From 9 it
        // carries type 3, a 0 byte, speed 70, then distance 200 in one byte.
        assertEquals((byte) 0xC5, one[3]);
        assertArrayEquals(new byte[]{3, 0, 70, (byte) 200}, Arrays.copyOfRange(one, 9, 13));
        // The same 2401-pixel bound as the custom navigation image.
        assertFalse(sender.sendCustomeCameraInformationWithType(2, 5, 6, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        assertTrue(sender.sendCustomeCameraInformationWithType(2, 5, 6, Bitmap.createBitmap(49, 49, Bitmap.Config.ARGB_8888)));
        byte[] custom = frame(65);
        assertArrayEquals(new byte[]{2, 0, 5, 6}, Arrays.copyOfRange(custom, 13, 17));
    }

    @Test
    public void showAndClearImage() {
        Sender sender = sender();
        assertTrue(sender.sendImg(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        byte[] img = frame(8);
        assertEquals(53, shortAt(img, 13));
        assertEquals(0, shortAt(img, 15));
        assertTrue(sender.clearImg());
        frame(9);
    }

    @Test
    public void backlightAdjust() {
        Sender sender = sender();
        assertTrue(sender.sendLightAdjust(5));
        assertEquals(5, frame(17)[13]);
        waitFor(() -> hud.light == 5);
    }

    @Test
    public void powerState() {
        assertTrue(sender().setBTPowerWithState(1));
        assertEquals(1, frame(0xE0)[13]);
    }

    @Test
    public void customData() {
        assertTrue(sender().sendCustomData("abc"));
        // The text follows command 238 as raw bytes.
        assertEquals("abc", new String(frame(238), 13, 3));
    }

    @Test
    public void heartbeat() {
        assertTrue(sender().sentHeart());
        byte[] f = frame(2);
        // A heartbeat body is the two bytes 0xFF, 0xFF.
        assertEquals((byte) 0xFF, f[13]);
        assertEquals((byte) 0xFF, f[14]);
    }

    @Test
    public void firmwareUpdateInChunksAndItsResult() throws Exception {
        Sender sender = sender();
        // This unanswered query only registers dataListener, so the OTA results have somewhere to
        // go.
        service.getGeter().getOBDInfo("", dataListener);
        assertTrue(sender.upDateOta(new byte[10000]));
        waitFor(() -> count(0xF0) == 3 && heard.size() == 3);
        // 10000 bytes in 4096-byte chunks: 4096 + 4096 + 1808.
        int[] sizes = {4096, 4096, 1808};
        for (int i = 0; i < 3; i++) {
            // The chunk frames are the last three. Each has a total of 3 at 13 and its 1-based
            // index at 15. Its payload is what remains after 12 header bytes, 5 bytes of command
            // and counters, 16 more bytes and the 8-byte tail.
            byte[] f = hud.frames.get(hud.frames.size() - 3 + i);
            assertEquals(3, shortAt(f, 13));
            assertEquals(i + 1, shortAt(f, 15));
            assertEquals(sizes[i], f.length - 12 - 5 - 16 - 8);
            assertTrue(((OTAInfo) heard.get(i)).isSuccess());
        }
        // A reply injected straight into the service's input, with body 0, 1, 1 after 0xF0,
        // reports failure.
        feed(ToolUtil.getWriteData(new byte[]{(byte) 0xF0, 0, 1, 1}));
        waitFor(() -> heard.size() == 4);
        assertFalse(((OTAInfo) heard.get(3)).isSuccess());
    }
}
