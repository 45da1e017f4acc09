/*
 * Runs once a photo capture ends, with the saved path (which may be empty), and turns the camera
 * button off first. On an empty path it clears btnCtrl and shows a short toast. Otherwise it
 * finishes the saved photo: it writes the info file beside picInfoPath, asks the media scanner to
 * index the file on older Android, shows the path, and raises a notification if the activity is
 * paused. It then resets btnCtrlCnt and starts an upload when an upload service exists.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;

import java.io.File;
import java.util.Objects;

class LiveViewActivity$29$1 implements Runnable {
    final LiveViewActivity$29 parent;
    final String path;

    LiveViewActivity$29$1(final LiveViewActivity$29 parent, final String path) {
        this.parent = parent;
        this.path = path;
    }

    @Override
    public void run() {
        this.parent.activity.cameraOffButton();
        if (TextUtils.isEmpty(this.path)) {
            this.parent.activity.btnCtrl = 0L;
            Toast.makeText(this.parent.activity.appContext, this.parent.activity.getString(R.string.liveview_dialog_title_pict_normal), Toast.LENGTH_SHORT).show();
        } else {
            // The .inf name replaces the extension of picInfoPath, so /x/a.jpg becomes /x/a.inf. A
            // path with no dot gets no info file.
            final int lastIndex = this.parent.activity.picInfoPath.lastIndexOf(".");
            if (lastIndex != -1) {
                this.parent.activity.createInfoFile(this.parent.activity.picInfoPath.substring(0, lastIndex) + ".inf", 1);
            }
            // Below API 29 the MEDIA_SCANNER_SCAN_FILE broadcast is what indexes a new file. Newer
            // levels skip this step.
            if (Build.VERSION.SDK_INT < 29) {
                final File file = new File(this.path);
                this.parent.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            }
            if (Objects.equals("L30", "MDM")) {
                this.parent.activity.showAlertWithAutoDismiss(this.parent.activity.getString(R.string.liveview_dialog_title_open_error) + "\n" + "/DCIM/Xacti Pro/Photos", 3000L);
            } else {
                Toast.makeText(this.parent.activity.appContext, this.parent.activity.getString(R.string.liveview_dialog_title_open_error) + "\nPath:" + this.path, Toast.LENGTH_SHORT).show();
            }
            // The direct notification is raised only while isOnPause is set, in addition to the
            // message shown above.
            if (this.parent.activity.isOnPause) {
                this.parent.activity.dispDirectNotify(CallNotificationHelper.Status.RcordError);
            }
            // The failure branch clears btnCtrl, while this branch clears btnCtrlCnt instead.
            this.parent.activity.btnCtrlCnt = 0L;
            if (this.parent.activity.autoUploadService != null) {
                this.parent.activity.onePhotoFileUpload();
            }
        }
    }
}
