/*
 * Hosts the live camera view and reacts to Bluetooth headset and battery broadcasts, and to
 * callbacks from the background-mosaic feature matching. The headset receiver records whether a
 * Bluetooth device is connected, calls onRequestSpeakerNormalExclude, then passes the speaker
 * button state and that flag to the WebRtc singleton. The matching delegate builds the target
 * feature from PrivacyMaskTargetRepository, sends matched frames to SegmentationManager, and
 * either accepts a matched rect for retracking or discards it. The three mosaic state objects and
 * retrackRect are shared between the delegate and the rest of the activity.
 */
package com.dordeza.UVCCameraXacti.view;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.dordeza.UVCCameraXacti.common.ConnectChecker;
import com.dordeza.UVCCameraXacti.gesture.GestureLayer;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessRetrackingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicProcessTargetMatchingState;
import com.dordeza.UVCCameraXacti.mosaic.BGMosaicState;
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManagerDelegate;
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManager;
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature;
import com.dordeza.UVCCameraXacti.mosaic.TrackManager;
import com.dordeza.UVCCameraXacti.ui.networkStrength.NetworkMonitor;
import com.dordeza.UVCCameraXacti.ui.privacyMask.PrivacyMaskTargetRepository;
import com.dordeza.UVCCameraXacti.utils.AuthLoginStateHelper;
import com.dordeza.UVCCameraXacti.utils.LogUtil;
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc;
import java.util.List;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;

/**
 * One activity serves as the camera dialog parent, camera view callback, network listener, gesture
 * listener, connection checker, lifecycle observer and login timer listener.
 */
public class LiveViewActivity extends AppCompatActivity
        implements
        CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback,
        NetworkMonitor.NetworkStateChangeListener,
        GestureLayer.GestureDetectListener,
        ConnectChecker,
        LifecycleObserver,
        AuthLoginStateHelper.OnTimerCompleteListener {

    private enum GpsSettingsStatus {
        ALWAYS_ON, RECORDING_OFF, ALWAYS_OFF
    }

    LiveViewActivityBinding binding;

    // Bluetooth
    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Stays null until the first ACL broadcast; both handlers set it before passing it to
     * setSpeakerMode.
     */
    private Boolean isBluetoothConnected;
    private final Handler mMainHandler;

    class HeadsetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    intent.getIntExtra("state", -1);
                    break;

                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    handleBluetoothConnected();
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    handleBluetoothDisconnected();
                    break;
            }
        }

        @SuppressLint("MissingPermission")
        private void handleBluetoothConnected() {
            // The connected-device query runs 3500 ms after the ACL event on mMainHandler, so the
            // binding and WebRtc calls also run on that handler's thread.
            mMainHandler.postDelayed(() -> {
                if (mBluetoothHeadset == null) {
                    LogUtil.e("LiveViewActivity", "mBluetoothHeadset is null. Ensure it is initialized.");
                    return;
                }

                List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
                // With no connected headset devices, nothing changes and the earlier flag and
                // speaker mode stay as they were.
                if (!connectedDevices.isEmpty()) {
                    isBluetoothConnected = true;
                    onRequestSpeakerNormalExclude();
                    WebRtc webrtc = WebRtc.Companion.getInstance();
                    webrtc.setSpeakerMode(binding.speakerBtn.getState(), isBluetoothConnected);
                }
            }, 3500);
        }

        private void handleBluetoothDisconnected() {
            // Unlike the connect path, a disconnect updates the flag and speaker mode at once,
            // with no delay and no device query.
            isBluetoothConnected = false;
            onRequestSpeakerNormalExclude();
            WebRtc webrtc = WebRtc.Companion.getInstance();
            webrtc.setSpeakerMode(binding.speakerBtn.getState(), isBluetoothConnected);
        }
    }

    class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // The battery intent is passed unchanged to updateBatteryLevel.
            updateBatteryLevel(intent);
        }
    }
    // BGモザイク（背景をぼかす）
    private final BGMosaicState bgMosaicState = new BGMosaicState();
    private final BGMosaicProcessRetrackingState bgMosaicRocessRetrackingState = new BGMosaicProcessRetrackingState();
    private final BGMosaicProcessTargetMatchingState bgMosaicRocessTargetMatchingState = new BGMosaicProcessTargetMatchingState();

    private SegmentationManager mSegmentationManager;
    private TrackManager mTrackManager;

    /**
     * Non-null only after setReTrackRect accepts a matched rect; every rejected or failed match
     * resets it to null.
     */
    private RectF retrackRect = null; // 再トラッキングのためのRect

    /**
     * Cached by getTargetFeature so that getTargetFeatureInfo can report whether a target has been
     * built.
     */
    private TargetFeature currentTargetFeature;


    private class FeatureMatchingManagerDelegateImpl implements FeatureMatchingManagerDelegate {

        @Override
        public void setMatchingImage(Bitmap bitmap) {
        }

        @Override
        public void registerFeatureInfo(RectF rectInfo, List<? extends KeyPoint> keyPoints, Mat descriptor) {
        }

        @Override
        public TargetFeature getTargetFeature(int num) {
            // The feature is always built from the first entry of the repository list, whatever
            // value num has.
            PrivacyMaskTargetRepository.MosaicFeaturesData data = PrivacyMaskTargetRepository.INSTANCE.getMosaicFeaturesDataList().get(0);
            currentTargetFeature = new TargetFeature(data.getRectInfo(), data.getKeyPoints(), data.getDescriptor());
            return currentTargetFeature;
        }


        @Override
        public int getTargetFeatureInfo() {
            // Returns 0 until getTargetFeature has run once and 1 after that. The value reports
            // whether a feature exists, not how many.
            return currentTargetFeature == null ? 0 : 1;
        }

        @Override
        public void getMatching(PointF centerpos) {
        }

        @Override
        public void setReTrackRect(RectF matchedResult) {
            LogUtil.d("LiveViewActivity", ">>> setRetrackRect:"+matchedResult);
            // マチングしたRectを設定する
            mTrackManager.stop();
            if(mTrackManager.stopCameraStableCheck())
            {
                if(matchedResult != null)
                {
                    // Rectの幅と高さがともに0
                    if(matchedResult.left == matchedResult.right && matchedResult.top == matchedResult.bottom)
                    {
                        retrackRect = null;
                    }
                    // Rectの幅または高さが負
                    else if (matchedResult.left > matchedResult.right || matchedResult.top > matchedResult.bottom)
                    {
                        retrackRect = null;
                    }
                    else
                    {
                        // Only this branch moves the mosaic state to TrackingStart, so tracking
                        // restarts only from a rect with usable extents.
                        retrackRect = matchedResult;
                        bgMosaicState.setNext(BGMosaicState.Status.TrackingStart);
                    }

                }
                else{
                    retrackRect = null;
                }
            }
            else
            {
                retrackRect = null;
            }

            // The retracking state returns to None on every path, whether the rect was accepted or
            // not.
            bgMosaicRocessRetrackingState.setState(BGMosaicProcessRetrackingState.Status.None);
        }

        @Override
        public void matchingSucceeded(Bitmap bitmap, PointF centerPos) {
            LogUtil.d("LiveViewActivity", "MatchingSucceeded " + centerPos);
            if (mSegmentationManager != null) {
                // The matched frame and its center point go to segmentation only when a
                // SegmentationManager exists. Otherwise the success is only logged.
                mSegmentationManager.run(bitmap, centerPos);
            }
        }

        @Override
        public void matchingError() {
            LogUtil.d("LiveViewActivity", "MatchingError");
            // A failed match sets the target matching state back to None and leaves retrackRect
            // untouched.
            bgMosaicRocessTargetMatchingState.setState(BGMosaicProcessTargetMatchingState.Status.None);
        }

        @Override
        public void CameraStableCheckStart(int timeMsec) {
            // Starts the timed stability check whose result setReTrackRect later reads through
            // stopCameraStableCheck.
            mTrackManager.startCameraStableCheck(timeMsec);
        }

        @Override
        public Bitmap getTargetImage() {
            return null;
        }

        @Override
        public boolean getMatchingTestFlg() {
            return false;
        }

    }

    static class ConvertedNv21 {
        byte[] data;
        int width;
        int height;

        public ConvertedNv21(byte[] nv21, int width, int height) {
           // The array reference is stored as given, so later writes to the caller's array show
           // through this object.
           data  = nv21;
           this.width = width;
           this.height = height;
        }
    }
}
