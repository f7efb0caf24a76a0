package com.example.bletohud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.Geter;
import com.example.bletohud.bleDevice.OnAbsConnectListener;
import com.example.bletohud.bleDevice.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.Sender;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.stubs.HudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Drives the library as an app would, against the HUD stand-in: mvn -B test -Dtest=HudExample
 */
@RunWith(RobolectricTestRunner.class)
public class HudExample {
    /**
     * Set by the listeners below and polled by waitFor; each one gates the next step of run.
     */
    private volatile boolean connected;
    private volatile boolean disconnected;
    private volatile boolean gotInfo;
    private volatile boolean gotLight;

    @Test
    public void run() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("HUD");
        HudStandIn hud = new HudStandIn(device, "HUD-1", "HW30090905", "1.2.3");
        hud.start();

        BluetoothChatService service = new BluetoothChatService();
        Geter geter = service.getGeter();
        Sender sender = service.getSender();
        service.connect(device, new OnAbsConnectListener() {
            public void onConnectSuccess(String address) {
                System.out.println("connected to " + address);
                connected = true;
            }

            public void onConnectting(String address) {
                System.out.println("connecting");
            }

            // The failure callback also serves as the disconnect signal: after service.stop() the
            // run waits for it through the disconnected flag.
            public void onConnectFailed(String reason) {
                System.out.println("connect failed: " + reason);
                disconnected = true;
            }

            public void onConnectSuccessWithDevice(String name, String address) {
                System.out.println("device " + name + " " + address);
            }
        });
        // This waitFor returns after about 10 s even if the flag never turns true, so a failed
        // step does not stop the run.
        waitFor(() -> connected);
        // The service's own handshake: the device-info query, then the time 1 s later.
        waitFor(() -> hud.frames.size() >= 2);

        OnAbsGetDataListener listener = new OnAbsGetDataListener() {
            public void onGetFirmwareInfo(FirmwareInfo info) {
                System.out.println("firmware: model " + info.getModelNo() + ", hw " + info.getBaseHwVersion()
                        + ", version " + info.getHwVersion());
                gotInfo = true;
            }

            public void onGetHudLight(int light) {
                System.out.println("light level " + light);
                gotLight = true;
            }
        };
        // The listener passed here receives the parsed reply; the later getLightLevel call reuses
        // the same listener for its own reply.
        geter.getHUDInfo(listener);
        waitFor(() -> gotInfo);
        sender.sendText("你好 HUD");
        sender.sendLightAdjust(4);
        geter.getLightLevel(listener);
        waitFor(() -> gotLight);

        service.stop();
        waitFor(() -> disconnected);
        // By now the link has ended, so frames holds everything the service sent during the run.
        for (byte[] frame : hud.frames) {
            System.out.println("HUD got command " + HudStandIn.command(frame));
        }
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, so it gives up
     * after about 10 s; unlike HudTestBase.waitFor it never fails on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Idling runs the queued main-looper messages, which is where the listener callbacks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
