/*
 * Receives host card emulation session events from the mobile keys API and only logs them: session
 * opened, session closed, and reader connection info. No callback changes any state or calls out
 * to other code.
 */
package nz.co.eldenix.LivertonLockPlugin.callback;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartCheckHCECallback implements HceConnectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartCheckHCECallback.class);

    private final Context context;

    public SmartCheckHCECallback(Context context) {
        this.context = context;
    }

    @Override
    public void onHceSessionOpened() {
        LOGGER.info("HCE EVENT - Session OPENED");

    }

    @Override
    public void onHceSessionClosed(int reason) {
        // The close reason is logged as the raw integer the API passes, without translating it.
        LOGGER.info("HCE EVENT - Session CLOSED ({})", reason);
    }

    @Override
    public void onHceSessionInfo(ReaderConnectionInfoType readerConnectionInfoType) {
        LOGGER.info("HCE EVENT - Session INFO ({})", readerConnectionInfoType);
    }

}
