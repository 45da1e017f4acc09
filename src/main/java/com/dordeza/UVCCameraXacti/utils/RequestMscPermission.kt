/*
 * Asks the system to let this app use the USB device held in the ref. The answer arrives as a
 * broadcast with the USB_PERMISSION action, sent through a PendingIntent built with the caller's
 * flags.
 */
package com.dordeza.UVCCameraXacti.utils

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import kotlin.jvm.internal.Ref

fun requestMscPermission(
    procedure: FirmwareUpdateProcedure,
    flag: Int,
    isRequestPermission: Ref.BooleanRef,
    mUsbManager: UsbManager,
    device: Ref.ObjectRef<UsbDevice?>
) {
    val usbPermissionIntent = Intent("com.android.example.USB_PERMISSION").apply {
        // From Android 14 onward, the intent is tied to this app's package, which makes the
        // PendingIntent explicit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            setPackage(procedure.appContext.packageName)
        }
    }
    val mPermissionIntent = PendingIntent.getBroadcast(procedure.appContext, 0, usbPermissionIntent, flag)
    // Set before the request, so the pending state is already recorded when the system starts
    // handling it.
    isRequestPermission.element = true
    mUsbManager.requestPermission(device.element, mPermissionIntent)
}
