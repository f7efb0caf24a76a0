/*
 * Only records whether a firmware chunk was accepted. In HudJobsTest, a 0xF0 reply with body 0, 1,
 * 1 yields false.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * The result of one firmware chunk from a 0xF0 reply.
 */
public class OTAInfo {
    private boolean success;

    public OTAInfo(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
