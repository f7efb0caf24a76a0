package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;
import com.example.bletohud.stubs.HudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** An app's side: the service on the main looper, the HUD stand-in on the far end of the socket. */
@RunWith(RobolectricTestRunner.class)
public abstract class HudTestBase {
    /**
     * Tests compare against this address in the "connected" and "device" entries.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    BluetoothDevice device;
    HudStandIn hud;
    BluetoothChatService service;
    /** What both listeners heard, in order. */
    final List<Object> heard = new ArrayList<>();

    /**
     * Each callback adds a string with a fixed prefix, so tests compare with plain equals and
     * contains.
     */
    final OnAbsConnectListener connectListener = new OnAbsConnectListener() {
        public void onConnectSuccess(String address) {
            heard.add("connected " + address);
        }

        public void onConnectting(String address) {
            heard.add("connecting");
        }

        public void onConnectFailed(String reason) {
            heard.add("failed " + reason);
        }

        public void onConnectSuccessWithDevice(String name, String address) {
            heard.add("device " + name + " " + address);
        }
    };

    /**
     * Parsed replies are stored as objects so heardOf can find them by class; scalar values and
     * raw frames become prefixed strings.
     */
    final OnAbsGetDataListener dataListener = new OnAbsGetDataListener() {
        public void onGetFirmwareInfo(FirmwareInfo info) {
            heard.add(info);
        }

        public void onGetOTAInfo(OTAInfo info) {
            heard.add(info);
        }

        public void onGetTPMS(TPMS tpms) {
            heard.add(tpms);
        }

        public void onGetHudLight(int light) {
            heard.add("light " + light);
        }

        public void onGetSpeedRate(int speedRate) {
            heard.add("speed " + speedRate);
        }

        public void dataError(String data) {
            heard.add("error " + data);
        }

        public void unKnowData(String data) {
            heard.add("unknown " + data);
        }
    };

    @Before
    public void startHud() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("HUD");
        hud = new HudStandIn(device, "HUD-1", "HW30090905", "1.2.3");
        hud.start();
        service = new BluetoothChatService();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Connects as an app does, and waits for the handshake: the device-info query, then the time. */
    void connect() {
        // Asking for the Geter before connect makes the service run its handshake;
        // ReceiveRulesTest shows that without it no query or time frame is sent.
        service.getGeter();
        service.getSender();
        assertTrue(service.connect(device, connectListener));
        waitFor(() -> hud.frames.size() >= 2 && heard.size() >= 3);
    }

    /** The last frame the HUD got with this command byte, waiting for it. */
    byte[] frame(int command) {
        // If the command never arrives, waitFor fails the test. Otherwise the loop keeps the last
        // match, so a repeated command yields its newest frame.
        waitFor(() -> count(command) > 0);
        byte[] found = null;
        // Iterates under the list's own lock, the same one count takes.
        synchronized (hud.frames) {
            for (byte[] f : hud.frames) {
                if (HudStandIn.command(f) == command) {
                    found = f;
                }
            }
        }
        return found;
    }

    int count(int command) {
        synchronized (hud.frames) {
            return (int) hud.frames.stream().filter(f -> HudStandIn.command(f) == command).count();
        }
    }

    /** Writes bytes as the HUD would, straight into the service's input, and waits till it is read. */
    void feed(byte[] bytes) throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        PipedOutputStream feeder = Shadow.<ShadowBluetoothSocket>extract(socket).getInputStreamFeeder();
        feeder.write(bytes);
        feeder.flush();
        InputStream in = socket.getInputStream();
        // This only waits until available() reaches 0, not for a parsed callback, so callers still
        // wait for what they expect to hear.
        waitFor(() -> {
            try {
                return in.available() == 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The first reply of this kind that the data listener heard, waiting for it. */
    <T> T heardOf(Class<T> kind) {
        waitFor(() -> heard.stream().anyMatch(kind::isInstance));
        // The waitFor above fails the test first, so findFirst always has a match here.
        return kind.cast(heard.stream().filter(kind::isInstance).findFirst().get());
    }

    /** Runs the main looper, where the listeners are called, until done or 10 s. */
    void waitFor(BooleanSupplier done) {
        // 1000 rounds of 10 ms sleeps: about 10 s, plus the time spent running the looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A timeout fails the test with "timed out" instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Idles the main looper a little while, for callbacks that must not come. */
    void settle() {
        // The predicate depends only on the clock, so this always runs the looper for about 300
        // ms. Any callback that arrives in that time lands in heard, where the test can assert it
        // did not come.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
