package com.assaabloy.mobilekeys.api.ble;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * A lock's reader seen by the scan: a stronger signal (rssi nearer 0) means a closer lock.
 */
public class Reader {

    private final String name;
    private final int rssi;
    private final int lockServiceCode;

    public Reader(String name, int rssi, int lockServiceCode) {
        this.name = name;
        this.rssi = rssi;
        this.lockServiceCode = lockServiceCode;
    }

    public int getRssi() {
        return rssi;
    }

    public int getLockServiceCode() {
        return lockServiceCode;
    }

    @Override
    public String toString() {
        return "Reader{name='" + name + "', rssi=" + rssi + ", lockServiceCode=" + lockServiceCode + "}";
    }
}
