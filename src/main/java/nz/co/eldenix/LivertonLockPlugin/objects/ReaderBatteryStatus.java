/*
 * Maps battery codes 0, 1 and 2 to Good, Warning and Critical. fromInt returns NotApplicable for
 * any other value, including -1.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public enum ReaderBatteryStatus {
    Good(0),
    Warning(1),
    Critical(2),
    NotApplicable(-1);

    private final int value;

    ReaderBatteryStatus(int v) { value = v; }

    public static ReaderBatteryStatus fromInt(int value) {
        ReaderBatteryStatus ret = ReaderBatteryStatus.NotApplicable;
        for (ReaderBatteryStatus v : ReaderBatteryStatus.values()) {
            if (v.value == value) {
                ret = v;
                break;
            }
        }
        return ret;
    }
}
