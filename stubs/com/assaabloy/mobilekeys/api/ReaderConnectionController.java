package com.assaabloy.mobilekeys.api;

import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * The phone's Bluetooth scan and HCE. While scanning, the locks in range (LocksInRange) that the
 * scan configuration's lock service codes cover are reported, later on the main looper, to each
 * trigger under the root opening trigger; a trigger may then ask to open one of them.
 */
public class ReaderConnectionController {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanConfiguration scanConfiguration;
    private final List<ReaderConnectionListener> readerConnectionListeners = new CopyOnWriteArrayList<>();
    final List<HceConnectionListener> hceConnectionListeners = new CopyOnWriteArrayList<>();
    private boolean scanning;
    boolean hceEnabled;

    ReaderConnectionController(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public void startScanning() {
        scanning = true;
        reportLocksInRange();
    }

    public void stopScanning() {
        scanning = false;
    }

    public void enableHce() {
        hceEnabled = true;
    }

    public void disableHce() {
        hceEnabled = false;
    }

    /**
     * Connects to the lock later on the main looper: each listener gets the connection opened and
     * then closed with the status that the lock answers, or failed when it is out of range.
     */
    public void openReader(Reader reader, OpeningType openingType) {
        mainHandler.post(() -> {
            boolean inRange = LocksInRange.LOCKS.containsKey(reader);
            OpeningResult result = new OpeningResult(OpeningStatus.SUCCESS, LocksInRange.LOCKS.get(reader));
            for (ReaderConnectionListener listener : readerConnectionListeners) {
                if (inRange) {
                    listener.onReaderConnectionOpened(reader, openingType);
                    listener.onReaderConnectionClosed(reader, result);
                } else {
                    listener.onReaderConnectionFailed(reader, openingType, OpeningStatus.OUT_OF_RANGE);
                }
            }
        });
    }

    /** Stand-in plumbing: ReaderConnectionCallback registers its receiver here. */
    public void addListener(ReaderConnectionListener listener) {
        readerConnectionListeners.add(listener);
    }

    /** Stand-in plumbing: HceConnectionCallback registers its receiver here. */
    public void addListener(HceConnectionListener listener) {
        hceConnectionListeners.add(listener);
    }

    void reportLocksInRange() {
        if (!scanning) {
            return;
        }
        mainHandler.post(() -> {
            if (!scanning) {
                return;
            }
            int[] codes = scanConfiguration.getLockServiceCodes();
            List<Reader> covered = LocksInRange.LOCKS.keySet().stream()
                    .filter(lock -> IntStream.of(codes).anyMatch(code -> code == lock.getLockServiceCode()))
                    .collect(Collectors.toList());
            for (OpeningTrigger trigger : scanConfiguration.getRootOpeningTrigger()) {
                trigger.onLocksInRange(covered);
            }
        });
    }
}
