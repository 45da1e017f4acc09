/*
 * Gives touch handling access to the live-view widget in use; getters for widgets that are absent
 * may return null.
 */
package com.dordeza.UVCCameraXacti.gesture.touch.adapter;

import android.view.TextureView;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;

public interface ILiveviewTouchAdapter {
    TextureView getTextureView();
    RtspSurfaceView getWirelessView();
    ProcessedView getProcessedView();
}
