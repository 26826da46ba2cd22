package com.assaabloy.mobilekeys.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * The phone's endpoint and its keys. Each transaction runs later on the main looper and reports
 * to its callback; one asked for while another is pending fails with SDK_BUSY.
 */
public class MobileKeys {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean transactionPending;

    /** The endpoint's invitation code at the credential server; null with no endpoint. */
    private String invitationCode;
    private String seosId;
    List<MobileKey> keys = new ArrayList<>();

    MobileKeys() {}

    public void applicationStartup(MobileKeysCallback callback) {
        transaction(callback, () -> { });
    }

    public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        transaction(callback, () -> {
            keys = CredentialServer.keysFor(invitationCode);
            this.invitationCode = invitationCode;
            seosId = UUID.randomUUID().toString();
        });
    }

    public void endpointUpdate(MobileKeysCallback callback) {
        transaction(callback, () -> {
            if (invitationCode == null) {
                throw new MobileKeysException(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP);
            }
            keys = CredentialServer.keysFor(invitationCode);
        });
    }

    public void unregisterEndpoint(MobileKeysCallback callback) {
        transaction(callback, () -> {
            invitationCode = null;
            seosId = null;
            keys = new ArrayList<>();
        });
    }

    public boolean isEndpointSetupComplete() throws MobileKeysException {
        return seosId != null;
    }

    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        return new EndpointInfo(seosId);
    }

    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        return new ArrayList<>(keys);
    }

    private interface Work {
        void run() throws MobileKeysException;
    }

    private void transaction(MobileKeysCallback callback, Work work) {
        if (transactionPending) {
            mainHandler.post(() -> callback.handleMobileKeysTransactionFailed(
                    new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY)));
            return;
        }
        transactionPending = true;
        mainHandler.post(() -> {
            transactionPending = false;
            try {
                work.run();
            } catch (MobileKeysException e) {
                callback.handleMobileKeysTransactionFailed(e);
                return;
            }
            callback.handleMobileKeysTransactionCompleted();
        });
    }
}
