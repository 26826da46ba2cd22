package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Decides when to open a lock, from the scan's reports.
 */
public interface OpeningTrigger {

    /**
     * Called on the main looper while scanning, with the locks in range that the scan covers.
     */
    void onLocksInRange(List<Reader> locks);
}
