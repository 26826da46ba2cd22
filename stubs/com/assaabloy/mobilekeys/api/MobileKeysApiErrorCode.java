package com.assaabloy.mobilekeys.api;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Why a Mobile Keys transaction failed.
 */
public enum MobileKeysApiErrorCode {
    ENDPOINT_NOT_SETUP,
    SDK_BUSY,
    VAULT_CORRUPT,
    INTERNAL_ERROR,
    DEVICE_SETUP_FAILED,
    INVALID_INVITATION_CODE,
    DEVICE_NOT_ELIGIBLE,
    SDK_INCOMPATIBLE,
    SERVER_UNREACHABLE
}
