/*
 * Callback base passed with each Geter query. The firmware, OTA, TPMS, light and speed callbacks
 * carry parsed values. dataError and unKnowData instead receive the whole frame as uppercase hex
 * text, as ReceiveRulesTest checks.
 */
package com.example.bletohud.bleDevice;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

/**
 * Hears the HUD's replies. The bodies are empty, so a caller overrides only what it asked for.
 */
public abstract class OnAbsGetDataListener {

    public void onGetFirmwareInfo(FirmwareInfo firmwareInfo) {
    }

    public void onGetOTAInfo(OTAInfo otaInfo) {
    }

    public void onGetTPMS(TPMS tpms) {
    }

    public void onGetHudLight(int light) {
    }

    public void onGetSpeedRate(int speedRate) {
    }

    /**
     * Called for a known command whose body could not be parsed, such as a 0x0E reply without the
     * expected separators.
     */
    public void dataError(String data) {
    }

    public void unKnowData(String data) {
    }
}
