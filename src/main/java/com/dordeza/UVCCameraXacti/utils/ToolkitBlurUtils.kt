/*
 * Converts YUV camera frames to bitmaps and blurs bitmaps with the RenderScript Toolkit,
 * optionally leaving one rectangle sharp. yuvToRgbBitmap encodes the frame to JPEG and decodes it
 * again. blur shrinks the image 32 times per side, blurs the small copy and scales it back up.
 * blurExceptRect calls blur and then copies the original pixels of the rectangle back over the
 * result. blurBitmap blurs at full resolution with the platform RenderScript API, creating and
 * destroying its own RenderScript context on each call.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.YuvImage
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.google.android.renderscript.BlendingMode
import com.google.android.renderscript.Range2d
import com.google.android.renderscript.Toolkit
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

object ToolkitBlurUtils {
    fun yuvToRgbBitmap(byteArr: ByteArray, width: Int, height: Int, format: Int): Bitmap {
        val yuvImage = YuvImage(byteArr, format, width, height, null)

        // Convert to Bitmap
        val out = ByteArrayOutputStream()
        // The whole frame is encoded at quality 100, and decoding those bytes gives an ARGB bitmap
        // of the same size; format must be a YUV layout that YuvImage accepts.
        yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, out)
        val imageBytes: ByteArray = out.toByteArray()
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    /**
     * 背景ぼかし処理
     * @param context コンテキスト
     * @param bitmap マスク画像
     * @param blurRadius ぼかし具合
     * @return ぼかし処理した画像
     */
    fun blur(context: Context, bitmap: Bitmap, blurRadius: Float): Bitmap {
        // ブラーのパフォーマンスは入力解像度に依存します。
        // パフォーマンスを向上させるには、ブラー効果を1/n
        // 適用する前に画像をダウンサンプリングします。次に、画像を元の次元に戻します。
        val h = (bitmap.height / 32.0f).toInt()
        // Integer truncation sets the reduced size, so a 1920x1080 input becomes 60x33 because
        // 1080/32 is 33.75.
        val w = (bitmap.width / 32.0f).toInt()
        // Filtering is off (nearest neighbour), which is enough because the small image is blurred
        // right after.
        val smallBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false)
        // The radius is divided by the same factor of 32 so the blur keeps its size relative to
        // the image, then clamped to 1..25, the radius range Toolkit.blur accepts; 320 gives 10,
        // anything under 64 gives 1 and anything from 832 up gives 25.
        var blurStrength = (blurRadius / 32.0f).toInt()
        if (blurStrength < 1) {
            blurStrength = 1
        } else if (blurStrength > 25) {
            // 馬鹿な値をフィルタリングします
            blurStrength = 25
        }

        // ブラー
        val blurredSmallBitmap = Toolkit.blur(smallBitmap, blurStrength, null)

        // ブラー後の画像をリサイズ
        return Toolkit.resize(blurredSmallBitmap, bitmap.getWidth(), bitmap.getHeight(), null)
    }

    /**
     * Runs ScriptIntrinsicBlur with an 8-bit four-channel element, so the bitmaps must hold four
     * bytes per pixel; the result is written through an Allocation backed by intpmap and then
     * copied back into it.
     */
    private fun blurBitmap(context: Context, otpmap : Bitmap, radius: Float): Bitmap {
        // オリジナル画像をコピーしたものに対し、ブラーをかける
        val intpmap = Bitmap.createBitmap(otpmap)

        // RenderScriptの生成
        val rs = RenderScript.create(context)

        // ガウシアンブラーを作成
        val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        // Bitmap to Allocation(input/output)
        val tpmIn = Allocation.createFromBitmap(rs, otpmap)
        val tpmOut = Allocation.createFromBitmap(rs, intpmap)

        // ブラー処理
        blur.setRadius(radius)
        blur.setInput(tpmIn)
        blur.forEach(tpmOut)

        // Allocation to Bitmap
        tpmOut.copyTo(intpmap)
        // Release RenderScript
        tpmIn.destroy()
        // Allocations and the script are destroyed before the RenderScript context that owns them.
        tpmOut.destroy()
        blur.destroy()
        rs.destroy()
        return intpmap
    }

    /**
     * The rectangle is clipped to the bitmap before blending; for example, left -10 and right 500
     * on a 400-pixel-wide image give an x range of 0 to 400. SRC blending replaces the pixels of
     * the blurred copy inside that range with the original pixels.
     */
    fun blurExceptRect(context: Context, bitmap: Bitmap, rect: Rect, blurRadius: Float): Bitmap {
        val blurBitmap = blur(context, bitmap, blurRadius)
        // Create the region.
        val region = Range2d(
            max(0, rect.left), min(bitmap.getWidth(), rect.right),
            max(0, rect.top), min(bitmap.getHeight(), rect.bottom)
        )
        // This blend will copy the original rectangle into the blurred bitmap.
        Toolkit.blend(BlendingMode.SRC, bitmap, blurBitmap, region)

        // Now blur is applied to the entire image *except* in the rectangle.
        return blurBitmap
    }
}
