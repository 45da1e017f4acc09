/*
 * Stand-in for com.serenegiant.usb.encoder.biz.AACEncodeConsumer of the customised UVCCamera
 * library (not served): keeps the audio state the app reports.
 */
package com.serenegiant.usb.encoder.biz;

import android.content.Context;

public class AACEncodeConsumer {
    private boolean micOff;
    private boolean wired;
    private boolean phoneCamera;
    private boolean ignoringCameraAudio;

    public AACEncodeConsumer(Context context) {
    }

    public void setAudioApplicationState(boolean micOff) { this.micOff = micOff; }

    public void setConnectionModeWiredState(boolean wired, boolean phoneCamera) {
        this.wired = wired;
        this.phoneCamera = phoneCamera;
    }

    public void setIgnoringCameraAudio(boolean ignoringCameraAudio) { this.ignoringCameraAudio = ignoringCameraAudio; }
}
