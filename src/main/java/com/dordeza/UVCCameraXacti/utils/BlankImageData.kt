/*
 * Builds a placeholder video frame: an asset picture scaled to fit and centred on black at the
 * requested size, then converted to NV21 through OverlayView.bitmapToNv21. The bytes are exposed
 * through data, and reCreate rebuilds them only when the width or height changes.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import java.io.IOException

class BlankImageData constructor(width: Int, height: Int, context: Context) {
    var imageWidth = 0
    var imageHeight = 0

    private lateinit var nv21Data: ByteArray
    /**
     * Pixel count of the last built frame. reCreate compares imageWidth and imageHeight instead,
     * so 640×480 and 480×640 count as different sizes and a rebuild happens.
     */
    private var ySize: Int = 0

    init {
        ySize = width * height
        imageWidth = width
        imageHeight = height

        create(width, height, context)
    }

    private fun create(width: Int, height: Int, context: Context) {
        imageWidth = width
        imageHeight = height

        try {
            context.assets.open("blank4_pause2.png").use { ims ->
                val rawImage: Bitmap = BitmapFactory.decodeStream(ims)

                // アスペクト比を維持しながら画像をリサイズ
                val originalWidth = rawImage.width.toFloat()
                val originalHeight = rawImage.height.toFloat()
                val aspectRatio = originalWidth / originalHeight

                var newWidth: Int
                var newHeight: Int

                // Fits by the tighter side: a 400×300 picture in 1280×720 has ratio 1.33, below
                // 1.78, so it becomes 960×720 placed at left 160, top 0.
                if (aspectRatio > width.toFloat() / height.toFloat()) {
                    newWidth = width
                    newHeight = (width / aspectRatio).toInt()
                } else {
                    newHeight = height
                    newWidth = (height * aspectRatio).toInt()
                }

                val resizedImage = Bitmap.createScaledBitmap(rawImage, newWidth, newHeight, true)

                // 黒背景のBitmapを作成
                val outputBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(outputBitmap)

                // 黒背景を描画
                canvas.drawColor(Color.BLACK)

                // 中央に画像を配置
                val left = (width - newWidth) / 2f
                val top = (height - newHeight) / 2f
                canvas.drawBitmap(resizedImage, left, top, null)

                // NV21フォーマットに変換
                nv21Data = OverlayView.bitmapToNv21(outputBitmap)
            }

        } catch (e: IOException) {
            // A missing or unreadable asset surfaces as an unchecked exception from the
            // constructor or from reCreate.
            throw RuntimeException(e)
        }

        ySize = width * height
    }

    fun reCreate(width: Int, height: Int, context: Context) {
        if (width != imageWidth || height != imageHeight) {
            // サイズが変わった場合のみ再生成
            create(width, height, context)
        }
    }

    /**
     * Returns the same array each time, so callers that change it change the stored frame.
     */
    val data: ByteArray
        get() = nv21Data
}
