/*
 * Holds the four values that ByteArrayHelper.DetailedUnlockReason reads from the status payload of
 * a lock that opened. They are set once in the constructor and shown only through toString.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

/**
 * Why a lock opened, decoded from its status payload by ByteArrayHelper.
 */
public class DetailedUnlockReason {

    private final ReaderResultDataFormat dataFormat;

    private final AccessControlSystem accessControlSystem;

    /**
     * Mapped by UnlockReason.fromInt from the big-endian code in bytes 3-4; a code it doesn't know
     * gives its fallback, NotApplicable in the tests.
     */
    private final UnlockReason unlockReason;

    private final ReaderBatteryStatus batteryStatus;

    public DetailedUnlockReason(ReaderResultDataFormat dataFormat, AccessControlSystem accessControlSystem,
                                UnlockReason unlockReason, ReaderBatteryStatus batteryStatus) {
        this.dataFormat = dataFormat;
        this.accessControlSystem = accessControlSystem;
        this.unlockReason = unlockReason;
        this.batteryStatus = batteryStatus;
    }

    /**
     * ByteArrayHelperTest compares this exact string, so renaming or reordering the fields breaks
     * those assertions.
     */
    @Override
    public String toString() {
        return "DetailedUnlockReason{" +
                "dataFormat=" + dataFormat +
                ", accessControlSystem=" + accessControlSystem +
                ", unlockReason=" + unlockReason +
                ", batteryStatus=" + batteryStatus +
                '}';
    }
}
