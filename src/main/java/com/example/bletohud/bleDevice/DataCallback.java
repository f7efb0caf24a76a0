/*
 * Single-method callback that passes a byte array to whoever implements it.
 */
package com.example.bletohud.bleDevice;

public interface DataCallback {
    void onDataReceived(byte[] data);
}
