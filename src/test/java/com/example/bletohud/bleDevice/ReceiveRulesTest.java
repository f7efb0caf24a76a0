package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;

import org.junit.Test;

import java.util.Arrays;

/** Job 4 and the rules the jobs rest on: framing, dispatch, layouts. */
public class ReceiveRulesTest extends HudTestBase {

    /**
     * A new-layout reply with command 0x50 and one rate byte is 22 bytes long, which the 44-byte
     * join below relies on.
     */
    private static byte[] speed(int rate) {
        return ToolUtil.getWriteData(new byte[]{0x50, (byte) rate});
    }

    /** Connected, with the data listener set by a query that the HUD does not answer. */
    private void listen() {
        connect();
        service.getGeter().getOBDInfo("", dataListener);
        heard.clear();
    }

    @Test
    public void framesArriveWholeSplitJoinedOrContinued() throws Exception {
        listen();
        // Cases in order: a whole frame, a split inside the length field, a split inside the tail,
        // then two frames in one chunk.
        feed(speed(1));
        byte[] two = speed(2);
        feed(Arrays.copyOf(two, 5));
        feed(Arrays.copyOfRange(two, 5, two.length));
        byte[] three = speed(3);
        feed(Arrays.copyOf(three, 20));
        feed(Arrays.copyOfRange(three, 20, three.length));
        byte[] joined = new byte[44];
        System.arraycopy(speed(4), 0, joined, 0, 22);
        System.arraycopy(speed(5), 0, joined, 22, 22);
        feed(joined);
        // One chunk ends the buffered frame and starts the next.
        byte[] six = speed(6);
        byte[] seven = speed(7);
        feed(Arrays.copyOf(six, 20));
        byte[] both = Arrays.copyOfRange(six, 20, 32);
        // both now holds the last 2 bytes of six, followed by the first 10 of seven.
        System.arraycopy(seven, 0, both, 2, 10);
        feed(both);
        feed(Arrays.copyOfRange(seven, 10, seven.length));
        waitFor(() -> heard.size() == 7);
        assertEquals(Arrays.asList("speed 1", "speed 2", "speed 3", "speed 4", "speed 5", "speed 6", "speed 7"), heard);
    }

    @Test
    public void negativeLengthDropsTheBufferedFrame() throws Exception {
        listen();
        byte[] cut = speed(1);
        feed(Arrays.copyOf(cut, 20));
        // This header's length field is -1 and arrives while speed 1 is half buffered. Afterwards
        // the rest of speed 1 yields nothing either, so only speed 2 is heard.
        feed(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC3, -1, -1, -1, -1, 0, 0, 0, 0, 0x50});
        feed(Arrays.copyOfRange(cut, 20, cut.length));
        feed(speed(2));
        waitFor(() -> heard.size() == 1);
        // settle gives any late, wrongly parsed frame time to appear before the exact-list check.
        settle();
        assertEquals(Arrays.asList("speed 2"), heard);
    }

    @Test
    public void repliesDispatchByCommand() throws Exception {
        listen();
        // Command 0x0B with body 1 produces no callback at all, so heard holds only the next two
        // entries.
        feed(ToolUtil.getWriteData(new byte[]{0x0B, 1}));
        byte[] unknown = ToolUtil.getWriteData(new byte[]{0x77, 1});
        feed(unknown);
        // A 0x0E body with no colon goes to dataError with the whole frame in hex.
        byte[] noColon = ToolUtil.getWriteData(new byte[]{0x0E, 'a', ',', 'b', ',', 'c'});
        feed(noColon);
        waitFor(() -> heard.size() == 2);
        assertEquals("unknown " + AesUtil.parseByte2HexStr(unknown), heard.get(0));
        assertEquals("error " + AesUtil.parseByte2HexStr(noColon), heard.get(1));
    }

    @Test
    public void sendsUseTheOldLayoutUntilTheDeviceInfoReply() {
        Sender sender = service.getSender();
        assertTrue(service.connect(device, connectListener));
        waitFor(() -> service.getState() == BluetoothChatService.STATE_CONNECTED);
        assertTrue(sender.sendText("hi"));
        byte[] old = frame(6);
        // No getGeter() before connecting: no handshake, so the text is the only frame.
        assertEquals(1, hud.frames.size());
        assertEquals((byte) 0xC5, old[3]);
        // Rebuilding from the bytes between header and CRC gives the same frame, so this is an
        // old-layout frame with a valid CRC.
        assertArrayEquals(old, ToolUtil.getOldWriteData(Arrays.copyOfRange(old, 4, old.length - 2)));
        // The text starts 10 bytes after the command byte at 8, just as in the new layout, where
        // command 12 puts it at 22.
        assertEquals("hi", new String(old, 18, 2));
        // The device-info reply switches the service to the new layout for every later send.
        assertTrue(service.getGeter().getHUDInfo(dataListener));
        heardOf(FirmwareInfo.class);
        assertTrue(sender.sendText("hi"));
        waitFor(() -> count(6) == 2);
        assertEquals((byte) 0xC3, frame(6)[3]);
    }
}
