package nz.co.eldenix.LivertonLockPlugin;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.util.Log;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.google.gson.Gson;

import nz.co.eldenix.LivertonLockPlugin.exception.DoorKeyException;
import nz.co.eldenix.LivertonLockPlugin.objects.DoorOpenResponse;
import nz.co.eldenix.LivertonLockPlugin.objects.PhoneKeyLookupResponse;
import nz.co.eldenix.LivertonLockPlugin.objects.PhoneReadyResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base entry point into the plugin, any actions triggered in js will hit here.  Response will
 * all contain a callbackContext object which will be used to pass back processed info to the js
 * plugin.
 *
 * Acts as a conduit for the DoorKeySystem
 */
public class LivertonLockPlugin extends CordovaPlugin  {

    private static MobileKeysApi mobileKeysFactory = MobileKeysApi.getInstance();
    private static ReaderConnectionCallback readerConnectionCallback;
    public static final int LOCK_SERVICE_CODE = 1;

    /**
     * These are static, so each holds the context from the latest matching call across plugin
     * instances. An earlier pending context is replaced and receives nothing further.
     */
    private static CallbackContext currentCallbackContext;
    private static CallbackContext endpointEventCallbackContext;
    private static CallbackContext scanEventCallbackContext;

    private static final String DURATION_LONG = "long";

    private static final Gson GSON = new Gson();

    /**
     * Shared by all plugin instances, so its one-time startup applies process-wide.
     */
    public static AssaAbloyDoorKeySystem doorKeySystem = new AssaAbloyDoorKeySystem();

    /**
     * Executes the request.
     *
     * This method is called from the WebView thread. To do a non-trivial amount of work, use:
     *     cordova.getThreadPool().execute(runnable);
     *
     * To run on the UI thread, use:
     *     cordova.getActivity().runOnUiThread(runnable);
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.i("LivertonLockPlugin", "Call action=" + action);

        MobileKeysApi sdkInstance = MobileKeysApi.getInstance();
        Context context = this.cordova.getActivity().getApplicationContext();

        // Always answers success, with the SDK state carried in the message string.
        if (action.equals("isInitialized")) {

            currentCallbackContext = callbackContext;
            if (sdkInstance.isInitialized()) {
                callbackContext.success("isInitialized");
            } else {
                callbackContext.success("NotInitialized");
            }

        } else if (action.equals("resetLockSoftware")) {
            // The DESTROYED event from unregisterPhone later goes to this context through
            // endpointEvent, after the immediate success below, which keeps the context open for it.
            endpointEventCallbackContext = callbackContext;

            // Unregister the entire phone as a key, wipes all access keys and so on
            doorKeySystem.unregisterPhone();

            PluginResult result = new PluginResult(PluginResult.Status.OK, "Success Reset Lock");
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } else if (action.equals("checkPhoneReady")) {

            currentCallbackContext = callbackContext;

            // Permissions needed for the lock software
            String[] permissions = new String[] {
                ACCESS_COARSE_LOCATION,
                ACCESS_FINE_LOCATION,
                BLUETOOTH,
                INTERNET,
                ACCESS_NETWORK_STATE,
                WRITE_EXTERNAL_STORAGE,
                WAKE_LOCK
            };

            // Request 'all' permissions again
            cordova.requestPermissions(this, 0, permissions);

            try {
                // A missing payload, roomNumber or isOnline throws JSONException, which the catch
                // turns into an error reply.
                JSONObject payload = args.getJSONObject(0);

                String roomNumber = payload.getString("roomNumber");
                boolean online = payload.getBoolean("isOnline");

                PhoneReadyResponse response = doorKeySystem.isPhoneReady(online, roomNumber);

                String response_json = GSON.toJson(response);

                // Gson output is reparsed so Cordova receives a JSONObject rather than a string.
                callbackContext.success(new JSONObject(response_json));
            } catch (Exception e) {
                callbackContext.error("Error encountered: " + e.getMessage());
            }
        } else if (action.equals("checkPhoneHasKey")) {

            currentCallbackContext = callbackContext;
            try {
                JSONObject data = args.getJSONObject(0);
                String roomNumber = data.getString("roomNumber");

                PhoneKeyLookupResponse response = doorKeySystem.doesPhoneHaveKey(roomNumber);
                String json = GSON.toJson(response);

                callbackContext.success(new JSONObject(json));
            }  catch (Exception e) {
                callbackContext.error("Error encountered: " + e.getMessage());
            }

        } else if (action.equals("startLockSoftware")) {

            // Saved and re-used when one or more pieces of information regarding the endpoint is updated
            endpointEventCallbackContext = callbackContext;
            // No reply is sent here on success; endpointEvent answers this context once startup
            // completes. A repeated call finds startup already done and produces no event.
            try {
                // Will perform all Bluetooth startup functionality.  On completion of startup process
                // will direct result to 'handleMobileKeysTransactionCompleted'
                doorKeySystem.startup(context, this);
            } catch (DoorKeyException e) {
                callbackContext.error("Error encountered: " + e.getMessage());
            }


        } else if (action.equals("endpointSetup")) {

            String invitationCode;
            try {
                JSONObject data = args.getJSONObject(0);
                invitationCode = data.getString("invitationCode");
            } catch (JSONException e) {
                callbackContext.error("Error encountered: " + e.getMessage());
                // A bad payload is rejected before any registration starts.
                return false;
            }

            // Set before registering, so the setup result event is delivered to this call.
            endpointEventCallbackContext = callbackContext;
            doorKeySystem.registerPhone(invitationCode);

        } else if (action.equals("endpointUpdate")) {
            endpointEventCallbackContext = callbackContext;
            // Always requests the online path, so the offline branch of requestEndpointUpdate is
            // not reached from here.
            doorKeySystem.requestEndpointUpdate(true);

        } else if (action.equals("startScanning")) {
            // Start and stop send no reply themselves; returnScanEvent answers this context.
            scanEventCallbackContext = callbackContext;
            doorKeySystem.startScanForLockToOpen();

        } else if (action.equals("stopScanning")) {

            scanEventCallbackContext = callbackContext;
            doorKeySystem.stopScanForLockToOpen();

        } else if (action.equals("resetLockSoftware")) {

            currentCallbackContext = callbackContext;
            doorKeySystem.unregisterPhone();

        } else {

            callbackContext.error("\"" + action + "\" is not a recognized action BWB1234.");
            return false;

        }
        return true;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeysFactory.getMobileKeys();
    }

    /**
     * Every event ends in success, including failures, which carry "ErrorSetupEndpoint " plus
     * info. A null info prints as "null".
     */
    public void endpointEvent(EndpointEventType eventType, EndpointInfo endpointInfo, String info) {
        if (eventType == EndpointEventType.REGISTERED) {
            endpointEventCallbackContext.success("SuccessSetupEndpoint");
        }
        else if (eventType == EndpointEventType.REGISTERED_UPDATED) {
            endpointEventCallbackContext.success("SuccessUpdateEndpoint");
        } else {
            endpointEventCallbackContext.success("ErrorSetupEndpoint " + info);
        }

    }

    public void returnScanEvent(String result, boolean toastError, DoorOpenResponse response) {
        // Gson output is reparsed into a JSONObject for the scan context.
        String data = GSON.toJson(response);
        JSONObject jsonData;

        try {
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            scanEventCallbackContext.error("DoorNotOpen BadJSON:" + result);
            jsonData = null;
        }
        scanEventCallbackContext.success(jsonData);
    }


}
