package com.assaabloy.mobilekeys.api.ble;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Scan power against speed; the stand-in radio has one.
 */
public enum ScanMode {
    OPTIMIZE_PERFORMANCE
}
