/*
 * Holds five version strings that are fixed once at construction; with no setters, callers can
 * only read them back through the getters.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * The HUD's model and versions from a 0x0E reply.
 */
public class FirmwareInfo {
    private String modelNo;
    private String baseHwVersion;
    private String hwVersion;
    private String firmwareVersion;
    private String versionName;

    /**
     * Stores each argument as given, with no checks or parsing, so a null or empty string passes
     * straight through to its getter.
     */
    public FirmwareInfo(String modelNo, String baseHwVersion, String hwVersion, String firmwareVersion, String versionName) {
        this.modelNo = modelNo;
        this.baseHwVersion = baseHwVersion;
        this.hwVersion = hwVersion;
        this.firmwareVersion = firmwareVersion;
        this.versionName = versionName;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String getBaseHwVersion() {
        return baseHwVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getVersionName() {
        return versionName;
    }
}
