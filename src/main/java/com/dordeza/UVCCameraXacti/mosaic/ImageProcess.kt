/*
 * Bitmap helpers built on Canvas and OpenCV: blurring outside a rectangle, cropping, Gaussian blur
 * and red outlining. backgroundBlur chains them, blurring the whole frame and then pasting a sharp
 * crop of the rectangle back in place. None of these functions draws onto its input bitmap.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.roundToInt
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class ImageProcess {
    companion object {
        /**
         * Rounds rect to whole pixels and clamps it to the image, e.g. (10.4, 20.6, 300.5, 250.2)
         * becomes (10, 21, 301, 250); the sharp crop is pasted only when the rounded rect has
         * positive width and height.
         */
        fun backgroundBlur(image: Bitmap, rect: RectF): Bitmap? {
            // 矩形の外側をぼかす
            val blurimage = image.blur(101) ?: return null
            val rect_round = RectF(
                rect.left.roundToInt().coerceAtLeast(0).toFloat(),
                rect.top.roundToInt().coerceAtLeast(0).toFloat(),
                rect.right.roundToInt().coerceAtMost(image.width).toFloat(),
                rect.bottom.roundToInt().coerceAtMost(image.height)
                    .toFloat()
            )
            if (image.width < rect_round.left + rect_round.width()) {
                rect_round.right = image.width.toFloat()
            }
            if (image.height < rect_round.top + rect_round.height()) {
                rect_round.bottom = image.height.toFloat()
            }
            val resultImage =
                Bitmap.createBitmap(image.width, image.height, image.config)
            val canvas = Canvas(resultImage)
            canvas.drawBitmap(blurimage, 0f, 0f, null)

            if (rect_round.width() > 0f && rect_round.height() > 0f) {
                canvas.drawBitmap(image.trim(rect_round), null, rect_round, null)
            }

            return resultImage
        }

        /**
         * Edges are truncated to Int; createBitmap throws when the region leaves the bitmap or has
         * no width or height.
         */
        fun Bitmap.trim(rect: RectF): Bitmap {
            return Bitmap.createBitmap(
                this,
                rect.left.toInt(),
                rect.top.toInt(),
                rect.width().toInt(),
                rect.height().toInt()
            )
        }

        fun Bitmap.blur(radius: Int): Bitmap {
            // Convert Bitmap to Mat
            var mat = Mat()
            Utils.bitmapToMat(this, mat)

            // Validate the radius to ensure it is an odd number
            val validRadius = if (radius % 2 == 1) radius else radius + 1
            // Zero lets OpenCV derive sigma from the kernel size.
            val sigma = 0.0 // You can also compute sigma based on the radius if needed

            // Apply Gaussian blur
            val blurredMat = Mat()
            Imgproc.GaussianBlur(
                mat,
                blurredMat,
                Size(validRadius.toDouble(), validRadius.toDouble()),
                sigma
            )

            // Convert back to Bitmap
            val resultBitmap = Bitmap.createBitmap(this.width, this.height, this.config)
            Utils.matToBitmap(blurredMat, resultBitmap)

            // Release Mat resources
            mat.release()
            blurredMat.release()

            return resultBitmap
        }

        /**
         * The source is copied onto a new ARGB_8888 bitmap of the same size before the 2-pixel red
         * outline is drawn over it.
         */
        fun drawRect(image: Bitmap, rect: RectF): Bitmap {
            val rectangleImage =
                Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(rectangleImage)

            val paint = Paint().apply {
                color = Color.RED
                style = Paint.Style.STROKE // 枠線のみ
                strokeWidth = 2f // 枠線の太さ
            }

            canvas.drawBitmap(
                image, 0f, 0f, null
            )
            canvas.drawRect(rect, paint)
            return rectangleImage
        }
    }
}
