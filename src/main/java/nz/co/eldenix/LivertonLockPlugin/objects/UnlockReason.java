/*
 * Maps codes 0x0001, 0x0010 and 0x0020 to unlock reasons. fromInt returns the first match in
 * declaration order, so 0x0001 gives OpenedByGuestKey, and unmatched codes give NotApplicable.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public enum UnlockReason {
    OpenedByGuestKey(0x0001),
    OpenedByStaffKey(0x0010),
    OpenedbySpecialKey(0x0020),
    NotApplicable(0x0001);

    private final int value;

    UnlockReason(int v) { value = v; }

    public static UnlockReason fromInt(int value) {
        UnlockReason ret = UnlockReason.NotApplicable;

        for (UnlockReason v : UnlockReason.values()) {
            if (v.value == value) {
                ret = v;
                break;
            }
        }

        return ret;
    }
}
