/*
 * Drives a live camera view screen: it shows wait and progress indicators, runs the recording,
 * reconnect and calling elapsed-time counters, and publishes connected camera details and settings
 * to shared singletons. When a recording or capture ends, createInfoFile builds a JSON sidecar
 * from fields filled in elsewhere (times, GPS, camera identity, stop reason, settings). It writes
 * that file, records it in a database, and may queue a stop-reason dialog. Dialogs that would
 * appear while the activity is not active are queued as Runnables in mPendingShowDialogList
 * instead. UI changes from other threads go through runOnUiThread or mMainHandler.
 */
package com.dordeza.UVCCameraXacti.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Explode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.R;
import com.dordeza.UVCCameraXacti.application.XacApplication;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraInformation;
import com.dordeza.UVCCameraXacti.data.CameraInformationData;
import com.dordeza.UVCCameraXacti.data.CameraSetting;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.data.RemoteFunctionModel;
import com.dordeza.UVCCameraXacti.data.SuperZoomModel;
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog;
import com.dordeza.UVCCameraXacti.ui.common.CountTimer;
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModel;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.CameraVersion;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.RecordingStopHelper;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.utils.ThermalStatusHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces make this activity the callback target for camera dialogs, the camera
 * view, network state, gestures, connection checks, lifecycle events and the auth timer.
 */
public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {
    // ViewBinding用のクラス
    LiveViewActivityBinding binding;
    /**
     * Holds dialog-show actions deferred while isActive is false; each entry re-invokes the show
     * method with the same arguments.
     */
    private final List<Runnable> mPendingShowDialogList;
    /**
     * Gates every dialog show in this class: when false, the show request is queued rather than
     * displayed.
     */
    private boolean isActive;
    private ConfirmDialog confirmCameraUpdate;
    private ConfirmDialog mSmaphoCameraNotSelectableDialog;
    private ConfirmDialog mRecordingStopReasonDialog;

    private SettingManager mSettingManager;

    boolean isProgress;
    private boolean isWiredMode;

    private CameraSettingData mCameraSetting;
    private CameraSettingData cachedCameraSetting;
    boolean isSmaphoCameraMode;
    private Handler mThreadHandler;
    private long maxDuration;
    private int mPid;

    UVCCameraHelper mCameraHelper;
    Context appContext;
    long btnCtrlCnt;

    AlertDialog progressDialog;

    private long restartTime;
    private long reconnectWebTrcTime;
    private float currentBatteryLevel;

    private boolean isChgRes;

    private InformationNotifyViewModel informationNotifyViewModel;

    String mRectime;
    private String mShoottime;
    String mGpstime;
    String mLatitude;
    String mLongitude;
    String mStopReason;
    private String mModelName;
    private String mFW_version;

    private String mSerial;
    private String mSplitStartTime;
    int mMovIndex;
    long mDuration;
    long mTotalDuration;

    boolean isRecording;
    boolean isDisconnectOnRecording;
    /**
     * Set by createInfoFile for each call; true only for a type-0 file whose stop reason is
     * DISCON_END and whose duration is under 1000 ms.
     */
    Boolean isZeroTimedRecorded;
    /**
     * Together with isDisconnectOnRecording, this picks stopTimer over resetTimer in both
     * elapsed-counter stop methods.
     */
    private boolean isHomeOrBackOnRecording;

    enum SafeModeState {
        NONE,
        IN,
        OUT
    }
    /**
     * When not NONE, createInfoFile leaves the split END empty, and on API 29 and later it reports
     * SAFE_IN or SAFE_OUT as the stop reason.
     */
    SafeModeState safeModeState;

    private enum GpsSettingsStatus {
        ALWAYS_ON,
        RECORDING_OFF,
        ALWAYS_OFF
    }
    /**
     * Only ALWAYS_OFF changes output: it keeps the GPS block of the info file at its placeholder
     * time and zero coordinates.
     */
    private GpsSettingsStatus gpsSettingsStatus;

    /**
     * The messType argument is not read on the path that shows the wait layout.
     */
    private void showAlertDialog(int messType) {
        // Skips the request entirely while a progress dialog is up and isChgRes is set, so the
        // wait layout is not stacked on top of it.
        if (isProgress && isChgRes) {
            return;
        }
        if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
            if (!isSmaphoCameraMode) {
                if (isWiredMode) {
                    this.binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wired));
                } else {
                    this.binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait) + "\n" + getString(R.string.liveview_dialog_title_wait_msg_wireless));
                }
            } else {
                this.binding.tvTitleWait.setText(getString(R.string.liveview_dialog_title_wait));
            }
            // The wait text depends on mode: smartphone camera mode gets only the title, other
            // modes append a wired or wireless hint on a second line.
            this.binding.layoutWaitDialog.setVisibility(View.VISIBLE);
            showTabs();
        } else {
            showProgDialog(1);
        }
    }

    // プログレスダイアログの非表示
    private void hideAlertDialog() {
        // Posted to the UI thread so callers on any thread can hide the dialog; clearing
        // isProgress makes repeated calls harmless no-ops.
        runOnUiThread(() -> {
            if (isProgress) { // プログレスダイアログ非表示
                progressDialog.dismiss();
                isProgress = false;
            }
        });
    }

    /**
     * Starts the recording counter with maxDuration as its limit; isMaxRecordingTime later reports
     * when the counter reaches TimeOut.
     */
    final void startRecordingElapsedTimer() {
        runOnUiThread(() -> {
            // A nonzero restartTime seeds the counter before it starts, then is cleared so the
            // next start begins from the counter's own value.
            if (restartTime != 0) {
                binding.recordingCounter.setCountTime(restartTime);
                restartTime = 0;
            }
            binding.recordingCounter.startTimer(maxDuration, R.drawable.record_elapsed_time_shape);
        });
    }

    final void stopRecordingElapsedTimer() {
        runOnUiThread(() -> {
            // After a disconnect or a home/back press during recording the counter is only
            // stopped; in every other case it is reset.
            if (isDisconnectOnRecording || isHomeOrBackOnRecording) {
                binding.recordingCounter.stopTimer();
            } else {
                binding.recordingCounter.resetTimer();
            }
        });
    }

    private void startWebRtcElapsedTimer() {
        runOnUiThread(() -> {
            if (reconnectWebTrcTime != 0) {
                binding.reconnectCounter.setCountTime(reconnectWebTrcTime);
                reconnectWebTrcTime = 0;
            }
            // Same seed-then-clear pattern as the recording counter, using reconnectWebTrcTime and
            // a fixed limit with no background drawable (-1).
            binding.reconnectCounter.startTimer(21600000L, -1);
        });
    }

    private void stopWebRtcElapsedTimer() {
        runOnUiThread(() -> {
            if (isDisconnectOnRecording || isHomeOrBackOnRecording) {
                binding.reconnectCounter.stopTimer();
            } else {
                binding.reconnectCounter.resetTimer();
            }
        });
    }

    final Boolean isMaxRecordingTime() {
        return binding.recordingCounter.getTimerState() == CountTimer.TimerState.TimeOut;
    }

    /**
     * Compares the recording counter's current count against time; for example a count of 5000
     * with time 5000 gives true, 4999 gives false.
     */
    final Boolean hasElapsed(long time){
        boolean exceedLimit = false;
        if (binding.recordingCounter.getCountTime() >= time) exceedLimit = true;
        return exceedLimit;
    }

    /**
     * Used by createInfoFile to move the stop-reason dialog back onto the main thread after the
     * background handler produces its message.
     */
    private final Handler mMainHandler;

    private void startCallingElapsedTimer() {
        runOnUiThread(() -> binding.callingCounter.startTimer(0, R.drawable.calling_elapsed_time_shape));
    }

    private void clearCallingElapsedTimer() {
        runOnUiThread(() -> binding.callingCounter.resetTimer());
    }

    private void setLiveIcon(int resid, int view){
        binding.liveState.setVisibility(view);
        binding.liveState.setImageResource(resid);
    }

    /**
     * The popup is dismissed by touching outside it; btnCtrlCnt is 0 while it is shown and becomes
     * 2 on dismiss.
     */
    private void showVersionLicencePopup() {
        // ポップアップウィンドウを作成
        PopupWindow popupWindow = new PopupWindow(appContext);
        @SuppressLint("InflateParams") final View inflate = getLayoutInflater().inflate(R.layout.version_licence_popup_layout, null);

        popupWindow.setContentView(inflate);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setExitTransition(new Explode());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                btnCtrlCnt = 2;
            }
        });

        // Converts 500 dp to pixels for the current display, for example 1000 px at a density of
        // 2.0, and uses it as a fixed width.
        int popup_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, getResources().getDisplayMetrics());

        popupWindow.setWindowLayoutMode(popup_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(popup_width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // バージョン情報とライセンス情報を取得する
        // version
        TextView version = inflate.findViewById(R.id.appversion);
        String dispVersion = AppCameraUpdateUtil.INSTANCE.getVersionName(this);
        version.setText(getString(R.string.version)+ dispVersion+"\n");

        // license
        TextView license = inflate.findViewById(R.id.license_main);
        // Builds the license text by concatenating string resources with text files read through
        // getStringFromTxtFile, in a fixed order.
        String licenseStr = getResources().getString(R.string.license_main);
        licenseStr += getResources().getString(R.string.license_IJG);
        licenseStr += getStringFromTxtFile("IJGlicense_rev1_2.txt");
        licenseStr += getResources().getString(R.string.license_Apache);
        licenseStr += getStringFromTxtFile("Apachelicense_2_0.txt");
        licenseStr += getStringFromTxtFile("LGPL.txt");
        licenseStr += getStringFromTxtFile("BSDlicense.txt");
        license.setText(licenseStr);

        popupWindow.showAtLocation(findViewById(R.id.camera_view), Gravity.CENTER, 0, 0);
        btnCtrlCnt = 0;
    }

    /**
     * Fills slot 0 of the shared CameraInformation on connect and clears it on disconnect, keeping
     * the super zoom and remote function models and the info view model in step.
     */
    private void setCameraInfoData(Boolean isConnect) {
        // Set Camera Info
        CameraInformation cameraInfo = CameraInformation.Companion.getInstance();
        if (isConnect) {
            CameraInformationData cameraInformationData;
            // Wired mode with the external camera keeps the raw firmware version; every other case
            // converts it with CameraVersion.toDisplay together with the model name.
            if (isWiredMode && !isSmaphoCameraMode) {
                cameraInformationData = new CameraInformationData(mModelName, mFW_version, mSerial);
            } else {
                String mDispVersion = CameraVersion.INSTANCE.toDisplay(mFW_version, this.mModelName);
                LogUtil.v("LiveViewActivity", "Custom ver : " + mFW_version + ", mDispVersion : " + mDispVersion + ",mSerial :" + mSerial);
                cameraInformationData = new CameraInformationData(mModelName, mDispVersion, mSerial);
            }

            // Model and firmware for super zoom and remote functions
            SuperZoomModel.INSTANCE.getCurrentCameraAngleInfo().setCurrentModel(cameraInformationData.getModel().trim());
            // Model and version are trimmed before they reach the super zoom and remote function
            // models, but the untrimmed values go to CameraInformation and the view model.
            SuperZoomModel.INSTANCE.getCurrentCameraAngleInfo().setCurrentFwVersion(cameraInformationData.getVersion().trim());
            RemoteFunctionModel.INSTANCE.getCurrentCameraInfo().setCurrentModel(cameraInformationData.getModel().trim());
            RemoteFunctionModel.INSTANCE.getCurrentCameraInfo().setCurrentFwVersion(cameraInformationData.getVersion().trim());
            cameraInfo.setCameraInfo(0, cameraInformationData);

            // The product id is taken from the first listed USB device, only for wired
            // external-camera mode; otherwise mPid keeps its previous value.
            if (!isSmaphoCameraMode && isWiredMode && mCameraHelper != null) {
                List<UsbDevice> usbDevice = mCameraHelper.getUsbDeviceList();
                if (usbDevice != null) {
                    mPid = usbDevice.get(0).getProductId();
                }
            }

            informationNotifyViewModel.updateMessage(cameraInformationData.getVersion(), cameraInformationData.getModel(), mPid);
        } else {
            // On disconnect the view model gets nulls, and any showing camera update dialog is
            // dismissed on the UI thread because this may run off it.
            informationNotifyViewModel.updateMessage(null, null, null);
            cameraInfo.resetCameraInfo(0);
            runOnUiThread(() -> {
                if (confirmCameraUpdate != null && confirmCameraUpdate.isAdded()) {
                    confirmCameraUpdate.dismiss();
                }
            });
            mPid = 0;
        }
    }

    /**
     * On connect the current settings are copied into cachedCameraSetting, which disconnect does
     * not clear, so the last connected settings remain available after mCameraSetting becomes
     * null.
     */
    private void setCameraSetting(Boolean isConnect) {
        CameraSetting cameraSetting = CameraSetting.Companion.getInstance();
        if (isConnect) {
            cachedCameraSetting = mCameraSetting;
            cameraSetting.setCameraSetting(0, mCameraSetting);
        } else {
            cameraSetting.resetCameraInfo(0);
            mCameraSetting = null;
        }
    }

    String videoPath;
    /**
     * filetype 0 produces the full record (RECTIME from mRectime, DURATION, LOG, SPLIT and the
     * shared blocks); filetype 1 produces RECTIME from mShoottime plus GPS, CAMERA, SETTING,
     * RECORDER and USER only. Each call adds one split's duration to mTotalDuration.
     */
    final void createInfoFile(String filepath, int filetype) {
        LogUtil.d("LiveViewActivity", "createInfoFile: " + filepath);
        JSONObject rootObj = new JSONObject();
        JSONObject gpsObj = new JSONObject();
        JSONObject cameraObj = new JSONObject();
        JSONObject splitObj = new JSONObject();
        JSONObject settingObj = new JSONObject();
        JSONObject logObj = new JSONObject();
        JSONArray gpsArray = new JSONArray();
        JSONArray cameraArray = new JSONArray();
        JSONObject recorderObj = new JSONObject();
        JSONObject userObj = new JSONObject();

        try {
            // ユーザーエージェント 情報取得
            String cameraConnection = XacApplication.userAgentInfo.getCameraConnection();
            String networkConnection = XacApplication.userAgentInfo.getInternetConnection();
            String currentThermalStatus = "not supported";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                currentThermalStatus =  ThermalStatusHelper.getCurrentThermalStatusDescription();
            }

            // Time values keep this zero placeholder when their source field is null; otherwise
            // the space separator is swapped for T to match the placeholder's form.
            String recTime = "0000-00-00T00:00:00";
            if (filetype == 0) { // RECTIME
                if (mRectime != null) {
                    recTime = mRectime.replace(' ', 'T');

                }
            } else if (filetype == 1) {
                if (mShoottime != null) {
                    recTime = mShoottime.replace(' ', 'T');
                }
            }

            // GPS:TIME/latitude/longitude
            String gpsTime="0000-00-00T00:00:00";
            String latitude = "0";
            String longitude = "0";
            // Any of the three GPS fields being set enables the copy, and the GPS settings status
            // is then checked before the real values replace the placeholders.
            if ((mGpstime != null) || (mLatitude != null) || (mLongitude != null)) {
                if (Objects.equals("V2", "V2") || Objects.equals("V2", "TA106")) {
                    if (gpsSettingsStatus != GpsSettingsStatus.ALWAYS_OFF) {
                        latitude = mLatitude;
                        longitude = mLongitude;
                        gpsTime = mGpstime.replace(' ', 'T');
                    }
                } else {
                    latitude = mLatitude;
                    longitude = mLongitude;
                    gpsTime = mGpstime.replace(' ', 'T');
                }
            }
            gpsObj.put("TIME", gpsTime);
            gpsObj.put("LATITUDE", latitude);
            gpsObj.put("LONGITUDE", longitude);
            gpsArray.put(gpsObj);

            // CAMERA:MODEL/FW_VERSION/SERIAL/CONNECT
            cameraObj.put("MODEL", mModelName);
            cameraObj.put("FW_VERSION", mFW_version);
            cameraObj.put("SERIAL", mSerial);
            cameraObj.put("CONNECT", cameraConnection);
            cameraArray.put(cameraObj);

            // SPLIT:START/ID/INDEX
            String splitStartTime ="0000-00-00T00:00:00";
            // SPLIT START falls back to the zero placeholder when mSplitStartTime is null.
            if (mSplitStartTime != null) {
                splitStartTime = mSplitStartTime.replace(' ', 'T');

            }
            String movIndex = Integer.toString(mMovIndex);
            String duration = getTimeInfoMs(mDuration);
            // A local copy is used so the heat and safe-mode overrides below change only what this
            // file and the notification report, not the field.
            String mStopReason = this.mStopReason;
            // MD5
            String uuid = getUUID();
            String input = splitStartTime + uuid;
            String digest = createMd5Hash(input);

            splitObj.put("START", splitStartTime);
            splitObj.put("INDEX", movIndex);
            splitObj.put("ID", digest);
            // mTotalDuration grows across calls; for example splits of 1000 ms and 2500 ms leave
            // it at 3500 ms after the second call, and that total is what END reports.
            mTotalDuration += getTimeInMillis(duration);

            String endTime;
            // END stays empty while recording continues, during safe mode, or when the stop came
            // from going to background or a disconnect. This check uses the stop reason before any
            // heat or safe-mode override.
            if (isRecording || (safeModeState != SafeModeState.NONE) || (mStopReason.equals("BG_END") || mStopReason.equals("DISCON_END"))) {
                endTime ="";
            } else {
                endTime =getTimeInfoMs(mTotalDuration);
            }
            splitObj.put("END", endTime);

            // On a disconnect during recording, the counter value, split start, running total and
            // next split index are saved for later use.
            if (isDisconnectOnRecording) {
                saveCameraDisconnectRecordingData(binding.recordingCounter.getCountTime(),
                        mSplitStartTime, mTotalDuration, mMovIndex + 1);
            }
            // Settings come from either the external camera map or the smartphone map; entries
            // whose supplier returns null are left out of SETTING.
            Map<String, Supplier<String>> settingsMap = !isSmaphoCameraMode ? getSettingsMap() : getSmaphoSettingsMap();
            try {
                for (Map.Entry<String, Supplier<String>> entry : settingsMap.entrySet()) {
                    String value = entry.getValue().get();
                    // A JSONException here is caught on its own, so a failing setting entry ends
                    // the settings loop but the rest of the file is still built.
                    if (value != null) {
                        settingObj.put(entry.getKey(), value);
                    }
                }
            } catch (JSONException en) {
                LogUtil.e("LiveViewActivity", "Failed to put key-value pairs into info file", en);
            }

            // stop reason
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and later, an ERROR stop in heat mode is reported as HEAT_STATE, and a
                // safe-mode state overrides both with SAFE_IN or SAFE_OUT.
                if (ThermalStatusHelper.isHeatMode() && "ERROR".equals(mStopReason)) {
                    mStopReason = "HEAT_STATE";
                }
                switch (safeModeState) {
                    case IN:
                        mStopReason = "SAFE_IN";
                        break;
                    case OUT:
                        mStopReason = "SAFE_OUT";
                        break;
                }
            }
            logObj.put("STOP_REASON", mStopReason);

            // RECORDER:DEVICE/OS_xxx/APP_xxx/UUID/NETWORK/BATTERY/HEAT_STATE, USER:USER_ID/ORGANIZATION_ID
            recorderObj.put("DEVICE", Build.MODEL);
            recorderObj.put("OS_TYPE", "Android");
            recorderObj.put("OS_VERSION", Build.VERSION.RELEASE);
            recorderObj.put("APP", getString(R.string.app_name_inf));
            recorderObj.put("APP_VERSION", AppCameraUpdateUtil.INSTANCE.getVersionName(this));
            recorderObj.put("UUID", getUUID());
            // An empty network connection string is written as NONE.
            String networkValue = networkConnection.isEmpty() ? "NONE" : networkConnection;
            recorderObj.put("NETWORK", networkValue);
            // Locale.US keeps a dot decimal separator whatever the device locale; a level of 0.5
            // is written as 0.50.
            String formattedValue = String.format(Locale.US, "%.2f", currentBatteryLevel);
            recorderObj.put("BATTERY", formattedValue);
            recorderObj.put("HEAT_STATE", currentThermalStatus);
            userObj.put("USER_ID", PermissionState.Companion.getPermissionUid());
            String organizationIdValue = String.valueOf(PermissionState.Companion.getPermissionOid());
            userObj.put("ORGANIZATION_ID", organizationIdValue);

            long time = getTimeInMillis(duration);
            // For example, a type-0 split that ended with DISCON_END after 800 ms counts as
            // zero-timed; one lasting 1000 ms does not.
            isZeroTimedRecorded = filetype == 0 && mStopReason.equals("DISCON_END") && time < 1000;
            // json
            if (filetype == 0) {
                rootObj.put("RECTIME", recTime);
                rootObj.put("DURATION", duration);
                rootObj.put("LOG", logObj);
                rootObj.put("SPLIT", splitObj);
                rootObj.put("GPS", gpsObj);
                rootObj.put("CAMERA", cameraObj);
                rootObj.put("SETTING", settingObj);
                rootObj.put("RECORDER", recorderObj);
                rootObj.put("USER", userObj);
            } else if (filetype == 1) {
                rootObj.put("RECTIME", recTime);
                rootObj.put("GPS", gpsObj);
                rootObj.put("CAMERA", cameraObj);
                rootObj.put("SETTING", settingObj);
                rootObj.put("RECORDER", recorderObj);
                rootObj.put("USER", userObj);
            }

            // media scan
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29 a media scan broadcast is sent for the type-0 video, even when the
                // zero-timed check below later deletes it.
                if (filetype == 0 && !TextUtils.isEmpty(videoPath)) {
                    File destFile = new File(videoPath);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
                    sendBroadcast(intent);
                }
            }

            // Normal files are inserted into the database before the JSON file is written, and an
            // IOException during the write is only logged.
            if (!isZeroTimedRecorded) {
                insertItemInfoToDatabase(filepath, filetype);

                // file出力
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(filepath));
                    PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
                    // The JSON is written with two-space indentation in UTF-8.
                    String jsonS = rootObj.toString(2);
                    printWriter.append(jsonS);
                    printWriter.close();
                } catch (IOException e) {
                    LogUtil.e("LiveViewActivity", e);
                }
            } else if (filetype == 0 && !TextUtils.isEmpty(videoPath)) {
                //delete the file
                File destFile = new File(videoPath);
                // A zero-timed type-0 recording gets no database row and no info file, and its
                // video file is deleted.
                destFile.delete();
            }

            //上記処理終了後に録画停止理由の通知許可をチェック
            if (filetype != 0) {
                // Only type-0 files, and only when the stop notification setting is ON, go on to
                // the stop-reason check.
                return;
            }
            if (mSettingManager.getRecordingStopNotification() != SettingManager.RecordingStopNotification.ON) {
                return;
            }
            String reason = mStopReason;
            // The reason is resolved on mThreadHandler, and the resulting message is posted back
            // through mMainHandler because the dialog must be shown on the main thread.
            mThreadHandler.post(() -> RecordingStopHelper.handleRecordingStop(reason, this, message -> {
                mMainHandler.post(() -> showRecordingStopReasonDialog(message));
                return null;
            }));

        } catch (JSONException e) {
            LogUtil.e("LiveViewActivity", "createInfoFile Exception.", e);
        }
    }

    /**
     * The dialog is created once and reused; if the activity is inactive the whole call is queued
     * and repeated later.
     */
    private void showSmaphoCameraNotSelectable() {
        if (isActive) {
            if (mSmaphoCameraNotSelectableDialog == null) {
                String message = getString(R.string.settings_app_smafo_alert_camera_permission);
                String okButton = "OK";
                mSmaphoCameraNotSelectableDialog = ConfirmDialog.create(message,
                        okButton, null, null, null, ConfirmDialog.DialogType.ONE_OPTION);
                mSmaphoCameraNotSelectableDialog.setCancelable(false);
                // The dialog cannot be cancelled, so OK is the only way out: it switches the
                // smartphone input setting to XBP_CAMERA, closes the dialog and restarts the app.
                mSmaphoCameraNotSelectableDialog.setClickListener(status -> {
                    mSettingManager.setSmartPhoneInput(SettingManager.SmartPhoneInput.XBP_CAMERA);
                    closeSmaphoCameraNotSelectable();
                    restartApp();
                });
            }
            if (!mSmaphoCameraNotSelectableDialog.isShowing()) {
                mSmaphoCameraNotSelectableDialog.show(getSupportFragmentManager(), "SmaphoCameraNotSelectableDialog");
            }
        } else {
            // Queued as a method reference, so the pending action re-runs this same check against
            // isActive.
            mPendingShowDialogList.add((Runnable) this::showSmaphoCameraNotSelectable);
        }
    }

    private void closeSmaphoCameraNotSelectable() {
        if (mSmaphoCameraNotSelectableDialog != null) {
            mSmaphoCameraNotSelectableDialog.dismiss();
            mSmaphoCameraNotSelectableDialog = null;
        }
    }

    /**
     * Shows the stop-reason message from createInfoFile, or queues it when the activity is
     * inactive.
     */
    private void showRecordingStopReasonDialog(final String reasonMessage) {
        if (isActive) {
            if (mRecordingStopReasonDialog == null) {
                // The dialog is built with the first message it receives; while that instance
                // exists, later calls reuse it and keep showing that original message.
                mRecordingStopReasonDialog = ConfirmDialog.create(reasonMessage,
                        "OK", null, null, null, ConfirmDialog.DialogType.ONE_OPTION);
                mRecordingStopReasonDialog.setClickListener(status -> closeRecordingStopReasonDialog());
            }
            if (!mRecordingStopReasonDialog.isShowing()) {
                mRecordingStopReasonDialog.show(getSupportFragmentManager(), "RecordingStopReasonDialog");
            }
        } else {
            // The lambda captures reasonMessage, so the queued call shows the message that was
            // current when it was queued.
            mPendingShowDialogList.add((Runnable) () -> showRecordingStopReasonDialog(reasonMessage));
        }
    }

}
