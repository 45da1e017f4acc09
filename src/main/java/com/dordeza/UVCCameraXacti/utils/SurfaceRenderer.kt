/*
 * Draws bitmaps onto a SurfaceView on Default-dispatcher coroutines, scaled to fit, centred, and
 * with black filling the rest. updateBitmap stores the newest frame in pendingBitmap under
 * updateLock and then calls drawPendingBitmap. The isDrawing flag keeps to one draw at a time. The
 * surface callback creates a fresh scope when the surface appears and cancels it when the surface
 * goes, so queued work does not outlive the surface. A renderer built as a remote-pointer view
 * ignores frames unless isRemotePointerMode is on.
 */
package com.dordeza.UVCCameraXacti.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.view.SurfaceHolder
import android.view.SurfaceView

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SurfaceRenderer @JvmOverloads constructor(surfaceView: SurfaceView, isRemotePointerView: Boolean = false) {

    private val holder = surfaceView.holder
    @Volatile private var pendingBitmap: Bitmap? = null
    @Volatile var isDrawing = false
    private val updateLock = ReentrantLock()
    var isRemotePointerMode = false
    private val isRemotePointerSurfaceView = isRemotePointerView

    /**
     * A var because surfaceCreated replaces it; once surfaceDestroyed has cancelled it, that scope
     * launches nothing.
     */
    private var scope =  CoroutineScope(Dispatchers.Default)

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                scope = CoroutineScope(Dispatchers.Default)
                isDrawing = false
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                scope.cancel()
            }

        })
    }


    fun updateBitmap(bitmap: Bitmap) {
        // Frames that arrive while the surface is invalid are dropped, not queued.
        if (this.holder.surface.isValid) {
            // A remote pointer view only draws while remote pointer mode is on
            if (isRemotePointerSurfaceView && !isRemotePointerMode) {
                return
            }
        }else{
            return
        }

        scope.launch {
            // tryLock fails while a draw holds the lock, so that frame is discarded instead of
            // making this coroutine wait.
            if (this@SurfaceRenderer.updateLock.tryLock()) {
                try {
                    pendingBitmap = bitmap
                } finally {
                    updateLock.unlock()
                }
                drawPendingBitmap()
            }
        }
    }

    private fun drawPendingBitmap() {
        // While a draw is in flight, further calls return at once, and that draw uses whatever is
        // in pendingBitmap once it gets the lock.
        if (isDrawing) return

        isDrawing = true
        scope.launch {
            if(!this@SurfaceRenderer.holder.surface.isValid){
                // Cleared before leaving so a later frame can still start a draw.
                isDrawing = false
                return@launch
            }
            updateLock.withLock {
                val bitmap = pendingBitmap ?: run {
                    isDrawing = false
                    return@withLock
                }
                val canvas = holder.lockCanvas()
                if (canvas != null) {
                    try {
                        val viewWidth = canvas.width
                        val viewHeight = canvas.height
                        val bitmapWidth = bitmap.width
                        val bitmapHeight = bitmap.height

                        // Example: a 1920x1080 canvas and a 640x480 bitmap give scaleX 3.0 and
                        // scaleY 2.25. Taking the smaller, 2.25, yields 1440x1080, so left is 240
                        // and top is 0.
                        val scaleX = viewWidth.toFloat() / bitmapWidth
                        val scaleY = viewHeight.toFloat() / bitmapHeight
                        val scale = min(scaleX, scaleY)

                        val scaledWidth = bitmapWidth * scale
                        val scaledHeight = bitmapHeight * scale
                        val left = (viewWidth - scaledWidth) / 2
                        val top = (viewHeight - scaledHeight) / 2

                        // Fills the letterbox bars and erases whatever the last frame left outside
                        // the new image.
                        canvas.drawColor(Color.BLACK)

                        // Scales about the origin first and then shifts by the offset, so the
                        // translation itself is not scaled.
                        val matrix = Matrix().apply {
                            postScale(scale, scale)
                            postTranslate(left, top)
                        }

                        canvas.drawBitmap(bitmap, matrix, null)
                    } finally {
                        // Posts the canvas even if drawing throws, because a canvas left locked
                        // makes later lockCanvas calls fail.
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
                // Cleared under the lock so the same frame is not drawn twice.
                pendingBitmap = null
                isDrawing = false
            }
        }
    }

    fun drawBlackBackground() {
        scope.launch {
            // Skips the isValid check; a null canvas from an unavailable surface means nothing is
            // drawn.
            val canvas = holder.lockCanvas()
            if (canvas != null) {
                try {
                    canvas.drawColor(Color.BLACK)
                } finally {
                    holder.unlockCanvasAndPost(canvas)
                }
            }
        }
    }
}
