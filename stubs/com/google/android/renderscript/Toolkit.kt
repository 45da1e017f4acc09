/*
 * Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.android.renderscript),
 * a native library not served as a package: the conversions the app calls, done in Kotlin on
 * ARGB_8888 bitmaps.
 */
package com.google.android.renderscript

import android.graphics.Bitmap
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/** Part of an image: x from startX to endX - 1, y from startY to endY - 1. */
data class Range2d(val startX: Int, val endX: Int, val startY: Int, val endY: Int)

enum class YuvFormat { NV21 }

enum class BlendingMode { SRC }

object Toolkit {

    /** NV21 (BT.601, video range) to an ARGB_8888 bitmap of sizeX x sizeY. */
    fun yuvToRgbBitmap(inputArray: ByteArray, sizeX: Int, sizeY: Int, format: YuvFormat): Bitmap {
        val pixels = IntArray(sizeX * sizeY)
        for (y in 0 until sizeY) {
            for (x in 0 until sizeX) {
                val c = 1192 * max(0, (inputArray[y * sizeX + x].toInt() and 0xff) - 16)
                val vu = sizeX * sizeY + (y / 2) * sizeX + (x / 2) * 2
                val v = (inputArray[vu].toInt() and 0xff) - 128
                val u = (inputArray[vu + 1].toInt() and 0xff) - 128
                val r = clamp((c + 1634 * v) shr 10)
                val g = clamp((c - 833 * v - 400 * u) shr 10)
                val b = clamp((c + 2066 * u) shr 10)
                pixels[y * sizeX + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return bitmapOf(pixels, sizeX, sizeY)
    }

    /** Gaussian blur of the given radius (1..25) over the restriction, or the whole image. */
    fun blur(inputBitmap: Bitmap, radius: Int, restriction: Range2d?): Bitmap {
        require(radius in 1..25) { "radius must be 1..25: $radius" }
        val w = inputBitmap.width
        val h = inputBitmap.height
        val r = restriction ?: Range2d(0, w, 0, h)
        val sigma = radius / 2.5f + 0.6f
        val kernel = FloatArray(2 * radius + 1) { exp(-((it - radius) * (it - radius)) / (2 * sigma * sigma)) }
        val sum = kernel.sum()
        for (i in kernel.indices) kernel[i] /= sum
        val src = IntArray(w * h)
        inputBitmap.getPixels(src, 0, w, 0, 0, w, h)
        // rows first (whole rows the column pass reads), then columns inside the range
        val rows = src.copyOf()
        for (y in max(0, r.startY - radius) until min(h, r.endY + radius)) {
            for (x in r.startX until r.endX) {
                rows[y * w + x] = weigh(kernel, radius) { src[y * w + min(w - 1, max(0, x + it))] }
            }
        }
        val out = src.copyOf()
        for (y in r.startY until r.endY) {
            for (x in r.startX until r.endX) {
                out[y * w + x] = weigh(kernel, radius) { rows[min(h - 1, max(0, y + it)) * w + x] }
            }
        }
        return bitmapOf(out, w, h)
    }

    /** Bilinear resize to outputSizeX x outputSizeY (only the restriction is filled when given). */
    fun resize(inputBitmap: Bitmap, outputSizeX: Int, outputSizeY: Int, restriction: Range2d?): Bitmap {
        val w = inputBitmap.width
        val h = inputBitmap.height
        val src = IntArray(w * h)
        inputBitmap.getPixels(src, 0, w, 0, 0, w, h)
        val r = restriction ?: Range2d(0, outputSizeX, 0, outputSizeY)
        val out = IntArray(outputSizeX * outputSizeY)
        for (y in r.startY until r.endY) {
            val fy = max(0f, (y + 0.5f) * h / outputSizeY - 0.5f)
            val y0 = min(h - 1, fy.toInt())
            val y1 = min(h - 1, y0 + 1)
            val dy = fy - y0
            for (x in r.startX until r.endX) {
                val fx = max(0f, (x + 0.5f) * w / outputSizeX - 0.5f)
                val x0 = min(w - 1, fx.toInt())
                val x1 = min(w - 1, x0 + 1)
                val dx = fx - x0
                var pixel = 0
                for (shift in 0..24 step 8) {
                    fun ch(p: Int) = ((p ushr shift) and 0xff).toFloat()
                    val top = ch(src[y0 * w + x0]) * (1 - dx) + ch(src[y0 * w + x1]) * dx
                    val bottom = ch(src[y1 * w + x0]) * (1 - dx) + ch(src[y1 * w + x1]) * dx
                    pixel = pixel or (clamp((top * (1 - dy) + bottom * dy + 0.5f).toInt()) shl shift)
                }
                out[y * outputSizeX + x] = pixel
            }
        }
        return bitmapOf(out, outputSizeX, outputSizeY)
    }

    /** SRC: the source's pixels replace the destination's inside the restriction. */
    fun blend(mode: BlendingMode, sourceBitmap: Bitmap, destBitmap: Bitmap, restriction: Range2d?) {
        val w = sourceBitmap.width
        val h = sourceBitmap.height
        require(destBitmap.width == w && destBitmap.height == h) { "bitmaps differ in size" }
        val r = restriction ?: Range2d(0, w, 0, h)
        if (r.endX <= r.startX || r.endY <= r.startY) return
        val rw = r.endX - r.startX
        val pixels = IntArray(rw * (r.endY - r.startY))
        sourceBitmap.getPixels(pixels, 0, rw, r.startX, r.startY, rw, r.endY - r.startY)
        destBitmap.setPixels(pixels, 0, rw, r.startX, r.startY, rw, r.endY - r.startY)
    }

    private fun clamp(v: Int) = min(255, max(0, v))

    /** A mutable bitmap, as the Toolkit returns. */
    private fun bitmapOf(pixels: IntArray, w: Int, h: Int): Bitmap =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }

    private inline fun weigh(kernel: FloatArray, radius: Int, pixelAt: (Int) -> Int): Int {
        val acc = FloatArray(4)
        for (k in -radius..radius) {
            val p = pixelAt(k)
            for (c in 0 until 4) acc[c] += ((p ushr (8 * c)) and 0xff) * kernel[k + radius]
        }
        var pixel = 0
        for (c in 0 until 4) pixel = pixel or (clamp((acc[c] + 0.5f).toInt()) shl (8 * c))
        return pixel
    }
}
