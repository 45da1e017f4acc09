/*
 * Shows the device's storage usage on a screen with a toolbar whose back arrow closes it. On
 * creation, the activity inflates its main layout and a separate storage layout. It reads the
 * total and free space of the external storage directory through StatFs and converts both to whole
 * gigabytes. It writes the used and total figures into the storage layout's text, then adds that
 * layout into the main settings container. A popup layout is also inflated, and the activity
 * registers as a popup dismiss listener, but neither leads to any further action here.
 */
package com.dordeza.UVCCameraXacti.ui.deviceInformation

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityDeviceInformationBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutStorageInformationBinding
import com.dordeza.UVCCameraXacti.utils.LogUtil

class DeviceInformationActivity : AppCompatActivity(), PopupWindow.OnDismissListener {
    private var DEBUG = false
    private val TAG = "DeviceInformationActivity"

    private lateinit var mBinding: ActivityDeviceInformationBinding
    private lateinit var mStorageInformationBinding: LayoutStorageInformationBinding
    private lateinit var mPopupBinding: LayoutPopupViewBinding

    /**
     * Values are in whole gigabytes, already rounded down by bytesToGigabytes.
     */
    data class StorageStats(
        val totalSpace: Long,
        val freeSpace: Long,
        val usedSpace: Long
    )

    /**
     * Used space is worked out in bytes before conversion, so the rounded values need not add up:
     * a total of 10.2 GiB with 4.9 GiB free gives total 10, free 4 and used 5 (from 5.3 GiB), not
     * 6.
     */
    private fun getStorageStats(): StorageStats {
        val externalStorageDir = Environment.getExternalStorageDirectory()
        val stat = StatFs(externalStorageDir.path)

        val totalSpaceBytes = stat.totalBytes
        val freeSpaceBytes = stat.freeBytes
        val usedSpaceBytes = totalSpaceBytes - freeSpaceBytes

        return StorageStats(
            bytesToGigabytes(totalSpaceBytes),
            bytesToGigabytes(freeSpaceBytes),
            bytesToGigabytes(usedSpaceBytes)
        )
    }

    /**
     * Integer division rounds down, so anything under 1 GiB shows as 0, and 3.99 GiB shows as 3.
     */
    private fun bytesToGigabytes(bytes: Long): Long {
        // 1024³ is 1073741824, which still fits in an Int, and the division is done in Long
        // because bytes is a Long.
        val gigabyte = 1024 * 1024 * 1024
        val giga_bytes = bytes / gigabyte
        return giga_bytes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityDeviceInformationBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mStorageInformationBinding = LayoutStorageInformationBinding.inflate(layoutInflater)
        // Inflated against the main root only for its layout parameters; it is not attached.
        mPopupBinding = LayoutPopupViewBinding.inflate(layoutInflater, mBinding.root, false)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar_camera_settings)
        setSupportActionBar(mToolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
            // The navigation arrow ends the activity instead of using the default up navigation.
            mToolbar.setNavigationOnClickListener { v: View? -> finish() }
        }

        // Set Storage
        var storageStats: StorageStats = getStorageStats()
        // The string resource receives the used value first and the total second.
        mStorageInformationBinding.usedTvContent.setText(getString(R.string.settings_storage_content,storageStats.usedSpace, storageStats.totalSpace))

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The storage layout was inflated without a parent, so it is given wrap-content parameters
        // before it is added.
        mStorageInformationBinding.layoutStorageInformation.layoutParams = layoutParams

        mBinding.layoutCameraSettings.addView(mStorageInformationBinding.layoutStorageInformation)
    }

    override fun onDismiss() {
    }

    override fun onDestroy() {
        super.onDestroy()
        if (DEBUG) LogUtil.i(TAG, "onDestroy()")
    }

    override fun onStart() {
        super.onStart()
        if (DEBUG) LogUtil.d(TAG, "onStart()")
    }

    override fun onResume() {
        super.onResume()
        if (DEBUG) LogUtil.d(TAG, "onResume()")
    }

    override fun onPause() {
        super.onPause()
        if (DEBUG) LogUtil.d(TAG, "onPause()")
    }
}
