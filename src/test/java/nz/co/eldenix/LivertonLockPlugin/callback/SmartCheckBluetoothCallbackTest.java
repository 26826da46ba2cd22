/*
 * Feeds lock connection results straight into SmartCheckBluetoothCallback and checks, on a mocked
 * plugin, which scan replies it sends and which tone plays. The closeAfterASecond helper sleeps
 * 1.1 s to clear the throttle window before each result that should count. The bare calls in the
 * throttling test are meant to fall inside that window.
 */
package nz.co.eldenix.LivertonLockPlugin.callback;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.media.ToneGenerator;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.Reader;

import nz.co.eldenix.LivertonLockPlugin.LivertonLockPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Lock results turned into scan replies. A result within a second of the callback's creation or
 * of the last result is dropped, so the tests wait a little over a second before each one.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCheckBluetoothCallbackTest {

    private static final Reader LOCK = new Reader("Room 101", -40, 7);
    /**
     * Six bytes with byte 2 set: a whole status payload from a lock that unlocked.
     */
    private static final byte[] UNLOCKED = {1, 1, 1, 0, 1, 0};

    private final LivertonLockPlugin plugin = mock(LivertonLockPlugin.class);
    /**
     * The callback is built by a field initialiser, and JUnit makes a new test instance per test,
     * so each test's one-second window starts when its instance is created.
     */
    private final SmartCheckBluetoothCallback callback =
            new SmartCheckBluetoothCallback(plugin, RuntimeEnvironment.getApplication());

    private void closeAfterASecond(byte[] statusPayload) throws InterruptedException {
        Thread.sleep(1100);
        callback.onReaderConnectionClosed(LOCK, new OpeningResult(OpeningStatus.SUCCESS, statusPayload));
    }

    @Test
    public void aResultWithinASecondOfTheLastIsDropped() throws Exception {
        // Arrives right after construction, inside the window, so the plugin hears nothing.
        callback.onReaderConnectionClosed(LOCK, new OpeningResult(OpeningStatus.SUCCESS, UNLOCKED));
        verify(plugin, never()).returnScanEvent(anyString(), anyBoolean(), any());

        closeAfterASecond(UNLOCKED);
        verify(plugin).returnScanEvent(eq("Lock Open - Completed"), eq(true), any());
        clearInvocations(plugin);

        // Follows the counted result at once, so it is dropped too; clearInvocations above lets
        // never() see only this call.
        callback.onReaderConnectionClosed(LOCK, new OpeningResult(OpeningStatus.SUCCESS, UNLOCKED));
        verify(plugin, never()).returnScanEvent(anyString(), anyBoolean(), any());
    }

    @Test
    public void aRefusingOrStatuslessLockGivesItsReply() throws Exception {
        // Byte 2 is 0, so the lock refused: the reply is bad news, and the first tone played is
        // the error tone.
        closeAfterASecond(new byte[]{1, 1, 0, 0, 9, 0});
        verify(plugin).returnScanEvent(eq("Lock Open - Failed"), eq(false), any());
        assertEquals(ToneGenerator.TONE_SUP_ERROR, ShadowToneGenerator.getPlayedTones().get(0).type());

        // Three bytes are fewer than a whole status, so nothing is decoded, and the reply reports
        // an opening with no status, still as good news.
        closeAfterASecond(new byte[]{1, 1, 1});
        verify(plugin).returnScanEvent(eq("Lock Opened - No Status"), eq(true), any());
    }
}
