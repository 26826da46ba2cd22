/*
 * Mutable holder for a key flag and a key count. Both can be set after construction, and nothing
 * ties them together, so hasKey can be true while keyCount is 0.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public class PhoneKeyLookupResponse {

    private boolean hasKey;

    private int keyCount;

    /**
     * Leaves hasKey false and keyCount 0; it is open only to subclasses and the same package.
     */
    protected PhoneKeyLookupResponse() {}

    public PhoneKeyLookupResponse(boolean hasKey, int keyCount) {
        this.hasKey = hasKey;
        this.keyCount = keyCount;
    }

    public boolean isHasKey() {
        return hasKey;
    }

    public void setHasKey(boolean hasKey) {
        this.hasKey = hasKey;
    }

    public int getKeyCount() {
        return keyCount;
    }

    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    @Override
    public String toString() {
        return "PhoneKeyLookupResponse{" +
                "hasKey=" + hasKey +
                ", keyCount=" + keyCount +
                '}';
    }
}
