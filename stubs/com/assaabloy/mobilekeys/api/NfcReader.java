package com.assaabloy.mobilekeys.api;

import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;

/**
 * Stand-in for a hotel's NFC lock reader, talking to the ASSA ABLOY Mobile Keys SDK stand-in's
 * HCE (see README).
 */
public final class NfcReader {

    private static final int CLOSED_NORMALLY = 0;

    private NfcReader() {}

    /**
     * The phone is held to the reader. While HCE is on, a session runs later on the main looper
     * with each HCE listener: opened, the key sent or not, closed. With HCE off, nothing happens.
     */
    public static void holdPhoneToReader() {
        MobileKeysApi api = MobileKeysApi.getInstance();
        ReaderConnectionController controller = api.getReaderConnectionController();
        if (controller == null || !controller.hceEnabled) {
            return;
        }
        ReaderConnectionInfoType info = api.getMobileKeys().keys.isEmpty()
                ? ReaderConnectionInfoType.NO_KEY : ReaderConnectionInfoType.KEY_SENT;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (HceConnectionListener listener : controller.hceConnectionListeners) {
                listener.onHceSessionOpened();
                listener.onHceSessionInfo(info);
                listener.onHceSessionClosed(CLOSED_NORMALLY);
            }
        });
    }
}
