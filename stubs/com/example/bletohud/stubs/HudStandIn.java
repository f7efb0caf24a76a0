/*
 * Plays the device end of a Robolectric shadow socket: run waits for the connection, then polls
 * the socket's output sink, adds each read to a pending buffer and cuts whole frames from its
 * front using the length at offset 4, keeping a partial tail for the next read and dropping
 * everything once a bad header shows up. Only new-layout frames reach answer, which replies by
 * command byte through the socket's input feeder. The public light, speed and tyre fields set what
 * the replies carry.
 */
package com.example.bletohud.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.example.bletohud.bleDevice.ToolUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the HUD device, which is not rebuilt here. It sits on the far end of Robolectric's
 * shadow Bluetooth socket, cuts what the library writes into frames, keeps them in order, and
 * answers the queries as a HUD would, each reply built with ToolUtil.getWriteData.
 */
public class HudStandIn extends Thread {
    private final BluetoothSocket socket;
    private final String model;
    private final String hw;
    private final String ver;
    /** Every frame the HUD got, in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    public volatile int light;
    public int speedRate = 100;
    public int tyreId = 0x11223344;
    public int tyreKpa = 250;
    public int tyreTemp = 30;
    public int tyreBattery = 3;

    public HudStandIn(BluetoothDevice device, String model, String hw, String ver) throws IOException {
        // Robolectric hands this same socket to the library's createRfcommSocketToServiceRecord.
        this.socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        this.model = model;
        this.hw = hw;
        this.ver = ver;
        setDaemon(true);
    }

    /** The command byte: offset 12 in the new layout (A5 5A 37 C3), 8 in the old. */
    public static int command(byte[] frame) {
        return (frame[3] == (byte) 0xC3 ? frame[12] : frame[8]) & 0xFF;
    }

    @Override
    public void run() {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        PipedInputStream in = shadow.getOutputStreamSink();
        PipedOutputStream out = shadow.getInputStreamFeeder();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        try {
            while (!socket.isConnected()) {
                sleep(5);
            }
            // Ends once the library closes the socket; with this thread gone, its read fails.
            while (socket.isConnected()) {
                int n = in.available();
                if (n == 0) {
                    sleep(5);
                    continue;
                }
                byte[] chunk = new byte[n];
                n = in.read(chunk);
                // Wakes a writer that waits for room in the pipe.
                synchronized (in) {
                    in.notifyAll();
                }
                pending.write(chunk, 0, n);
                byte[] b = pending.toByteArray();
                int at = 0;
                while (b.length - at >= 8) {
                    if ((b[at] & 0xFF) != 0xA5 || b[at + 1] != 0x5A || b[at + 2] != 0x37) {
                        at = b.length;
                        break;
                    }
                    int len = ToolUtil.byteArrayToInt(Arrays.copyOfRange(b, at + 4, at + 8));
                    int whole = b[at + 3] == (byte) 0xC3 ? len + 8 : 4 + len + 2;
                    if (b.length - at < whole) {
                        break;
                    }
                    byte[] frame = Arrays.copyOfRange(b, at, at + whole);
                    at += whole;
                    frames.add(frame);
                    if (frame[3] == (byte) 0xC3) {
                        answer(frame, out);
                    }
                }
                pending.reset();
                pending.write(b, at, b.length - at);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void answer(byte[] frame, PipedOutputStream out) throws Exception {
        int cmd = frame[12] & 0xFF;
        if (cmd == 0x0E) {
            byte[] text = ("model:" + model + ",hw:" + hw + ",ver:" + ver).getBytes("UTF-8");
            byte[] body = new byte[1 + text.length];
            body[0] = 0x0E;
            System.arraycopy(text, 0, body, 1, text.length);
            reply(out, body);
        } else if (cmd == 17) {
            light = frame[13];
        } else if (cmd == 81) {
            reply(out, new byte[]{0x51, (byte) light});
        } else if (cmd == 16) {
            reply(out, new byte[]{0x50, (byte) speedRate});
        } else if (cmd == 13) {
            int wheel = frame[13] & 0xFF;
            for (int w = wheel == 255 ? 0 : wheel; w <= (wheel == 255 ? 3 : wheel); w++) {
                byte[] id = ToolUtil.intToByteArray32(tyreId);
                byte[] kpa = ToolUtil.intToByteArray16(tyreKpa);
                reply(out, new byte[]{13, (byte) w, id[0], id[1], id[2], id[3], kpa[0], kpa[1],
                        (byte) tyreTemp, (byte) tyreBattery});
            }
        } else if (cmd == 0xF0) {
            // Body: F0, total (2), num (2), chunk, MD5 of the chunk (16), then the 8 check bytes.
            byte[] chunk = Arrays.copyOfRange(frame, 17, frame.length - 24);
            byte[] md5 = Arrays.copyOfRange(frame, frame.length - 24, frame.length - 8);
            boolean ok = Arrays.equals(md5, MessageDigest.getInstance("MD5").digest(chunk));
            reply(out, new byte[]{(byte) 0xF0, frame[15], frame[16], (byte) (ok ? 0 : 1)});
        }
    }

    private void reply(PipedOutputStream out, byte[] body) throws IOException {
        out.write(ToolUtil.getWriteData(body));
        out.flush();
    }
}
