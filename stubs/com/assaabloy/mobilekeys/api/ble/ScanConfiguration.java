package com.assaabloy.mobilekeys.api.ble;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * The triggers that the scan reports to, and the lock service codes of the locks that it looks for.
 */
public class ScanConfiguration {

    private final List<OpeningTrigger> rootOpeningTrigger;
    private int[] lockServiceCodes;

    private ScanConfiguration(OpeningTrigger[] openingTriggers, int lockServiceCode) {
        this.rootOpeningTrigger = new CopyOnWriteArrayList<>(Arrays.asList(openingTriggers));
        this.lockServiceCodes = new int[]{lockServiceCode};
    }

    public List<OpeningTrigger> getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public int[] getLockServiceCodes() {
        return lockServiceCodes;
    }

    public void setLockServiceCodes(int[] lockServiceCodes) {
        this.lockServiceCodes = lockServiceCodes;
    }

    /**
     * The stand-in radio has one mode, so the sensitivity, background and mode settings are
     * accepted and not used.
     */
    public static class Builder {

        private final OpeningTrigger[] openingTriggers;
        private final int lockServiceCode;

        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setRssiSensitivity(RssiSensitivity rssiSensitivity) {
            return this;
        }

        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            return this;
        }

        public Builder setScanMode(ScanMode scanMode) {
            return this;
        }

        public Builder setBluetoothModeIfSupported(BluetoothMode bluetoothMode) {
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(openingTriggers, lockServiceCode);
        }
    }
}
