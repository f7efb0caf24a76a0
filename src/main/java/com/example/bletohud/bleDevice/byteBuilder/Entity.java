/*
 * Describes one field of a CommandBuilder packet. The type code, declared length and raw value are
 * set at construction. The encoded value bytes, and for prefixed fields the prefix size and prefix
 * bytes, are filled in later through setters. In built packets each string is preceded by a
 * one-byte length, such as 4 before km/h.
 */
package com.example.bletohud.bleDevice.byteBuilder;

/**
 * One field of a CommandBuilder packet: its type, its size, its value, and the bytes it encodes to.
 */
public class Entity {
    /**
     * These three are package-private with no setters, so code in this package reads them
     * directly.
     */
    int argsType;
    int argsLength;
    Object args;
    // Size of the length prefix, 0 for none.
    private int attachLent;
    /**
     * The encoded length prefix; null until set.
     */
    private byte[] attachLentBytes;
    /**
     * The field's encoded value; null until set.
     */
    private byte[] argsBytes;

    public Entity(int argsType, int argsLength, Object args) {
        this.argsType = argsType;
        this.argsLength = argsLength;
        this.args = args;
    }

    public int getAttachLent() {
        return attachLent;
    }

    public void setAttachLent(int attachLent) {
        this.attachLent = attachLent;
    }

    public byte[] getAttachLentBytes() {
        return attachLentBytes;
    }

    public void setAttachLentBytes(byte[] attachLentBytes) {
        this.attachLentBytes = attachLentBytes;
    }

    public Object getArgs() {
        return args;
    }

    public byte[] getArgsBytes() {
        return argsBytes;
    }

    public void setArgsBytes(byte[] argsBytes) {
        this.argsBytes = argsBytes;
    }
}
