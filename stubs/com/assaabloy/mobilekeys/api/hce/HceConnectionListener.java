package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Told, on the main looper, of each NFC (HCE) session with a reader.
 */
public interface HceConnectionListener {

    void onHceSessionOpened();

    void onHceSessionInfo(ReaderConnectionInfoType readerConnectionInfoType);

    void onHceSessionClosed(int reason);
}
