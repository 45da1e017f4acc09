/*
 * Runnable that opens the web notification dialog for the captured Intent on whichever thread runs
 * it.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.Intent;

class LiveViewActivity$35$1 implements Runnable {
    final LiveViewActivity$35 parent;
    final Intent intent;

    LiveViewActivity$35$1(final LiveViewActivity$35 parent, final Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.parent.activity.showWebNotifyDialog(this.intent);
    }
}
