/*
 * Keeps one shared NV21 frame that shows firmware-update progress, decoded from PNG assets and
 * scaled to the stream size. createImage must run first because it stores the context that
 * loadImage reads. updateImage then swaps to another asset only when the progress bucket changes.
 * release clears only the updating flag and leaves the last frame in place.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

class FirmwareUpdatingImage {
    companion object {
        @Volatile private var mInstance: FirmwareUpdatingImage? = null
        /**
         * The instance is created lazily, and the second null check inside the lock keeps two
         * racing callers from making two instances.
         */
        val instance: FirmwareUpdatingImage
            get() {
                if (mInstance == null) {
                    synchronized(this) {
                        if (mInstance == null) {
                            mInstance =
                                FirmwareUpdatingImage()
                        }
                    }
                }
                return mInstance!!
            }
    }
    private var currentFileName: String = ""
    private var areaSize = 0
    private lateinit var appContext: Context
    lateinit var image: ByteArray
        private set
    var isFirmwareUpdating = false
        private set

    fun createImage(width: Int, height: Int,context: Context) {
        this.appContext = context
        loadImage(width, height, "LiveUpdating_00.png")
        isFirmwareUpdating = true
    }
    fun updateImage(percentage: Double, width: Int, height: Int) {
        val percent = percentage.toInt()
        // The percentage is truncated, so 49.9 picks the 25 image; 96 and above, and any negative
        // value, fall to the 100 image.
        val filename = when (percent) {
            in 0..24 -> {
                "LiveUpdating_00.png"
            }
            in 25..49 -> {
                "LiveUpdating_25.png"
            }
            in 50..74 -> {
                "LiveUpdating_50.png"
            }
            in 75..95 -> {
                "LiveUpdating_75.png"
            }
            else -> {
                "LiveUpdating_100.png"
            }
        }
        if (currentFileName != filename) loadImage(width, height, filename)

    }
    private fun loadImage(width: Int, height: Int,filename: String) {
        try {
            // A missing or unreadable asset throws IOException, which is rethrown unchecked below.
            appContext.assets.open(filename).use { bitmap ->
                val original: Bitmap = BitmapFactory.decodeStream(bitmap)
                bitmap.close()
                val scaled: Bitmap = Bitmap.createScaledBitmap(original, width, height, false)
                image= OverlayView.bitmapToNv21(scaled)
                scaled.recycle()
            }
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
        areaSize = width * height
        this.currentFileName= filename
    }
    fun release() {
        isFirmwareUpdating = false
    }
}
