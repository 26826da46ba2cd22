package nz.co.eldenix.LivertonLockPlugin;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opening trigger that keeps the closest lock (strongest signal) of each scan report and tells its
 * listener whether a lock is in range; the listener decides whether to open it.
 */
public class AssaAbloyClosestLockTrigger implements OpeningTrigger {

    /**
     * Told after each scan report whether a lock is in range.
     */
    public interface LockInRangeListener {
        void onLockInRange(boolean isLockInRange);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(AssaAbloyClosestLockTrigger.class);

    private final LockInRangeListener lockInRangeListener;
    private Reader closestReader;

    public AssaAbloyClosestLockTrigger(LockInRangeListener lockInRangeListener) {
        this.lockInRangeListener = lockInRangeListener;
    }

    @Override
    public void onLocksInRange(List<Reader> locks) {
        closestReader = locks.stream().max(Comparator.comparingInt(Reader::getRssi)).orElse(null);
        lockInRangeListener.onLockInRange(closestReader != null);
    }

    /**
     * Asks the reader connection controller to open the closest lock of the last report, if any.
     */
    public void openClosestReader() {
        if (closestReader != null) {
            LOGGER.info("Opening closest lock ({})", closestReader);
            MobileKeysApi.getInstance().getReaderConnectionController().openReader(closestReader, OpeningType.PROXIMITY);
        }
    }
}
