/*
 * Wraps OpenCV AKAZE detection and descriptor matching for Android bitmaps and image files, and
 * converts keypoints and matches to and from plain lists and maps. A typical path extracts region
 * features with getFeatureWith, matches descriptors with findGoodMatches or findMatches, rebuilds
 * DMatch objects from numeric lists, and renders them with drawMatchesBetweenImages. All functions
 * sit in the companion object, keep no state, and create a fresh detector or matcher on every
 * call.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.RectF
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import org.opencv.android.Utils
import org.opencv.core.DMatch
import org.opencv.core.KeyPoint
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.MatOfDMatch
import org.opencv.core.MatOfKeyPoint
import org.opencv.core.Scalar
import org.opencv.features2d.AKAZE
import org.opencv.features2d.DescriptorMatcher
import org.opencv.features2d.Features2d
import org.opencv.imgcodecs.Imgcodecs

class FeatureProcessor {
    companion object {
        /**
         * Detects over the whole bitmap so coordinates stay in full-image space, then keeps the
         * keypoints whose centre lies inside rect, edges included, together with the descriptor
         * row of the same index. The returned bitmap is the kept descriptor matrix drawn one row
         * per keypoint, or null when no keypoint fell inside rect.
         */
        fun getFeatureWith(image: Bitmap, rect: RectF): Pair<List<KeyPoint>, Bitmap?> {
            val akaze = AKAZE.create()
            val src = Mat()
            Utils.bitmapToMat(image, src)
            val liveDescriptors = Mat()
            val liveKeyPoints = MatOfKeyPoint()
            akaze.detectAndCompute(src, Mat(), liveKeyPoints, liveDescriptors)

            val croppedKeyPoints = mutableListOf<KeyPoint>()
            val croppedDescriptors = Mat()

            for (i in 0 until liveKeyPoints.toArray().size) {
                val kp = liveKeyPoints.toArray()[i]
                if (kp.pt.x >= rect.left && kp.pt.x <= rect.right &&
                    kp.pt.y >= rect.top && kp.pt.y <= rect.bottom
                ) {
                    croppedKeyPoints.add(kp)
                    // Pushing rows in loop order keeps croppedKeyPoints and croppedDescriptors
                    // aligned index for index.
                    croppedDescriptors.push_back(liveDescriptors.row(i))
                }
            }

            var resultBitmap: Bitmap? = null

            if (!croppedDescriptors.empty()) {
                resultBitmap = Bitmap.createBitmap(
                    croppedDescriptors.cols(),
                    croppedDescriptors.rows(),
                    Bitmap.Config.ARGB_8888
                )
                Utils.matToBitmap(croppedDescriptors, resultBitmap)
            }

            src.release()
            liveDescriptors.release()
            return Pair(croppedKeyPoints, resultBitmap)
        }

        /**
         * Returns null when imread gives an empty Mat, such as for an unreadable path; otherwise
         * writes outputFilePath_keypoints.jpg with the keypoints drawn and
         * outputFilePath_descriptors.png holding the raw descriptors, and returns the descriptors.
         */
        fun extractFeatures(inputImagePath: String, outputFilePath: String): Mat? {
            val src = Imgcodecs.imread(inputImagePath)
            if (src.empty()) {
                println("Image not found!")
                return null
            }

            val akaze = AKAZE.create()
            val keyPoints = MatOfKeyPoint()
            val descriptors = Mat()

            akaze.detectAndCompute(src, Mat(), keyPoints, descriptors)

            val outputMat = Mat()
            Features2d.drawKeypoints(src, keyPoints, outputMat)

            Imgcodecs.imwrite("${outputFilePath}_keypoints.jpg", outputMat)

            Imgcodecs.imwrite("${outputFilePath}_descriptors.png", descriptors)

            return descriptors
        }

        /**
         * Uses a Hamming brute-force k-nearest search with k = 2 and flattens each neighbour to
         * four numbers (queryIdx, trainIdx, imgIdx, distance), so a full pair yields eight
         * numbers, nearest first.
         */
        fun findMatches(cvTargetDes: Mat, cvLiveDes: Mat): List<List<Number>> {
            val matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING)
            val matches = mutableListOf<MatOfDMatch>()
            matcher.knnMatch(cvTargetDes, cvLiveDes, matches, 2)

            return matches.map { matchPair ->
                matchPair.toArray().flatMap { match ->
                    listOf(
                        match.queryIdx,
                        match.trainIdx,
                        match.imgIdx,
                        match.distance
                    )
                }
            }
        }

        /**
         * Reads only the first four numbers of each entry, so a flattened pair keeps just its
         * nearest neighbour: [3, 7, 0, 12.5, 3, 9, 0, 20.0] gives DMatch(3, 7, 0, 12.5).
         */
        fun convertToDMatches(matchesArray: List<List<Number>>): List<DMatch> {
            val dMatches = mutableListOf<DMatch>()

            for (match in matchesArray) {
                val queryIdx = match[0].toInt()
                val trainIdx = match[1].toInt()
                val imgIdx = match[2].toInt()
                val distance = match[3].toFloat()
                dMatches.add(DMatch(queryIdx, trainIdx, imgIdx, distance))
            }
            return dMatches
        }

        /**
         * Matches by Hamming distance, which suits binary AKAZE descriptors, and returns one
         * single-match entry per query descriptor that passes the ratio test; the second neighbour
         * is used only for that test.
         */
        fun findGoodMatches(descriptors1: Mat, descriptors2: Mat): List<MatOfDMatch> {
            val matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING)
            val matches = mutableListOf<MatOfDMatch>()

            matcher.knnMatch(descriptors1, descriptors2, matches, 2)

            // Apply ratio test
            val goodMatches = mutableListOf<MatOfDMatch>()
            for (match in matches) {
                val m = match.toArray()
                // Distances 30 and 50 give 30 < 37.5, so the match is kept; 45 and 50 are too
                // close and the match is dropped.
                if (m.size >= 2 && m[0].distance < 0.75 * m[1].distance) {
                    goodMatches.add(MatOfDMatch(m[0]))
                }
            }

            return goodMatches
        }

        /**
         * Draws the target and live images side by side with lines between matched keypoints;
         * queryIdx indexes targetKeyPoints and trainIdx indexes liveKeyPoints, each in its own
         * image's coordinates.
         */
        fun drawMatchesBetweenImages(
            targetImage: Bitmap,
            targetKeyPoints: List<KeyPoint>,
            liveImage: Bitmap,
            liveKeyPoints: List<KeyPoint>,
            goodMatches: List<DMatch>
        ): Bitmap {
            // Convert Bitmap to Mat
            val targetImageMat = Mat()
            val liveImageMat = Mat()
            Utils.bitmapToMat(targetImage, targetImageMat)
            Utils.bitmapToMat(liveImage, liveImageMat)

            // Convert keypoints and matches to OpenCV types
            val targetKeyPointsMat = MatOfKeyPoint().apply { fromList(targetKeyPoints) }
            val liveKeyPointsMat = MatOfKeyPoint().apply { fromList(liveKeyPoints) }
            val matches = MatOfDMatch().apply { fromList(goodMatches) }

            // Draw matches
            val resultImage = Mat()
            // Mats from bitmapToMat are RGBA, so match lines are green; unmatched keypoints, which
            // would be red, are left out by NOT_DRAW_SINGLE_POINTS.
            Features2d.drawMatches(
                targetImageMat,
                targetKeyPointsMat,
                liveImageMat,
                liveKeyPointsMat,
                matches,
                resultImage,
                Scalar(0.0, 255.0, 0.0),
                Scalar(255.0, 0.0, 0.0),
                MatOfByte(),
                Features2d.DrawMatchesFlags_NOT_DRAW_SINGLE_POINTS
            )

            // Convert result Mat back to Bitmap
            val resultBitmap =
                Bitmap.createBitmap(resultImage.cols(), resultImage.rows(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(resultImage, resultBitmap)

            return resultBitmap
        }


        /**
         * Returns fresh KeyPoint objects with every field copied, narrowing the double coordinates
         * to Float for the constructor.
         */
        fun convertKeyPoints(keypoints: List<KeyPoint>): List<KeyPoint> {
            val convertedKeypoints = ArrayList<KeyPoint>()

            for(keypoint in keypoints) {
                convertedKeypoints.add(
                        KeyPoint(
                                keypoint.pt.x.toFloat(),
                                keypoint.pt.y.toFloat(),
                                keypoint.size,
                                keypoint.angle,
                                keypoint.response,
                                keypoint.octave,
                                keypoint.class_id
                        )
                )
            }

            return convertedKeypoints
        }

        /**
         * A map missing any key or holding another type, such as a Double x, is skipped rather
         * than failing, so the result can be shorter than the input.
         */
        fun convertToKeyPoints(keyPoints: List<Map<String, Any>>): List<KeyPoint> {
            val listOfKeyPoints = mutableListOf<KeyPoint>()
            for (kp in keyPoints) {
                val x = kp["x"] as? Float ?: continue
                val y = kp["y"] as? Float ?: continue
                val size = kp["size"] as? Float ?: continue
                val angle = kp["angle"] as? Float ?: continue
                val response =
                    kp["response"] as? Float ?: continue
                val octave = kp["octave"] as? Int ?: continue
                val class_id = kp["class_id"] as? Int ?: continue
                listOfKeyPoints.add(
                    KeyPoint(
                        x,
                        y,
                        size,
                        angle,
                        response,
                        octave,
                        class_id
                    )
                )
            }
            return listOfKeyPoints
        }


        /**
         * ObjectOutputStream puts a serialization header before the raw bytes, and no row count,
         * column count or type is stored, so a reader must already know the shape; use closes the
         * streams even when writing fails.
         */
        @Throws(IOException::class)
        fun saveDescriptors(descriptors: Mat, outputPath: String) {
            // The size is rows × cols × bytes per element, e.g. 10 × 32 × 1 = 320; a get into a
            // byte array only accepts 8-bit Mats.
            val byteArray = ByteArray(descriptors.rows() * descriptors.cols() * descriptors.elemSize().toInt())
            descriptors.get(0, 0, byteArray)

            ObjectOutputStream(FileOutputStream(outputPath)).use { objectOutputStream ->
                objectOutputStream.write(byteArray)
            }
        }

        /**
         * Clamps each edge separately: (-5, 10, 700, 300) in a 640×480 image becomes (0, 10, 640,
         * 300).
         */
        private fun adjustRect(rect: RectF, imageWidth: Int, imageHeight: Int): RectF {
            val left = rect.left.coerceIn(0f, imageWidth.toFloat())
            val top = rect.top.coerceIn(0f, imageHeight.toFloat())
            val right = rect.right.coerceIn(0f, imageWidth.toFloat())
            val bottom = rect.bottom.coerceIn(0f, imageHeight.toFloat())

            return RectF(left, top, right, bottom)
        }

        /**
         * Takes each entry's first three numbers as query index, train index and distance, keeping
         * the input order.
         */
        fun convertToMatOfDMatch(matches: List<List<Number>>): MatOfDMatch {
            val dMatches = ArrayList<DMatch>(matches.size)
            for (match in matches) {
                dMatches.add(
                    DMatch(
                        match.get(0).toInt(),
                        match.get(1).toInt(),
                        match.get(2).toFloat()
                    )
                )
            }
            val matOfDMatch = MatOfDMatch()
            matOfDMatch.fromList(dMatches)
            return matOfDMatch
        }

        /**
         * Expects Double x, y, size and angle and narrows them to Float; the other KeyPoint fields
         * take constructor defaults, and a missing or non-Double value throws instead of skipping
         * the entry.
         */
        fun convertToCVKeypoints(keypointsArray: List<Map<String, Any>>): List<KeyPoint> {
            val keypoints = mutableListOf<KeyPoint>()

            for (kpMap in keypointsArray) {
                val x = (kpMap["x"] as Double).toFloat()
                val y = (kpMap["y"] as Double).toFloat()
                val size = (kpMap["size"] as Double).toFloat()
                val angle = (kpMap["angle"] as Double).toFloat()
                keypoints.add(KeyPoint(x, y, size, angle))
            }

            return keypoints
        }


}
}
