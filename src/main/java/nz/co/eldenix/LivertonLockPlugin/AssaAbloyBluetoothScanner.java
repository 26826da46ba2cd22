/*
 * Runs the phone-as-key scan: startScanForLockToOpen reads the key list, starts BLE scanning and
 * HCE only when at least one key exists, then registers the closest-lock trigger on the root
 * opening trigger. That trigger calls back into onLockInRange, which asks it to open the closest
 * reader when a lock is in range. stopScanForLockToOpen removes the trigger and then stops
 * scanning and HCE.
 */
package nz.co.eldenix.LivertonLockPlugin;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;

import java.util.Collections;
import java.util.List;

import nz.co.eldenix.LivertonLockPlugin.exception.DoorKeyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssaAbloyBluetoothScanner implements AssaAbloyClosestLockTrigger.LockInRangeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(AssaAbloyBluetoothScanner.class);
    private final AssaAbloyClosestLockTrigger closestLockTrigger;
    private final MobileKeysApi mobileKeysApi;
    /**
     * Volatile so isScanning called from another thread sees the latest start or stop.
     */
    private volatile boolean scanning;

    public AssaAbloyBluetoothScanner(MobileKeysApi mobileKeysApi) {
        this.scanning = false;
        // Passing this makes the trigger report range changes back to onLockInRange.
        this.closestLockTrigger = new AssaAbloyClosestLockTrigger(this);

        this.mobileKeysApi = mobileKeysApi;
    }

    // MARK: LockInRangeListener
    public void onLockInRange(boolean isLockInRange) {
        if (isLockInRange) {
            LOGGER.info("Attempting to open lock within range...");
            this.closestLockTrigger.openClosestReader();
        } else {
            LOGGER.info("No lock is in range to open");
        }
    }

    public void startScanForLockToOpen() {
        try {
            LOGGER.info("Starting scanning for lock to open...");
            List<MobileKey> keys = getKeys();
            LOGGER.info("Key inventory: {}", keys);
            // Throws DoorKeyException on an empty key list, so the trigger is added only after
            // scanning has started; on failure the catch logs it and the trigger stays
            // unregistered.
            startScanning(keys);
            mobileKeysApi.getReaderConnectionController().getScanConfiguration().getRootOpeningTrigger().add(closestLockTrigger);
        } catch (DoorKeyException ex) {
            LOGGER.error("Unable to start lock scanning - error", ex);
        }
    }

    public void stopScanForLockToOpen() {
        LOGGER.info("Stopped scanning for lock to open...");
        mobileKeysApi.getReaderConnectionController().getScanConfiguration().getRootOpeningTrigger().remove(closestLockTrigger);
        stopScanning();
    }

    public boolean isScanning() {
        return scanning;
    }

    public List<MobileKey> getKeys() {
        List<MobileKey> keys = null;
        try {
            // A failed listing is logged and swallowed here rather than passed on.
            keys = mobileKeysApi.getMobileKeys().listMobileKeys();
        } catch (MobileKeysException e) {
            LOGGER.error("Unable to list mobile room keys available", e);
        }
        // Returns an empty list instead of null, so callers never get null and startScanning
        // treats it as no keys.
        if (keys == null) {
            keys = Collections.emptyList();
        }
        return keys;
    }

    private void startScanning(List<MobileKey> mobileKeys) throws DoorKeyException {
        if (mobileKeys.isEmpty()) {
            // Stops any scan already running before failing, leaving scanning false.
            stopScanning();
            throw new DoorKeyException("Unable to start scanning - no mobile keys present");
        }

        startScanning();
    }

    private void startScanning() {
        scanning = true;

        LOGGER.info("Starting BLE and HCE services...");
        ReaderConnectionController readerConnectionController = mobileKeysApi.getReaderConnectionController();
        readerConnectionController.startScanning();

        // An HCE failure is only logged; BLE scanning stays on and scanning stays true.
        try {
            readerConnectionController.enableHce();
        } catch (Exception e) {
            LOGGER.error("Unable to start HCE service", e);
        }
    }

    private void stopScanning() {
        scanning = false;

        ReaderConnectionController readerConnectionController = mobileKeysApi.getReaderConnectionController();
        readerConnectionController.stopScanning();

        // As with start, an HCE failure does not undo the BLE stop.
        try {
            readerConnectionController.disableHce();
        } catch (Exception e) {
            LOGGER.error("Unable to stop HCE service", e);
        }
    }
}
