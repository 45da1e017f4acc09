/*
 * Companion-object helpers that turn NV21 camera frames into OpenCV Mats or Bitmaps, blur them,
 * draw AKAZE keypoints, read descriptor bytes from disk, and detect or match features.
 * getFeatureRect chains yuvToBmp into FeatureProcessor.getFeatureWith, and extractFeatures hands
 * FeatureProcessor two paths built under a base folder. No state is shared between calls, and each
 * method allocates its own Mats.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.RectF

import com.google.android.renderscript.Toolkit
import com.google.android.renderscript.YuvFormat
import com.dordeza.UVCCameraXacti.utils.LogUtil

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import org.opencv.core.CvType
import org.opencv.core.KeyPoint
import org.opencv.core.Mat
import org.opencv.core.MatOfDMatch
import org.opencv.core.MatOfKeyPoint
import org.opencv.core.Scalar
import org.opencv.features2d.AKAZE
import org.opencv.features2d.DescriptorMatcher
import org.opencv.features2d.Features2d
import org.opencv.imgproc.Imgproc

class MosaicItems {

    companion object {

        private val TAG = "MosaicItems"
        private const val DEBUG = false

        /**
         * NV21 stores a full-size Y plane followed by an interleaved VU plane of half height, so
         * the single-channel Mat has height * 3 / 2 rows. For example, 1280x720 gives 1080 rows of
         * 1280 bytes, and data must cover that many bytes.
         */
        fun yuvToMat(data: ByteArray, width: Int, height: Int): Mat {
            val yuvMat = Mat(height + height / 2, width, CvType.CV_8UC1)
            yuvMat.put(0, 0, data)

            val rgbMat = Mat()
            Imgproc.cvtColor(yuvMat, rgbMat, Imgproc.COLOR_YUV2RGB_NV21)

            // Only the intermediate Mat is released here; the caller owns the returned RGB Mat.
            yuvMat.release()
            return rgbMat
        }

        fun yuvToBmp(yuvData: ByteArray, width: Int, height: Int): Bitmap {
            return Toolkit.yuvToRgbBitmap(yuvData, width, height, YuvFormat.NV21)
        }

        /**
         * Returns a Bitmap, not a Mat. An even strength is raised by one because the kernel side
         * must be odd, so 4 becomes 5 and 0 becomes 1. Sigma 0.0 lets OpenCV derive the spread
         * from the kernel size.
         */
        fun matToBlurredMat(rgbMat: Mat, strength: Int) : Bitmap {
            val blurredMat = Mat()
            // Gaussian kernel size must be odd
            val odstrength = if (strength % 2 == 1) strength else strength + 1

            Imgproc.GaussianBlur(rgbMat, blurredMat, org.opencv.core.Size(odstrength.toDouble(), odstrength.toDouble()), 0.0)

            // matToBitmap needs a Bitmap with exactly the Mat's columns and rows.
            val blurredBitmap = Bitmap.createBitmap(blurredMat.cols(), blurredMat.rows(), Bitmap.Config.ARGB_8888)
            org.opencv.android.Utils.matToBitmap(blurredMat, blurredBitmap)

            blurredMat.release()
            return blurredBitmap
        }

        /**
         * AKAZE keypoints are drawn with the first colour channel at 255. DRAW_RICH_KEYPOINTS
         * draws each point as a circle sized to its scale, with a line showing its orientation.
         */
        fun detectAndDisplayFeatures(image: Mat): Bitmap {
            // Feature detection
            var keypoints = MatOfKeyPoint()
            val akaze = AKAZE.create()
            akaze.detect(image, keypoints)

            val outputMat = Mat()
            org.opencv.features2d.Features2d.drawKeypoints(image, keypoints, outputMat, Scalar(255.0, 0.0, 0.0), Features2d.DrawMatchesFlags_DRAW_RICH_KEYPOINTS)

            val outputBitmap = Bitmap.createBitmap(outputMat.cols(), outputMat.rows(), Bitmap.Config.ARGB_8888)
            org.opencv.android.Utils.matToBitmap(outputMat, outputBitmap)
            return outputBitmap
        }



        /**
         * The fixed names are appended directly to path, so path must already end with a
         * separator. Any exception is printed and turned into a null result.
         */
        fun extractFeatures(path: String) : Mat? {

            try {
                val destj = path.plus("Xacti Pro/image1.jpg")
                val desti = path.plus("Xacti Pro/imageOut1")

                return FeatureProcessor.extractFeatures(destj, desti);

            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Reads the whole file into a buffer sized by its length (cast to Int) and puts those
         * bytes into the Mat from the origin. On an IOException the trace is printed and the Mat
         * is returned without the file data.
         */
        fun loadDescriptors(filePath: String?): Mat {
            var matOfDescriptors = Mat()

            val file = File(filePath)
            var buffer = ByteArray(file.length().toInt())
            try {
                val fis = FileInputStream(file)
                fis.use {
                    it.read(buffer)
                }

                matOfDescriptors = Mat(1, buffer.size, CvType.CV_8UC1)
                matOfDescriptors.put(0, 0, buffer)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return matOfDescriptors
        }


        /**
         * The empty Mat passed as the mask means the whole image is searched. Descriptors are
         * computed but only the keypoints are returned.
         */
        fun detectFeatures(image: Mat?): MatOfKeyPoint {
            val akaze = AKAZE.create()
            val keypoints = MatOfKeyPoint()
            val descriptors = Mat()

            akaze.detectAndCompute(image, Mat(), keypoints, descriptors)

            return keypoints
        }

        /**
         * Hamming distance suits binary descriptors such as the ones AKAZE produces.
         */
        fun matchDescriptors(descriptors1: Mat?, descriptors2: Mat?) {
            val matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING)
            val matches = MatOfDMatch()

            matcher.match(descriptors1, descriptors2, matches)
        }

        /**
         * Width and height are taken from edges truncated one at a time. For example, left 10.7
         * and right 650.2 give 650 - 10 = 640. nv21Yuv must be a frame of exactly that size. The
         * pair from getFeatureWith is returned unchanged after its sizes are logged.
         */
        fun getFeatureRect(nv21Yuv: ByteArray, rect: RectF) : Pair<List<KeyPoint>, Bitmap?> {
            val bmpRes = yuvToBmp(nv21Yuv, rect.right.toInt()-rect.left.toInt(), rect.bottom.toInt()-rect.top.toInt())
            val featureWith = FeatureProcessor.getFeatureWith(bmpRes, rect)
            val (keypoints, descriptors) = featureWith

            LogUtil.d("KeyPoints", "Number of keypoints: ${keypoints.size}")

            if (descriptors != null) {
                LogUtil.d("Descriptors", "Descriptors Bitmap size: ${descriptors.width}x${descriptors.height}")
            } else {
                LogUtil.d("Descriptors", "No descriptors found.")
            }


            return featureWith
        }

    }
}
