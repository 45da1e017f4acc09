/*
 * Turns USB attach, detach and permission-result broadcasts into calls on a single listener. The
 * caller sets the listener, calls registerReceiver to start getting events and unregisterReceiver
 * to stop. Unregistering a receiver that is not registered throws IllegalArgumentException. Events
 * that arrive while no listener is set are only logged, or dropped if they are permission results.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

class UsbEventHandler(private val context: Context) {
    private val TAG = "UsbEventHandler"
    /**
     * A permission result reaches this receiver only when the intent used for the permission
     * request carries this same action.
     */
    private val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"

    /**
     * Null until setUsbEventListener is called; a later call replaces the earlier listener.
     */
    private var usbEventListener: UsbEventListener? = null

    /**
     * ブロードキャストレシーバー
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var device: UsbDevice?
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    // On API 33 and later the typed getParcelable is used and older versions use
                    // the deprecated call; a missing extra gives a null device, which is still
                    // passed on.
                    device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.extras?.getParcelable(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
                    }
                    LogUtil.d(TAG, "USBデバイスが挿入されました: $device")
                    usbEventListener?.let {
                        it.onUsbAttached(device)
                    }
                }

                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.extras?.getParcelable(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
                    }
                    LogUtil.d(TAG, "USBデバイスが取り外されました: $device")
                    usbEventListener?.let {
                        it.onUsbDetached(device)
                    }
                }

                ACTION_USB_PERMISSION -> {
                    // Defaults to false when the grant flag is missing.
                    val result = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    usbEventListener?.let {
                        it.onUSBPermission(result)
                    }
                }
            }
        }
    }

    /**
     * USBイベントリスナーの設定
     * @param listener リスナー
     */
    fun setUsbEventListener(listener: UsbEventListener) {

        this.usbEventListener = listener
    }

    /**
     * USB変更のBroadcastをレシーバーに登録
     */
    fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction(ACTION_USB_PERMISSION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The not-exported flag stops other apps from sending to this receiver, while system
            // broadcasts such as attach and detach still arrive.
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(usbReceiver, filter)
        }
    }

    /**
     * USB変更のBroadcastをレシーバーから削除
     */
    fun unregisterReceiver() {
        context.unregisterReceiver(usbReceiver)
    }

    /**
     * With no handler given, the receiver is called on the main thread, so these callbacks run
     * there too.
     */
    interface UsbEventListener {
        fun onUsbAttached(device: UsbDevice?)
        fun onUsbDetached(device: UsbDevice?)
        fun onUSBPermission(isAccepted: Boolean)
    }
}
