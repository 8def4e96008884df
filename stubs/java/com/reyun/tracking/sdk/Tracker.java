/*
 * Stand-in for the tracking SDK's Tracker (not served by any registry here), with the members the
 * battery module calls: schedule runs a task on the main looper after a delay, and track logs the
 * event it is handed instead of sending it.
 */
package com.reyun.tracking.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tracker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void track(String event, String data) {
        Log.i("Tracker", event + ": " + data);
    }
}
