package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * The one SDK instance of the process; initialize creates its MobileKeys and its reader
 * connection controller.
 */
public class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {}

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        mobileKeys = new MobileKeys();
        readerConnectionController = new ReaderConnectionController(scanConfiguration);
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    /**
     * Stand-in only: forgets initialization, endpoint, keys, scanning and receivers, as a new app
     * process starts without them. Tests call it to start each case afresh.
     */
    public void reset() {
        mobileKeys = null;
        readerConnectionController = null;
    }
}
