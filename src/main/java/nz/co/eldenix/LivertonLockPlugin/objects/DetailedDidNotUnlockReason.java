/*
 * Holds the four values that ByteArrayHelper.DetailedDidNotUnlockReason reads from the status
 * payload of a lock that stayed shut: data format, access control system, failure code and battery
 * status. They are set once in the constructor and shown only through toString, which feeds logs
 * and replies.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

/**
 * Why a lock stayed shut, decoded from its status payload by ByteArrayHelper. The failure code is
 * the lock's own.
 */
public class DetailedDidNotUnlockReason {

    private final ReaderResultDataFormat dataFormat;

    private final AccessControlSystem accessControlSystem;

    /**
     * Kept as the raw int built big-endian from bytes 3-4, with no enum mapping, so bytes 0x01,
     * 0x02 give 258.
     */
    private final int failureCode;

    private final ReaderBatteryStatus batteryStatus;

    public DetailedDidNotUnlockReason(ReaderResultDataFormat dataFormat, AccessControlSystem accessControlSystem,
                                      int failureCode, ReaderBatteryStatus batteryStatus) {
        this.dataFormat = dataFormat;
        this.accessControlSystem = accessControlSystem;
        this.failureCode = failureCode;
        this.batteryStatus = batteryStatus;
    }

    @Override
    public String toString() {
        return "DetailedDidNotUnlockReason{" +
                "dataFormat=" + dataFormat +
                ", accessControlSystem=" + accessControlSystem +
                ", failureCode=" + failureCode +
                ", batteryStatus=" + batteryStatus +
                '}';
    }
}
