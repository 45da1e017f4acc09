/*
 * Polling step that runs on a private looper. Every 500 ms it checks whether recording has begun.
 * Once it has, the step clears the recording-stop preferences, resets isDisconnectOnRecording,
 * sets the shared exit flag and quits its looper.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

class LiveViewActivity$40$1$1 implements Runnable {
    final LiveViewActivity$40$1 parent;
    final Handler handler;

    LiveViewActivity$40$1$1(final LiveViewActivity$40$1 parent, final Handler handler) {
        this.parent = parent;
        this.handler = handler;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (this.parent.parent.activity.isRecording && !this.parent.shouldExitThread[0]) {
                final SharedPreferences.Editor edit = this.parent.parent.activity.mPrefRecordingStop.edit();
                edit.clear();
                edit.apply();
                this.parent.parent.activity.isDisconnectOnRecording = false;
                this.parent.shouldExitThread[0] = true;
                Looper.myLooper().quit();
            } else if (!this.parent.shouldExitThread[0]) {
                // Reposts itself while waiting. Once shouldExitThread is set elsewhere, the next
                // run quits this looper, which ends Looper.loop in the owning thread.
                this.handler.postDelayed(this, 500L);
            } else {
                Looper.myLooper().quit();
            }
        }
    }
}
