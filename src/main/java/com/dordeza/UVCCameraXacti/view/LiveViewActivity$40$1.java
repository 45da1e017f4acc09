/*
 * Thread body that gives its thread a looper, posts the polling step to it and blocks in
 * Looper.loop until that step quits the looper.
 */
package com.dordeza.UVCCameraXacti.view;

import android.os.Handler;
import android.os.Looper;

class LiveViewActivity$40$1 implements Runnable {
    final LiveViewActivity$40 parent;
    final boolean[] shouldExitThread;

    LiveViewActivity$40$1(final LiveViewActivity$40 parent, final boolean[] shouldExitThread) {
        this.parent = parent;
        this.shouldExitThread = shouldExitThread;
    }

    @Override
    public void run() {
        // prepare must come first, because Looper.myLooper returns null on a thread without a
        // looper.
        Looper.prepare();
        final Handler handler = new Handler(Looper.myLooper());
        handler.post(new LiveViewActivity$40$1$1(this, handler));
        Looper.loop();
    }
}
