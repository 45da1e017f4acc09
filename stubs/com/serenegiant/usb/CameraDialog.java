/*
 * Stand-in for com.serenegiant.usb.CameraDialog of the UVCCamera library (not served): only the
 * parent interface the activities implement.
 */
package com.serenegiant.usb;

public class CameraDialog {

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
