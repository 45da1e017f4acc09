/*
 * Runs ML Kit QR-code detection on NV21 camera frames and reports each decoded code's box, text
 * and timestamps to a ResultListener. scanBarcodes skips a frame while a previous one is still
 * being processed. It starts a worker thread that builds an InputImage and waits on a latch for
 * the asynchronous ML Kit task. It then converts the results and calls back on that worker thread.
 * A helper that cuts a rectangle out of an NV21 buffer is also kept.
 */
package com.dordeza.UVCCameraXacti.utils

import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.os.SystemClock
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.CountDownLatch

class BarcodeUtils(listener: ResultListener) {
    companion object {
        private const val TAG = "BarcodeUtils"

        private const val DEBUG = false

        /**
         * Divisor applied to the frame size to get the detection region; at 1 the region is the
         * whole frame.
         */
        const val RATIO = 1
    }


    interface ResultListener {
        fun onDetect(detectResult: List<DetectResult>)
    }

    private var resultListener: ResultListener? = null

    /**
     * Cleared just before onDetect is called, so frames arriving during detection are skipped
     * rather than queued.
     */
    private var mIsDetecting = false    //検出処理中フラグ

    init {
        LogUtil.d(TAG, "constructor")
        resultListener = listener
    }

    /**
     * バーコード検出処理
     * @param src バイトデータ
     * @param width 画像ソースの横幅
     * @param height 画像ソースの縦幅
     */
    fun scanBarcodes(src: ByteArray, width: Int, height: Int) {
        if (mIsDetecting) {
            return
        }

        mIsDetecting = true
        Thread {
            val latch =
                CountDownLatch(1) //カウンタを1で初期化。通過できるスレッドの数になる。ゼロになるまでスレッドは受け入れられる
            val start = SystemClock.uptimeMillis()
            // 検出領域のサイズ計算
            val barcodesWidth = width / RATIO  // 検出領域の幅
            val barcodesHeight = height / RATIO  // 検出領域の高さ
            // Centres the region in the frame; with RATIO 1 both offsets are 0. With RATIO 2 and a
            // 1280-wide frame, the region is 640 wide and offsetX is 320.
            val offsetX = (width - barcodesWidth) / 2  // 中央に配置するためのオフセットX
            val offsetY = (height - barcodesHeight) / 2  // 中央に配置するためのオフセットY
            // バーコード解析
            val tTehnceStart = SystemClock.uptimeMillis()

            // NV21 形式
            val previewFormat = ImageFormat.NV21
            //  src は既に NV21 フォーマットのバイトデータ
            val image = InputImage.fromByteArray(
                src,
                barcodesWidth,
                barcodesHeight,
                0,
                previewFormat
            )
            val tTehnceEnd = SystemClock.uptimeMillis()
            // Only QR codes are requested, and a new scanner client is created for every frame.
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
            // Get a BarcodeScanner using ML Kit Barcode Scanner API
            val detector =
                BarcodeScanning.getClient(options)
            // `image` is a InputImage object
            val detectResult: MutableList<DetectResult> = mutableListOf()
            // 検出されたバーコード一覧
            var barcodesList: List<Barcode> = mutableListOf()
            // The latch blocks this worker until either listener fires. On failure, barcodesList
            // stays empty and onDetect still runs with an empty list.
            val result = detector.process(image)
                .addOnSuccessListener { barcodes ->
                    barcodesList = barcodes
                    latch.countDown()
                }
                .addOnFailureListener {
                    latch.countDown()
                }
            latch.await()
            detector.close()
            for (barcode in barcodesList) {
                val bounds: Rect? = barcode.boundingBox
                val corners: Array<Point>? = barcode.cornerPoints
                val rawValue: String? = barcode.rawValue
                val valueType = barcode.valueType
                // See API reference for complete list of supported types
                if (bounds != null && rawValue != null) {
                    val successData = DetectResult(
                        bounds, //Rect
                        rawValue,
                        DateUtils.utcTimestamp,
                        System.currentTimeMillis()
                    )
                    // Shifts the box from region coordinates back into full-frame coordinates.
                    successData.rect.offset(offsetX, offsetY);
                    detectResult.add(successData)
                }
            }
            mIsDetecting = false
            resultListener?.onDetect(detectResult)
            val end = SystemClock.uptimeMillis()
        }.start()
    }

    /**
     * バイト配列から指定した領域をクロップする
     */
    private fun cropByteArray(src: ByteArray, width: Int, height: Int, cropRect: Rect): ByteArray {
        // クロップ領域の位置とサイズ
        val left = (cropRect.left * 2) / 2
        val top = (cropRect.top * 2) / 2
        val cropWidth = (cropRect.width() * 2) / 2
        val cropHeight = (cropRect.height() * 2) / 2

        // The output follows the NV21 layout: a cropWidth×cropHeight luma plane plus half as many
        // interleaved chroma bytes. For example, 100×50 gives 5000 + 2500 = 7500 bytes.
        val ySize = cropWidth * cropHeight
        val uvSize = ySize shr 1
        val croppedData = ByteArray(ySize + uvSize)

        // Y成分のコピー元・コピー先
        var srcOffset = top * width + left
        var dstOffset = 0

        // UV成分のコピー元・コピー先 (NV21では UVはインターリーブされている)
        var uvSrcOffset = width * height + left
        var uvDstOffset = ySize - (top / 2) * cropWidth

        for (y in top until (top + cropHeight)) {
            // Y成分のコピー
            System.arraycopy(src, srcOffset, croppedData, dstOffset, cropWidth)
            srcOffset += width
            dstOffset += cropWidth
            // NV21 shares each chroma row between two luma rows, so a chroma row is copied only on
            // even source rows.
            if ((y and 1) == 0) {
                // UV成分をコピー (UVデータは1行おき)
                System.arraycopy(src, uvSrcOffset, croppedData, uvDstOffset, cropWidth)
                uvSrcOffset += width
                uvDstOffset += cropWidth
            }
        }

        return croppedData
    }
}
