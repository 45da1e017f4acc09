/*
 * Drives live view, recording and live streaming from a UVC camera. frameProc starts the camera
 * helper's encoder with a callback that handles each encoded frame: it writes frames to the
 * recording file, splits files and stops recording on low battery, low storage or the time limit,
 * and passes frames to the Kinesis Video media source. The static flags isMovRecRunning and
 * isAwsRunning decide which of these paths a frame takes. stopRecording ends a recording, and the
 * record-result callback then shows the outcome, writes the .inf file and deletes the .tmp file.
 * Configuration changes recolor the bottom bar and resize the gesture layer, and update notices
 * open firmware and app update dialogs; a firmware update always stops any running recording
 * first.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.CustamProgressDialog;
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager;
import com.dordeza.UVCCameraXacti.utils.DateUtils;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.RemoteControlHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.io.File;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener {

    /**
     * Static, so shared by every instance. isAwsRunning gates passing frames to the media source,
     * and isMovRecRunning gates file writing and the stop-limit checks in the encode callback.
     */
    static boolean isAwsRunning;
    static boolean isMovRecRunning;
    private static RecordParams params;
    /**
     * Set once the streaming path forces the WebRtc status to Connected. After that, every
     * recorded frame that has data also sets isEncLived.
     */
    static boolean isLiveAndVodAvailableLived = false;
    static boolean isEncLived = false;
    AutoUploadService autoUploadService;
    LiveViewActivityBinding binding;
    private FirmwareUpdateViewModel firmwareUpdateViewModel;
    /**
     * True from the start of a recording (mode 1) until more than 8 type-1 frames have arrived.
     * While it is true, frames are counted but not written.
     */
    boolean isMovStart;
    private boolean isPreview;
    Boolean isZeroTimedRecorded;
    UVCCameraHelper mCameraHelper;
    long mDuration;
    private String mFW_version;
    private GestureLayer mGestureLayer;
    MediaSource mMediaSource;
    private String mModelName;
    int mMovIndex;
    String mRectime;
    private String mSplitStartTime;
    private NetworkMonitor networkMonitor;
    Timer progDiagDisTimer;
    AlertDialog progressDialog;
    long startTime;
    /**
     * Counts frames during the start phase, not time.
     */
    long unstableTime;
    String videoInfoPath;
    String videoPath;
    boolean isDisconnectOnRecording;
    private boolean isRestartedRecording;
    private final Handler mMainHandler;
    boolean isRecording;
    boolean isRecordPathChanging;
    boolean isProgress;
    /**
     * Set to 16 when recording starts and to 8 in stopRecording; btnCtrlCnt is reset to 0 on start
     * and after each record result.
     */
    long btnCtrl;
    long btnCtrlCnt;
    private int previewWidth;
    private int previewHeight;
    int previewRate;
    // setting
    private SettingManager mSettingManager;
    boolean isEmergencyStop;
    boolean isBatteryLevelLow;
    boolean isFreeSpaceNotEnough;
    Context appContext;
    private boolean isAutoRec;
    String mStopReason;
    long mTotalDuration;
    private boolean isWiredMode;
    String DCIM_PATH;
    private ConfirmDialog confirmCameraUpdate;
    private ConfirmDialog confirmAppUpdate;
    private CustamProgressDialog firmwareUpdateProgressDialog;
    // Alert Dialog Handler
    private final Handler goAppStoreHandler;
    private final Runnable goAppStoreRunnable;

    /**
     * Waits 500 ms on the main handler, then starts the encoder pusher with a listener that serves
     * both recording and streaming. Only mode 1 also puts the activity into the recording start
     * phase; other modes only start the pusher.
     */
    private void frameProc(RecordParams params, int mode)
    {
        WebRtc webRtc = WebRtc.Companion.getInstance();

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraHelper.startPusher(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                    @Override
                    public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                        if (isMovRecRunning) {
                            boolean isBatteryLow = isBatteryLow();
                            boolean isMemoryNotEnough = isMemoryNotEnough();
                            Boolean isMaxLimitReached = isMaxRecordingTime();
                            // Emergency stop fires only once per recording, because
                            // isEmergencyStop blocks repeats, and only after hasElapsed(5000).
                            // When several limits hold at once, the later assignment wins the
                            // reason. For example, low battery together with the time limit gives
                            // mStopReason RECTIME_LIMIT, but isBatteryLevelLow stays true, so the
                            // result toast shows the battery message.
                            if ((isBatteryLow || isMemoryNotEnough || isMaxLimitReached) && !isEmergencyStop && hasElapsed(5000)) {
                                if (isBatteryLow) {
                                    isBatteryLevelLow = true;
                                    mStopReason = "LOW_BATTERY";
                                }
                                if (isMemoryNotEnough) {
                                    isFreeSpaceNotEnough = true;
                                    mStopReason = "LOW_CAPACITY";
                                }
                                if (isMaxLimitReached) {
                                    LogUtil.i("LiveViewActivity", "The recording time limit has been reached.");
                                    mStopReason = "RECTIME_LIMIT";
                                }
                                isEmergencyStop = true;
                                // The return leaves onEncodeResult entirely, so the frame that
                                // triggered the stop is neither written nor streamed.
                                stopRecording();
                                return;
                            }

                            // Flags are cleared while no stop is pending, so onRecordResult
                            // reports low battery or capacity only when one of these caused the
                            // stop.
                            if (!isEmergencyStop) {
                                isBatteryLevelLow = false;
                                isFreeSpaceNotEnough = false;
                            }

                            // Only type-1 frames are recorded; the streaming branch below applies
                            // the same filter.
                            if (type == 1) {
                                // the first frames after start are skipped until the stream is stable
                                if (isMovStart) {
                                    // startTime follows each skipped frame's timestamp, so the
                                    // first written frame's duration is measured from the last
                                    // skipped frame. The 9th frame ends the start phase and is not
                                    // written itself.
                                    startTime = timestamp;
                                    unstableTime++;
                                    if (unstableTime > 8) {
                                        // The progress dialog is dismissed through runOnUiThread
                                        // because it must be touched on the UI thread.
                                        runOnUiThread(() -> {if (isProgress) {progressDialog.dismiss(); isProgress = false;}});
                                        if (progDiagDisTimer != null)
                                            progDiagDisTimer.cancel();
                                        isMovStart = false;
                                        isRecording = true;
                                        RemoteControlHelper.Companion.getInstance().setRecordStatus(RemoteControlHelper.RecordStatus.PROCESSING);
                                        stopRecordingElapsedTimer();
                                        startRecordingElapsedTimer();
                                    }
                                } else {
                                    FileUtils.putFileStream(data, offset, length);
                                    // Measured from startTime, which is reset at each split, so
                                    // mDuration is per file and not for the whole recording.
                                    mDuration = timestamp - startTime;

                                    if (!isMaxLimitReached) {
                                        // When a split is due, the current file gets its .inf file
                                        // with reason NORMAL_END and its .tmp marker is deleted.
                                        // Recording then continues into a new file.
                                        if (checkSplitTime()) {
                                            // Split file (movie)
                                            mDuration = timestamp - startTime;
                                            int dotIndex = videoInfoPath.lastIndexOf(".");
                                            if (dotIndex != -1) {
                                                mStopReason = "NORMAL_END";
                                                createInfoFile(videoInfoPath.substring(0, dotIndex) + ".inf", 0);
                                            }
                                            File oldTmp = new File(videoInfoPath.substring(0, dotIndex) + ".tmp");
                                            oldTmp.delete();

                                            // new file
                                            String filename = DateUtils.INSTANCE.getUtcTimestamp() + ".mp4";
                                            mRectime = getTimeForInfoFile();
                                            videoPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/" + filename;
                                            videoInfoPath = DCIM_PATH + "Xacti Pro/Videos/" + filename;

                                            // Create temp file
                                            createTmpFile(videoInfoPath);

                                            // Switches the encoder output to the new file.
                                            // mMovIndex counts split files, and resetting
                                            // startTime makes the next file's duration start from
                                            // 0.
                                            mCameraHelper.changePath(videoPath);
                                            isRecordPathChanging = true;
                                            mMovIndex++;
                                            startTime = timestamp;
                                        }
                                    }

                                    if (length > 0) {
                                        if (isLiveAndVodAvailableLived)
                                            isEncLived = true;
                                    }
                                }
                            }
                        }

                        // Runs whether or not a recording is active, so streaming continues across
                        // recording start, stop and splits.
                        if (isAwsRunning) {
                            // The first frame seen while streaming forces the WebRtc status to
                            // Connected.
                            if (webRtc.getStatus() != WebRtc.Status.Connected ) {
                                webRtc.setMStatus( WebRtc.Status.Connected );
                                isLiveAndVodAvailableLived = true;

                            }

                            if (length > 0) {
                                if (type == 1) {
                                    // The frame is copied because byte 0 is changed below; data,
                                    // which may already have been written to the file, stays
                                    // unchanged.
                                    byte[] newData = new byte[length];
                                    System.arraycopy(data, 0, newData, 0, length);

                                    // wait until the media source has consumed the previous frame
                                    while (mMediaSource != null && mMediaSource.isEncDataReady()) {
                                        try {
                                            long msSleep = TimeUnit.SECONDS.toMillis(1) / previewRate / 5;
                                            Thread.sleep(msSleep);
                                        } catch (InterruptedException e) {
                                        }
                                    }

                                    // The media source may have been cleared while waiting; in
                                    // that case the frame is dropped.
                                    if (mMediaSource == null)
                                        return;

                                    final int keyFrameBitMask = 0x80;
                                    final int zeroKeyFrameMask = 0x7f;

                                    // The top bit of the first byte carries the key-frame flag and
                                    // is cleared before the frame is handed on. For example, a
                                    // first byte with bit 0x80 set is reported as a key frame with
                                    // that bit removed.
                                    boolean isKeyFrame = (newData[0] & keyFrameBitMask) != 0;
                                    newData[0] &= zeroKeyFrameMask;

                                    mMediaSource.setKeyFrame(isKeyFrame);
                                    mMediaSource.setLiveData(newData);
                                    // Setting this flag is what makes the wait loop above block
                                    // the next frame until the consumer clears it.
                                    mMediaSource.setIsEncDataReady(true);

                                    isEncLived = true;
                                }
                            }
                        }

                    }

                    @Override
                    public void onRecordResult(String videoPath) {
                        LogUtil.i("LiveViewActivity", "onRecordResult() 1");

                        if (!isRecording) {
                            return;
                        }

                        // The toast, gallery scan and timer stop are posted to the main looper.
                        // The file bookkeeping below runs right away on the calling thread.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isShowToast = true;
                                // The toast is short in simple mode and long otherwise. Message
                                // priority is: empty path as an error, then low battery, then low
                                // storage, then normal completion.
                                Toast toast = Toast.makeText(appContext,"", (XacApplication.isSimpleMode) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                                if (TextUtils.isEmpty(videoPath)) {
                                    toast.setText("Recording error detected.");
                                    LogUtil.i("LiveViewActivity", "Recording error detected.");
                                } else if (isBatteryLevelLow) {
                                    toast.setText(getString(R.string.liveview_dialog_title_mov_err_battery) + "\nPath:" + videoPath);
                                    LogUtil.i("LiveViewActivity", "Battery is low.");
                                } else if (isFreeSpaceNotEnough) {
                                    toast.setText(getString(R.string.liveview_dialog_title_mov_err_storage) + "\nPath:" + videoPath);
                                    LogUtil.i("LiveViewActivity", "Capacity limit error.");
                                } else {
                                    if (Objects.equals("L30", "MDM")) {
                                        showAlertWithAutoDismiss(getString(R.string.liveview_dialog_title_mov_nomal) + "\n/DCIM/Xacti Pro/Video", 3000);
                                        isShowToast = false;
                                    } else {
                                        toast.setText(getString(R.string.liveview_dialog_title_mov_nomal) + "\nPath:" + videoPath);
                                    }
                                }

                                // Update Gallery
                                final int SDK_INT = Build.VERSION.SDK_INT;
                                // Below Android 10, a media-scanner broadcast adds the finished
                                // file to the gallery.
                                if (SDK_INT < Build.VERSION_CODES.Q) {
                                    if (!TextUtils.isEmpty(videoPath)) {
                                        File oldFile = new File(videoPath);
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                                    }
                                }

                                if (isShowToast)
                                    toast.show();
                                stopRecordingElapsedTimer();
                                btnCtrlCnt = 0;
                            }
                        });

                        // Cleared right away, before the posted UI runnable runs, so a repeated
                        // result callback returns early.
                        isRecording = false;

                        // Create .inf
                        int dotIndex = videoInfoPath.lastIndexOf(".");
                        if (dotIndex != -1) {
                            createInfoFile(videoInfoPath.substring(0, dotIndex) + ".inf", 0);
                            if (!isZeroTimedRecorded && autoUploadService != null) {
                                // AutoUploadService
                                lastVideoFileUpload();
                            }
                        }
                        // Delete tmp
                        File oldTmp = new File(videoInfoPath.substring(0, dotIndex) + ".tmp");
                        oldTmp.delete();

                        isZeroTimedRecorded.booleanValue();

                        // Resetting the total duration and isEmergencyStop lets the next recording
                        // trigger an emergency stop again.
                        mTotalDuration = 0;

                        if (isEmergencyStop) {
                            isEmergencyStop = false;
                        }
                    }
                });
                // Recording start: resets the frame counter for the start phase so the first
                // frames are skipped, and shows the recording button state.
                if (mode == 1) {
                    isMovStart = true;
                    isRecording = false;
                    unstableTime = 0;
                    btnCtrl = 16L;
                    btnCtrlCnt = 0;
                    movieOnButton();
                    // After a reconnect, a restart or an automatic start, the movie-off button is
                    // hidden.
                    if (isDisconnectOnRecording || isRestartedRecording || isAutoRec)
                        setInvisiById(R.id.ibutton_movie_off);
                }
            }
        }, 500);
    }

    /**
     * Releases the output file and clears isMovRecRunning first, so frames that follow skip the
     * recording branch. It then stops the pusher, reports STOPPED for remote control and switches
     * the button back.
     */
    final void stopRecording() {
        LogUtil.i("LiveViewActivity", "stopRecording()");
        FileUtils.releaseFile();
        isMovRecRunning = false;
        params.setMovRecRunning(false);
        mCameraHelper.stopPusher();
        RemoteControlHelper.Companion.getInstance().setRecordStatus(RemoteControlHelper.RecordStatus.STOPPED);
        btnCtrl = 8L;
        isMovRecRunning = false; params.setMovRecRunning(false);
        movieOffButton();
    }

    /**
     * Recolors the bottom bar for night or day mode, relayouts for the new orientation and resizes
     * the gesture layer. uiMode values other than night yes or no leave the colors unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("LiveViewActivity", "onConfigurationChanged start!");
        int uiMode = newConfig.uiMode;
        super.onConfigurationChanged(newConfig);

        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (Objects.equals("V2", "V2"))
                binding.bottomBar.layoutTabItemctrl.setBackgroundColor(Color.parseColor("#191919"));
            binding.bottomBar.layoutTabLiveview.setBackgroundColor(Color.parseColor("#191919"));
            binding.bottomBar.layoutTabSetting.setBackgroundColor(Color.parseColor("#191919"));
        } else if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            if (Objects.equals("V2", "V2"))
                binding.bottomBar.layoutTabItemctrl.setBackgroundColor(Color.parseColor("#F2F2F2"));
            binding.bottomBar.layoutTabLiveview.setBackgroundColor(Color.parseColor("#F2F2F2"));
            binding.bottomBar.layoutTabSetting.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        // Update Layout
        updateLayoutForOrientation(newConfig.orientation);

        // The gesture layer is resized to the stored preview size only while a preview is active.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPreview) {
                mGestureLayer.doResize(previewWidth, previewHeight);
                mGestureLayer.deliverWidthHeight(previewWidth, previewHeight);
            }
        }
    }

    /**
     * A null value hides the update text. Every camera-related case also tries the firmware
     * confirm dialog, which applies its own guards; an app-only update just shows text.
     */
    private void setUpdateText(InformationNotifyRepository.InfoUpdate infoUpdate) {
        if (infoUpdate == null) {
            binding.updateText.setVisibility(View.GONE);
            return;
        }
        LogUtil.i("LiveViewActivity", "setUpdateText: infoUpdate=" + infoUpdate.ordinal());
        binding.updateText.setVisibility(View.VISIBLE);
        switch (infoUpdate) {
            case APP:
                binding.updateText.setText(R.string.settings_update_infomation_app_msg);
                break;
            case CAMERA:
                binding.updateText.setText(R.string.settings_update_infomation_fwup_msg);
                showFwUpdateConfirmDialog();
                break;
            case APP_CAMERA:
                // Portrait stacks the two separate messages on two lines; landscape uses one
                // combined string.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    binding.updateText.setText(getString(R.string.settings_update_infomation_app_msg) + "\n" + getString(R.string.settings_update_infomation_fwup_msg));
                } else {
                    binding.updateText.setText(R.string.settings_update_infomation_app_fwup_msg);
                }
                showFwUpdateConfirmDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Each guard returns quietly: auto update off, Wi-Fi required but missing, an update already
     * running, a prompt within the last 24 hours, a dialog already present, or an excluded model
     * prefix.
     */
    private void showFwUpdateConfirmDialog() {
        if (!mSettingManager.isAutoFwUpdate()) {
            return;
        }
        // In wired mode with the Wi-Fi-only setting, a connected Wi-Fi network is still required.
        if (isWiredMode && mSettingManager.isAutoFwUpdateWifi()) {
            // check Wi-Fi connection state
            if (!networkMonitor.isWifiConnected(this)) {
                return;

            }
        }
        if (firmwareUpdateViewModel != null && firmwareUpdateViewModel.isRunning()) {
            return;
        }
        // Auto Update is only once within 24 hours.
        long updatereq = mSettingManager.getFwUpdateInductionTime();
        if ((System.currentTimeMillis() - updatereq) < TimeUnit.HOURS.toMillis(24)) {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag("FwUpdateConfirmFragment") != null) {
            return;
        }

        if (mModelName.startsWith("CX-WE500")) {
            return;
        }

        // Whether the update starts automatically after a delay
        boolean isAutoUpdate = false;
        // With ALL_SUPPORTED, the update also starts automatically after 5 seconds. With
        // WIRED_ONLY over Wi-Fi, a not-allowed dialog is shown instead. Any other result shows the
        // dialog with no automatic start.
        switch(CameraConfigManager.Companion.checkSupportFwUpdate(mModelName, mFW_version)) {
            case ALL_SUPPORTED:
                isAutoUpdate =  true;
                break;
            case WIRED_ONLY:
                if (!isWiredMode) {
                    AppCameraUpdateUtil.INSTANCE.showWifiUpdateNotAllowedDialog(this, getSupportFragmentManager());
                    return;
                }
                break;
            default:
                break;
        }

        // A visible app-update dialog is dismissed so it does not stack with the firmware prompt.
        if (confirmAppUpdate != null && confirmAppUpdate.isAdded()) {
            confirmAppUpdate.dismiss();
        }

        // The same runnable serves the 5-second auto start and the OK button. Both buttons remove
        // the pending runnable, so the update cannot start twice.
        Runnable updateRunnable = () -> {
            if (firmwareUpdateProgressDialog != null)
                firmwareUpdateProgressDialog.showCancelBtn();
            startExclusiveFwUpdate();
        };
        if (isAutoUpdate)
            mMainHandler.postDelayed(updateRunnable, 5 * 1000);

        final String message = getString(isAutoUpdate ? R.string.settings_autofwup_popup_info : R.string.settings_autofwup_popup_info_only);

        // If the dialog is already added it is dismissed and shown again with its existing
        // listener. Otherwise a new one is built that cannot be cancelled by back or outside
        // touch.
        runOnUiThread(() -> {
            if (confirmCameraUpdate != null && confirmCameraUpdate.isAdded()) {
                confirmCameraUpdate.dismiss();
            } else {
                confirmCameraUpdate = ConfirmDialog.Companion.create(
                        message,
                        getString(R.string.settings_autofwup_popup_info_ok),
                        getString(R.string.settings_autofwup_cancel));
                confirmCameraUpdate.setCancelable(false);
                confirmCameraUpdate.setClickListener(status -> {
                    if (status == ConfirmDialog.ConfirmStatus.OK) {
                        // Firmware Update
                        mMainHandler.removeCallbacks(updateRunnable);
                        if (firmwareUpdateProgressDialog != null) {
                            firmwareUpdateProgressDialog.showCancelBtn();
                        }
                        startExclusiveFwUpdate();
                    } else if (status == ConfirmDialog.ConfirmStatus.Cancel) {
                        mMainHandler.removeCallbacks(updateRunnable);
                        AppCameraUpdateUtil.INSTANCE.cameraFwUpdateCancel(this, getSupportFragmentManager());
                    }
                });
            }
            confirmCameraUpdate.show(getSupportFragmentManager(), "FwUpdateConfirmFragment");
        });
    }

    /**
     * Shows the app update confirmation at most once at a time, checked by fragment tag. OK posts
     * goAppStoreRunnable with no delay; Cancel does nothing.
     */
    private void showAppUpdateConfirmDialog() {
        if (getSupportFragmentManager().findFragmentByTag("AppUpdateConfirmFragment") != null) {
            return;
        }

        runOnUiThread(() -> {
            if (confirmAppUpdate != null && confirmAppUpdate.isAdded()) {
                confirmAppUpdate.dismiss();
            } else {
                confirmAppUpdate = ConfirmDialog.Companion.create(
                        getString(R.string.settings_app_update_confirm) + "\n" + getString(R.string.settings_app_updating_note),
                        "OK", "Cancel", null, null,
                        ConfirmDialog.DialogType.TWO_OPTIONS);
                confirmAppUpdate.setCancelable(false);
                confirmAppUpdate.setClickListener(new ConfirmDialog.DialogListener() {
                    @Override
                    public void onDialogClick(ConfirmDialog.ConfirmStatus status) {
                        if (status == ConfirmDialog.ConfirmStatus.OK) {
                            goAppStoreHandler.postDelayed(goAppStoreRunnable, 0);
                        }
                    }
                });
            }
            confirmAppUpdate.show(getSupportFragmentManager(), "AppUpdateConfirmFragment");
        });
    }

    /**
     * The firmware update does not permit simultaneous execution with other functions.
     */
    private void startExclusiveFwUpdate() {
        LogUtil.i("LiveViewActivity", "startExclusiveFwUpdate");
        if (isMovRecRunning) {
            // Stop recording
            stopRecordingExecute();
            // The recording state is saved with mMovIndex + 1 before the update starts, using the
            // counter's elapsed time, the split start time and the total duration.
            saveCameraDisconnectRecordingData(binding.recordingCounter.getCountTime(), mSplitStartTime, mTotalDuration, mMovIndex + 1);
        }
        firmwareUpdateViewModel.start();
    }
}
