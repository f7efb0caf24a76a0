/*
 * Abstract callbacks passed to BluetoothChatService.connect, all of which must be implemented. The
 * tests hear them in this order: connecting, success with the address, then the device name with
 * the address.
 */
package com.example.bletohud.bleDevice;

/**
 * Hears the connection's progress; callbacks run on the thread that created BluetoothChatService.
 */
public abstract class OnAbsConnectListener {

    public abstract void onConnectSuccess(String address);

    public abstract void onConnectting(String address);

    public abstract void onConnectFailed(String reason);

    public abstract void onConnectSuccessWithDevice(String name, String address);
}
