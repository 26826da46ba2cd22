package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Registers a listener for lock connections with the initialized SDK.
 */
public class ReaderConnectionCallback {

    public ReaderConnectionCallback(Context context) {}

    public void registerReceiver(ReaderConnectionListener listener) {
        MobileKeysApi.getInstance().getReaderConnectionController().addListener(listener);
    }
}
