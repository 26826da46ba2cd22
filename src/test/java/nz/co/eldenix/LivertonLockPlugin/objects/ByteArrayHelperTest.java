/*
 * Checks ByteArrayHelper on hand-built payloads: the length a whole status needs, the unlock flag
 * in byte 2, and how each field becomes an enum name. For a refusal, the reason stays a raw
 * failure code, and codes that no enum knows land on a fallback.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Decoding of the lock's status payload (layout in ByteArrayHelper).
 */
public class ByteArrayHelperTest {

    @Test
    public void onlyAWholeStatusContainsData() {
        assertFalse(ByteArrayHelper.containsData(null));
        // Five bytes are one short of the six a status needs.
        assertFalse(ByteArrayHelper.containsData(new byte[]{1, 1, 1, 0, 1}));
        assertTrue(ByteArrayHelper.containsData(new byte[]{1, 1, 1, 0, 1, 0}));
    }

    @Test
    public void eachFieldMapsThroughItsEnumAndUnknownCodesToTheFallback() {
        // Reason bytes 0x00, 0x10 combine big-endian to 16, which UnlockReason maps to
        // OpenedByStaffKey.
        byte[] unlocked = {1, 1, 1, 0x00, 0x10, 1};
        assertTrue(ByteArrayHelper.didUnlock(unlocked));
        assertEquals("DetailedUnlockReason{dataFormat=Standard, accessControlSystem=Visionline, "
                + "unlockReason=OpenedByStaffKey, batteryStatus=Warning}",
                ByteArrayHelper.DetailedUnlockReason(unlocked).toString());

        // 0x12, 0x34 give 4660, which no UnlockReason has. The bytes 5, 9 and 7 are unknown to
        // their enums too, so every field takes its fallback.
        byte[] unknown = {5, 9, 1, 0x12, 0x34, 7};
        assertEquals("DetailedUnlockReason{dataFormat=Unknown, accessControlSystem=SystemUnknown, "
                + "unlockReason=NotApplicable, batteryStatus=NotApplicable}",
                ByteArrayHelper.DetailedUnlockReason(unknown).toString());

        // A refusal keeps its code raw: (0x01 << 8) | 0x02 is 258.
        byte[] refused = {1, 1, 0, 0x01, 0x02, 2};
        assertFalse(ByteArrayHelper.didUnlock(refused));
        assertEquals("DetailedDidNotUnlockReason{dataFormat=Standard, accessControlSystem=Visionline, "
                + "failureCode=258, batteryStatus=Critical}",
                ByteArrayHelper.DetailedDidNotUnlockReason(refused).toString());
    }
}
