package nz.co.eldenix.LivertonLockPlugin.objects;

/**
 * Decodes the status payload that a lock answers when a connection to it closes. A whole status
 * is STATUS_LENGTH bytes:
 * <ul>
 *     <li>byte 0: data format (ReaderResultDataFormat)</li>
 *     <li>byte 1: access control system (AccessControlSystem)</li>
 *     <li>byte 2: 1 when the lock unlocked, 0 when it did not</li>
 *     <li>bytes 3-4: reason code, big-endian: an UnlockReason code when unlocked, the lock's own
 *     failure code when not</li>
 *     <li>byte 5: battery status (ReaderBatteryStatus)</li>
 * </ul>
 * Single-byte codes are read signed, so 0xFF gives -1.
 */
public final class ByteArrayHelper {

    private static final int STATUS_LENGTH = 6;

    private ByteArrayHelper() {}

    public static boolean containsData(byte[] statusPayload) {
        return statusPayload != null && statusPayload.length >= STATUS_LENGTH;
    }

    public static boolean didUnlock(byte[] statusPayload) {
        return statusPayload[2] == 1;
    }

    public static DetailedUnlockReason DetailedUnlockReason(byte[] statusPayload) {
        return new DetailedUnlockReason(
                ReaderResultDataFormat.fromInt(statusPayload[0]),
                AccessControlSystem.fromInt(statusPayload[1]),
                UnlockReason.fromInt(reasonCode(statusPayload)),
                ReaderBatteryStatus.fromInt(statusPayload[5]));
    }

    public static DetailedDidNotUnlockReason DetailedDidNotUnlockReason(byte[] statusPayload) {
        return new DetailedDidNotUnlockReason(
                ReaderResultDataFormat.fromInt(statusPayload[0]),
                AccessControlSystem.fromInt(statusPayload[1]),
                reasonCode(statusPayload),
                ReaderBatteryStatus.fromInt(statusPayload[5]));
    }

    private static int reasonCode(byte[] statusPayload) {
        return ((statusPayload[3] & 0xFF) << 8) | (statusPayload[4] & 0xFF);
    }
}
