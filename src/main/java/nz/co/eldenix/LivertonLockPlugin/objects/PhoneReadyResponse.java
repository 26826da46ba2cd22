/*
 * Readiness result for the phone endpoint, with getters but no setters. The fields are fixed by
 * whichever constructor builds the object. Each constructor fills a different subset, and fields
 * it skips keep Java defaults: false, 0 or null.
 */
package nz.co.eldenix.LivertonLockPlugin.objects;

public class PhoneReadyResponse {

    private boolean isEndpointSetup;

    private String seosId;

    private boolean hasError;

    private String errorMessage;

    private boolean hasKey;

    private int keyCount;

    private String bluetoothIssue;

    /**
     * Leaves every field at its default; it is open only to subclasses and the same package.
     */
    protected PhoneReadyResponse(){}

    /**
     * Leaves errorMessage null, hasKey false and keyCount 0, so hasError can be true with no
     * message.
     */
    public PhoneReadyResponse(boolean isEndpointSetup, String seosId, boolean hasError, String bluetoothIssue){
        this.isEndpointSetup = isEndpointSetup;
        this.seosId = seosId;
        this.hasError = hasError;
        this.bluetoothIssue = bluetoothIssue;
    }

    /**
     * Leaves errorMessage and bluetoothIssue null.
     */
    public PhoneReadyResponse(boolean isEndpointSetup, String seosId, boolean hasError, boolean hasKey, int keyCount){
        this.isEndpointSetup = isEndpointSetup;
        this.seosId = seosId;
        this.hasError = hasError;
        this.hasKey = hasKey;
        this.keyCount = keyCount;
    }

    public PhoneReadyResponse(boolean isEndpointSetup, String seosId, boolean hasError, String errorMessage, boolean hasKey, int keyCount) {
        this.isEndpointSetup = isEndpointSetup;
        this.seosId = seosId;
        this.hasError = hasError;
        this.errorMessage = errorMessage;
        this.hasKey = hasKey;
        this.keyCount = keyCount;
    }

    /**
     * Example: error("x") gives isEndpointSetup false, seosId null, hasError true, errorMessage
     * "x", hasKey false and keyCount 0.
     */
    public static PhoneReadyResponse error(String error) {
        return new PhoneReadyResponse(false, null, true, error, false, 0);
    }

    public boolean isEndpointSetup() {
        return isEndpointSetup;
    }

    public String getSeosId() {
        return seosId;
    }

    public boolean isHasError() {
        return hasError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isHasKey() {
        return hasKey;
    }

    public int getKeyCount() {
        return keyCount;
    }

    @Override
    public String toString() {
        return "PhoneReadyResponse{" +
                "isEndpointSetup=" + isEndpointSetup +
                ", seosId='" + seosId + '\'' +
                ", hasError=" + hasError +
                ", hasKey=" + hasKey +
                ", keyCount=" + keyCount +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
