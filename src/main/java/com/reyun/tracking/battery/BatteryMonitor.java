package com.reyun.tracking.battery;

import android.content.Context;

import com.reyun.tracking.sdk.Tracker;

import org.json.JSONArray;

/**
 * Battery reporting: BatteryReporter reads the level every 3 minutes into batteryLevels, and the
 * levels are handed to the tracker every 30 minutes.
 */
public final class BatteryMonitor {
    static float lastBatteryLevel;
    static JSONArray batteryLevels = new JSONArray();
    static long lastReportTime;
    private static Tracker sTracker;

    private BatteryMonitor() {
    }

    /**
     * Starts the reporting: the start counts as the last report, and the first reading runs at once.
     */
    public static void start(Context context, Tracker tracker) {
        sTracker = tracker;
        lastReportTime = System.currentTimeMillis();
        tracker.schedule(new BatteryReporter(context, tracker), 0L);
    }

    static void reportBatteryLevels() {
        sTracker.track("battery_levels", batteryLevels.toString());
    }
}
