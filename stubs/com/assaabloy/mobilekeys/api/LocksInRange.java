package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the hotel's locks within Bluetooth range of the phone, which the ASSA ABLOY Mobile
 * Keys SDK stand-in scans (see README). Tests and tries put them here.
 */
public final class LocksInRange {

    /** Each lock in range, with the status payload that it answers when opened. */
    static final Map<Reader, byte[]> LOCKS = new LinkedHashMap<>();

    private LocksInRange() {}

    /**
     * A lock comes into range and a running scan reports it. Opened, it answers statusPayload,
     * which may be null.
     */
    public static void add(Reader lock, byte[] statusPayload) {
        LOCKS.put(lock, statusPayload);
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        if (controller != null) {
            controller.reportLocksInRange();
        }
    }

    public static void clear() {
        LOCKS.clear();
    }
}
