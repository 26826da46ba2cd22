/*
 * Contract for the lock system the plugin drives; call startup first, because the implementation's
 * other methods use the key API and scanner that startup creates.
 */
package nz.co.eldenix.LivertonLockPlugin;

import android.content.Context;

import nz.co.eldenix.LivertonLockPlugin.exception.DoorKeyException;
import nz.co.eldenix.LivertonLockPlugin.objects.PhoneKeyLookupResponse;
import nz.co.eldenix.LivertonLockPlugin.objects.PhoneReadyResponse;

public interface DoorKeySystem {

    public void startup(Context context, LivertonLockPlugin callback) throws DoorKeyException;

    public PhoneReadyResponse isPhoneReady(boolean online, String roomNumber);
    public void requestEndpointUpdate(boolean online);
    public void registerPhone(String invitationCode);
    public void unregisterPhone();

    public PhoneKeyLookupResponse doesPhoneHaveKey(String roomNumber);

    /**
     * The implementation ignores both scan calls until the SDK reports that startup has completed.
     */
    public void startScanForLockToOpen();
    public void stopScanForLockToOpen();

}
