package com.reyun.tracking.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BatteryReporter only to fetch the sticky ACTION_BATTERY_CHANGED intent, which
 * registerReceiver returns; the reporter reads the level from that intent, so broadcasts that
 * reach this receiver need no handling.
 */
final class BatteryChangedReceiver extends BroadcastReceiver {
    private final BatteryReporter reporter;

    BatteryChangedReceiver(BatteryReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
