/*
 * Runs the live view screen. It starts and stops movie recording, takes still photos and does QR
 * base/verify matching on frames from a UVC camera, the rtspView source or the phone's own camera.
 * The button handlers first check battery level and free space. They then call movieRecording or
 * takePicture, which fill RecordParams or CaptureParams and pass them to UVCCameraHelper. Info
 * files stamped with GMT time are written beside saved media. Outside simple mode, btnCtrl keeps
 * button actions from overlapping, and the latest YUV frame is shared through mRtspYuvBuf under
 * mRtspYuvSync.
 */
package com.dordeza.UVCCameraXacti.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.CaptureParams;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.DateUtils;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.QrCodeUtils;
import com.dordeza.UVCCameraXacti.utils.RecordingStopHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Recording, capture and QR state live in plain fields shared by the handlers below. Only the YUV
 * buffer and the QR detect results are accessed under lock objects.
 */
public class LiveViewActivity extends AppCompatActivity  implements CameraDialog.CameraDialogParent,CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener,
        ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {
    LiveViewActivityBinding binding;
    boolean isOnPause;
    Context appContext;
    /**
     * Bound to the main looper so work finished on mThreadHandler, such as the battery warning
     * lookup, can show its dialog on the UI thread.
     */
    private final Handler mMainHandler=new Handler(Looper.getMainLooper());
    private boolean isLiveAndVodAvailable;

    private boolean isWiredMode;

    /**
     * Nonzero while a button action is pending. takePicture sets it to 4 and its capture callback
     * resets it to 0. Outside simple mode the record buttons do nothing until it is back to 0.
     */
    long btnCtrl;
    long btnCtrlCnt;

    /**
     * Static, so one RecordParams instance can outlive this activity. movieRecording replaces it
     * only when isAwsRunning is false and otherwise changes the existing object in place.
     */
    private static RecordParams params;

    UVCCameraHelper mCameraHelper;

    private boolean isRestartedRecording;

    private boolean isHomeOrBackOnRecording;
    boolean isDisconnectOnRecording;
    boolean isRecordPathChanging;

    String videoPath;
    String videoInfoPath;
    private String picPath;
    private String mSerial;
    String picInfoPath;
    private String mShoottime;
    String mRectime;
    String gpsPath;
    String mLatitude;
    String mLongitude;
    /**
     * Reason recorded for the end of the current recording: movieRecording presets "ERROR" and
     * stopRecordingExecute overwrites it with "NORMAL_END".
     */
    String mStopReason;

    private boolean isQrMode;
    private boolean isQrDataSave;

    private boolean isqrBaseImageMatchingMode;

    private int previewWidth;
    private int previewHeight;

    boolean isRecording;

    private boolean isFlashlightOn;
    private SettingManager mSettingManager;
    private float currentBatteryLevel;
    private Handler mThreadHandler;

    private enum GpsSettingsStatus {
        ALWAYS_ON,
        RECORDING_OFF,
        ALWAYS_OFF
    }

    /**
     * micSetting stores one of these ordinals, so reordering the constants would change what an
     * existing micSetting value means.
     */
    private enum MicSettings {
        MIC_OFF,
        MIC_ON
    }

    private int micSetting;

    private GpsSettingsStatus gpsSettingsStatus;

    private Boolean isBluetoothConnected;

    long mTotalDuration = 0;
    Camera cameraControl;

    AutoUploadService autoUploadService;

    /**
     * Passed unchanged to QrCodeUtils.qrVerifyImageButton; this class only sets it to 0.
     */
    private int numQrDetect = 0;
    /**
     * Held while the QR detect results are counted and written, so the count check and the
     * base-image write in qrBaseImageButton see the same results.
     */
    private final Object detectResultsLock = new Object();

    private ConfirmDialog confirmSucceededQrTargetDialog;
    private ConfirmDialog confirmMissingQrTargetDialog;
    private ConfirmDialog confirmManyQrTargetDialog;

    int previewRate;

    private VerifyResultOverlay verifyResultOverlay;

    /**
     * Start of the current 10-minute window, rounded down in movieRecording just before
     * setNextSplitTime is called.
     */
    private Calendar mComparison;
    private String mSplitStartTime;
    int mMovIndex;
    private boolean isPreview;
    boolean isSmaphoCameraMode;
    /**
     * Latest YUV frame from a non-UVC source. takePicture clones it under mRtspYuvSync, so the
     * capture gets its own copy that later writes under the same lock cannot alter.
     */
    private byte[] mRtspYuvBuf;
    private final Object mRtspYuvSync = new Object();

    String DCIM_PATH;
    /**
     * Holds the split start time, total duration and movie index under the keys movieRecording
     * reads when resuming after a disconnect.
     */
    SharedPreferences mPrefRecordingStop;
    static boolean isAwsRunning;
    static boolean isMovRecRunning;

    private byte[] barcodeImageBytes;

    /**
     * Starts a recording after the pre-checks; a failed check shows a toast and returns without
     * touching recording state.
     */
    private void movieOnImageButton() {

        LogUtil.i("LiveViewActivity", "movieOnImageButton start! ");

        // The battery level is a fraction. At or below 0.05 the start is refused; up to 0.10 the
        // start goes on after a warning, so 0.08 warns and records.
        if (isBatteryLow()) {
            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_mov_err_battery), Toast.LENGTH_SHORT).show();
            LogUtil.i("LiveViewActivity", "Battery is low.");
            return;
        } else if (isBatteryWarning()) {
            handleBatteryWarning();
        }

        if (isMemoryNotEnough()) {
            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_mov_err_storage), Toast.LENGTH_SHORT).show();
            LogUtil.i("LiveViewActivity", "Capacity limit error.");
            return;
        }

        // With GPS set to RECORDING_OFF, location updates pause while recording and
        // stopRecordingExecute starts them again.
        if( (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106"))
                && (gpsSettingsStatus == GpsSettingsStatus.RECORDING_OFF)
        ) {
            stopLocationUpdates();
        }

        // Simple mode ignores btnCtrl. Otherwise a pending photo capture (btnCtrl 4) turns the
        // press into a no-op. isRecording is cleared so movieRecording takes its start branch.
        if (XacApplication.isSimpleMode) {
            isRecording = false;
            movieRecording();
        } else {
            if (btnCtrl == 0) {
                isRecording = false;
                movieRecording();
            }
        }
    }

    /**
     * Both modes show the same confirmation, and only OK reaches stopRecordingExecute. Outside
     * simple mode the dialog is not shown while btnCtrl is nonzero.
     */
    private void movieOffImageButton() {

        LogUtil.i("LiveViewActivity", "movieOffImageButtion start! ");


        if (XacApplication.isSimpleMode) {
            ConfirmDialog recordingStopFragment =
                    ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_mov_end),
                            "OK", "Cancel");

            recordingStopFragment.setClickListener(confirmStatus -> {

                if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                    stopRecordingExecute();
                }
            });

            recordingStopFragment.show(getSupportFragmentManager(), "RecordingStopFragment");

        } else {
            if (btnCtrl == 0) {
                ConfirmDialog recordingStopFragment =
                        ConfirmDialog.Companion.create(getString(R.string.liveview_dialog_title_mov_end),
                                "OK", "Cancel");

                recordingStopFragment.setClickListener(confirmStatus -> {

                    if (confirmStatus == ConfirmDialog.ConfirmStatus.OK) {
                        stopRecordingExecute();
                    }
                });

                recordingStopFragment.show(getSupportFragmentManager(), "RecordingStopFragment");
            }
        }
    }

    /**
     * Finishes a confirmed stop. It waits briefly, marks the end as normal, stops recording,
     * restores location updates, closes the GPS file and clears the resume flags. The wait blocks
     * the calling thread in 100 ms steps and gives up after 25 steps even if the path change is
     * still running.
     */
    private void stopRecordingExecute() {
        int nLoop = 0;

        // Wait up to 2.5 s for a pending record path change to finish
        while (isRecordPathChanging) {
            if (nLoop >= 25) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked, which skips every stop step
                // below.
                throw new RuntimeException(e);
            }
            nLoop = nLoop+1;
        }
        // Set before stopRecording so this end is recorded as normal rather than with the "ERROR"
        // value preset by movieRecording.
        mStopReason = "NORMAL_END";

        if(isAwsRunning) {
            stopRecording();
        } else {
            stopRecording();
        }

        if( (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106"))
                && (gpsSettingsStatus == GpsSettingsStatus.RECORDING_OFF)
        ) {
            startLocationUpdates();
        }
        closeGps(gpsPath);

        // Clearing these makes the next movieRecording start fresh instead of reloading split
        // time, duration and index from preferences.
        isDisconnectOnRecording = false;
        isRestartedRecording = false;
    }

    /**
     * Flips the flag first and passes it to the torch, so the icon tracks the requested state.
     * With no bound camera nothing changes and only a warning is logged.
     */
    private void backFlashLightToggle() {

        if (cameraControl != null) {
            isFlashlightOn = !isFlashlightOn;

            cameraControl.getCameraControl().enableTorch(isFlashlightOn);


            binding.ibuttonFlashlight.setImageResource(isFlashlightOn
                    ? R.drawable.icon2_flashlight_on
                    : R.drawable.icon2_flashlight_off);

        } else {
            LogUtil.w("LiveViewActivity", "cameraControl is null in backFraslLightToggle");
        }
    }

    /**
     * Registers a QR base image only when exactly the expected number of codes is detected: one
     * before any base exists, two in matching mode. For example, in matching mode a count of 2
     * succeeds, 1 shows the missing dialog and 3 shows the too-many dialog.
     */
    public void qrBaseImageButton(final View view){
        LogUtil.i("LiveViewActivity", "qrBaseImageButton start! ");

        if (!isQrMode) {
            return;
        } else {
            int detect = 1;

            // In matching mode the base and the verify target are both expected
            if (isqrBaseImageMatchingMode) {
                detect = 2;
            } else {
                detect = 1;
            }

            // The count, base swap and image write all happen under the lock, so the detect
            // results cannot change between the check and the write.
            synchronized (detectResultsLock) {
                int count = QrCodeUtils.getInstance().getDetectResultsSize();

                if(count == detect) {
                    runOnUiThread(() -> binding.ibuttonQrbase.setImageResource(R.drawable.ic_button_qrbase_a));
                    if(isqrBaseImageMatchingMode) {
                        // Only an existing matching session swaps the base; on the first
                        // registration there is nothing to replace.
                        int int_val = QrCodeUtils.getInstance().changeDetectResultBase();
                        LogUtil.d("LiveViewActivity", "QR_Change_retval: " + int_val);
                    }

                    // From here on, verify presses are accepted and the next base press expects
                    // two detections.
                    isqrBaseImageMatchingMode = true;

                    String path = QrCodeUtils.getInstance().qrBaseImageButtonWriteBaseImage(isQrDataSave, previewWidth, previewHeight, barcodeImageBytes);
                    // A null path means no image was written, so no info file is made. Otherwise
                    // the info file is the image path with ".inf" appended.
                    if (path != null) {
                        mShoottime = getTimeForInfoFile();
                        createInfoFile(path + ".inf", 1);
                    }

                    if (isQrDataSave) {
                        if (autoUploadService != null) {
                            onePhotoFileUpload();
                        }
                    }

                    showSucceedQrTargetDialog();
                } else {
                    if (count == (detect - 1)) {
                        showMissingQrTargetDialog(0);
                    } else {
                        showManyQrTargetDialog();
                    }
                }
            }
        }
    }

    /**
     * Only acts once a base image exists. A single detection means only one code is in view, so
     * the missing dialog is shown with a delay of 1000. Otherwise the verify image is written,
     * optionally uploaded, and the barcode display timer is started with 5.
     */
    public void qrVerifyImageButton(final View view){
        LogUtil.i("LiveViewActivity", "qrVerifyImageButton start! ");

        if (!isQrMode) {
            return;
        } else if (!isqrBaseImageMatchingMode) {
            return;
        } else {

            // Read without detectResultsLock, unlike the count in qrBaseImageButton.
            if (QrCodeUtils.getInstance().getDetectResultsSize() == 1) {
                showMissingQrTargetDialog(1000);
                return;
            }

            String path = QrCodeUtils.getInstance().qrVerifyImageButton(numQrDetect, isQrDataSave, verifyResultOverlay, previewWidth, previewHeight, barcodeImageBytes, mSerial, mLatitude, mLongitude);
            if (path!=null) {
                mShoottime = getTimeForInfoFile();
                createInfoFile(path + ".inf", 1);
            }
            if (isQrDataSave) {
                if (autoUploadService !=null) {
                    onePhotoFileUpload();
                }
            }

            BarcodeDisplayTimerStart(5);

        }
    }


    /**
     * All three QR dialogs are one-button dialogs shown under the same tag, and each keeps its
     * last instance in a field.
     */
    private void showSucceedQrTargetDialog() {

        confirmSucceededQrTargetDialog =
                ConfirmDialog.Companion.create(
                        getString(R.string.liveview_dialog_title_qr_register),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION
                );
        confirmSucceededQrTargetDialog.show(getSupportFragmentManager(),
                getString(R.string.settings_qr_system_all));

    }
    /**
     * A delay of 0 or less is passed as -1L, so only positive values reach the dialog as a delay.
     */
    private void showMissingQrTargetDialog(int delay) {

        confirmMissingQrTargetDialog =
                ConfirmDialog.Companion.create(
                        getString(R.string.liveview_dialog_title_qr_missing),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION,
                        delay > 0 ? delay : -1L
                );
        confirmMissingQrTargetDialog.show(getSupportFragmentManager(),
                getString(R.string.settings_qr_system_all));
    }

    private void showManyQrTargetDialog() {

        confirmManyQrTargetDialog =
                ConfirmDialog.Companion.create(
                        getString(R.string.liveview_dialog_title_qr_toomany),
                        "OK",
                        null,
                        null,
                        null,
                        ConfirmDialog.DialogType.ONE_OPTION
                );
        confirmManyQrTargetDialog.show(getSupportFragmentManager(),
                getString(R.string.settings_qr_system_all));
    }

    /**
     * Returns the current time in GMT as yyyy-MM-dd HH:mm:ss. A new formatter is built on each
     * call because SimpleDateFormat keeps mutable state.
     */
    final String getTimeForInfoFile() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        String mtimeStamp = simpleDateFormat.format(date);

        return mtimeStamp;
    }

    /**
     * Converts milliseconds to HH:mm:ss with hours wrapped at 24. For example, 3,725,000 ms gives
     * "01:02:05", and 90,000,000 ms (25 h) gives "01:00:00".
     */
    private String getTimeInfoMs(long mTotalDuration) {
        long hours = (mTotalDuration / (1000 * 60 * 60)) % 24;
        long minutes = (mTotalDuration / (1000 * 60)) % 60;
        long seconds = (mTotalDuration / 1000) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Inverse of getTimeInfoMs for exactly three colon-separated fields: "01:02:05" gives
     * 3,725,000. Any other field count throws IllegalArgumentException, and non-numeric fields
     * throw NumberFormatException.
     */
    private long getTimeInMillis(String timeString) {
        String[] timeParts = timeString.split(":");
        if (timeParts.length != 3) {
            throw new IllegalArgumentException("Invalid time format");
        }

        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);
        int seconds = Integer.parseInt(timeParts[2]);

        long millis = TimeUnit.HOURS.toMillis(hours) +
                TimeUnit.MINUTES.toMillis(minutes) +
                TimeUnit.SECONDS.toMillis(seconds);

        return millis;
    }

    /**
     * True at 0.05 or below; it shares its scale with isBatteryWarning's 0.10 limit, so every low
     * level is also a warning level.
     */
    final boolean isBatteryLow(){
        boolean isBatteryLow = false;
        if(currentBatteryLevel <= 5/100f){
            isBatteryLow = true;
        }
        return isBatteryLow;
    }

    private boolean isBatteryWarning(){
        boolean ret = false;
        if(currentBatteryLevel <= 10/100f){
            ret = true;
        }
        return  ret;
    }

    /**
     * Does nothing unless the recording-stop notification setting is ON. The reason lookup runs on
     * mThreadHandler, and its callback posts the dialog back through mMainHandler.
     */
    private void handleBatteryWarning(){

        if(mSettingManager.getRecordingStopNotification() != SettingManager.RecordingStopNotification.ON){
            return;
        }

        mThreadHandler.post(() -> {
            RecordingStopHelper.handleRecordingStop(
                    "LOW_BATTERY_WARNING",
                    appContext,
                    reasonMessage -> {
                        mMainHandler.post(() -> {
                            showRecordingStopReasonDialog(reasonMessage);
                        });
                        // The callback's interface expects a return value; null is returned
                        // because the result is not used.
                        return null;
                    }
            );
        });
    }

    /**
     * Recording needs more than 500 as reported by checkFreeSpace for the app folder, while a
     * photo needs more than 20. A capture can therefore still run where a recording is refused.
     */
    final boolean isMemoryNotEnough(){
        boolean isMemoryNotEnough = false;

        long availByteNum=checkFreeSpace(UVCCameraHelper.ROOT_PATH+"Xacti Pro");
        if (availByteNum<=500){
            isMemoryNotEnough=true;
        }else {
            isMemoryNotEnough=false;
        }
        return isMemoryNotEnough;
    }

    private boolean isMemoryNotEnoughForCapture(){
        boolean isMemoryNotEnoughForCapture = false;

        long availByteNum=checkFreeSpace(UVCCameraHelper.ROOT_PATH+"Xacti Pro");
        if (availByteNum<=20){
            isMemoryNotEnoughForCapture=true;
        }else {
            isMemoryNotEnoughForCapture=false;
        }
        return isMemoryNotEnoughForCapture;
    }

    /**
     * Captures one still image. It sets btnCtrl so record presses are held off until the capture
     * callback clears it, then writes the info file, notifies the media scanner on old APIs and
     * queues an upload.
     */
    private void takePicture() {
        if (!(mCameraHelper!=null&&mCameraHelper.isCameraOpened()||
                (binding.rtspView!=null&&binding.rtspView.isStarted())||
                !isSmaphoCameraMode||
                isPreview)
        ) {
            showShortMsg("sorry,camera open failed");
            return;
        }

        if(isMemoryNotEnoughForCapture()){
            Toast.makeText(appContext,getString(R.string.liveview_dialog_title_mov_err_storage), Toast.LENGTH_SHORT).show();
            LogUtil.i("LiveViewActivity", "Capacity limit error.");
            return;
        }

        LogUtil.i("LiveViewActivity", "takePicture start!");

        // Photo and info paths share one UTC timestamp name but differ in root: picPath is under
        // UVCCameraHelper.ROOT_PATH and picInfoPath under DCIM_PATH.
        String timeStamp =DateUtils.INSTANCE.getUtcTimestamp()+".jpg";

        mShoottime = getTimeForInfoFile();
        picPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Photos/" + timeStamp;
        picInfoPath = DCIM_PATH + "Xacti Pro/Photos/" + timeStamp;

        btnCtrl = 4;

        cameraOnButton();

        CaptureParams params = new CaptureParams();
        params.path = picPath;

        // Frames not coming from the UVC camera are captured from the last YUV buffer
        if(isSmaphoCameraMode){

            synchronized (mRtspYuvSync) {
                params.yuv = mRtspYuvBuf.clone();
            }
            // Phone camera frames are always taken as 1920x1080, the same size movieRecording
            // records in that mode.
            params.width = 1920;
            params.height = 1080;


        }else{
            // For a running rtspView source the copied frame uses the preview size. For a UVC
            // source no yuv is set, so the helper supplies the frame itself.
            if (binding.rtspView.isStarted()){
                synchronized (mRtspYuvSync) {
                    params.yuv = mRtspYuvBuf.clone();
                }
                params.width = previewWidth;
                params.height = previewHeight;
            }
        }

        // The result may arrive off the main thread, so btnCtrl is reset there and all UI work is
        // posted to the main looper.
        mCameraHelper.capturePicture(params, new AbstractUVCCameraHandler.OnCaptureListener() {

            @Override

            public void onCaptureResult(String path) {

                btnCtrl = 0;

                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cameraOffButton();

                        // An empty path means the capture failed: only a toast is shown, with no
                        // info file, scan or upload.
                        if (TextUtils.isEmpty(path)) {
                            btnCtrl = 0;
                            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_pict_save_err), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The info file replaces the last extension, so "name.jpg" becomes
                        // "name.inf" under the DCIM-based folder. Without a dot, no info file is
                        // written.
                        int infstr = picInfoPath.lastIndexOf(".");
                        if (infstr != -1) {
                            String basePath = picInfoPath.substring(0, infstr);
                            createInfoFile(basePath + ".inf", 1);
                        }

                        // Below Android Q the media scanner is asked to index the new file so it
                        // shows up in gallery apps.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            File file = new File(path);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }



                        if("L30".equals("MDM")) {
                            showAlertWithAutoDismiss(getString(R.string.liveview_dialog_title_pict_normal) + "\n/DCIM/Xacti Pro/Photos", 3000);
                        } else {
                            Toast.makeText(appContext, getString(R.string.liveview_dialog_title_pict_normal) + "\nPath:" + path, Toast.LENGTH_SHORT).show();
                        }

                        if(isOnPause) {
                            dispDirectNotify(CallNotificationHelper.Status.RcordError);
                        }

                        btnCtrlCnt = 0;


                        if(autoUploadService !=null){
                            onePhotoFileUpload();
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows a buttonless, non-cancelable dialog and dismisses it after duration milliseconds. The
     * timer ticks every second but acts only on finish, and skips the dismiss if the dialog is no
     * longer visible.
     */
    final void showAlertWithAutoDismiss(String message, long duration) {
        ConfirmDialog dialog = ConfirmDialog.Companion.create(
                message,
                "OK",
                null,
                null,
                null,
                ConfirmDialog.DialogType.WO_BUTTON
        );
        dialog.setCancelable(false);

        dialog.setClickListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onDialogClick(ConfirmDialog.ConfirmStatus confirmStatus) {
            }
        });

        runOnUiThread(() -> {
            dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
        });

        new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                runOnUiThread(() -> {
                    if (dialog.isVisible()) {
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Starts a recording. It checks the audio input, routes the mic, sets up split timing and
     * paths, fills the shared RecordParams and hands it to frameProc. When isRecording is already
     * true, only the audio checks and mic routing run.
     */
    private void movieRecording(){
        if (!((mCameraHelper!=null&&mCameraHelper.isCameraOpened())||
                (binding.rtspView!=null&&binding.rtspView.isStarted())||
                !isSmaphoCameraMode||
                isPreview)
        ) {
            showShortMsg("Camera open failed");
            return;
        }

        LogUtil.i("LiveViewActivity", "movieRecording start! ");



        // Scans input devices and stops at the first one whose name contains "USB-Audio" or whose
        // type is a USB device. With no input devices the flag stays false.
        boolean isUSBInputDeviceConnected = false;
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        AudioDeviceInfo[]devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo deviceInfo:devices) {
            String productName =deviceInfo.getProductName().toString();
            deviceInfo.getId();
            int type =deviceInfo.getType();
            if(productName.contains("USB-Audio")||type== AudioDeviceInfo.TYPE_USB_DEVICE) {
                isUSBInputDeviceConnected = true;
                break;
            }else{
                isUSBInputDeviceConnected = false;
            }
        }

        // In wired UVC mode, a mic setting of ON with no USB audio input stops the start and shows
        // the UAC warning instead.
        if (Objects.equals("V2", "V2")&&isWiredMode&&!isSmaphoCameraMode){
            if(micSetting == MicSettings.MIC_ON.ordinal() && !isUSBInputDeviceConnected){
                showUacSettingWarningDialog();
                return;
            }
        }

        // Unboxes the Boolean field, so it must be set before recording starts.
        if (isBluetoothConnected) {
            setBluetoothMicOn();
        }else {
            setBluetoothMicOff();
        }


        if (!isRecording) {
            // Restarts after a disconnect or after home/back pass 3 to the progress dialog; fresh
            // starts pass 2.
            if ((isDisconnectOnRecording) || (isHomeOrBackOnRecording)){
                showProgDialog(3);
            } else {
                showProgDialog(2);
            }
            isMovRecRunning = true;

            String timeStamp = DateUtils.INSTANCE.getUtcTimestamp() + ".mp4";

            mRectime = getTimeForInfoFile();

            // Resume the split and duration state saved when the camera was disconnected
            if (isDisconnectOnRecording) {
                mSplitStartTime = mPrefRecordingStop.getString("splitStartTime_key", mRectime);
                mTotalDuration = mPrefRecordingStop.getLong("totalDuration_key", 0);
                mMovIndex = mPrefRecordingStop.getInt("movIndex_key", 0);
            } else {
                mSplitStartTime = mRectime;
                mMovIndex = 0;
                mTotalDuration = 0;
            }


            // Preset so that any end not going through stopRecordingExecute is recorded as an
            // error.
            mStopReason = "ERROR";

            // Round down to the last full 10 minutes for the split timing
            Calendar now = Calendar.getInstance();
            mComparison = now;
            // Example: at 14:37:42 the minute becomes 30 and the seconds 0, giving 14:30:00 with
            // milliseconds left as they were. mComparison and now are the same object.
            mComparison.set(Calendar.MINUTE, (now.get(Calendar.MINUTE) / 10) * 10);
            mComparison.set(Calendar.SECOND, 0);

            setNextSplitTime();

            videoPath = UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/" + timeStamp;
            videoInfoPath = DCIM_PATH + "Xacti Pro/Videos/" + timeStamp;


            // Creates an empty "name.tmp" next to the future info file, so "name.mp4" gets
            // "name.tmp". createNewFile leaves an existing file alone, and failures are only
            // logged.
            int infstr = videoInfoPath.lastIndexOf(".");
            if (infstr != -1) {
                File tmpFile = new File(videoInfoPath.substring(0, infstr) + ".tmp");
                try {
                    tmpFile.createNewFile();
                } catch (Exception ex) {
                    LogUtil.e("LiveViewActivity", "Error creating tmp file with same name.", ex);
                }
            }

            // With isAwsRunning the existing static params and the helper's path are reused and
            // only redirected to the new file.
            if(!isAwsRunning) {
                params = new RecordParams();
            } else {
                mCameraHelper.changePath(videoPath);
            }

            params.setRecordPath(videoPath);
            params.setRecordDuration(0);
            params.setAutoSave(true);
            params.setKeyFlag(true);
            params.setModifyHeader(true);

            if (isLiveAndVodAvailable) {
                params.setBitRateMode(2);
            } else {
                params.setBitRateMode(-1);
            }

            // rtspView and phone camera sources mute sound only when the mic setting is off.
            if (binding.rtspView.isStarted() || isSmaphoCameraMode) {
                if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                    params.setVoiceClose(micSetting == MicSettings.MIC_OFF.ordinal());
                }
            } else {
                // UVC sources mute sound when UAC input is unavailable, when the mic setting is
                // off, or on one specific device model at API level 30.
                params.setVoiceClose((!Objects.equals("V2", "V2") && !Objects.equals("V2", "TA106")) || (Build.MODEL.equals("Pixel 4a") && Build.VERSION.SDK_INT == 30) || !AbstractUVCCameraHandler.isUacAvailable || (micSetting == MicSettings.MIC_OFF.ordinal()));
            }


            if (isSmaphoCameraMode) {
                params.setRecordWidth(1920);
                params.setRecordHeight(1080);
            } else {
                params.setRecordWidth(previewWidth);
                params.setRecordHeight(previewHeight);
            }
            // The frame rate comes from previewRate in every mode, even where the size is fixed at
            // 1920x1080.
            params.setRecordRate(previewRate);

            isMovRecRunning = true;
            params.setMovRecRunning(isMovRecRunning);

            // The flag is set before being copied into params, so frameProc receives params
            // already marked as recording.
            frameProc(params, 1);
        }
    }

}
