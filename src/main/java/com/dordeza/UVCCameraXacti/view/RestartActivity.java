/*
 * Restarts the app in two steps. createIntent, called from the process to be replaced, records
 * that process id in the Intent. onCreate kills that process and starts SplashActivity as a new
 * task, carrying the live support channel name and the restart info. It then finishes and kills
 * its own process.
 */
package com.dordeza.UVCCameraXacti.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.WebRtcPushNotificationInfo;

public class RestartActivity extends Activity {
    public static final String EXTRA_MAIN_PID = "RestartActivity.main_pid";
    public static String TAG = "RestartActivity";
    public static final boolean DEBUG = false;

    /**
     * インテント生成
     * @param context this
     * @return RestartActivity を起動する Intent
     */
    public static Intent createIntent(Context context) {
          // メインアクティビティのプロセスIDを保持
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), RestartActivity.class.getName());
        // NEW_TASK is required when an activity is started from a non-Activity context, as
        // createIntent's caller may be.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MAIN_PID, android.os.Process.myPid());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "RestartActivity ---restartApp--- was called!");
        super.onCreate(savedInstanceState);

        // メインアクティビティのプロセスを終了
        final Intent self = getIntent();
        // The pid comes from createIntent; an Intent without that extra yields -1 here.
        android.os.Process.killProcess(self.getIntExtra(EXTRA_MAIN_PID, -1));

        final Context app = getApplicationContext();

          // アプリを起動

        final Intent intent = new Intent(Intent.ACTION_MAIN);

        // The channel name is copied from the incoming Intent, so the new launch still receives
        // it.
        WebRtcPushNotificationInfo.INSTANCE.putLiveSupportChannelNameToIntent(self, intent);
        WebRtcPushNotificationInfo.INSTANCE.putRestartInfoToIntent(intent);

        intent.setClassName(app.getPackageName(), SplashActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The start goes through the application context, which is why NEW_TASK is set again on
        // this Intent.
        app.startActivity(intent);
        finish();

        // 自分のプロセスを終了
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
