package nz.co.eldenix.LivertonLockPlugin;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;

import java.util.ArrayList;
import java.util.List;

import nz.co.eldenix.LivertonLockPlugin.callback.SmartCheckBluetoothCallback;
import nz.co.eldenix.LivertonLockPlugin.callback.SmartCheckHCECallback;
import nz.co.eldenix.LivertonLockPlugin.exception.DoorKeyException;
import nz.co.eldenix.LivertonLockPlugin.objects.PhoneKeyLookupResponse;
import nz.co.eldenix.LivertonLockPlugin.objects.PhoneReadyResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages AssaAbloy MobileKey systems - acts as the bridge between the ASSA Abloy systems and
 * the Cordova plugin
 */
public class AssaAbloyDoorKeySystem implements DoorKeySystem, MobileKeysCallback {

    /**
     * AssaAbloy details
     */
    private static final String APPLICATION_ID   = "AAH-LIVERTON_SMARTCHECK";
    private static final String APPLICATION_DESC = "Liverton SmartCheck Mobile";

    /**
     * Initial lock service code for scanning. reloadKeysAndUpdateConfiguration replaces it with
     * codes read from key card numbers when any are found.
     */
    private static final int DEFAULT_LOCK_SERVICE_CODE = 1;

    /**
     * Logging
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AssaAbloyDoorKeySystem.class);

    /**
     * Android references
     */
    private MobileKeysApi mobileKeysApi;
    private MobileKeys mobileKeys;
    private HceConnectionCallback hceConnectionCallback;
    private ReaderConnectionCallback readerConnectionCallback;
    private Context context;
    private LivertonLockPlugin frontEndCallback;
    private AssaAbloyBluetoothScanner lockInRangeManager;

    /**
     * System state
     */
    private boolean applicationStarted = false;
    /**
     * Starts true and is cleared only by the first handleMobileKeysTransactionCompleted. Until
     * then, scan start and stop requests are ignored.
     */
    private boolean applicationStarting = true;

    @Override
    public void startup(Context context, LivertonLockPlugin callback) throws DoorKeyException {
        // Runs once per instance, so after a full run later calls return without using the new
        // context or callback. If any step throws, applicationStarted stays false and the next
        // call repeats the whole setup.
        if (!applicationStarted) {
            LOGGER.info("Initialising AssaAbloyDoorKeySystem...");

            // Validate my params
            if (callback == null) {
                throw new DoorKeyException("Frontend callback must be provided to use this lock system");
            }

            this.frontEndCallback = callback;
            this.context = context;

            this.mobileKeysApi = initializeMobileKeysAndReturn(context);

            this.mobileKeys = mobileKeysApi.getMobileKeys();
            // The startup result arrives at this object's handleMobileKeysTransactionCompleted or
            // handleMobileKeysTransactionFailed.
            this.mobileKeys.applicationStartup(this);

            // Key lookups, scan control and the completion handler all read keys and scan state
            // through this scanner.
            this.lockInRangeManager = new AssaAbloyBluetoothScanner(mobileKeysApi);

            readerConnectionCallback = new ReaderConnectionCallback(context);
            readerConnectionCallback.registerReceiver(new SmartCheckBluetoothCallback(callback, context));

            hceConnectionCallback = new HceConnectionCallback(context);
            hceConnectionCallback.registerReceiver(new SmartCheckHCECallback(context));

            // Set last, so an exception from any step above leaves startup retryable.
            applicationStarted = true;
        }
    }

    /**
     * Each later device check overwrites notes, so only the last failing check's message survives.
     * With Bluetooth off and location off, the result says "Please enable location services". Any
     * MobileKeysException from the endpoint calls returns PhoneReadyResponse.error instead.
     */
    @Override
    public PhoneReadyResponse isPhoneReady(boolean online, String roomNumber) {
        boolean isEndpointSetup = false;
        String endpointId = "";
        String notes = "";

        try {
            LOGGER.info("isPhoneReady() - Checking if endpoint is setup ({})", online);
            isEndpointSetup = this.mobileKeys.isEndpointSetupComplete();

            EndpointInfo endpointInfo = this.mobileKeys.getEndpointInfo();
            endpointId = endpointInfo.getSeosId();

            notes = "";

            // Device level checks (Bluetooth + Location also need to be enabled)
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                notes = "Device does not support Bluetooth";
            } else if (!adapter.isEnabled()) {
                notes = "Please enable Bluetooth";
            }

            boolean gps_enabled = false;
            boolean network_enabled = false;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                notes = "Error checking GPS";
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                notes = "Error checking location";
            }
            // If neither GPS nor network providers are enabled we cannot get location and so
            // we should treat it as being bad
            if (!gps_enabled && !network_enabled) {
                notes = "Please enable location services";
            }

            return new PhoneReadyResponse(isEndpointSetup, endpointId, false, notes);
        } catch (MobileKeysException e) {
            LOGGER.error("isPhoneReady() - Unable to check or update endpoint ({})", e.getMessage(), e);
            return PhoneReadyResponse.error(e.getMessage());
        }
    }

    /**
     * The online result arrives later at handleMobileKeysTransactionCompleted or
     * handleMobileKeysTransactionFailed.
     */
    @Override
    public void requestEndpointUpdate(boolean online) {

        if (online) {
            // ONLINE FIRE TO AAL
            LOGGER.info("requestEndpointUpdate() - Requesting ONLINE endpoint update");
            this.mobileKeys.endpointUpdate(this);
        } else {
            // OFFLINE FIRE BACK SUCCESS OR ERROR
            try {
                LOGGER.warn("requestEndpointUpdate() - Endpoint cannot be updated system is currently offline");
                // Offline, the current endpoint is reported as REGISTERED_UPDATED although nothing
                // was refreshed. Only a failure to read it gives SETUP_FAILED_OR_INVALID.
                EndpointInfo endpointInfo = this.mobileKeys.getEndpointInfo();
                this.frontEndCallback.endpointEvent(EndpointEventType.REGISTERED_UPDATED, endpointInfo, "SYSTEM OFFLINE - Endpoint cannot be updated");
            } catch (MobileKeysException e) {
                this.frontEndCallback.endpointEvent(EndpointEventType.SETUP_FAILED_OR_INVALID, null, "SYSTEM OFFLINE - Unable to get endpoint information");
            }
        }

    }

    @Override
    public void registerPhone(String invitationCode) {
        LOGGER.info("Requesting endpoint setup with invitation code");
        // Uses this object as the callback, so a successful setup is reported by
        // handleMobileKeysTransactionCompleted as REGISTERED.
        this.mobileKeys.endpointSetup(this, invitationCode);
    }

    @Override
    public void unregisterPhone() {
        LOGGER.info("UNREGISTER PHONE - Requesting de-registration");

        // Both outcomes report DESTROYED, so the front end gets the same event whether or not the
        // SDK removed the endpoint.
        this.mobileKeys.unregisterEndpoint(new MobileKeysCallback() {
            // Unregister was successful
            @Override
            public void handleMobileKeysTransactionCompleted() {
                LOGGER.error("UNREGISTER PHONE - Phone de-registered successfully");
                frontEndCallback.endpointEvent(EndpointEventType.DESTROYED, null, null);
            }

            // Unregister failed
            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                LOGGER.error("UNREGISTER PHONE - Unable to complete phone de-registration ({})", e.getMessage());
                LOGGER.error("UNREGISTER PHONE - Firing back DESTROYED endpoint event regardless");
                frontEndCallback.endpointEvent(EndpointEventType.DESTROYED, null, null);
            }
        });
    }

    /**
     * A key matches only when its label equals roomNumber exactly, case-sensitive. The count
     * returned covers all keys, so an empty key list gives false and 0.
     */
    @Override
    public PhoneKeyLookupResponse doesPhoneHaveKey(String roomNumber) {
        boolean phoneHasKey = false;

        // Check for the key label in the list of keys held by the scanner
        List<MobileKey> keys = lockInRangeManager.getKeys();
        for (MobileKey key : keys) {
            if (key.getLabel().equals(roomNumber)) {
                phoneHasKey = true;

                break;
            }
        }

        return new PhoneKeyLookupResponse(phoneHasKey, keys.size());
    }

    @Override
    public void startScanForLockToOpen() {
        // Cannot start scanning until after the startup completion event has fired
        if (!this.applicationStarting) {
            try {
                if (mobileKeys.isEndpointSetupComplete()) {
                    if (!lockInRangeManager.isScanning()) {
                        lockInRangeManager.startScanForLockToOpen();
                    }
                }
            } catch (MobileKeysException e) {
                LOGGER.error("Unable to start door scan due to error", e);
            }
        }
    }

    @Override
    public void stopScanForLockToOpen() {
        // Ignored until startup completes, like the start request.
        if (!this.applicationStarting) {
            lockInRangeManager.stopScanForLockToOpen();
        }
    }

    /**
     * Setup a mobile keys instance, preparing it for use
     */
    private MobileKeysApi initializeMobileKeysAndReturn(Context context) {
        // MobileKeysApi is a process-wide instance. The configurations built below take effect
        // only if it is not yet initialized; otherwise the earlier ones remain.
        MobileKeysApi mobileKeysFactory = MobileKeysApi.getInstance();

        // Setup the scanner
        ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(
                new OpeningTrigger[]{new TapOpeningTrigger(context)},
                DEFAULT_LOCK_SERVICE_CODE)
                // We should set the appropriate RSSI sensitivity depending on our needs
                .setRssiSensitivity(RssiSensitivity.HIGH)
                // Enable scanning in the background and when the phone is locked
                .setAllowBackgroundScanning(true)
                // Optimise our scanning performance
                .setScanMode(ScanMode.OPTIMIZE_PERFORMANCE)
                // Setup the preferred bluetooth mode
                .setBluetoothModeIfSupported(BluetoothMode.DUAL)
                .build();

        // Setup the API endpoint
        ApiConfiguration apiConfiguration = new ApiConfiguration.Builder()
                .setApplicationId(APPLICATION_ID)
                .setApplicationDescription(APPLICATION_DESC)
                .build();

        if (!mobileKeysFactory.isInitialized()) {
            mobileKeysFactory.initialize(context, apiConfiguration, scanConfiguration);
        }

        // An unchecked IllegalStateException, not DoorKeyException, propagates out of startup if
        // initialization did not take.
        if (!mobileKeysFactory.isInitialized()) {
            throw new IllegalStateException("Mobile keys API is not initialised");
        }

        return mobileKeysFactory;
    }

    // ------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------
    // MOBILE KEYS Event Handling
    // ------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------

    /**
     * Handle the completion of a mobile keys transaction
     */
    @Override
    public void handleMobileKeysTransactionCompleted() {
        // Mark that we are fully up and ready to receive interactions from the front end
        if (this.applicationStarting) {
            LOGGER.info("MOBILE KEYS EVENT - STARTUP COMPLETED");
            this.applicationStarting = false;
        }

        // This handler serves startup, endpointSetup and the online endpointUpdate alike. Every
        // success is therefore reported as REGISTERED or NOT_SETUP, never REGISTERED_UPDATED.
        try {
            if (mobileKeys.isEndpointSetupComplete()) {
                EndpointInfo endpointInfo = this.mobileKeys.getEndpointInfo();

                LOGGER.info("MOBILE KEYS EVENT - ENDPOINT IS SETUP ({}) WITH ID ({})", endpointInfo.isPersonalized(), endpointInfo.getSeosId());

                // Re-initialise the keys - even if Mobile Keys has previously been
                // initialised with an endpoint, this callback will have new information
                // in some cases, for example if a key is provisioned to a user.
                List<Integer> lockCodes = reloadKeysAndUpdateConfiguration();

                LOGGER.info("MOBILE KEYS EVENT - LOCK SERVICE CODES ({})", lockCodes);

                this.frontEndCallback.endpointEvent(EndpointEventType.REGISTERED, endpointInfo, "Endpoint setup and personalised");
            } else {
                LOGGER.info("MOBILE KEYS EVENT - ENDPOINT IS NOT SETUP");

                this.frontEndCallback.endpointEvent(EndpointEventType.NOT_SETUP, null, "Endpoint not setup");
            }
        } catch (Exception e) {
            // Error - Something's not right here
            LOGGER.error("MOBILE KEYS EVENT - Unable to get endpoint information", e);

            // Any exception is reported as NOT_SETUP with its message, which may be null.
            this.frontEndCallback.endpointEvent(EndpointEventType.NOT_SETUP, null, e.getMessage());
        }
    }

    /**
     * Just in case user has hotel access and room access keys, we can get a list of them here
     * and update our Mobile Keys scanner to look for ALL found lock system codes
     *
     * @return The list of lock codes
     */
    private List<Integer> reloadKeysAndUpdateConfiguration() {
        List<Integer> lockServiceCodes = new ArrayList<>();

        for (MobileKey mobileKey : lockInRangeManager.getKeys()) {
            // Card numbers of the form "<prefix>#<lock service code>" carry a lock service code
            String cardNumber = mobileKey.getCardNumber();
            if (cardNumber != null && cardNumber.length() > 0) {
                // Example: "A#7" gives 7 and "#5" gives 5. "A#B#3" splits into three parts and
                // "A#" into one, so both are skipped, as is a non-numeric part after #, such as "A#x".
                String[] split = cardNumber.split("#");
                if (split.length == 2) {
                    // Duplicates are kept, so two keys ending in #7 give [7, 7].
                    try {
                        lockServiceCodes.add(Integer.valueOf(split[1]));
                    } catch (NumberFormatException e) {
                        LOGGER.warn("Card number ({}) has no numeric lock service code", cardNumber);
                    }
                }
            }
        }
        // Update the lock service codes (the locks that are found)
        if (lockServiceCodes.size() > 0) {
            // Changes the scan configuration held by the reader connection controller in place.
            // With no codes found this is skipped and the earlier codes stay.
            int[] codes = lockServiceCodes.stream().mapToInt(i -> i).toArray();
            ScanConfiguration scanConfiguration = mobileKeysApi.getReaderConnectionController().getScanConfiguration();
            scanConfiguration.setLockServiceCodes(codes);
        }
        return lockServiceCodes;
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        // Each code is checked separately. Codes not listed here send no endpoint event, so the
        // front end then receives no reply.
        MobileKeysApiErrorCode errorCode = e.getErrorCode();

        LOGGER.info("MOBILE KEYS EVENT - TRANSACTION FAILED ERROR CODE ({})", errorCode);

        if (MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP.equals(errorCode)) {
            this.frontEndCallback.endpointEvent(EndpointEventType.NOT_SETUP, null, null);
        }

        if (MobileKeysApiErrorCode.SDK_BUSY.equals(errorCode)) {
            try {
                // SDK_BUSY with a readable endpoint is treated as success and reaches the front
                // end as SuccessUpdateEndpoint.
                EndpointInfo endpointInfo = this.mobileKeys.getEndpointInfo();

                LOGGER.info("MOBILE KEYS EVENT - SDK IS BUSY CHECKING FOR ENDPOINT ({})", endpointInfo.getSeosId());

                // We can be SDK busy BUT endpoint already setup - cool
                this.frontEndCallback.endpointEvent(EndpointEventType.REGISTERED_UPDATED, endpointInfo, "Endpoint setup but SDK busy");
            } catch (Exception ve) {
                LOGGER.info("MOBILE KEYS EVENT - SDK IS BUSY AND UNABLE TO GET ENDPOINT", ve);

                // Unknown endpoint issue only if no endpoint detected
                this.frontEndCallback.endpointEvent(EndpointEventType.SETUP_FAILED_OR_INVALID, null, "Endpont setup UNKNOWN SDK is busy");
            }
        }

        if (MobileKeysApiErrorCode.VAULT_CORRUPT.equals(errorCode) || MobileKeysApiErrorCode.INTERNAL_ERROR.equals(errorCode)) {
            // Unknown endpoint issue
            this.frontEndCallback.endpointEvent(EndpointEventType.SETUP_FAILED_OR_INVALID, null, "Endpoint not setup (" + errorCode + ")");
        }

        if (MobileKeysApiErrorCode.DEVICE_SETUP_FAILED.equals(errorCode) ||
                MobileKeysApiErrorCode.INVALID_INVITATION_CODE.equals(errorCode) ||
                MobileKeysApiErrorCode.DEVICE_NOT_ELIGIBLE.equals(errorCode) ||
                MobileKeysApiErrorCode.SDK_INCOMPATIBLE.equals(errorCode)) {
            // Setup related issue
            this.frontEndCallback.endpointEvent(EndpointEventType.SETUP_FAILED_OR_INVALID, null, "Endpoint not setup (" + errorCode + ")");
        }

        // Do not handle phone not being near the door here, not important enough
    }

}
