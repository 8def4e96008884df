/*
 * Drives the battery module on Robolectric's main looper, where each call to minutes advances the
 * fake clock and runs the tasks that fall due. The first test sends a sticky battery broadcast and
 * follows the readings through the first half-hour report; the second starts with no broadcast at
 * all. Static module state is reset before each test, since it outlives any single test.
 */
package com.reyun.tracking.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.reyun.tracking.sdk.Tracker;
import com.tallalia.dtzm.Waits;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the module's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.reyun.tracking.battery")
public class BatteryMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the level and the list need resetting; start sets lastReportTime again.
     */
    @Before
    public void resetModuleState() {
        BatteryMonitor.lastBatteryLevel = 0f;
        BatteryMonitor.batteryLevels = new JSONArray();
    }

    private static void minutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void readsEveryThreeMinutesAndReportsEveryHalfHour() throws Exception {
        // Sent as sticky, so registering the receiver returns it at once; level 45 of scale 100
        // gives the 0.45 read below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BatteryMonitor.start(app, new Tracker());
        // Zero minutes still runs the reading that start schedules with delay 0.
        minutes(0);
        assertEquals(0.45f, BatteryMonitor.lastBatteryLevel, 0f);
        assertEquals(1, BatteryMonitor.batteryLevels.length());
        minutes(3);
        assertEquals(2, BatteryMonitor.batteryLevels.length());

        // Readings fall at minutes 0, 3, …, 27, ten in all, and no report is sent before minute
        // 30.
        minutes(24);
        assertEquals(10, BatteryMonitor.batteryLevels.length());
        assertTrue(Waits.logs("Tracker").isEmpty());
        // At minute 30 the eleventh reading is added before the report, so the report holds 11
        // values and the list is emptied afterwards.
        minutes(3);
        assertEquals(1, Waits.logs("Tracker").size());
        String report = Waits.logs("Tracker").get(0);
        assertTrue(report.startsWith("battery_levels: ["));
        JSONArray levels = new JSONArray(report.substring("battery_levels: ".length()));
        assertEquals(11, levels.length());
        assertEquals(0.45, levels.getDouble(10), 1e-6);
        assertEquals(0, BatteryMonitor.batteryLevels.length());
        // Three minutes later a new cycle holds one reading.
        minutes(3);
        assertEquals(1, BatteryMonitor.batteryLevels.length());
    }

    @Test
    public void withNoReadingTheRunEndsAndIsNotScheduledAgain() {
        BatteryMonitor.start(app, new Tracker());
        minutes(0);
        assertEquals(0f, BatteryMonitor.lastBatteryLevel, 0f);
        assertEquals(0, BatteryMonitor.batteryLevels.length());
        // A next task time of zero means nothing is queued, so the reporter did not schedule
        // itself again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
