/*
 * Stand-in for com.serenegiant.utils.UIThreadHelper of the UVCCamera library (not served): runs a
 * task on the main thread by posting it to the main looper.
 */
package com.serenegiant.utils;

import android.os.Handler;
import android.os.Looper;

public final class UIThreadHelper {
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    private UIThreadHelper() {
    }

    public static void runOnUiThread(final Runnable task) {
        sUIHandler.post(task);
    }
}
