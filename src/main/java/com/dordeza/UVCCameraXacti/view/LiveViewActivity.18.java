/*
 * Takes camera preview frames through one of two paths: a paint or remote-pointer overlay pass, or
 * face detection followed by mosaic or mask drawing. Each processed result is shown in
 * processedView. Its YUV goes either back to the camera handler (wired mode) or to the local RTSP
 * encoder and the mRtspYuvBuf buffer. A separate copy is forwarded to WebRTC or the SFU and to the
 * RTMP encoder, rotated to the device orientation in smartphone camera mode. The busy flags drop
 * incoming frames while earlier work is still in flight. The rest of the code starts the wireless
 * RTSP client and drives WebRTC authorization and teardown.
 */
package com.dordeza.UVCCameraXacti.view;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.google.mlkit.vision.common.InputImage;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma;
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult;
import com.dordeza.UVCCameraXacti.awschime.AwsChime;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.data.CameraSettingData;
import com.dordeza.UVCCameraXacti.encoder.Frame;
import com.dordeza.UVCCameraXacti.encoder.video.VideoEncoder;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.rtmp.utils.Rtmp;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.utils.AIMosaicHelper;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.BlankImageData;
import com.dordeza.UVCCameraXacti.utils.CallNotificationHelper;
import com.dordeza.UVCCameraXacti.utils.DeviceOrientationUtil;
import com.dordeza.UVCCameraXacti.utils.FaceDetectManager;
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdatingStreamer;
import com.dordeza.UVCCameraXacti.utils.ImageRotator;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.utils.OverlayView;
import com.dordeza.UVCCameraXacti.utils.SettingManager;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import kotlin.Pair;
import org.webrtc.CapturerObserver;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

/**
 * Implements the camera dialog, camera view, network state, gesture, connection, lifecycle and
 * auth timer callback interfaces, so the activity itself can be registered as the listener for
 * each of them.
 */
public class LiveViewActivity extends AppCompatActivity
        implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener, ConnectChecker, LifecycleObserver, AuthLoginStateHelper.OnTimerCompleteListener {

    /**
     * The ordinal of each constant is what gets stored under "micsetting" and compared in
     * RtspStart, so reordering the constants would change the meaning of values already saved.
     */
    private enum MicSettings {
        MIC_OFF,
        MIC_ON
    }

    /**
     * Runs face detection for handleFaceMosaic and reports the result asynchronously through a
     * DetectionCallback.
     */
    private FaceDetectManager faceDetectManager;

    LiveViewActivityBinding binding;

    private static final int[] frameRate = {30, 25, 10, 5};

    private CallNotificationHelper notificationHelper;

    /**
     * In the non-wired path, processed frames are passed to its rtspYuvEncode, but only while
     * recording.
     */
    UVCCameraHelper mCameraHelper;

    /**
     * If either this flag or isMovStart is true, the processed frames of the non-wired path are
     * handed to rtspYuvEncode; otherwise they are only stored in mRtspYuvBuf.
     */
    boolean isRecording;
    boolean isMovStart;

    private String mSerial;
    private boolean isPreview;

    private SharedPreferences appsettings;
    /**
     * Holds the value last read from "micsetting" in RtspStart, which is compared against
     * MicSettings ordinals.
     */
    private int micSetting;
    private SharedPreferences camsettings;

    /**
     * The availability flags choose which service webRtcAuth authorizes, and the matching
     * authorizing flags stop a second auth request from being sent while one is pending.
     */
    private boolean isWebRtcAvailable;
    private boolean isWebRtcAuthorizing;

    /**
     * While true, processed bitmaps are not pushed to processedView, but frames are still sent to
     * every stream output.
     */
    boolean isOnPause;

    private Xaccma xaccma;
    /**
     * Only wired mode outside smartphone camera mode returns processed YUV through the
     * OnYuvProcessedListener; every other combination takes the local RTSP encode and buffer
     * route.
     */
    private boolean isWiredMode;
    /**
     * Smartphone camera mode rotates outgoing frames to the device orientation, sends them from
     * executorService, and prevents RtspStart from starting.
     */
    boolean isSmaphoCameraMode;

    private boolean isLiveAndVodAvailable;
    private boolean isLiveAndVodAuthorizing;

    /**
     * Chooses between sending frames to the SFU video source and sending them to the WebRTC
     * capturer observer; it is also passed to WebRtc.auth.
     */
    private boolean isSfuMode;

    /**
     * Holds a reference to the latest processed NV21 frame from the non-wired path; any reader has
     * to synchronize on mRtspYuvSync, just as the writers do.
     */
    private byte[] mRtspYuvBuf;
    private final Object mRtspYuvSync;

    /**
     * Runs face detection and, in smartphone camera mode, frame rotation and sending, away from
     * the thread that delivered the frame.
     */
    private final ExecutorService executorService;


    /**
     * Static, so it is shared across instances; it is updated only while remote-pointer freeze
     * mode is off, so a frozen image keeps the orientation it had when the freeze began.
     */
    static Pair<Integer, Integer> previousRotation;
    /**
     * Replacement frames used when RTMP blank video is on: nv21BlankData replaces portrait input
     * and nv21BlankDataRev replaces landscape input.
     */
    private BlankImageData nv21BlankDataRev;
    private BlankImageData nv21BlankData;

    /**
     * Busy flags. Each one is set before its asynchronous work starts and cleared in that work's
     * callback; any frame that arrives while a flag is set is dropped, not queued.
     */
    private boolean isHandlingPaintProcess;
    private boolean isHandlingFace;
    private boolean isHandlingDrawFace;

    /**
     * Set from the shape of each face-processed bitmap: true when it is taller than it is wide.
     */
    private boolean isRemotePointerImagePortrait;
    private GestureLayer mGestureLayer;

    /**
     * Receives the rotated NV21 frames whenever RTMP permission is reported.
     */
    private VideoEncoder videoEncoder;

    /**
     * While true, handleSendFrameToWebRtcAndRtmp reuses previousRotation instead of computing a
     * new rotation from the current display.
     */
    private boolean isRemotePointerFreezeMode;

    /**
     * webRtcAuth does nothing while this is null.
     */
    private WebRtc.StatusListener webRtcListener;

    /**
     * While it reports a firmware update, sendFrameToWebRtcAndRtmp drops frames before any stream
     * output sees them.
     */
    private FirmwareUpdatingStreamer firmwareUpdatingStreamer;

    private boolean isConnected;

    /**
     * Combined with checkLiveAndVodAvailable() in isStartAutoLiveAndVodConnect.
     */
    private boolean isLiveAndVodAvailableAutoStart;

    /**
     * Passed to the gesture layer's doResize when the RTSP view is initialised.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Processes one frame through the overlay's paint pass. A new frame is ignored while a
     * previous paint is still in progress, and the callback clears the flag only after display,
     * RTSP handling and the stream send. The callback supplies three results: processedBitmap is
     * displayed, rec's data goes to RTSP, and blankRec's data goes to WebRTC, SFU or RTMP.
     */
    private void handleRemotePointerForBlur(Bitmap bitmap, int width, int height,
                                            final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        if (isHandlingPaintProcess) {
            return;
        }
        isHandlingPaintProcess = true;
        // Fetched once before the asynchronous paint and captured by the callback; it may be null,
        // and handleSendFrameToWebRtcAndRtmp checks for that.
        CapturerObserver videoCapturerObserver = WebRtc.Companion.getInstance().getVideoCapturerObserver();

        binding.overlayView.processPaintImage(bitmap, (processedBitmap, rec, blankRec) -> {
            // the view is not updated while the app is paused
            if (!isOnPause) {
                //display image
                binding.processedView.updateBitmap(processedBitmap, isSmaphoCameraMode);
            }

            //send current frame to RTSP.
            if (isWiredMode && !isSmaphoCameraMode) {
                if (yuvProcessedListener != null) {
                    yuvProcessedListener.onYuvProcessed(rec.getData());
                }
            } else {
                // Outside the wired path, the processed frame is encoded only while recording, but
                // it is always kept as the latest buffer.
                if (isRecording || isMovStart) {
                    mCameraHelper.rtspYuvEncode(rec.getData(), rec.getWidth(), rec.getHeight());
                }
                // The same lock used by the face path, because both paths write mRtspYuvBuf.
                synchronized (mRtspYuvSync) {
                    mRtspYuvBuf = rec.getData();
                }
            }
            sendFrameToWebRtcAndRtmp(blankRec.getData(), blankRec.getWidth(), blankRec.getHeight(), videoCapturerObserver);
            // In smartphone camera mode the stream send has only been queued at this point, so the
            // next paint can start before that send has run.
            isHandlingPaintProcess = false;
        });
    }

    /**
     * Hands the frame to executorService and returns at once; the lambda captures the array
     * reference, so the buffer must not be overwritten until the task has used it.
     */
    private void startFaceMosaicProcessingThread(final byte[] nv21Yuv, final int width, final int height,
                                                 final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        executorService.execute(() -> handleFaceMosaic(nv21Yuv, width, height, yuvProcessedListener));
    }

    /**
     * Skips the frame while an earlier detection is still pending. The face flag is cleared on
     * failure, on the no-face path, and at the start of handleFacesDetected. Detection of the next
     * frame can therefore overlap with drawing, which has its own flag.
     */
    private void handleFaceMosaic(byte[] nv21Yuv, int width, int height,
                                  final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        if (isHandlingFace) {
            return;
        }
        isHandlingFace = true;

        // Detect faces in the image
        InputImage image = InputImage.fromByteArray(nv21Yuv, width, height, 0, InputImage.IMAGE_FORMAT_NV21);
        // The image is built with rotation 0, so the detected rects are in the frame's own pixel
        // coordinates and can be used directly as crop rects.
        faceDetectManager.detect(image, null, new FaceDetectManager.DetectionCallback() {
            @Override
            public void onSuccess(List<FaceDetectManager.FaceInfo> faceInfoList) {
                CapturerObserver videoCapturerObserver = WebRtc.Companion.getInstance().getVideoCapturerObserver();

                // With no faces found, the frame continues through the remote-pointer path, so it
                // is still displayed and sent.
                if (faceInfoList.isEmpty()) {
                    handleNoFacesDetected(nv21Yuv, width, height, videoCapturerObserver, yuvProcessedListener);
                    isHandlingFace = false;
                }
                else {
                    handleFacesDetected(nv21Yuv, width, height, faceInfoList, videoCapturerObserver, yuvProcessedListener);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the flag is reset; nothing is displayed or sent for this frame.
                isHandlingFace = false;
            }
        });
    }

    /**
     * The overlay's face list is cleared on the UI thread because the overlay is a view. The frame
     * is then passed to startRemotePointerThread so that output continues without any masking.
     */
    private void handleNoFacesDetected(byte[] nv21Yuv, int width, int height,
                                       CapturerObserver videoCapturerObserver,
                                       final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        //If there are no faces detected, clear the faceInfos list
        runOnUiThread(() -> {
            binding.overlayView.clearFaceInfoS();
        });

        startRemotePointerThread(
                nv21Yuv, width, height,
                yuvProcessedListener);
    }

    /**
     * Builds two parallel lists: faceInfoS holds rects mapped into overlay view coordinates for
     * on-screen drawing, and croppedFaceInfoS holds the detector's frame-space rects for pixel
     * processing.
     */
    private void handleFacesDetected(byte[] nv21Yuv, int width, int height,
                                     List<FaceDetectManager.FaceInfo> faceInfoList,
                                     CapturerObserver videoCapturerObserver,
                                     final AbstractUVCCameraHandler.OnYuvProcessedListener yuvProcessedListener) {
        List<OverlayView.FaceInfo> faceInfoS = new ArrayList<>();
        List<OverlayView.FaceInfo> croppedFaceInfoS = new ArrayList<>();
        // Cleared before the draw check so that detection is not held up by drawing. If a draw is
        // still in progress, this frame's detections and pixels are discarded entirely.
        isHandlingFace = false;
        if (isHandlingDrawFace) {
            return;
        }
        isHandlingDrawFace = true;
        for (FaceDetectManager.FaceInfo faceInfo : faceInfoList) {
            // Map the face rect from image coordinates to the overlay view
            Rect faceRect = adjustRect(faceInfo.getRect(), width, height,
                    binding.overlayView.getWidth(), binding.overlayView.getHeight());

            // Add faceRect to the list
            faceInfoS.add(new OverlayView.FaceInfo(faceRect, null));
            croppedFaceInfoS.add(new OverlayView.FaceInfo(faceInfo.getRect(), null));
        }
        if(binding.overlayView.getCurrentStyle() == OverlayView.FaceMaskStyle.MOSAIC){
            // Any multiplier other than exactly 1.0 is mapped to 1.5. For example, 1.2 becomes
            // 1.5, and the rects are then expanded by a quarter of their size on each side.
            float multiplier = binding.overlayView.getSizeMultiplier() == 1.0f ? 1.0f : 1.5f;
            // Only the overlay-space rects are expanded; croppedFaceInfoS keeps the detector's
            // rects unchanged.
            if(multiplier != 1.0f)
                faceInfoS = expandFaceInfoRectS(faceInfoS, multiplier, width, height);

            binding.overlayView.processMosaic(nv21Yuv, width, height, croppedFaceInfoS, faceInfoS);
            // Copied into an effectively final local because faceInfoS may have been reassigned
            // above, and a lambda can only capture effectively final variables.
            List<OverlayView.FaceInfo> finalFaceInfoS = faceInfoS;
            runOnUiThread(() -> {
                binding.overlayView.setFaceInfoS(finalFaceInfoS);
            });
        }
        else {
            List<OverlayView.FaceInfo> finalFaceInfoS = faceInfoS;
            runOnUiThread(() -> {
                binding.overlayView.setFaceInfoS(finalFaceInfoS);
            });
        }
        // Draw the faces on the overlay
        binding.overlayView.processYUV21Image(nv21Yuv, width, height, croppedFaceInfoS,
                (processedBitmap, rec, blankRec) -> {
                    // Recorded for every drawn frame, before the outputs run.
                    isRemotePointerImagePortrait = processedBitmap.getHeight() > processedBitmap.getWidth();

                    // the view is not updated while the app is paused
                    if (!isOnPause) {
                        //display image
                        binding.processedView.updateBitmap(processedBitmap, isSmaphoCameraMode);
                    }

                    //send current frame to RTSP.
                    if (isWiredMode && !isSmaphoCameraMode) {
                        if (yuvProcessedListener != null) {
                            yuvProcessedListener.onYuvProcessed(rec.getData());
                        }
                    } else {
                        if (isRecording || isMovStart) {
                            mCameraHelper.rtspYuvEncode(rec.getData(), rec.getWidth(), rec.getHeight());
                        }
                        synchronized (mRtspYuvSync) {
                            mRtspYuvBuf = rec.getData();
                        }
                    }
                    sendFrameToWebRtcAndRtmp(blankRec.getData(), blankRec.getWidth(), blankRec.getHeight(), videoCapturerObserver);

                    // Cleared only after every output has been handled, so the next detected frame
                    // can start drawing.
                    isHandlingDrawFace = false;
                });
    }

    /**
     * Filters and routes one outgoing frame. Frames are dropped during a firmware update, and the
     * frame is swapped for a blank image when RTMP blank video is on. The work is then dispatched
     * to the executor in smartphone camera mode, or run on the current thread otherwise.
     */
    private void sendFrameToWebRtcAndRtmp(byte[] nv21Yuv, int width, int height,
                                           final CapturerObserver videoCapturerObserver) {
        // Do not process the frame if the camera's firmware is being updated
        if (firmwareUpdatingStreamer.isUpdatingFirmware()) {
            isHandlingPaintProcess = false;
            return;
        }

        // The blank image is chosen by the shape of the incoming frame, and the dimensions are
        // taken from the blank data. For example, a 480x640 input has height greater than width,
        // so nv21BlankData is used with its own width and height.
        if (Rtmp.Companion.getInstance().isBlankVideo()) {
            boolean isPortrait = height > width;

            if (isPortrait) {
                nv21Yuv = nv21BlankData.getData();
                width = nv21BlankData.getImageWidth();
                height = nv21BlankData.getImageHeight();
            } else {
                nv21Yuv = nv21BlankDataRev.getData();
                width = nv21BlankDataRev.getImageWidth();
                height = nv21BlankDataRev.getImageHeight();
            }
        }

        // Only smartphone camera mode rotates the frame, so only that mode moves the work onto
        // executorService.
        if (isSmaphoCameraMode) {
            startSendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver);
        }
        else {
            handleSendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver);
        }
    }

    private void startSendFrameToWebRtcAndRtmp(final byte[] nv21Yuv, final int width, final int height,
                                               final CapturerObserver videoCapturerObserver) {
        executorService.execute(() ->
                handleSendFrameToWebRtcAndRtmp(nv21Yuv, width, height, videoCapturerObserver));
    }

    /**
     * Starts from the unrotated frame with degrees 0. In smartphone camera mode, the pixels are
     * rotated by the first element of the pair and the second element is passed on as the degrees
     * value. The same rotated data then goes to the SFU or WebRTC, and to RTMP when permitted.
     */
    private void handleSendFrameToWebRtcAndRtmp(byte[] nv21Yuv, int width, int height,
                                                final CapturerObserver videoCapturerObserver) {
        ImageRotator.RotationResult rotatedFrameOnLiveAndVod = new ImageRotator.RotationResult(nv21Yuv, width, height);
        int degrees = 0;

        // Rotate the frame to the device orientation in smartphone camera mode
        if (isSmaphoCameraMode) {
            Pair<Integer, Integer> rotation = getImageRotation(width, height);

            // In freeze mode the last live rotation is reused, so a held image does not turn when
            // the device rotates.
            if (!isRemotePointerFreezeMode) {
                previousRotation = rotation;
            } else {
                rotation = previousRotation;
            }

            rotatedFrameOnLiveAndVod = ImageRotator.rotate(nv21Yuv, width, height, rotation.getFirst());
            degrees = rotation.getSecond();
        }

        // Send the frame to SFU or WebRTC based on the mode
        if (isSfuMode) {
            // Send to SFU
            sendFrameToSFU(rotatedFrameOnLiveAndVod.getData(),
                    rotatedFrameOnLiveAndVod.getWidth(),
                    rotatedFrameOnLiveAndVod.getHeight(),
                    degrees);
        }
        else {
            // Send to WebRTC
            if (videoCapturerObserver != null) {
                // Based on elapsedRealtime in milliseconds and converted to nanoseconds, so the
                // timestamp has millisecond resolution. For example, 12345 ms becomes
                // 12,345,000,000 ns.
                long timestampNS = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                NV21Buffer nv21Buffer = new NV21Buffer(rotatedFrameOnLiveAndVod.getData(),
                        rotatedFrameOnLiveAndVod.getWidth(),
                        rotatedFrameOnLiveAndVod.getHeight(), null);
                VideoFrame videoFrame = new VideoFrame(nv21Buffer, getDegreeFromRotation(degrees), timestampNS);
                videoCapturerObserver.onFrameCaptured(videoFrame);
                // WebRTC video frames are reference counted; releasing here drops this method's
                // reference once onFrameCaptured returns.
                videoFrame.release();
            }
        }

        // Send the frame to RTMP encoder if permission is granted
        if (Rtmp.Companion.getInstance().isRtmpPermisson()) {
            // The timestamp is in microseconds from System.nanoTime, a different clock from the
            // WebRTC timestamp. For example, 5,000,000,000 ns gives 5,000,000.
            videoEncoder.inputYUVData(new Frame(rotatedFrameOnLiveAndVod.getData(), 0, false, 17, System.nanoTime() / 1000));
        }
    }

    /**
     * Determines how the frame has to be rotated for the current device rotation (obtained from the
     * {@link WindowManager}), the frame's shape and the device's natural orientation.
     *
     * @return a {@link Pair} whose first element is the angle in degrees the image is rotated by
     * (0, 90 or 270) and whose second element is the rotation value (0, 1, 2 or 3) of the frame.
     * <p>Note: If the {@link WindowManager} is unavailable, the function returns (0, 0).</p>
     */
    private Pair<Integer, Integer> getImageRotation(int width, int height) {
        // Retrieve the current device's rotation from the WindowManager service
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Check if the WindowManager is available
        if (windowManager == null) {
            // Logged, and no rotation is applied.
            LogUtil.e("LiveViewActivity", "WindowManager is null");
            return new Pair<>(0, 0);  // Return 0 to indicate no rotation
        }

        // Get the current device rotation as an integer value
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Remains (0, 0) if the rotation matches none of the cases below.
        Pair<Integer, Integer> result = new Pair<>(0, 0);
        boolean isDefaultOrientationPortrait = DeviceOrientationUtil.getNaturalOrientation(this);

        // For a landscape frame on a device whose natural orientation is portrait, the pixels are
        // never rotated and only the rotation value changes; for example, ROTATION_180 gives (0,
        // 3). On a landscape-natural device, ROTATION_270 gives (90, 3) and ROTATION_90 gives
        // (270, 1).
        if (width > height) {
            if (isDefaultOrientationPortrait) {
                switch (rotation) {
                    case Surface.ROTATION_270:
                        result = new Pair<>(0, 0);
                        break;
                    case Surface.ROTATION_90:
                        result = new Pair<>(0, 0);
                        break;
                    case Surface.ROTATION_0:
                        result = new Pair<>(0, 1);
                        break;
                    case Surface.ROTATION_180:
                        result = new Pair<>(0, 3);
                        break;
                }
            }
            else {
                switch (rotation) {
                    case Surface.ROTATION_270:
                        result = new Pair<>(90, 3);
                        break;
                    case Surface.ROTATION_90:
                        result = new Pair<>(270, 1);
                        break;
                    case Surface.ROTATION_0:
                        result = new Pair<>(0, 0);
                        break;
                    case Surface.ROTATION_180:
                        result = new Pair<>(0, 0);
                        break;
                }
            }
        }
        else {
            // A portrait frame is always rotated by 270 degrees, whatever the device's natural
            // orientation, and only the rotation value differs. For example, ROTATION_90 gives
            // (270, 2), while both ROTATION_0 and ROTATION_180 give (270, 1).
            switch (rotation) {
                case Surface.ROTATION_270:
                    result = new Pair<>(270, 0);
                    break;
                case Surface.ROTATION_90:
                    result = new Pair<>(270, 2);
                    break;
                case Surface.ROTATION_0:
                    result = new Pair<>(270, 1);
                    break;
                case Surface.ROTATION_180:
                    result = new Pair<>(270, 1);
                    break;
            }
        }

        // Return the degree and the corresponding rotation value pair
        return result;
    }

    /**
     * Grows each rect symmetrically by (m - 1) / 2 of its size on every side, then clamps it to
     * the range from 0 to the given maximum. For example, rect (100,100,200,160) with m = 1.5 gets
     * 25 more in width and 15 more in height on each side, giving (75,85,225,175). The mosaic
     * bitmap is carried over unchanged.
     */
    private List<OverlayView.FaceInfo> expandFaceInfoRectS(List<OverlayView.FaceInfo> faceInfoS, float sizeMultiplier, int maxWidth, int maxHeight) {
        List<OverlayView.FaceInfo> expandedFaceInfoS = new ArrayList<>();

        for (OverlayView.FaceInfo faceInfo : faceInfoS) {
            Rect originalRect = faceInfo.getRect();

            int originalWidth = originalRect.width();
            int originalHeight = originalRect.height();

            float originalLeft = originalRect.left;
            float originalTop = originalRect.top;

            float additionalWidth = originalWidth * (sizeMultiplier - 1) / 2;
            float additionalHeight = originalHeight * (sizeMultiplier - 1) / 2;

            // The int casts truncate toward zero. A negative left or top is caught by the Math.max
            // that follows.
            int expandedRight = (int) (originalRect.right + additionalWidth);
            int expandedBottom = (int) (originalRect.bottom + additionalHeight);
            int expandedLeft = (int) (originalLeft - additionalWidth);
            int expandedTop = (int) (originalTop - additionalHeight);

            expandedLeft = Math.max(0, expandedLeft);
            expandedTop = Math.max(0, expandedTop);

            expandedRight = Math.min(maxWidth, expandedRight);
            expandedBottom = Math.min(maxHeight, expandedBottom);

            Rect expandedRect = new Rect(expandedLeft, expandedTop, expandedRight, expandedBottom);
            expandedFaceInfoS.add(new OverlayView.FaceInfo(expandedRect, faceInfo.getMosaicBitmap()));
        }

        return expandedFaceInfoS;
    }

    /**
     * If AwsChime has no local video source, the frame is silently dropped.
     */
    private void sendFrameToSFU(byte[] nv21Yuv, int processedWidth, int processedHeight, int degrees) {
        AwsChime.ChimeLocalVideoSource chimeLocalVideoSource = AwsChime.Companion.getInstance().getChimeLocalVideoSource();
        if (chimeLocalVideoSource != null) {
            chimeLocalVideoSource.startProductFrames(nv21Yuv, processedWidth, processedHeight, degrees);
        }
    }

    /**
     * Returns false in smartphone camera mode, when no connected Wi-Fi network is found, or when
     * creating the socket throws. Otherwise it returns true as soon as the start is scheduled,
     * even though the actual start may happen later in a camera-setting callback.
     */
    private boolean RtspStart() {
        if (isSmaphoCameraMode) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        SocketFactory socketFactory = SocketFactory.getDefault();

        boolean networkReady = false;
        Network[] nets = connectivityManager.getAllNetworks();


        // The last connected Wi-Fi network with a Wi-Fi transport supplies the socket factory. A
        // connected Wi-Fi network without that capability still counts as ready, and the default
        // factory is kept in that case.
        for (Network network : nets) {
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                // Set the socket factory for the Wi-Fi network
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    socketFactory = network.getSocketFactory();
                }
                networkReady = true;
            }
        }
        if (!networkReady) {
            return false;
        }

        try {
            Socket socket = socketFactory.createSocket();
            // Read timeout of 5000 ms on the RTSP socket.
            socket.setSoTimeout(5000);
            Uri uri = Uri.parse("rtsp://192.168.1.1:8554/unicast");
            binding.rtspView.init(uri, "", "", "rtsp-client-android", socket);
            if (mGestureLayer != null) {
                mGestureLayer.doResize(previewWidth, previewHeight);
            }

            boolean isMicEnable = false;
            // The microphone is enabled only when the stored setting is MIC_ON (also the default
            // when nothing is stored) and the camera reports that audio is available.
            micSetting = appsettings.getInt("micsetting", MicSettings.MIC_ON.ordinal());
            if (micSetting == MicSettings.MIC_ON.ordinal() && checkCameraAudioEnable()) {
                isMicEnable = true;
            }


            // Copied into a final local so the anonymous callback below can capture it.
            final boolean finalIsMicEnable = isMicEnable;
            CameraSettingData currentSettingsInData = xaccma.getMCameraSettingData();

            final SettingManager.CameraFrameRate frameRate = currentSettingsInData.getFrameRate();
            final SettingManager.CameraResolution resolution = currentSettingsInData.getResolution();

            final int wirelessWidth = resolution.width();
            final int wirelessHeight = resolution.height();

            // The normal start may first change the frame rate. The safe-mode path instead
            // restores the saved resolution and frame rate and then reconnects.
            if(!camsettings.getBoolean("isAppCloseFromSafeMode", false)) {
                SettingManager.CameraFrameRate frameRateChangeTo25Fps = AIMosaicHelper.getInstance().checkShouldChangeTo25FpsWireless(frameRate, resolution);
                // If the helper proposes a different frame rate, the camera is switched first, and
                // the stream starts from the callback whatever result it reports.
                if(frameRateChangeTo25Fps != null && frameRateChangeTo25Fps != frameRate) {
                    xaccma.setVideoFrameRate(5000L, frameRateChangeTo25Fps, new Xaccma.ResultCallback() {
                        @Override
                        public void onResult(XaccmaResult result) {
                            binding.rtspView.start(true, finalIsMicEnable, wirelessWidth, wirelessHeight, true);
                        }
                    });
                }
                else {
                    binding.rtspView.start(true, isMicEnable, wirelessWidth, wirelessHeight, true);
                }
            }
            else {
                // Restore values saved in camsettings; the defaults are 0 for resolution and 30
                // for frame rate.
                int res = camsettings.getInt("resolution_restore", 0);
                int fps = camsettings.getInt("fps_restore", 30);

                final SettingManager.CameraResolution resRestore = SettingManager.CameraResolution.Companion.fromInt(res);
                final SettingManager.CameraFrameRate frameRateRestore = SettingManager.CameraFrameRate.Companion.fromInt(fps);

                // The restore keys are removed before the camera is contacted, so the restore runs
                // at most once, even if the calls below fail.
                SharedPreferences.Editor editor = camsettings.edit();

                editor.remove("resolution_restore");
                editor.remove("fps_restore");
                editor.remove("isAppCloseFromSafeMode");

                editor.apply();

                // Chained calls: the resolution is set first, then the frame rate only if that
                // succeeds, and the RTSP view is stopped and WirelessCameraConnect(1000) is called
                // only if both succeed. A failure at either step is only logged, and this branch
                // never calls rtspView.start directly.
                xaccma.setVideoResolution(1000L, resRestore, new Xaccma.ResultCallback() {
                    @Override
                    public void onResult(XaccmaResult result) {
                        if (result != XaccmaResult.Success) {
                            LogUtil.e("LiveViewActivity", "RtspStart Failed to set video resolution: " + result);
                        } else {
                            // fromInt can yield null for a stored frame rate it does not
                            // recognise, and in that case only an error is logged.
                            if (frameRateRestore != null) {
                                xaccma.setVideoFrameRate(1000L, frameRateRestore, new Xaccma.ResultCallback() {
                                    @Override
                                    public void onResult(XaccmaResult result) {
                                        if (result != XaccmaResult.Success) {
                                            LogUtil.e("LiveViewActivity", "RtspStart Failed to set video frame rate: " + result);
                                        } else {
                                            if (binding.rtspView.isStarted()) {
                                                binding.rtspView.stop();
                                            }
                                            WirelessCameraConnect(1000);
                                        }
                                    }
                                });
                            } else {
                                LogUtil.e("LiveViewActivity", "Invalid frame rate value: " + frameRateRestore);
                            }
                        }
                    }
                });
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("LiveViewActivity", e);
            return false;
        }
    }

    /**
     * Returns a boxed Boolean that is true only when auto-start is enabled and
     * checkLiveAndVodAvailable() also reports true.
     */
    final Boolean isStartAutoLiveAndVodConnect() {
        return isLiveAndVodAvailableAutoStart && checkLiveAndVodAvailable();
    }

    /**
     * Requires a serial number, a status listener and an active preview. LiveAndVod takes
     * precedence over WebRtc when both are available. Each service's authorizing flag is set
     * before auth is called, and nothing in this method ever clears it, so a repeated call is
     * ignored until something else resets the flag.
     */
    private void webRtcAuth() {
        if (mSerial == null || webRtcListener == null || !isPreview) {
            return;
        }

        if (!isWebRtcAvailable && !isLiveAndVodAvailable) {
            return;
        }

        if (isLiveAndVodAvailable) {
            if (isLiveAndVodAuthorizing) {
                return;
            }
            isLiveAndVodAuthorizing = true;
            setDisplayWebrtcControl("LiveAndVod start Autherize");
        } else if (isWebRtcAvailable) {
            if (isWebRtcAuthorizing) {
                return;
            }
            isWebRtcAuthorizing = true;
            setDisplayWebrtcControl("WebRtc start Autherize");
        }

        // The same singleton and listener are used for both services; isSfuMode is passed so auth
        // can tell the two modes apart.
        WebRtc.Companion.getInstance().auth(this, mSerial, webRtcListener, isSfuMode);
    }

    /**
     * While previewing, the connection is only disconnected so it can be established again;
     * without a preview, the WebRtc instance is finalized.
     */
    private void webRtcDisconnectCommunication(WebRtc webRtc) {

        if (isPreview) {
            webRtc.disconnect();

            if(Objects.equals("L30", "MDM")) {
                if (isOnPause) {
                    if (notificationHelper.getNotifyStates().getWebrtc() == CallNotificationHelper.IsNotify.ON) {
                        notificationHelper.showRecordingNotification(CallNotificationHelper.Status.WebRtcError);
                    }
                } else {
                    if (notificationHelper.getNotifyStates().getWebrtc() == CallNotificationHelper.IsNotify.ON) {
                        notificationHelper.hideRecordingNotification(CallNotificationHelper.Status.LiveWebRtc);
                    }
                }
            }
        }
        else {
            webRtc.finalize();
        }
    }

    /**
     * Leaves WebRtc untouched while it is connecting or connected, and finalizes it in any other
     * status.
     */
    private void webRtcFinalize() {
        WebRtc webRtc = WebRtc.Companion.getInstance();
        WebRtc.Status webRtcStatus = webRtc.getStatus();
        if (webRtcStatus == WebRtc.Status.Connecting || webRtcStatus == WebRtc.Status.Connected) {
            return;
        }

        webRtc.finalize();
    }
}
