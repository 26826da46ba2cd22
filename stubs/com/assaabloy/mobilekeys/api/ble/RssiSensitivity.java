package com.assaabloy.mobilekeys.api.ble;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * How weak a lock's signal may be to count as in range; the stand-in radio has one.
 */
public enum RssiSensitivity {
    HIGH
}
