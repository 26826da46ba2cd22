/*
 * Runs each plugin action end to end through Cordova's PluginManager, which is built from the
 * plugin entries parsed out of plugin.xml. A mocked web view collects every PluginResult by
 * callback id. Each test resets the SDK, the credential server and the locks in range, and
 * installs a fresh AssaAbloyDoorKeySystem in the plugin's static field, so no state carries over.
 * The exec helper runs an action as cordova.exec would and then drains the main looper, so replies
 * from SDK callbacks arrive before the assertions read them. Most key, readiness and scan checks
 * run on a phone registered through startRegistered.
 */
package nz.co.eldenix.LivertonLockPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import com.assaabloy.mobilekeys.api.CredentialServer;
import com.assaabloy.mobilekeys.api.LocksInRange;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.NfcReader;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;

import java.io.FileReader;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each job of the plugin run as a Cordova app runs it: Cordova's PluginManager, made from the
 * feature that plugin.xml declares, executes the action, and the replies reach the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class LivertonLockPluginJobTest {

    /**
     * Arguments are written as JSON with single quotes; exec wraps each one in an array, the form
     * Cordova passes as args.
     */
    private static final String ROOM_KEY = "{roomNumber:'101'}";
    /**
     * checkPhoneReady also reads isOnline; the "missing" case below shows the call fails without
     * it.
     */
    private static final String READY = "{roomNumber:'101', isOnline:true}";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * A mock, so reply can capture what each action sends back for its callback id.
     */
    private final CordovaWebView webView = mock(CordovaWebView.class);
    private PluginManager pluginManager;

    @Before
    public void setUp() throws Exception {
        MobileKeysApi.getInstance().reset();
        CredentialServer.clear();
        LocksInRange.clear();
        // The door key system sits in a static field of the plugin, so it is replaced here;
        // otherwise a system started in an earlier test would carry over.
        LivertonLockPlugin.doorKeySystem = new AssaAbloyDoorKeySystem();

        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        // plugin.xml is opened by a relative path, so the tests must run from the project root.
        // Its feature entries tell PluginManager which class serves LivertonLockPlugin.
        try (FileReader pluginXml = new FileReader("plugin.xml")) {
            xml.setInput(pluginXml);
            config.parse(xml);
        }
        // Only the application context is stubbed on the mocked activity; through it the plugin
        // gets the Robolectric application.
        AppCompatActivity activity = mock(AppCompatActivity.class);
        when(activity.getApplicationContext()).thenReturn(application);
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), config.getPluginEntries());
    }

    /** Runs the action as cordova.exec does, then delivers the SDK's later callbacks. */
    private void exec(String callbackId, String action, String payload) {
        // A null payload means no arguments and becomes "[]"; otherwise {invitationCode:'INV-1'}
        // becomes "[{invitationCode:'INV-1'}]".
        pluginManager.exec("LivertonLockPlugin", action, callbackId, payload == null ? "[]" : "[" + payload + "]");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one reply that the callback received. */
    private PluginResult reply(String callbackId) {
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        // verify without times expects exactly one result for the id, so an action that replies
        // twice fails here. That is why resetLockSoftware is checked with its own captor.
        verify(webView).sendPluginResult(result.capture(), eq(callbackId));
        return result.getValue();
    }

    private void assertReply(String callbackId, PluginResult.Status status, String message) {
        PluginResult result = reply(callbackId);
        // PluginResult keeps its status as the enum's ordinal, so the expected status is compared
        // by ordinal.
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    private JSONObject jsonReply(String callbackId) throws Exception {
        PluginResult result = reply(callbackId);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // Object replies arrive as a JSON string message, parsed here once the status is confirmed
        // OK.
        return new JSONObject(result.getMessage());
    }

    /** Starts the lock software and registers the phone with a key to room 101 (lock service code 7). */
    private void startRegistered() {
        // Card number 101#7 gives lock service code 7, the code of the readers that the scan tests
        // put in range.
        CredentialServer.issue("INV-1", new MobileKey("101", "101#7"));
        exec("start", "startLockSoftware", null);
        exec("setup", "endpointSetup", "{invitationCode:'INV-1'}");
    }

    @Test
    public void isInitializedAnswersTheSdkState() {
        exec("before", "isInitialized", null);
        exec("start", "startLockSoftware", null);
        exec("after", "isInitialized", null);

        // Both answers are OK results; the SDK state shows only in the message text.
        assertReply("before", PluginResult.Status.OK, "NotInitialized");
        assertReply("after", PluginResult.Status.OK, "isInitialized");
    }

    @Test
    public void startLockSoftwareReportsWhetherThePhoneIsRegistered() {
        exec("new", "startLockSoftware", null);
        // A fresh SDK has no endpoint, and startup reports this as an OK result carrying an error
        // message, not as an ERROR status.
        assertReply("new", PluginResult.Status.OK, "ErrorSetupEndpoint Endpoint not setup");

        CredentialServer.issue("INV-1", new MobileKey("101", "101#7"));
        exec("setup", "endpointSetup", "{invitationCode:'INV-1'}");
        // A new door key system over the same SDK instance starts again and finds the endpoint set
        // up in the previous step.
        LivertonLockPlugin.doorKeySystem = new AssaAbloyDoorKeySystem();
        exec("registered", "startLockSoftware", null);
        assertReply("registered", PluginResult.Status.OK, "SuccessSetupEndpoint");
    }

    @Test
    public void endpointSetupRegistersWithAKnownInvitationCodeOnly() throws Exception {
        exec("start", "startLockSoftware", null);
        exec("unknown", "endpointSetup", "{invitationCode:'NOPE'}");
        exec("noCode", "endpointSetup", "{}");
        CredentialServer.issue("INV-1", new MobileKey("101", "101#7"), new MobileKey("Pool", "P#7"));
        exec("known", "endpointSetup", "{invitationCode:'INV-1'}");
        exec("keys", "checkPhoneHasKey", ROOM_KEY);

        // An unknown code fails in the SDK with INVALID_INVITATION_CODE and comes back as an OK
        // reply naming the code.
        assertReply("unknown", PluginResult.Status.OK, "ErrorSetupEndpoint Endpoint not setup (INVALID_INVITATION_CODE)");
        // Without an invitationCode key, the JSON lookup throws and the plugin answers ERROR with
        // that exception's message.
        assertReply("noCode", PluginResult.Status.ERROR, "Error encountered: No value for invitationCode");
        assertReply("known", PluginResult.Status.OK, "SuccessSetupEndpoint");
        // keyCount counts every key on the phone, so the two keys issued for INV-1 give 2 although
        // the query names room 101.
        assertEquals(2, jsonReply("keys").getInt("keyCount"));
    }

    @Test
    public void endpointUpdateRefreshesTheKeysOfARegisteredPhone() throws Exception {
        exec("start", "startLockSoftware", null);
        exec("notRegistered", "endpointUpdate", null);
        // With no registered endpoint, the update reports an error whose detail is null, printed
        // as "ErrorSetupEndpoint null".
        assertReply("notRegistered", PluginResult.Status.OK, "ErrorSetupEndpoint null");

        CredentialServer.issue("INV-1", new MobileKey("101", "101#7"));
        exec("setup", "endpointSetup", "{invitationCode:'INV-1'}");
        // issue adds to the existing list for INV-1, so the server now lists rooms 101 and 102,
        // and the update must fetch 102.
        CredentialServer.issue("INV-1", new MobileKey("102", "102#7"));
        exec("update", "endpointUpdate", null);
        exec("keys", "checkPhoneHasKey", "{roomNumber:'102'}");

        assertReply("update", PluginResult.Status.OK, "SuccessSetupEndpoint");
        assertTrue(jsonReply("keys").getBoolean("hasKey"));
    }

    @Test
    public void checkPhoneReadyReportsEndpointAndBluetooth() throws Exception {
        startRegistered();
        // Bluetooth off with GPS on leaves Bluetooth as the only failing check, so bluetoothIssue
        // names it while hasError stays false.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        exec("ready", "checkPhoneReady", READY);
        exec("missing", "checkPhoneReady", ROOM_KEY);

        JSONObject ready = jsonReply("ready");
        assertTrue(ready.getBoolean("isEndpointSetup"));
        // The reply's seos id must match the one the SDK holds for the endpoint registered in
        // startRegistered.
        assertEquals(MobileKeysApi.getInstance().getMobileKeys().getEndpointInfo().getSeosId(), ready.getString("seosId"));
        assertFalse(ready.getBoolean("hasError"));
        assertEquals("Please enable Bluetooth", ready.getString("bluetoothIssue"));
        // This payload lacks isOnline, so the JSON read fails and the plugin answers ERROR.
        assertReply("missing", PluginResult.Status.ERROR, "Error encountered: No value for isOnline");
    }

    @Test
    public void checkPhoneHasKeyLooksUpTheRoom() throws Exception {
        startRegistered();
        exec("has", "checkPhoneHasKey", ROOM_KEY);

        JSONObject has = jsonReply("has");
        assertTrue(has.getBoolean("hasKey"));
        // The count is 1 because startRegistered issues a single key.
        assertEquals(1, has.getInt("keyCount"));
    }

    @Test
    public void phoneReadyNotesTheLastFailingDeviceCheck() throws Exception {
        startRegistered();
        LocationManager location = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        exec("allOff", "checkPhoneReady", READY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        exec("networkOnly", "checkPhoneReady", READY);

        // Bluetooth and location both failed in "allOff", yet bluetoothIssue holds only the
        // location message, so a later check overwrites an earlier one.
        assertEquals("Please enable location services", jsonReply("allOff").getString("bluetoothIssue"));
        // Network location alone is enough: with Bluetooth back on, no check fails and the issue
        // text is empty.
        assertEquals("", jsonReply("networkOnly").getString("bluetoothIssue"));
    }

    @Test
    public void hasKeyNeedsTheExactLabel() throws Exception {
        startRegistered();
        exec("prefix", "checkPhoneHasKey", "{roomNumber:'10'}");
        exec("longer", "checkPhoneHasKey", "{roomNumber:'1010'}");

        // Room lookup compares whole labels: "10" and "1010" share digits with "101", but neither
        // matches it.
        assertFalse(jsonReply("prefix").getBoolean("hasKey"));
        assertFalse(jsonReply("longer").getBoolean("hasKey"));
    }

    @Test
    public void startScanningOpensTheClosestCoveredLock() throws Exception {
        startRegistered();
        HceConnectionListener nfc = mock(HceConnectionListener.class);
        new HceConnectionCallback(application).registerReceiver(nfc);
        // Byte 2 is 1 only in Room 101's payload, so only that lock reports an unlock. The Other
        // hotel lock has the strongest signal but service code 9, which the phone's key doesn't
        // cover.
        LocksInRange.add(new Reader("Room 102", -70, 7), new byte[]{1, 1, 0, 0, 9, 0});
        LocksInRange.add(new Reader("Room 101", -40, 7), new byte[]{1, 1, 1, 0, 1, 0});
        LocksInRange.add(new Reader("Other hotel", -30, 9), new byte[]{1, 1, 0, 0, 9, 0});
        // A lock result within a second of the callback's creation is dropped.
        Thread.sleep(1100);

        exec("scan", "startScanning", null);
        // The scan also answers an NFC reader: holding the phone to one must open an HCE session,
        // which is checked on the nfc listener below.
        NfcReader.holdPhoneToReader();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject opened = jsonReply("scan");
        // Room 101's payload has byte 2 set, so the reply reports a completed opening as good
        // news.
        assertEquals("Lock Open - Completed", opened.getString("info"));
        assertTrue(opened.getBoolean("isGoodNews"));
        // A successful opening is also signalled by a 500 ms vibration.
        assertEquals(500, shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        verify(nfc).onHceSessionOpened();
    }

    @Test
    public void stopScanningOpensNoLockThatComesLater() {
        startRegistered();
        ReaderConnectionListener locks = mock(ReaderConnectionListener.class);
        new ReaderConnectionCallback(application).registerReceiver(locks);
        HceConnectionListener nfc = mock(HceConnectionListener.class);
        new HceConnectionCallback(application).registerReceiver(nfc);

        exec("scan", "startScanning", null);
        // stopScanning runs before any lock is in range. No later lock may then be opened, over
        // Bluetooth or NFC, and the scan callback gets no reply.
        exec("stop", "stopScanning", null);
        LocksInRange.add(new Reader("Room 101", -40, 7), new byte[]{1, 1, 1, 0, 1, 0});
        NfcReader.holdPhoneToReader();
        shadowOf(Looper.getMainLooper()).idle();

        verify(locks, never()).onReaderConnectionOpened(any(), any());
        verify(nfc, never()).onHceSessionOpened();
        verify(webView, never()).sendPluginResult(any(), eq("scan"));
    }

    @Test
    public void resetLockSoftwareRemovesEndpointAndKeys() throws Exception {
        startRegistered();
        exec("reset", "resetLockSoftware", null);
        exec("keys", "checkPhoneHasKey", ROOM_KEY);

        ArgumentCaptor<PluginResult> results = ArgumentCaptor.forClass(PluginResult.class);
        // resetLockSoftware answers twice on its own callback id: first the reset success, then
        // the endpoint status of the now empty SDK.
        verify(webView, times(2)).sendPluginResult(results.capture(), eq("reset"));
        assertEquals("Success Reset Lock", results.getAllValues().get(0).getStrMessage());
        assertEquals("ErrorSetupEndpoint null", results.getAllValues().get(1).getStrMessage());
        // The reset also removes the keys, so the room lookup counts none.
        assertEquals(0, jsonReply("keys").getInt("keyCount"));
        assertFalse(MobileKeysApi.getInstance().getMobileKeys().isEndpointSetupComplete());
    }

    @Test
    public void unknownActionIsAnError() {
        exec("x", "x", null);

        // The unknown-action message is compared word for word, trailing text included.
        assertReply("x", PluginResult.Status.ERROR, "\"x\" is not a recognized action BWB1234.");
    }

    @Test
    public void getMobileKeysGivesTheSdkMobileKeys() {
        exec("start", "startLockSoftware", null);

        // getPlugin returns the instance that PluginManager created for the service name, so its
        // getMobileKeys result is compared by identity with the SDK's own object.
        LivertonLockPlugin plugin = (LivertonLockPlugin) pluginManager.getPlugin("LivertonLockPlugin");
        assertNotNull(plugin.getMobileKeys());
        assertSame(MobileKeysApi.getInstance().getMobileKeys(), plugin.getMobileKeys());
    }
}
