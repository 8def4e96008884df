/*
 * Screen height and a double-tap test built from the system's double-tap timeout and slop values.
 */
package com.tallalia.dtzm.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScreenUtil {

    /**
     * 屏幕高度，单位像素。
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 按下紧跟在上一次抬起之后（双击超时之内）且离它足够近，就算双击。
     */
    public static boolean isConsideredDoubleTap(MotionEvent previousUp, MotionEvent down) {
        if (down.getEventTime() - previousUp.getEventTime() > ViewConfiguration.getDoubleTapTimeout()) {
            return false;
        }
        // Coordinates are cut to whole pixels first; the squared distance must be strictly under
        // the squared slop, so slop 100 with deltas 60 and 80 gives 10000 and is not a double tap.
        int deltaX = (int) previousUp.getX() - (int) down.getX();
        int deltaY = (int) previousUp.getY() - (int) down.getY();
        int slop = ViewConfiguration.getDoubleTapSlop();
        return deltaX * deltaX + deltaY * deltaY < slop * slop;
    }
}
