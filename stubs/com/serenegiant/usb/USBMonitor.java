/*
 * Stand-in for com.serenegiant.usb.USBMonitor of the UVCCamera library (not served): describes the
 * attached (simulated) USB camera.
 */
package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;

public class USBMonitor {

    public static class UsbDeviceInfo {
        public String version;
    }

    public UsbDeviceInfo getDeviceInfo(UsbDevice device) {
        UsbDeviceInfo info = new UsbDeviceInfo();
        info.version = device != null ? device.getVersion() : null;
        return info;
    }
}
