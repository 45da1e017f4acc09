/*
 * Wraps exactly one live-view widget, picked by its runtime type, so touch code can fetch it
 * through three getters.
 */
package com.dordeza.UVCCameraXacti.gesture.touch.adapter;

import android.view.TextureView;
import android.view.View;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.serenegiant.usb.widget.UVCCameraTextureView;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;

public class GestureLiveviewTouchAdapterImpl implements ILiveviewTouchAdapter {
    RtspSurfaceView mWirelessView;
    UVCCameraTextureView mUVCCameraView;
    ProcessedView mProcessedView;

    /**
     * Only one field takes the view and the other two are nulled, so callers know the source by
     * which getter is non-null.
     */
    public GestureLiveviewTouchAdapterImpl(View view) {
        if (view instanceof UVCCameraTextureView) {
            mUVCCameraView = (UVCCameraTextureView) view;
            mWirelessView = null;
            mProcessedView = null;
        } else if (view instanceof RtspSurfaceView) {
            mUVCCameraView = null;
            mWirelessView = (RtspSurfaceView) view;
            mProcessedView = null;
        } else if (view instanceof ProcessedView) {
            mUVCCameraView = null;
            mWirelessView = null;
            mProcessedView = (ProcessedView) view;
        } else {
            // Any other View type fails at construction instead of leaving all three getters null.
            throw new IllegalArgumentException("Unsupported view type");
        }
    }

    @Override
    public TextureView getTextureView() {
        // Non-null only when built from a UVCCameraTextureView, and returned through its
        // TextureView supertype.
        return mUVCCameraView;
    }

    @Override
    public RtspSurfaceView getWirelessView() {
        return mWirelessView;
    }

    @Override
    public ProcessedView getProcessedView() { return mProcessedView; }
}
