/*
 * Mutable holder of five int readings for one wheel, filled field by field through the setters and
 * read back through the getters.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * One wheel's tyre data from a 13 reply.
 */
public class TPMS {
    /**
     * Each field stays 0 until its setter runs, so an unset value looks the same as a real zero.
     */
    private int POS;
    private int ID;
    private int KPA;
    private int TEMP;
    private int VBAT;

    public int getPOS() {
        return POS;
    }

    public void setPOS(int POS) {
        this.POS = POS;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getKPA() {
        return KPA;
    }

    public void setKPA(int KPA) {
        this.KPA = KPA;
    }

    public int getTEMP() {
        return TEMP;
    }

    public void setTEMP(int TEMP) {
        this.TEMP = TEMP;
    }

    public int getVBAT() {
        return VBAT;
    }

    public void setVBAT(int VBAT) {
        this.VBAT = VBAT;
    }
}
