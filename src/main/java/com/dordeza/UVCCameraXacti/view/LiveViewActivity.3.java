/*
 * Activity that, in the code here, reacts to login-check completion, runtime permissions and
 * network changes around a live camera preview that may be streamed over WebRTC or an SFU meeting.
 * Network callbacks update the shared flags isConnected, isAfterDisconnect, isPreview,
 * isReconActive and the WebRTC flags. They then decide whether to rejoin, restart a reconnect
 * timer or stop the WebRTC connection. All delayed work runs through mMainHandler, so the flags
 * are read and written on the main thread by the posted tasks. A helper maps rectangles from
 * camera-image coordinates onto the display.
 */
package com.dordeza.UVCCameraXacti.view;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.awschime.AwsChime;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModel;
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity;
import com.dordeza.UVCCameraXacti.ui.networkStrength.CellularStrengthStatus;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.networkStrength.WifiStrengthStatus;
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.List;
import java.util.Objects;

public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener{

    /**
     * Handler that every delayed task in this class is posted to, so timed work such as the logout
     * after a login check runs on the main thread.
     */
    private final Handler mMainHandler;

    /**
     * Activity特有のパーミッションリスト(V2)
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V2 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    /**
     * Activity特有のパーミッションリスト(V2)(API31以上)
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V2_FROM_API31 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    /**
     * Activity特有のパーミッションリスト(V2)(API33以上)
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V2_FROM_API33 = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    /**
     * Activity特有のパーミッションリスト(V1)
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V1 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    /**
     * Activity特有のパーミッションリスト(V1)(API31以上)
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V1_FROM_API31 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE,
    };

    /**
     * Activity特有のパーミッションリスト(V1)(API33以上)
     */
    private static final String[] ACTIVITY_PERMISSION_LIST_V1_FROM_API33 = {
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.FOREGROUND_SERVICE,
    };


    /**
     * Scratch list of permissions still ungranted, rebuilt on every checkAndRequestPermissions
     * call; it must be non-null before that call because it is cleared first.
     */
    private List<String> mActivityPermissions;

    boolean isRecording;
    private boolean isWebRtcAvailable;
    private boolean isWebRtcAutoStart;

    private boolean isPreview;
    /**
     * Last network state reported to onNetworkStateChange; it still holds the previous value while
     * a new callback is checked, which is how a false-to-true transition is detected.
     */
    private boolean isConnected;
    private boolean isSfuMode;
    private boolean isReconActive;
    private ConfirmDialog confirmCameraReconnectDialog;
    private InformationNotifyViewModel informationNotifyViewModel;
    /**
     * Set when a preview sees the network drop, and read on the next callback to trigger a rejoin
     * or reset; it changes only while isPreview is true.
     */
    private boolean isAfterDisconnect;

    @Override
    public void onAuthLoginCheckDone() {
        // The outer post picks the delay when this runs on the main thread, not when the delayed
        // task fires.
        mMainHandler.post(() -> {
            long delay = 3000;
            if (FirmwareUpdateProcedure.Companion.getInstance().isRunning()) {
                // While a firmware update is running, the logout waits 600000 ms (10 minutes)
                // instead of 3000 ms.
                delay = 10 * 60 * 1000;
            }

            mMainHandler.postDelayed(() -> {
                // Recording is stopped before WebRTC is torn down and before moving to the login
                // screen. Any exception is logged and swallowed, so a failure here leaves the
                // activity in place.
                try {
                    if (isRecording) {
                        stopRecording();
                    }
                    StopWebRtcConnect();
                    navigateToSettingMenu(LoginActivity.class, true);

                } catch ( Exception e) {
                    LogUtil.e("LiveViewActivity", "Error during login check", e);
                }
            }, delay);
        });
    }
    /**
     * Checks only the CAMERA permission, not the full list that checkAndRequestPermissions covers.
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }


    private void showCameraReconnectDialog() {
        // One-button dialog with an OK label and no callbacks. The instance is kept in a field and
        // shown under a fixed fragment tag.
        confirmCameraReconnectDialog = ConfirmDialog.Companion.create(
                getString(R.string.settings_fwup_not_permitted), "OK", null,
                null, null, ConfirmDialog.DialogType.ONE_OPTION);
        confirmCameraReconnectDialog.show(getSupportFragmentManager(), "confirmCameraReconnectDialog");
    }

    private void showOpenCvInfo(String mOpenCvVersionString) {

        TextView tvOpenCvInfo = findViewById(R.id.opencv_info);
        // A null version keeps whatever text the view already has, but the view is still made
        // visible.
        if(mOpenCvVersionString != null) {
            tvOpenCvInfo.setText("OpenCV " + mOpenCvVersionString);
        }
        // Only an INVISIBLE view is switched on; a GONE view stays hidden.
        if (tvOpenCvInfo.getVisibility() == View.INVISIBLE) {
            tvOpenCvInfo.setVisibility(View.VISIBLE);
        }
    }

    private Rect adjustRect(Rect inputRect, int evfImageWidth, int evfImageHeight, int displayWidth, int displayHeight) {
        // スケーリングファクターを計算
        int imgWidth = evfImageWidth;
        int imgHeight = evfImageHeight;

        float widthScale = displayWidth / (float) imgWidth;
        float heightScale = displayHeight / (float) imgHeight;
        // Taking the smaller scale fits the whole image inside the display (letterbox), and the
        // leftover space is split evenly as padding. For example, a 1920x1080 image on a 1080x1080
        // display gives scales 0.5625 and 1.0, so the scale is 0.5625, paddingWidth is 0 and
        // paddingHeight is (1080 - 607.5) / 2 = 236.25.
        float scaleFactor = Math.min(widthScale, heightScale);

        // 表示領域の余白を考慮
        float paddingWidth = (displayWidth - imgWidth * scaleFactor) / 2.0F;
        float paddingHeight = (displayHeight - imgHeight * scaleFactor) / 2.0F;

        // 矩形座標を調整
        int adjustedLeft = (int) (inputRect.left * scaleFactor + paddingWidth);
        int adjustedTop = (int) (inputRect.top * scaleFactor + paddingHeight);
        int adjustedRight = (int) (inputRect.right * scaleFactor + paddingWidth);
        int adjustedBottom = (int) (inputRect.bottom * scaleFactor + paddingHeight);

        return new Rect(adjustedLeft, adjustedTop, adjustedRight, adjustedBottom);
    }

    private void checkAndRequestPermissions(){
        // 権限リクエスト用のパーミッションリストをクリア
        mActivityPermissions.clear();

        String[] activityPermissionList = {};

        if(Objects.equals("V2", "V1")){
            if(Build.VERSION.SDK_INT >= 33) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V1_FROM_API33;
            }else if(Build.VERSION.SDK_INT >= 31) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V1_FROM_API31;
            }else{
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V1;
            }
        }else {
            // The list is chosen by SDK level: 33 and above, then 31 to 32, then everything older.
            if(Build.VERSION.SDK_INT >= 33) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V2_FROM_API33;
            }else if(Build.VERSION.SDK_INT >= 31) {
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V2_FROM_API31;
            }else{
                activityPermissionList = ACTIVITY_PERMISSION_LIST_V2;
            }
        }

        // Only permissions not yet granted are collected, so an already granted set leads to no
        // request at all.
        for (String per : activityPermissionList) {
            if (ContextCompat.checkSelfPermission(this, per)
                    != PackageManager.PERMISSION_GRANTED) {
                // パーミッションが未許可の場合は権限リクエスト用のパーミッションリストに追加
                mActivityPermissions.add(per);
            }
        }

        // 権限リクエスト用のパーミッションリストが空でない場合
        if (!mActivityPermissions.isEmpty()){
            // パーミッションをリクエスト
            ActivityCompat.requestPermissions(
                    this,
                    mActivityPermissions.toArray(new String[mActivityPermissions.size()]),
                    1
            );
        }
    }

    @Override
    public void onNetworkStateChange(boolean isConnect, boolean isChangedNetwork, int transportType, CellularStrengthStatus cellularStrengthState, WifiStrengthStatus wifiStrengthState) {
        // Compares against the stored previous state, so the version notice fires only when the
        // network goes from disconnected to connected.
        if (!isConnected && isConnect) {
            // ネットワーク復帰時にバージョンを通知する
            if (informationNotifyViewModel != null) {
                informationNotifyViewModel.onNetworkConnected(AppCameraUpdateUtil.INSTANCE.getVersionName(this));
            }
        }
        isConnected = isConnect;
        String strNwConnection = isConnect ? "Connected" : "Disconnected";
        LogUtil.i("LiveViewActivity", "onNetworkStateChange isConnect = " + isConnect +", transportType = " + transportType);
        setDisplayNetStatus(strNwConnection, transportType);

        // Record the connection type in the user agent info
        if(isConnect) {
            // Transport type 0 is recorded as LTE, and every other value as WF.
            if (transportType == 0) {
                XacApplication.userAgentInfo.setInternetConnection("LTE");
            } else {
                XacApplication.userAgentInfo.setInternetConnection("WF");
            }
        }
        // Reads isAfterDisconnect before the preview block below may reset it, so an SFU session
        // that is back online after a drop is told to leave and retry.
        if (isSfuMode && isWebRtcAvailable) {
            if (isConnected) {   // Network up => Connected
                if (isAfterDisconnect) {
                    // Rejoin after recovering from an offline state
                    AwsChime.Companion.getInstance().notifyLeaveMeetingToWebRetry();
                }
            }
        }

        if (isPreview) {
            // A changed network counts as recovery even when isConnect is false, so a network
            // switch takes this branch rather than the teardown branch.
            if (isConnected || isChangedNetwork) {
                if (isWebRtcAvailable) {
                    // After a drop, the WebRTC status is forced to Disconnected before any
                    // reconnect timer starts, so the reconnect starts from a clean state.
                    if (isAfterDisconnect) {
                        WebRtc.Companion.getInstance().setMStatus(WebRtc.Status.Disconnected);

                        isAfterDisconnect= false;
                    }
                    if (isReconActive) {
                        // An active reconnect cycle is restarted with a 5000 ms timer.
                        setReconnectTimer(5*1000);
                    }
                }
                isAfterDisconnect = false;
            }
            else {
                // Teardown is skipped while an SFU meeting is still connected or a firmware update
                // is running. In those cases only isAfterDisconnect is set.
                if (!AwsChime.Companion.getInstance().isSfuMeetingConnected() && !FirmwareUpdateProcedure.Companion.getInstance().isRunning() ) {
                    if (isReconActive) {
                        // Stop reconnecting and disconnect.
                        clearReconnectTimer();
                        StopWebRtcConnect();
                    } else if (isWebRtcAvailable && !isWebRtcAutoStart) {
                        // Disconnect when auto start is off.
                        StopWebRtcConnect();
                    }
                }
                isAfterDisconnect = true;
            }
        }

        // Signal-strength indicators are refreshed on every callback, whether or not the preview
        // is active.
        setDisplayNetwork(cellularStrengthState, wifiStrengthState);
    }

    @Override
    public void onNetworkStrengthChanged(CellularStrengthStatus cellularStrengthState, WifiStrengthStatus wifiStrengthState){
        // Strength-only updates change only the display and never touch connection state.
        setDisplayNetwork(cellularStrengthState, wifiStrengthState);
    }

}
