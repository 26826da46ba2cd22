/*
 * Drives AssaAbloyDoorKeySystem directly against the SDK's CredentialServer and LocksInRange, with
 * a Mockito mock of LivertonLockPlugin recording every event the system sends. Each test begins
 * with a reset SDK, an empty credential server and no locks. It then starts the door key system
 * and drains the main looper, so startup callbacks finish before their plugin calls are cleared.
 * The tests cover how transaction error codes map to endpoint events, how key card numbers become
 * the scan's lock service codes, and that a scan opens only the strongest-signal lock.
 */
package nz.co.eldenix.LivertonLockPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.CredentialServer;
import com.assaabloy.mobilekeys.api.LocksInRange;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the door key system's jobs rest on, with the plugin as a mock front end.
 */
@RunWith(RobolectricTestRunner.class)
public class AssaAbloyDoorKeySystemTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * A mock, so tests can verify which endpointEvent calls the door key system makes without a
     * Cordova front end.
     */
    private final LivertonLockPlugin plugin = mock(LivertonLockPlugin.class);
    private final AssaAbloyDoorKeySystem doorKeySystem = new AssaAbloyDoorKeySystem();

    @Before
    public void setUp() throws Exception {
        // The SDK singleton and these static registries keep state between tests, so each one is
        // cleared before startup.
        MobileKeysApi.getInstance().reset();
        CredentialServer.clear();
        LocksInRange.clear();
        doorKeySystem.startup(application, plugin);
        // Startup answers through callbacks posted to the main looper. Idling runs them first, so
        // clearInvocations then wipes every startup event and each test sees only its own calls.
        shadowOf(Looper.getMainLooper()).idle();
        clearInvocations(plugin);
    }

    /**
     * Issues the keys under the invitation code, registers the phone with it and runs the posted
     * callbacks, so the keys are on the phone when this returns.
     */
    private void register(String invitationCode, MobileKey... keys) {
        CredentialServer.issue(invitationCode, keys);
        doorKeySystem.registerPhone(invitationCode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachListedErrorCodeGivesItsEndpointEvent() {
        // An unreachable server makes the lookup throw SERVER_UNREACHABLE, which is not among the
        // codes checked below, and the test expects no plugin call at all for it.
        CredentialServer.setReachable(false);
        doorKeySystem.registerPhone("INV-1");
        shadowOf(Looper.getMainLooper()).idle();
        verifyNoInteractions(plugin);

        MobileKeysApiErrorCode[] setupFailures = {
            MobileKeysApiErrorCode.VAULT_CORRUPT, MobileKeysApiErrorCode.INTERNAL_ERROR,
            MobileKeysApiErrorCode.DEVICE_SETUP_FAILED, MobileKeysApiErrorCode.INVALID_INVITATION_CODE,
            MobileKeysApiErrorCode.DEVICE_NOT_ELIGIBLE, MobileKeysApiErrorCode.SDK_INCOMPATIBLE
        };
        // Each of these six codes must give SETUP_FAILED_OR_INVALID with the code's name in the
        // message, for example "Endpoint not setup (VAULT_CORRUPT)".
        for (MobileKeysApiErrorCode code : setupFailures) {
            doorKeySystem.handleMobileKeysTransactionFailed(new MobileKeysException(code));
            verify(plugin).endpointEvent(EndpointEventType.SETUP_FAILED_OR_INVALID, null, "Endpoint not setup (" + code + ")");
        }
        doorKeySystem.handleMobileKeysTransactionFailed(new MobileKeysException(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP));
        verify(plugin).endpointEvent(EndpointEventType.NOT_SETUP, null, null);
        // SDK_BUSY still counts as a set-up endpoint, so it reports REGISTERED_UPDATED; the
        // endpoint argument is left unchecked with any().
        doorKeySystem.handleMobileKeysTransactionFailed(new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY));
        verify(plugin).endpointEvent(eq(EndpointEventType.REGISTERED_UPDATED), any(), eq("Endpoint setup but SDK busy"));
    }

    @Test
    public void cardNumbersOfTwoPartsGiveTheLockServiceCodes() {
        // Card numbers split on '#'. Only "A#7" and "#5" have exactly two parts with a number
        // after the '#', so the expected codes are 7 and 5. Three parts, an empty second part and
        // "x" are all skipped.
        register("INV-1", new MobileKey("1", "A#7"), new MobileKey("2", "#5"),
                new MobileKey("3", "A#B#3"), new MobileKey("4", "A#"), new MobileKey("5", "A#x"));
        verify(plugin).endpointEvent(eq(EndpointEventType.REGISTERED), any(), any());
        // The codes are read back from the SDK's reader connection controller, where the scan
        // configuration ends up.
        int[] codes = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration().getLockServiceCodes();
        assertArrayEquals(new int[]{7, 5}, codes);
    }

    @Test
    public void scanningOpensTheCloserOfTheLocksInRange() {
        register("INV-1", new MobileKey("101", "101#7"));
        ReaderConnectionListener locks = mock(ReaderConnectionListener.class);
        // A mock listener registered for reader connection broadcasts shows which lock the SDK
        // opens.
        new ReaderConnectionCallback(application).registerReceiver(locks);

        doorKeySystem.startScanForLockToOpen();
        shadowOf(Looper.getMainLooper()).idle();
        // With no lock in range yet, starting the scan must open nothing.
        verify(locks, never()).onReaderConnectionOpened(any(), any());

        // Both readers carry service code 7, the code the phone's key covers, so only signal
        // strength separates them: -40 is stronger than -70.
        Reader far = new Reader("Room 102", -70, 7);
        Reader near = new Reader("Room 101", -40, 7);
        LocksInRange.add(far, null);
        LocksInRange.add(near, null);
        // Each add reports the locks to the running scan. Idling delivers the open request, which
        // must go to the nearer reader, with PROXIMITY opening.
        shadowOf(Looper.getMainLooper()).idle();
        verify(locks, never()).onReaderConnectionOpened(eq(far), any());
        verify(locks, atLeastOnce()).onReaderConnectionOpened(near, OpeningType.PROXIMITY);
    }
}
