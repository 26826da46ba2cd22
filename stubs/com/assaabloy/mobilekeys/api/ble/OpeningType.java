package com.assaabloy.mobilekeys.api.ble;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * What made the phone open a lock.
 */
public enum OpeningType {
    PROXIMITY
}
