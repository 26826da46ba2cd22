package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Registers a listener for NFC (HCE) sessions with the initialized SDK.
 */
public class HceConnectionCallback {

    public HceConnectionCallback(Context context) {}

    public void registerReceiver(HceConnectionListener listener) {
        MobileKeysApi.getInstance().getReaderConnectionController().addListener(listener);
    }
}
