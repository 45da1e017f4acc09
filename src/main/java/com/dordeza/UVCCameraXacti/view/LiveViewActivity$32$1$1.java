/*
 * Runs on the main looper when a video recording ends and picks one message by priority. An empty
 * path means an error. Otherwise the low battery flag, then the low free space flag, then the
 * normal message with the path is chosen. On older Android it has the saved file scanned. It then
 * shows the toast, stops the elapsed timer and resets btnCtrlCnt.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.utils.LogUtil;

import java.io.File;
import java.util.Objects;

class LiveViewActivity$32$1$1 implements Runnable {
    final LiveViewActivity$32$1 parent;
    final String videoPath;

    LiveViewActivity$32$1$1(final LiveViewActivity$32$1 parent, final String videoPath) {
        this.parent = parent;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        final int toastOn = 1;
        // Simple mode passes 0 (LENGTH_SHORT) as the duration; otherwise 1 (LENGTH_LONG) is used.
        final Toast text = Toast.makeText(this.parent.parent.activity.appContext, "", XacApplication.isSimpleMode ? 0 : toastOn);
        int showToast = toastOn;
        // The order of the checks decides the text. An empty path wins even when a stop flag is
        // set. The two flags are set by the encode listener before an emergency stop and stay set
        // until that stop completes.
        if (TextUtils.isEmpty(this.videoPath)) {
            text.setText("Recording error detected.");
            LogUtil.i("LiveViewActivity", "Recording error detected.");
            showToast = toastOn;
        } else if (this.parent.parent.activity.isBatteryLevelLow) {
            LogUtil.i("LiveViewActivity", "Battery is low.");
            text.setText(this.parent.parent.activity.getString(R.string.liveview_dialog_title_mov_err_background) + "\nPath:" + this.videoPath);
        } else if (this.parent.parent.activity.isFreeSpaceNotEnough) {
            LogUtil.i("LiveViewActivity", "Capacity limit error.");
            text.setText(this.parent.parent.activity.getString(R.string.liveview_dialog_title_mov_err_stop_safemode_start) + "\nPath:" + this.videoPath);
        } else if (Objects.equals("L30", "MDM")) {
            showToast = 0;
            this.parent.parent.activity.showAlertWithAutoDismiss(this.parent.parent.activity.getString(R.string.liveview_dialog_title_mov_live) + "\n" + "/DCIM/Xacti Pro/Video", 3000L);
        } else {
            showToast = toastOn;
            text.setText(this.parent.parent.activity.getString(R.string.liveview_dialog_title_mov_live) + "\nPath:" + this.videoPath);
        }
        // The scan is skipped for an empty path, because there is no file to index.
        if (Build.VERSION.SDK_INT < 29 && !TextUtils.isEmpty(this.videoPath)) {
            final File file = new File(this.videoPath);
            this.parent.parent.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        }
        // showToast is cleared only in the alert branch, so every other outcome shows the toast.
        if (showToast != 0) {
            text.show();
        }
        this.parent.parent.activity.stopRecordingElapsedTimer();
        this.parent.parent.activity.btnCtrlCnt = 0L;
    }
}
