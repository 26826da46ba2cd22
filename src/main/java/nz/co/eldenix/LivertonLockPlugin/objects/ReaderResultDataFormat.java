/*
 * Maps integer codes to result data formats. fromInt scans every constant and falls back to
 * Unknown, so 1 gives Standard and any other value, including -1, gives Unknown.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public enum ReaderResultDataFormat {
    Standard(1),
    Unknown(-1);

    private final int value;

    ReaderResultDataFormat(int value) {
        this.value = value;
    }

    public static ReaderResultDataFormat fromInt(int value) {
        ReaderResultDataFormat ret = ReaderResultDataFormat.Unknown;

        for (ReaderResultDataFormat v : ReaderResultDataFormat.values()) {
            if (v.value == value) {
                ret = v;
                break;
            }
        }

        return ret;
    }
}
