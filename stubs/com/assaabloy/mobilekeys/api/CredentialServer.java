package com.assaabloy.mobilekeys.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the credential server behind the ASSA ABLOY Mobile Keys SDK (see README): which
 * invitation codes exist and which keys the endpoint set up with each one is issued. Tests and
 * tries set it up.
 */
public final class CredentialServer {

    private static final Map<String, List<MobileKey>> KEYS_BY_INVITATION = new HashMap<>();
    private static boolean reachable = true;

    private CredentialServer() {}

    /**
     * Creates the invitation code if it is new and issues the keys to its endpoint.
     */
    public static void issue(String invitationCode, MobileKey... keys) {
        KEYS_BY_INVITATION.computeIfAbsent(invitationCode, code -> new ArrayList<>()).addAll(Arrays.asList(keys));
    }

    public static void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    /**
     * Forgets all codes and keys and comes back online.
     */
    public static void clear() {
        KEYS_BY_INVITATION.clear();
        reachable = true;
    }

    static List<MobileKey> keysFor(String invitationCode) throws MobileKeysException {
        if (!reachable) {
            throw new MobileKeysException(MobileKeysApiErrorCode.SERVER_UNREACHABLE);
        }
        List<MobileKey> keys = KEYS_BY_INVITATION.get(invitationCode);
        if (keys == null) {
            throw new MobileKeysException(MobileKeysApiErrorCode.INVALID_INVITATION_CODE);
        }
        return new ArrayList<>(keys);
    }
}
