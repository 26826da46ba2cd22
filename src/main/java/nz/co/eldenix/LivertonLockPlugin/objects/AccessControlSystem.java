/*
 * Maps integer codes to access control system kinds: fromInt scans every constant and falls back
 * to SystemUnknown, so 1 gives Visionline and 7 gives SystemUnknown.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public enum AccessControlSystem {
    Visionline(1),
    SystemUnknown(-1);

    private final int value;

    AccessControlSystem(int v) { value = v; }

    public static AccessControlSystem fromInt(int value) {
        AccessControlSystem ret = AccessControlSystem.SystemUnknown;
        for (AccessControlSystem v : AccessControlSystem.values()) {
            if (v.value == value) {
                ret = v;
                break;
            }
        }

        return ret;
    }
}
