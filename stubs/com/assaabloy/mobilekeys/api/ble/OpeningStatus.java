package com.assaabloy.mobilekeys.api.ble;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * How a connection to a lock went.
 */
public enum OpeningStatus {
    SUCCESS,
    OUT_OF_RANGE
}
