/*
 * Shows a live view from either a wired camera view or the phone's own camera through CameraX. For
 * the phone camera, startSmaphoCamera binds an RGBA ImageAnalysis use case. Its analyzer converts
 * each frame to NV21, rotates it to match sensor and display orientation, and passes it to mosaic,
 * remote-pointer or barcode processing according to the privacy and QR flags. A CameraState
 * observer reacts to the camera opening by updating the UI on the main handler, creating the
 * gesture layer and possibly starting recording. stopSmaphoCamera tears these pieces down and
 * clears the started flag, so a later start is not skipped.
 */
package com.dordeza.UVCCameraXacti.view;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import com.google.common.util.concurrent.ListenableFuture;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.gesture.touch.adapter.GestureLiveviewTouchAdapterImpl;
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService;
import com.dordeza.UVCCameraXacti.ui.cameraGimbal.XStabilizerOffsetController;
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel;
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BarcodeUtils;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdatingStreamer;
import com.dordeza.UVCCameraXacti.utils.ImageRotator;
import com.dordeza.UVCCameraXacti.utils.JniHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is the lifecycle owner for both the CameraX binding and the camera-state observer,
 * so both end with its lifecycle unless stopSmaphoCamera removes them first.
 */
public class LiveViewActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener, GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    LiveViewActivityBinding binding;

    Camera cameraControl;       // 自機カメラManage
    ImageAnalysis imageAnalysis;
    ProcessCameraProvider smaphoCameraProvider;
    /**
     * Created fresh on each start and shut down by stopSmaphoCamera; the analyzer runs on it, so
     * frames are processed one at a time off the main thread.
     */
    private ExecutorService mSmaphoCameraExecutor;

    /**
     * Holds recording state saved when the camera stops by force; a countTime of 0 counts as no
     * saved data.
     */
    SharedPreferences mPrefRecordingStop;
    String DCIM_PATH;

    private int screenWidth;
    private int screenHeight;
    private int navigationBarSize;

    private GestureLayer mGestureLayer;

    private boolean isSfuMode;
    private boolean isRtmpStreamingAvailable;

    private final Handler mMainHandler;
    AutoUploadService autoUploadService;
    private ItemCtrlViewModel itemCtrlViewModel;


    private boolean isWiredMode;
    /**
     * The last frame handed to the barcode scanner, written from the analyzer thread.
     */
    private byte[] barcodeImageBytes;

    private BarcodeUtils barcodeUtils;

    /**
     * At most one pending timer is kept; starting a new countdown cancels the previous one.
     */
    private Timer barcodeDisplayTimer;
    private VerifyResultOverlay verifyResultOverlay;

    /**
     * 【SMAPHO】利用するカメラの種類
     */
    boolean isSmaphoCameraFrontMode;
    boolean isSmaphoCameraMode;
    private boolean isPreview;       // プレビュー表示判定
    boolean isRecording;
    long btnCtrl;

    /**
     * Target frame size, used for the analysis resolution request, black replacement frames, the
     * NV21 buffer size and the gesture-layer margin.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean isPreviewVisible;

    private PrivacySettingsStatus privacySettingsStatus;

    private boolean isAIViewProhibited;
    private boolean isQrMode;
    private Boolean isQrSafetyAlertMode;
    private boolean isAutoRec;

    Context appContext;

    /**
     * Set as soon as startSmaphoCamera passes its guard, before the provider future resolves, so a
     * second call during setup returns early; only stopSmaphoCamera clears it.
     */
    boolean isSmaphoCameraStarted;

    private Observer<CameraState> mSmaphoCameraObserver;

    /**
     * While true the analyzer drops every frame without processing it.
     */
    private boolean isTabChg;
    private FrameLayout.LayoutParams layoutParams;

    private boolean isMenuTransit;

    /**
     * RTMP takes precedence: if RTMP is available the result is Rtmp whatever isSfuMode says,
     * otherwise SFU mode gives SFU, and with both false the result is PeerToPeer.
     */
    private FirmwareUpdatingStreamer.StreamingMode getStreamingMode(){
        return isRtmpStreamingAvailable
            ? FirmwareUpdatingStreamer.StreamingMode.Rtmp
            : isSfuMode
            ? FirmwareUpdatingStreamer.StreamingMode.SFU
            : FirmwareUpdatingStreamer.StreamingMode.PeerToPeer;
    }

    /**
     * Carries an NV21 frame with the width and height it has after rotation, since a 90 or 270
     * degree turn swaps them.
     */
    static class ConvertedNv21{
        byte[] data;
        int width;
        int height;
        public ConvertedNv21(byte[] inNv21, int inWidth, int inHeight) {
            data = inNv21;
            width = inWidth;
            height = inHeight;
        }
    }
    /**
     * Clears the verify-result overlay after sec seconds, and any pending timer is cancelled
     * first, so only the latest result's countdown clears it. The cast to long before multiplying
     * keeps large sec values from overflowing int; for example, sec 3 gives a 3000 ms delay.
     */
    private void BarcodeDisplayTimerStart(int sec) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                verifyResultOverlay.setResult(VerifyResultOverlay.RESULT.NONE);
                this.cancel();
                // Clears the field so the next start finds no pending timer to cancel.
                barcodeDisplayTimer = null;
            }
        };
        if(barcodeDisplayTimer != null)
            barcodeDisplayTimer.cancel();
        barcodeDisplayTimer = new Timer();
        barcodeDisplayTimer.schedule(task, (long)sec*1000);
    }

    /**
     * 設定画面に遷移する
     * @param activityClass 遷移先のActivity class名
     */
    private void navigateToSettingMenu(Class<?> activityClass, boolean isUpdateClass) {
        // Drops the auto-upload change listeners and references before leaving, but only when an
        // upload service is held.
        if(autoUploadService != null) {
            UploadObjects.INSTANCE.removeAllObjectsChangeListener();
            UploadObjects.INSTANCE.getRealm().removeAllChangeListeners();
            if(itemCtrlViewModel != null){
                itemCtrlViewModel = null;
            }
            autoUploadService = null;
        }
        Intent intent = new Intent(appContext, activityClass);
        // With REORDER_TO_FRONT, an existing instance of the target activity is brought forward
        // instead of a new one being created.
        if (isUpdateClass) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        if (binding.organizationName.getVisibility() == View.VISIBLE) {
            binding.organizationName.setVisibility(View.INVISIBLE);
        }

        // The phone camera is released before the next screen starts, and the started flag is
        // cleared so the camera can be bound again later.
        stopSmaphoCamera();
        isMenuTransit = true;
        startActivity(intent);
    }

    /**
     * Forwards to the shared controller instance, passing the current wired-mode flag with the
     * pitch and yaw offsets; the outcome is reported only through callback.
     */
    private void setXStabilizerOffsetByValue(int offsetPitch, int offsetYaw, XStabilizerOffsetController.ResultCallback callback){
        XStabilizerOffsetController.Companion.getInstance().setXStabilizerOffsetByValue(
            offsetPitch,
            offsetYaw,
            isWiredMode,
            callback
        );
    }

    /**
     * カメラ強制停止時に保存された録画停止データがあるかチェックするメソッド
     * @return チェックしてデータが0の場合はfalse、データが0でない場合はtrueを返す
     */
    private boolean isRecordingStopDataExists() {
        // A stored countTime of 0 and a missing key both read as 0, so either counts as no saved
        // data.
        return mPrefRecordingStop.getLong("countTime_key", 0) != 0;
    }

    /**
     * 録画停止時のデータをSharedPreferenceに保存する。
     */
    private void saveCameraDisconnectRecordingData(long countTime, String splitStartTime, long totalDuration, int movIndex) {
        // The four values are written in one edit and saved with apply, which does not block the
        // caller.
        SharedPreferences.Editor editor = mPrefRecordingStop.edit();
        editor.putLong("countTime_key", countTime);
        editor.putString("splitStartTime_key", splitStartTime);
        editor.putLong("totalDuration_key", totalDuration);
        editor.putInt("movIndex_key", movIndex);
        editor.apply();
    }

    /**
     * Ensures Videos and Photos folders exist under both the DCIM path and the camera helper's
     * root path; mkdirs also creates missing parent folders, and its result is not checked.
     */
    private void checkDirectory() {
        File file = new File(DCIM_PATH + "Xacti Pro/Videos/");
        if (!file.exists()) file.mkdirs();
        file = new File(DCIM_PATH + "Xacti Pro/Photos/");
        if (!file.exists()) file.mkdirs();
        // 本体保存ディレクトリのチェック
        file = new File(UVCCameraHelper.ROOT_PATH + "Xacti Pro/Videos/");
        if (!file.exists()) file.mkdirs();
        file = new File(UVCCameraHelper.ROOT_PATH + "Xacti Pro/Photos/");
        if (!file.exists()) file.mkdirs();
    }

    private void initGesture(ViewGroup liveviewContent) {
        // Touches attach to the wired camera view only for a wired connection without phone-camera
        // mode; every other case uses the RTSP view.
        if (isWiredMode && !isSmaphoCameraMode) {
            mGestureLayer = new GestureLayer(this, new GestureLiveviewTouchAdapterImpl(binding.cameraView), this);
        } else {
            mGestureLayer = new GestureLayer(this, new GestureLiveviewTouchAdapterImpl(binding.rtspView), this);
        }


        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Centres the layer horizontally by half the width left after scaling the preview to
        // screen height. Example: screenWidth 2000, navigationBarSize 100, screenHeight 1080 and
        // preview 1920x1080 give 1080*1920/1080 = 1920 and a margin of (2100-1920)/2 = 90. The
        // multiply runs before the divide, so truncation happens only at the divisions.
        layoutParams.leftMargin = (screenWidth + navigationBarSize - (screenHeight * previewWidth / previewHeight)) / 2;
        mGestureLayer.deliverscreenHeight(screenHeight, screenWidth);
        mGestureLayer.deliverWidthHeight(previewWidth, previewHeight);

        liveviewContent.addView(mGestureLayer.getContainer(), layoutParams);
    }

    /**
     * Does nothing unless phone-camera mode is on and no start is already under way. The provider
     * future completes on the main executor, where the analysis use case, camera selector and
     * state observer are built and bound to this activity.
     */
    private void startSmaphoCamera() {
        if(!isSmaphoCameraMode || isSmaphoCameraStarted) return;
        isSmaphoCameraStarted = true;
        LogUtil.d("LiveViewActivity", "startSmaphoCamera");
        CameraManager cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        try{
            // Only logs the stream configuration of the first listed camera; any failure here is
            // logged and setup continues.
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0]);
            StreamConfigurationMap configMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            LogUtil.e("LiveViewActivity", "Size List:"+configMap);
        }catch (Exception e) {
            LogUtil.e("LiveViewActivity", "Err, in camera: err is", e);
        }

        final ListenableFuture<ProcessCameraProvider> smaphoCameraProviderFuture = ProcessCameraProvider.getInstance( /* context= */ LiveViewActivity.this);
        smaphoCameraProviderFuture.addListener(
                (() -> {
                    try
                    {
                        smaphoCameraProvider = smaphoCameraProviderFuture.get();
                        final ImageAnalysis.Builder imageAnalysisBuilder = new ImageAnalysis.Builder();
                        // RGBA output places the whole frame in one plane, and keep-only-latest
                        // drops frames that arrive while the analyzer is still busy.
                        imageAnalysisBuilder.setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
                        // Requests a landscape size whatever the preview orientation, so a
                        // 720x1280 preview asks for 1280x720. The closest higher size is
                        // preferred, then the closest lower one, with 16:9 and automatic aspect
                        // fallback.
                        final var scanningWidth = Math.max(previewWidth, previewHeight);
                        final var scanningHeight = Math.min(previewWidth, previewHeight);
                        final var imageAnalysisResolutionSelector = new ResolutionSelector.Builder()
                                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                                .setResolutionStrategy(new ResolutionStrategy(new Size(scanningWidth,scanningHeight), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
                                .build();
                        imageAnalysisBuilder.setResolutionSelector(imageAnalysisResolutionSelector);
                        mSmaphoCameraExecutor = Executors.newSingleThreadExecutor();
                        imageAnalysis =
                                imageAnalysisBuilder.build();
                        imageAnalysis.setAnalyzer(mSmaphoCameraExecutor, new ImageAnalysis.Analyzer() {
                            @Override
                            public void analyze(ImageProxy imageProxy) {
                                // Every exit path closes the ImageProxy, because CameraX delivers
                                // no further frames until the current one is closed.
                                if (isTabChg){
                                    imageProxy.close();
                                    return;
                                }
                                var pp = imageProxy.getPlanes();
                                var bb = pp[0].getBuffer();
                                var bout = new byte[bb.remaining()];
                                int originalWidth = imageProxy.getWidth();
                                int originalHeight = imageProxy.getHeight();
                                bb.get(bout);
                                // An empty buffer counts as a failed frame and is skipped; any
                                // non-empty frame marks the preview as visible.
                                if(0 < bb.limit()) {
                                    isPreviewVisible = true;
                                } else {
                                    handlePreviewError();
                                    imageProxy.close();
                                    return;
                                }

                                // NV21 needs a full-size Y plane plus half as many interleaved V
                                // and U bytes; for example, 1280x720 gives 921600 + 460800 =
                                // 1382400 bytes.
                                byte[] outNv21 = new byte[previewWidth*previewHeight*3/2];
                                int resultWidth = previewWidth;
                                int resultHeight = previewHeight;

                                // Privacy mode picks the consumer: background mode goes to
                                // handleObjectMosaic, face mode to the face mosaic thread, and any
                                // other value to the remote pointer thread. In the two mosaic
                                // modes, if AI view is prohibited, a black frame of preview size
                                // is sent instead of the camera image.
                                switch(privacySettingsStatus) {
                                    case BACKGROUND:
                                        if(isAIViewProhibited) {
                                            outNv21 = OverlayView.createBlackNV21Image(previewWidth, previewHeight);
                                            resultWidth = previewWidth;
                                            resultHeight = previewHeight;
                                        }
                                        else{
                                            ConvertedNv21 r=convertNv21FromRGBA(bout, originalWidth, originalHeight);
                                            outNv21=r.data;resultWidth=r.width;resultHeight=r.height;
                                        }
                                        handleObjectMosaic(outNv21, resultWidth, resultHeight, null);
                                        break;
                                    case FACE:
                                        if(isAIViewProhibited) {
                                            outNv21 = OverlayView.createBlackNV21Image(previewWidth, previewHeight);
                                            resultWidth = previewWidth;
                                            resultHeight = previewHeight;
                                        }
                                        else{
                                            ConvertedNv21 r=convertNv21FromRGBA(bout, originalWidth, originalHeight);
                                            outNv21=r.data;resultWidth=r.width;resultHeight=r.height;
                                        }
                                        startFaceMosaicProcessingThread(outNv21, resultWidth, resultHeight, null);
                                        break;
                                    default:
                                        {ConvertedNv21 r=convertNv21FromRGBA(bout, originalWidth, originalHeight);
                                            outNv21=r.data;resultWidth=r.width;resultHeight=r.height;}
                                        startRemotePointerThread(outNv21, resultWidth, resultHeight, null);
                                        break;
                                }

                                // Barcode scanning sees the same processed frame that went to the
                                // mosaic or pointer step, and runs only while the camera reports
                                // open.
                                if((isQrMode || isQrSafetyAlertMode) && isPreview) {
                                    barcodeImageBytes = outNv21;
                                    barcodeUtils.scanBarcodes(outNv21, resultWidth, resultHeight);
                                }
                                imageProxy.close();
                            }

                            // 空フレーム受信時は何もしない
                            private void handlePreviewError() {
                            }
                        });
                        // Lens facing follows isSmaphoCameraFrontMode, the same flag
                        // calcSmaphoCameraRotation uses to choose which camera ID to read.
                        final CameraSelector.Builder cameraSelectorBuilder =  new CameraSelector.Builder();
                        if(isSmaphoCameraFrontMode)cameraSelectorBuilder.requireLensFacing(CameraSelector.LENS_FACING_FRONT);
                        else cameraSelectorBuilder.requireLensFacing(CameraSelector.LENS_FACING_BACK);

                        final CameraSelector cameraSelector =  cameraSelectorBuilder.build();
                        // Unbinding first leaves the analysis use case as the only one bound to
                        // this activity.
                        smaphoCameraProvider.unbindAll();
                        cameraControl = smaphoCameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
                        mSmaphoCameraObserver = new Observer<CameraState>() {
                            @Override
                            public void onChanged(CameraState cameraState) {
                                switch (cameraState.getType()) {
                                    case PENDING_OPEN:
                                        LogUtil.w("LiveViewActivity", "Smapho Camera State: PENDING_OPEN");
                                        break;
                                    case OPENING:
                                        LogUtil.d("LiveViewActivity", "Smapho Camera State: OPENING");
                                        break;
                                    case OPEN:
                                        LogUtil.i("LiveViewActivity", "Smapho Camera State: OPEN");
                                        // isPreview becomes true here and false on CLOSED or in
                                        // stopSmaphoCamera; the analyzer's QR scan depends on it.
                                        isPreview = true;
                                        checkPrivacyMaskAvailable();
                                        mMainHandler.post(() -> {
                                            binding.layoutWaitDialog.setVisibility(View.INVISIBLE);
                                            hideAlertDialog();
                                            toggleIconsVisibility();
                                            toggleViewsVisibility();
                                            // The gesture layer is built on the first OPEN only;
                                            // later OPEN states re-save its texture view size, and
                                            // setPreviewState then runs on whichever layer exists.
                                            if(mGestureLayer == null)
                                                initGesture(binding.liveviewContent);
                                            else
                                                mGestureLayer.saveOriginalTextureViewParams(previewWidth, previewHeight);
                                            mGestureLayer.setPreviewState(isPreview);
                                            // Recording starts automatically only when auto-record
                                            // is on, btnCtrl is 0 and AI view is not prohibited;
                                            // isRecording is cleared just before movieRecording is
                                            // called.
                                            if(isAutoRec && btnCtrl == 0 && !isAIViewProhibited) {
                                                LogUtil.i("LiveViewActivity","Automatically starts recording when connected smapho.");
                                                isRecording = false;
                                                movieRecording();
                                            }
                                        });
                                        break;
                                    case CLOSING:
                                        LogUtil.d("LiveViewActivity", "Smapho Camera State: CLOSING");
                                        break;
                                    case CLOSED:
                                        LogUtil.i("LiveViewActivity", "Smapho Camera State: CLOSED");
                                        isPreview = false;
                                        break;
                                }

                                // Errors are only logged, whatever the state type.
                                CameraState.StateError error = cameraState.getError();
                                if (error != null) {
                                    Throwable cause = error.getCause();
                                    if(cause != null)
                                        LogUtil.e("LiveViewActivity", "Smapho Camera State Error: ",cause);
                                }
                            }
                        };
                        // Observing with the activity as owner ends updates when it is destroyed;
                        // stopSmaphoCamera removes the observer earlier.
                        cameraControl.getCameraInfo().getCameraState().observe(this, mSmaphoCameraObserver);
                    }
                    catch (InterruptedException | ExecutionException e)
                    {
                    }

                }),
                ContextCompat.getMainExecutor(this)
        );
    }

    /**
     * Undoes startSmaphoCamera in order: detach the analyzer, remove the state observer, unbind
     * all use cases, then interrupt and drop the executor. Each step is skipped when its object is
     * null, so a call before any start does nothing. The started flag is cleared outside the try,
     * so a failed teardown still allows the next start.
     */
    private void stopSmaphoCamera() {
        LogUtil.d("LiveViewActivity", "stopSmaphoCamera");
        try {
            if( imageAnalysis != null) {
                imageAnalysis.clearAnalyzer();
                imageAnalysis = null;
            }
            if(cameraControl != null){
                cameraControl.getCameraInfo().getCameraState().removeObserver(mSmaphoCameraObserver);
            }
            if(smaphoCameraProvider != null) {
                smaphoCameraProvider.unbindAll();
                smaphoCameraProvider = null;
                isPreview = false;
            }
            if(mSmaphoCameraExecutor != null){
                mSmaphoCameraExecutor.shutdownNow();
                mSmaphoCameraExecutor = null;
            }
        }
        catch (Exception e) {
            LogUtil.e("LiveViewActivity", "An error occurred while shutting down the camera.", e);
        }
        isSmaphoCameraStarted = false;
    }

    /**
     * Converts an RGBA frame to NV21 in native code, then rotates it by calcSmaphoCameraRotation.
     * The rotated bytes are copied back into the same NV21 array, which requires them to be no
     * longer than it. The returned width and height come from the rotation result.
     */
    private ConvertedNv21 convertNv21FromRGBA(byte[] bout, int rgbaWidth, int rgbaHeight){
        byte[] nv21 = JniHelper.argbByteToNv21(bout, rgbaWidth, rgbaHeight);
        var r = new ConvertedNv21(nv21, rgbaWidth, rgbaHeight);
        var rotation = calcSmaphoCameraRotation() % 360;
        // For 90 and 270, the width and height handed to the rotator are swapped.
        var rotatedWidth = (rotation == 90 || rotation == 270) ? rgbaHeight : rgbaWidth;
        var rotatedHeight = (rotation == 90 || rotation == 270) ? rgbaWidth : rgbaHeight;
        ImageRotator.RotationResult result = ImageRotator.rotate(nv21, rotatedWidth, rotatedHeight, rotation);
        System.arraycopy(result.getData(), 0, r.data, 0, result.getData().length);
        r.width = result.getWidth();
        r.height = result.getHeight();
        return r;
    }

    /**
     * Combines sensor orientation with display rotation into an angle from 0 to 359. Example: a
     * back camera with sensor 90 on a display at ROTATION_0 starts at 0, becomes 0 - (-90) = 90,
     * and returns (90 + 720) % 360 = 90. A front camera with sensor 270 at ROTATION_0 gives 0 - 90
     * = -90, returned as 270.
     */
    private int calcSmaphoCameraRotation() {
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        int cameraOrientation = 0;
        try {
            // 使用するカメラの情報を取得する
            var cameraIndex = isSmaphoCameraFrontMode ? 1 : 0;
            // Front mode reads the second ID in the camera list and back mode the first, so the
            // result depends on the device's ID order.
            CameraCharacteristics camera = manager.getCameraCharacteristics(manager.getCameraIdList()[cameraIndex]);
            cameraOrientation = camera.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            // If the camera cannot be read, the orientation stays 0 and the sensor-0 case applies.
            LogUtil.e("LiveViewActivity", "error in camera", e);
        }

        // 画像の回転角度
        int rotateDegree = 0;

        // センサーの向きと前面/背面カメラの別から回転角度を決める
        switch (cameraOrientation) {
            case 0:
                rotateDegree = isSmaphoCameraFrontMode ? 270 : -90;
                break;
            case 90:
                rotateDegree = isSmaphoCameraFrontMode ? 180 : 0;
                break;
            case 180:
                rotateDegree = isSmaphoCameraFrontMode ? 90 : -270;
                break;
            case 270:
                rotateDegree = isSmaphoCameraFrontMode ? 0 : -180;
                break;
        }

        int displayRotate = getWindowManager().getDefaultDisplay().getRotation();

        // 画像の回転角度計算
        switch (displayRotate) {
            case Surface.ROTATION_0:
                rotateDegree -= isSmaphoCameraFrontMode ? 90 : -90;
                break;
            case Surface.ROTATION_90:
                rotateDegree += 0;
                break;
            case Surface.ROTATION_180:
                rotateDegree -= isSmaphoCameraFrontMode ? 270 : -270;
                break;
            case Surface.ROTATION_270:
                rotateDegree -= isSmaphoCameraFrontMode ? 180 : -180;
                break;
        }
        // 計算の重複で負数が発生してしまうので、回転角度を360に足しこんでから360で剰余を取る
        return (rotateDegree + 720) % 360;
    }

    /**
     * 映像のorientationと画面の回転から、ムービー用の回転角度を取得する.
     * @param attachedW 映像のorientation(0〜3)
     * @return 映像を回転させる角度
     */
    private int calcMovieRotation(int attachedW) {
        // Looks up the angle by attachedW row and display-rotation column; for example, attachedW
        // 1 with ROTATION_0 gives 270. Any index outside 0 to 3 gives 0.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int attachedOrientation = wm.getDefaultDisplay().getRotation();

        // テーブルで幾ら回転すべきを調べる
        // = [attachedW][attachedOrientation]
        int rotateAngleTable[][] = {
                { 0, 90,  0,270},
                {270, 0, 90,  0},
                {0 ,270,  0, 90},
                {90,  0,270,  0},
        };
        if( (0<=attachedW&& attachedW <=3) && (0<=attachedOrientation&& attachedOrientation <=3) ) {
            return rotateAngleTable[attachedW][attachedOrientation];
        }
        else {
            return 0;
        }
    }

    /**
     * Called when this existing instance receives a new intent. Buttons and tabs are hidden again
     * if a preview is running, the gesture layer is resized to the preview size, and the channel
     * name is read from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i("LiveViewActivity", "onNewIntent start! ");
        super.onNewIntent(intent);
        if(isPreview) {
            hideButton();
            hideTabs();
        }
        if(mGestureLayer != null) {
            mGestureLayer.doResize(previewWidth, previewHeight);
        }
        setLiveSupportChannelName(intent);
        LogUtil.i("LiveViewActivity", "onNewIntent end!");
    }
}
