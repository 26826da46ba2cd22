/*
 * Receives reader connection events from the mobile keys BLE API, decodes the status payload of
 * each closed connection into an unlocked or not-unlocked outcome, and reports that outcome to the
 * plugin and the user. Only onReaderConnectionClosed acts: it drops closures that come too soon
 * after the last handled one, then calls publishReadEventToClient. That method logs a
 * DoorOpenResponse, vibrates or plays an error tone, and hands the result to
 * LivertonLockPlugin.returnScanEvent. Opened and failed events are only logged.
 * timeOfLastConnection is the only state that changes, and it starts at construction time, so a
 * closure in the first second is dropped.
 */
package nz.co.eldenix.LivertonLockPlugin.callback;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.google.gson.Gson;

import java.util.Date;

import nz.co.eldenix.LivertonLockPlugin.LivertonLockPlugin;
import nz.co.eldenix.LivertonLockPlugin.objects.ByteArrayHelper;
import nz.co.eldenix.LivertonLockPlugin.objects.DetailedDidNotUnlockReason;
import nz.co.eldenix.LivertonLockPlugin.objects.DetailedUnlockReason;
import nz.co.eldenix.LivertonLockPlugin.objects.DoorOpenResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartCheckBluetoothCallback implements ReaderConnectionListener {

    /**
     * Throttle window in milliseconds, compared with a strict greater-than, so a closure exactly
     * 1000 ms after the last handled one is still dropped.
     */
    private static final long MIN_TIME_BETWEEN_CONNECTIONS = 1000;

    private static final String EVENT_LOCK_INFO = "EVENT_LOCK_INFO";

    /**
     * Moves forward only when a closure is handled; dropped closures leave it unchanged.
     */
    private Date timeOfLastConnection;
    private LivertonLockPlugin lockPlugin;
    /**
     * May be null, in which case no vibration or tone is given but the event is still published.
     */
    private Context context;

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartCheckBluetoothCallback.class);
    private static final Gson GSON = new Gson();

    public SmartCheckBluetoothCallback(LivertonLockPlugin lockPlugin, Context context) {
        this.lockPlugin = lockPlugin;
        this.context = context;
        this.timeOfLastConnection = new Date();
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        LOGGER.info("Connection opened to reader ({}) - opening type ({})", reader, openingType);
    }

    @Override
    public void onReaderConnectionClosed (Reader reader, final OpeningResult openingResult) {
        Date now = new Date();
        // Example: last handled at 10000 ms, a closure at 10800 is dropped and one at 11600 is
        // handled, because the timestamp stays at 10000 until a closure passes the check.
        if (now.getTime() > (timeOfLastConnection.getTime() + MIN_TIME_BETWEEN_CONNECTIONS)) {
            byte[] statusPayload = openingResult.getStatusPayload();
            // When ByteArrayHelper finds no data in the payload, the else branch below reports
            // success rather than failure.
            if (ByteArrayHelper.containsData(statusPayload)) {
                if (ByteArrayHelper.didUnlock(statusPayload)) {
                    // The decoded reason goes only into the log; the client receives only the
                    // fixed text and the flag.
                    DetailedUnlockReason reason = ByteArrayHelper.DetailedUnlockReason(statusPayload);
                    LOGGER.warn("onReaderConnectionClosed success - door has been opened ({})", reason);
                    publishReadEventToClient("Lock Open - Completed", true);
                }
                else {
                    // The SDK's own OpeningStatus is logged next to the reason decoded from the
                    // payload.
                    DetailedDidNotUnlockReason reason = ByteArrayHelper.DetailedDidNotUnlockReason(statusPayload);
                    LOGGER.warn("onReaderConnectionClosed failure - original ({}) error ({})", openingResult.getOpeningStatus(), reason);
                    publishReadEventToClient("Lock Open - Failed", false);
                }
            }
            else {
                // No status bit, so presume that it has been unlocked
                LOGGER.warn("onReaderConnectionClosed - no status back from event returning SUCCESS");
                // Reported as good news, so the user gets the vibration rather than the error
                // tone.
                publishReadEventToClient("Lock Opened - No Status", true);
            }
            // Update new time
            timeOfLastConnection = new Date();
        }
    }

    /**
     * Callback for a failed reader connection; only logged.
     *
     * @param reader        - reader the connection was made to
     * @param openingType   - type of opening attempted
     * @param openingStatus - status reported for the failure
     * @see Reader
     * @see OpeningType
     */
    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        LOGGER.info("Reader connection failed type ({}) status ({})", openingType, openingStatus);
    }

    /**
     * Good news vibrates for 500 ms, but only on API 26 or later. Bad news plays the error tone on
     * any API level. Exceptions from either path are caught here and logged with the same
     * vibration message.
     */
    private void giveConnectionFeedbackToUser(boolean isGoodNews){
        if (this.context != null) {
            try {
                if (isGoodNews) {
                    final Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vib != null) {
                        // Below API 26 (Android O) no vibration is made.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vib.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    }
                }
                else {
                    makeNotificationSound(ToneGenerator.TONE_SUP_ERROR);
                }
            }
            catch (Exception e) {
                LOGGER.warn("Unable to vibrate due to to error ({})", e.getMessage());
            }
        }
    }


    /**
     * Feedback runs before the plugin callback, and the info text is passed to the plugin both on
     * its own and inside the response object.
     */
    private void publishReadEventToClient(String info, boolean isGoodNews){

        DoorOpenResponse infoResponse = new DoorOpenResponse(info, isGoodNews);

        LOGGER.info("PUBLISH LOCK EVENT - ({})", infoResponse);

        giveConnectionFeedbackToUser(isGoodNews);
        this.lockPlugin.returnScanEvent(info, isGoodNews, infoResponse);
    }

    private void makeNotificationSound(int tone)
    {
        try
        {
            // Plays at full volume on the alarm stream for 200 ms, and the generator is released
            // once the tone is over. Any Throwable, including a failed tone generator setup, is
            // only logged.
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(tone, 200);
            // Release is posted to the main looper 300 ms after the tone starts, 100 ms after the
            // 200 ms tone ends, so it does not cut the tone short.
            new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 300);
        }
        catch (Throwable e)
        {
            LOGGER.error("Unable to generate tone due to error (" + e.getMessage() + ")");
        }
    }
}
