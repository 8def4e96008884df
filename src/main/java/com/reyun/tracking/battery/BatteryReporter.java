/*
 * Samples battery charge every three minutes and batches readings for periodic reporting. Each run
 * reads the sticky battery-changed broadcast, stores the ratio in BatteryMonitor's shared static
 * fields and appends it to the pending array. After thirty minutes the array is reported and
 * replaced, then the task reschedules itself on the Tracker.
 */
package com.reyun.tracking.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.reyun.tracking.sdk.Tracker;

import org.json.JSONArray;

final class BatteryReporter implements Runnable {

    final Context context;
    final Tracker tracker;
    private BroadcastReceiver receiver;

    BatteryReporter(Context context, Tracker tracker) {
        this.context = context;
        this.tracker = tracker;
        // One receiver is built here and reused for every register and unregister across runs.
        this.receiver = new BatteryChangedReceiver(this);
    }

    @Override
    public void run() {
        Intent intent = null;
        try {
            intent = context.registerReceiver(receiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {

        }
        // Without a reading the run ends here and is not rescheduled.
        if (intent == null) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        // 电池电量比例 (0~1)
        float ratio = (float) level / scale;
        // A previous value of 0.0 is taken as no earlier reading.
        float previous = BatteryMonitor.lastBatteryLevel;
        BatteryMonitor.lastBatteryLevel = ratio;
        if (previous == 0.0f) {// 首次读取，仅记录
            try{
                BatteryMonitor.batteryLevels.put(BatteryMonitor.lastBatteryLevel);
            }catch (Exception e) {

            }
        } else {// 暂存至数组，待30分钟左右发送一次
            try{
                BatteryMonitor.batteryLevels.put(BatteryMonitor.lastBatteryLevel);
            }catch (Exception e) {

            }
            // 1800000 ms is thirty minutes, so about ten three-minute samples go into each report.
            if (System.currentTimeMillis() - BatteryMonitor.lastReportTime >= 1800000L) {
                BatteryMonitor.reportBatteryLevels();
                BatteryMonitor.lastReportTime = System.currentTimeMillis();
                BatteryMonitor.batteryLevels = new JSONArray();
            }
        }
        context.unregisterReceiver(receiver);
        tracker.schedule(this, 180000L);
    }
}
