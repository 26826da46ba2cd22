package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the ASSA ABLOY Mobile Keys SDK, which no registry serves (see README).
 * Opens a lock when the phone is tapped against it. A tap needs motion sensing, which the stand-in
 * lacks, so it never opens one.
 */
public class TapOpeningTrigger implements OpeningTrigger {

    public TapOpeningTrigger(Context context) {}

    @Override
    public void onLocksInRange(List<Reader> locks) {}
}
