package com.assaabloy.mobilekeys.api;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * What happened in an NFC (HCE) session with a reader.
 */
public enum ReaderConnectionInfoType {
    KEY_SENT,
    NO_KEY
}
