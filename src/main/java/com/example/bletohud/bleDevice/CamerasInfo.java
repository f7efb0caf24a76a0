/*
 * Holds one speed camera's type, distance and speed as ints, fixed at construction and read back
 * through getters. In HudJobsTest, distance 300 goes out as the two bytes 1, 44 and speed 60 as a
 * single byte.
 */
package com.example.bletohud.bleDevice;

/**
 * One speed camera for Sender.sendListCameraInformation.
 */
public class CamerasInfo {
    private int cameraType;
    private int cameraDistance;
    private int cameraSpeed;

    public CamerasInfo(int cameraType, int cameraDistance, int cameraSpeed) {
        this.cameraType = cameraType;
        this.cameraDistance = cameraDistance;
        this.cameraSpeed = cameraSpeed;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getCameraDistance() {
        return cameraDistance;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }
}
