package com.assaabloy.mobilekeys.api.ble;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * The Bluetooth mode of the scan; the stand-in radio has one.
 */
public enum BluetoothMode {
    DUAL
}
