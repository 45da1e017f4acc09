/*
 * Finds previously stored image targets in live camera frames using OpenCV AKAZE features and
 * brute-force k-nearest matching, and reports each outcome through the delegate. storeFeature
 * records a target's features, while findMatches, targetMatching and retrack extract features from
 * a whole frame on Dispatchers.Default and pass them, with a stored or freshly built
 * TargetFeature, to findMatchesSub. That method always runs the same steps: knn matching, a ratio
 * test keeping the best 20 matches, pairwise angle and length comparison with outlier removal,
 * vote counting over pairs, and projection of the target's center into the live frame. A returned
 * x of 0 is the failure signal every caller checks. targetMatching uses isMatching and
 * skipFrameCount across calls to throttle work, and retrack may also run SegmentationManager and
 * reject rectangles whose size jumps too far.
 */
package com.dordeza.UVCCameraXacti.mosaic

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.DMatch
import org.opencv.core.KeyPoint
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.MatOfDMatch
import org.opencv.core.MatOfKeyPoint
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.features2d.AKAZE
import org.opencv.features2d.DescriptorMatcher
import org.opencv.features2d.Features2d
import org.opencv.imgproc.Imgproc

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Keeps no target data itself: stored features live behind the delegate, which is called from
 * background coroutines, and every delegate call is skipped when the delegate is null.
 */
@Suppress("UNUSED_VARIABLE")
class FeatureMatchingManager(private val delegate: FeatureMatchingManagerDelegate?) {
    /**
     * Set by targetMatching before its coroutine starts and cleared on every path inside it that
     * finishes normally, so overlapping calls are turned away.
     */
    var isMatching = false
    /**
     * All launches use this shared default pool, so several matching jobs may run at once on
     * different threads.
     */
    private val trackQueue: CoroutineDispatcher = Dispatchers.Default

    // region tracking feature
    fun storeFeature(image: Bitmap, rect: RectF) {
        // Each call launches in a new scope that nothing keeps, so the delegate is called on a
        // Dispatchers.Default thread rather than the caller's thread.
        CoroutineScope(trackQueue).launch {
            val (cvLiveKp, cvLiveDes) = getFeature(image, rect)

            delegate?.registerFeatureInfo(rect, cvLiveKp, cvLiveDes)
        }
    }

    fun findMatches(image: Bitmap) {
        CoroutineScope(trackQueue).launch {
            // Only target index 0 is used. With no delegate or no feature, the coroutine ends
            // without calling matchingError.
            val targetFeature = delegate?.getTargetFeature(0) ?: return@launch
            val rect = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat())
            val (cvLiveKp, cvLiveTargetKeyForOutline) = getFeature(image, rect)
            // The frame's center, not the stored rect's center, is passed as the reference center,
            // so the projected point is relative to the image middle.
            val point = PointF(
                image.width.toFloat() / 2,
                image.height.toFloat() / 2
            )
            val (resPoint) = findMatchesSub(
                point,
                targetFeature,
                cvLiveKp,
                cvLiveTargetKeyForOutline
            )

            // findMatchesSub returns (0, 0) when it cannot place the target, so an x of exactly 0
            // counts as failure.
            if (resPoint.x == 0f) {
                delegate?.matchingError()
            } else {
                delegate?.getMatching(resPoint)
            }
        }
    }

    /**
     * Starts at 10 so the first targetMatching call runs at once. After a run it resets to 0, then
     * the next 10 calls only count up, so a run happens at most once every 11 calls.
     */
    var skipFrameCount = 10

    // Matching
    fun targetMatching(image: Bitmap) {

        // A busy check comes before the skip counter, so calls rejected as busy do not advance
        // skipFrameCount.
        if (isMatching) {
            LogUtil.d("TargetMatching", "[Matching] Processing")
            delegate?.matchingError()
            return
        } else if (skipFrameCount < 10) {
            skipFrameCount++
            LogUtil.d("TargetMatching", "[Matching] SKIP")
            delegate?.matchingError()
            return
        }

        LogUtil.d("TargetMatching", "[Matching] GO")
        skipFrameCount = 0
        // Runs on the caller's thread before any background work starts.
        delegate?.CameraStableCheckStart(50)
        // Set before launching so that a call arriving while the coroutine still runs is rejected
        // by the first check.
        isMatching = true

        CoroutineScope(trackQueue).launch {
            val targetCount = delegate?.getTargetFeatureInfo() ?: 0

            // Zero or a null delegate both end here, and the busy flag is reset before returning.
            if (targetCount <= 0) {
                LogUtil.d("TargetMatching", "[Matching] NO DATA")
                delegate?.matchingError()
                isMatching = false
                return@launch
            }

            // Start matching for each target in parallel
            val deferredResults = (0 until targetCount).map { index ->
                async {
                    // A missing feature or missing descriptors drops this target from the results
                    // instead of failing the whole round. Once descriptors exist, rect must be
                    // non-null because of the !! on the next line.
                    val targetFeature = delegate?.getTargetFeature(index) ?: return@async null
                    val descriptors = targetFeature.descriptors ?: return@async null
                    val rect = targetFeature.rect!!
                    val point = PointF(rect.centerX(), rect.centerY())

                    // Whole-frame features are computed again inside each async block, so the same
                    // extraction runs once per target.
                    val (cvLiveKp, cvLiveTargetKeyForOutline) = getFeature(image, RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()))
                    val cvLiveDes = cvLiveTargetKeyForOutline ?: return@async null

                    // The stored rect's center is the point projected into the live frame for this
                    // target.
                    val result = findMatchesSub(point, targetFeature, cvLiveKp, cvLiveDes)
                    cvLiveDes.release()
                    if (result.first.x != 0f) {
                        return@async Pair(targetFeature, result)
                    }
                    null
                }
            }

            // awaitAll returns results in target index order, so first() below picks the
            // lowest-index target that was found, not the best-scoring one.
            val results = deferredResults.awaitAll().filterNotNull()

            if (results.isNotEmpty()) {
                val resPoint = results.first().second.first
                delegate?.matchingSucceeded(image, resPoint)
            } else {
                LogUtil.d("TargetMatching", "[Matching] Empty")
                delegate?.matchingError()
            }
            isMatching = false
        }
    }
    // endregion

    // region utility
    fun getFeature(image: Bitmap, rect: RectF): Pair<List<KeyPoint>, Mat> {
        // bitmapToMat produces a 4-channel RGBA Mat with the bitmap's size.
        val mat = Mat()
        Utils.bitmapToMat(image, mat)
        // An all-zero single-channel mask with a filled 255 rectangle limits AKAZE detection to
        // the rect. Coordinates stay in full-image space.
        val mask = Mat(mat.size(), CvType.CV_8UC1, Scalar(0.0))
        Imgproc.rectangle(
            mask,
            Point(rect.left.toDouble(), rect.top.toDouble()),
            Point(rect.right.toDouble(), rect.bottom.toDouble()),
            Scalar(255.0),
            -1 // filled rectangle
        )

        // use AKAZE
        val akaze = AKAZE.create()
        val keypoints = MatOfKeyPoint()
        val descriptors = Mat()
        // The descriptor rows line up with the keypoints by index, which later matching relies on
        // when it reads queryIdx and trainIdx.
        akaze.detectAndCompute(mat, mask, keypoints, descriptors)
        mat.release()
        mask.release()

        val list = MatOfKeyPoint()
        val subDescriptors = Mat()

        for ((index, keypoint) in keypoints.toArray().withIndex()) {
            if (keypoint.pt.x >= rect.left && keypoint.pt.x <= rect.right &&
                keypoint.pt.y >= rect.top && keypoint.pt.y <= rect.bottom) {
                list.fromArray(keypoint)
                subDescriptors.push_back(descriptors.row(index))
            }
        }

        // Returns every detected keypoint with its full descriptor Mat. A list from this function
        // is only valid alongside the descriptors returned with it.
        list.release()
        subDescriptors.release()
        return Pair(keypoints.toList(), descriptors)
    }

    // region findMatches
    fun findMatchesSub(
        targetCenter: PointF,
        targetFeature: TargetFeature,
        liveKey: List<KeyPoint>,
        liveDescriptors: Mat
    ): Pair<PointF, List<DMatch>> {
        val matchList = mutableListOf<List<List<Double>>>()
        // Target descriptors are the query and live descriptors are the train set, so queryIdx
        // indexes targetFeature.keypoints and trainIdx indexes liveKey.
        findMatches(targetFeature.descriptors!!, liveDescriptors, matchList)

        // The triple holds the top ratio-tested matches, the target keypoints and the live
        // keypoints, all aligned by position.
        val goodKpTriple = filterMatches(matchList, targetFeature.keypoints!!, liveKey)

        val computeTupple = computeRelativeProperties(
            goodKpTriple.first,
            goodKpTriple.second,
            goodKpTriple.third
        )

        // The result is an n-by-n vote matrix, where n is the number of matches that survived
        // outlier removal.
        val candCount = findMatchingPairs(
            computeTupple.newDegCand,
            computeTupple.newLenCand
        )

        var nearbyCenterX = 0
        var nearbyCenterY = 0

        // nearbyCenter
        if (10 < candCount.size) {
            val (maxIdx1, maxIdx2) = getMaxMatchingPair(candCount)
            val (centerX, centerY) = computeFinalOutput(
                targetCenter.x.toInt(),
                targetCenter.y.toInt(),
                computeTupple.newQueryKp,
                computeTupple.newMapKp,
                maxIdx1,
                maxIdx2,
                computeTupple.newDegCand,
                computeTupple.newLenCand
            )
            nearbyCenterX = centerX
            nearbyCenterY = centerY
        }

        // newGood holds DMatch objects in the original keypoint indices, so they can be drawn
        // against the same keypoint lists passed in.
        return Pair(
            PointF(
                nearbyCenterX.toFloat(),
                nearbyCenterY.toFloat()
            ),
            computeTupple.newGood
        )
    }

    fun findMatches(
        cvTargetDes: Mat,
        cvLiveDes: Mat,
        matchList: MutableList<List<List<Double>>>
    ) {
        val matchesKnnList: MutableList<MatOfDMatch> = ArrayList()
        // Matching descriptors using BFMatcher
        val bf = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING)
        // k = 2 gives the best and second-best live match for each target descriptor, as the ratio
        // test needs. An entry can hold fewer than two.
        bf.knnMatch(cvTargetDes, cvLiveDes, matchesKnnList, 2)
        val matches = ArrayList<List<List<Double>>>()

        for (matchOfDMatch in matchesKnnList) {
            val innerMatches = mutableListOf<List<Double>>()

            for (dMatch in matchOfDMatch.toArray()) {
                // Each candidate is flattened to [queryIdx, trainIdx, imgIdx, distance] as
                // doubles, and filterMatches reads it by these positions.
                innerMatches.add(
                    mutableListOf(
                        dMatch.queryIdx.toDouble(),
                        dMatch.trainIdx.toDouble(),
                        dMatch.imgIdx.toDouble(),
                        dMatch.distance.toDouble()
                    )
                )
            }

            matches.add(innerMatches)
        }

        // The caller's list is cleared and refilled rather than returned.
        matchList.clear()
        matchList.addAll(matches)
    }

    // Filter the matching points by NNDR
    private fun filterMatches(
        matches: List<List<List<Double>>>,
        kpQuery: List<KeyPoint>,
        kpMap: List<KeyPoint>
    ): Triple<List<List<Double>>, List<KeyPoint>, List<KeyPoint>> {
        val good = mutableListOf<List<Double>>()
        // Store all the good matches as per Lowe's ratio test.
        for (m in matches) {
            // Index 3 is the distance. Entries shorter than 4 values are dropped instead of
            // throwing.
            val distances = m.mapNotNull { it.getOrNull(3)?.toFloat() }
            // Example: distances 10 and 20 pass because 10 < 16, while 15 and 18 fail because 15
            // is not below 14.4. Entries with only one candidate are always rejected.
            if (distances.size >= 2 && distances[0] < 0.8f * distances[1]) {
                good.add(m[0])
            }
        }
        if (good.size > 1) {
            // Sorts ascending by distance, so take() below keeps the closest matches.
            good.sortBy { it[3] }
        }

        // Limit the number of matches to save computation
        val numMatches = if (good.size < 20) good.size else 20
        // Keeps at most the 20 best matches, which bounds the n-by-n and n-cubed work that
        // follows.
        val good2 = numMatches.let { good.take(it) }

        // Store the Keypoints coordinates of the top matches for future use
        val kpQueryList = mutableListOf<KeyPoint>()
        val kpMapList = mutableListOf<KeyPoint>()

        for (gm in good2) {
            // Position i in good2, kpQueryList and kpMapList always describes the same match,
            // which computeRelativeProperties relies on.
            kpQueryList.add(kpQuery[gm[0].toInt()])
            kpMapList.add(kpMap[gm[1].toInt()])
        }

        return Triple(good2.toMutableList(), kpQueryList, kpMapList)
    }

    /**
     * Holds the filtered matches, the angle and length-ratio matrices, and the matching target and
     * live keypoints. The keypoint lists are typed Any and are cast back to KeyPoint in
     * computeFinalOutput.
     */
    data class MultiTupple(
        val newGood: List<DMatch> = ArrayList<DMatch>(),
        val newDegCand: List<List<Double>> = ArrayList<List<Double>>(),
        val newLenCand: List<List<Double>> = ArrayList<List<Double>>(),
        val newQueryKp: List<Any> = ArrayList<Any>(),
        val newMapKp: List<Any> = ArrayList<Any>()
    )

    private fun computeRelativeProperties(
        good: List<List<Double>>,
        queryKp: List<KeyPoint>,
        mapKp: List<KeyPoint>
    ): MultiTupple {
        // Store candidate databases
        val n = queryKp.size
        /**
         * Every matrix is indexed by position in the filtered match list. The diagonal stays 0.
         */
        val degCand = MutableList(n) { MutableList(n) { 0.0 } }
        val lenCand = MutableList(n) { MutableList(n) { 0.0 } }
        val ellipsePoints = MutableList(n) { MutableList(n) { 0.0 } }

        // Create a distance matrix from query keypoints
        for (i in 0 until n) {
            for (j in i + 1 until n) {
                // Compute relative observations for the map
                val a1 = queryKp[i].pt
                val a2 = queryKp[j].pt
                // Example: target points (0,0) and (10,0) give dq = 0 and lq = 10. Live points
                // (0,0) and (0,5) give dm = 90 and lm = 5. degDiff is then -90, so the pair is
                // marked, stored as 270 after normalizing, with a length ratio of 2.
                val dq = Math.toDegrees(atan2(a2.y - a1.y, a2.x - a1.x))
                val lq = hypot(a2.x - a1.x, a2.y - a1.y)

                val b1 = mapKp[i].pt
                val b2 = mapKp[j].pt
                val dm = Math.toDegrees(atan2(b2.y - b1.y, b2.x - b1.x))
                val lm = hypot(b2.x - b1.x, b2.y - b1.y)
                var degDiff = dq - dm
                if (degDiff > 180.0) degDiff -= 360.0 else if (degDiff < -180.0) degDiff += 360.0

                // Mark pairs whose relative angle differs by more than 20 degrees
                if (abs(degDiff) > 20) {
                    ellipsePoints[i][j] = 1.0
                    ellipsePoints[j][i] = 1.0
                }

                // Normalize the angle difference and fill the candidate databases with symmetric values
                if (degDiff < 0) degDiff += 360.0
                // When the live points coincide, both entries stay 0. findMatchingPairs then
                // rejects them (below 0.3) and computeFinalOutput treats them as failure.
                if (lm > 0) {
                    val lRatio = lq / lm
                    degCand[i][j] = degDiff
                    degCand[j][i] = degDiff
                    lenCand[i][j] = lRatio
                    lenCand[j][i] = lRatio
                }
            }
        }

        // Perform outlier removal based on ellipse criteria and same-side condition.
        val indices = mutableListOf<Int>()
        var remaining = n

        /**
         * Each row sum counts how many partners a match disagrees with. Example with 5 remaining:
         * ceil(5/2) = 3, so a match disagreeing with 3 or more is removed. A match is also removed
         * when there are more than two distinct sums and the largest is above 3 and more than 2
         * above the next. The loop stops at the first round where neither holds.
         */
        for (iteration in 0 until n) {
            val sums = ellipsePoints.map { it.sum() }

            if (ceil(remaining.toDouble() / 2).toInt() <= (sums.maxOrNull() ?: 0.0) ||
                (sums.distinct().sorted().size > 2 && sums.distinct().sorted().last() > 3
                        && sums.distinct().sorted().last() - sums.distinct().sorted()[sums.distinct().sorted().size - 2] > 2)) {

                // Every row tied at the maximum is removed in the same round.
                val maxIndices = sums.indices.filter { sums[it] == sums.maxOrNull() }
                if (n < indices.count() + maxIndices.count()) {
                    println("ERROR")
                }
                indices.addAll(maxIndices)

                // Zeroing the removed match's row and column stops it from counting against the
                // others in later rounds.
                for (idx in maxIndices) {
                    for (i in 0 until n) {
                        for (j in 0 until n) {
                            if (i == idx || j == idx) {
                                ellipsePoints[i][j] = 0.0
                            }
                        }
                    }
                }

                remaining -= maxIndices.count()
                if (remaining == 0) break
            } else {
                break
            }
        }

        /**
         * Descending order lets deleteMatrixIndex remove the highest indices first, so the lower
         * indices still to be removed do not shift.
         */
        indices.sortDescending()
        val all = (0 until n).toList()
        val lesInd = all.filter { it !in indices }

        // Create new databases without the outliers
        val newGood = lesInd.map { index ->
            DMatch(
                good[index][0].toInt(),
                good[index][1].toInt(),
                good[index][2].toInt(),
                good[index][3].toFloat()
            )
        }

        /**
         * Both matrices shrink to the surviving matches and stay aligned with lesInd order, so
         * newQueryKp and newMapKp share their indices.
         */
        val newDegCand = deleteMatrixIndex(degCand, indices)

        val newLenCand = deleteMatrixIndex(lenCand, indices)

        val newQueryKp = lesInd.map { queryKp[it] }
        val newMapKp = lesInd.map { mapKp[it] }

        return MultiTupple(
            newGood,
            newDegCand,
            newLenCand,
            newQueryKp,
            newMapKp
        )
    }

    private fun deleteMatrixIndex(
        matrix: List<List<Double>>,
        indices: List<Int>
    ): List<List<Double>> {
        // toMutableList copies only the outer list. The row lists are the input's own mutable
        // rows, so removing a column also changes the rows of the matrix passed in.
        val newMatrix = matrix.toMutableList()

        for (idx in indices) {
            newMatrix.removeAt(idx)
            val size = newMatrix.size

            // After the row is removed, the same index is removed from each remaining row, which
            // keeps the matrix square.
            for (i in 0 until size) {
                (newMatrix[i] as MutableList<Double>).removeAt(idx)
            }
        }
        return newMatrix
    }

    private fun findMatchingPairs(
        newDegCand: List<List<Double>>,
        newLenCand: List<List<Double>>
    ): List<List<Double>> {
        val n = newDegCand.size
        val candCount = MutableList(n) { MutableList(n) { 0.0 } }

        for (i in 0 until n) {
            for (j in 0 until n) {
                // Discard match pairs too close or far away, or not mutually visible
                if (newLenCand[i][j] < 0.3 || newLenCand[i][j] > 3 ||
                    (newDegCand[i][j] > 30 && newDegCand[i][j] < 330)) {
                    continue
                }

                for (k in 0 until n) {
                    // Discard match pairs too close or far away, or not mutually visible
                    if (newLenCand[i][k] < 0.3 || newLenCand[i][k] > 3 ||
                        (newDegCand[i][k] > 20 && newDegCand[i][k] < 340)) {
                        continue
                    }

                    // For an anchor i, each k counts as a vote for (i,j) when both of its values
                    // are within 5% of (i,j)'s. Example: degCand[i][j] = 10 and lenCand[i][j] =
                    // 1.0 accept k with angle 10.4 (difference 0.4 ≤ 0.5) and ratio 1.03 (≤ 0.05).
                    // k = j always votes for itself once it passes the filter.
                    val dDiff = abs(newDegCand[i][k] - newDegCand[i][j])
                    val lDiff = abs(newLenCand[i][k] - newLenCand[i][j])

                    if (dDiff <= newDegCand[i][j] * 0.05 && lDiff <= newLenCand[i][j] * 0.05) {
                        candCount[i][j] += 1
                    }
                }
            }
        }

        return candCount
    }

    /**
     * Picks the cell with the most votes; maxByOrNull returns the first maximum in row-major
     * order. An empty matrix gives (0, 0).
     */
    private fun getMaxMatchingPair(candCount: List<List<Double>>): Pair<Int, Int> {
        val flatValues = candCount.flatMapIndexed { i, row ->
            row.mapIndexed { j, value -> Triple(i, j, value) }
        }
        val (maxIndex1, maxIndex2, _) = flatValues.maxByOrNull { it.third } ?: Triple(0, 0, 0.0)

        return Pair(maxIndex1, maxIndex2)
    }

    private fun computeFinalOutput(
        qXCenter: Int, qYCenter: Int,
        queryKp: List<Any>,
        mapKp: List<Any>,
        maxIdx1: Int, maxIdx2: Int,
        degCand: List<List<Double>>,
        lenCand: List<List<Double>>
    ): Triple<Int, Int, Double> {
        // maxIdx1 selects the anchor match, target keypoint a and live keypoint b. maxIdx2 only
        // selects which pairwise angle and ratio to use.
        val a = queryKp[maxIdx1] as? KeyPoint
        val b = mapKp[maxIdx1] as? KeyPoint
        val degCandSubset = degCand[maxIdx1]
        val lenCandSubset = lenCand[maxIdx1]

        if (a == null || b == null) return Triple(0, 0, 0.0)

        val degCandValue = degCandSubset[maxIdx2]
        val lenCandValue = lenCandSubset[maxIdx2]

        // A zero ratio (no pair) returns (0, 0), which callers read as failure; a zero angle is an
        // unturned target.
        if (lenCandValue == 0.0) return Triple(0, 0, 0.0)

        val xa = a.pt.x
        val ya = a.pt.y
        val xb = b.pt.x
        val yb = b.pt.y

        // Example: a = (100,100), center (150,100), b = (200,200), degCandValue 10, lenCandValue
        // 2. Then dq = 0 and lq = 50, so lRatio = 25 and the rotation is -10 degrees, giving x =
        // 200 + 24.62 → 224 and y = 200 - 4.34 → 195.
        val dq = Math.toDegrees(atan2((qYCenter - ya), (qXCenter - xa)))
        val lq = hypot(qXCenter - xa, qYCenter - ya)
        val lRatio = lq / lenCandValue
        val radians = Math.toRadians(dq - degCandValue)

        val xCenterFinal = xb + lRatio * cos(radians)
        val yCenterFinal = yb + lRatio * sin(radians)

        // The third value is not used by findMatchesSub. The coordinates are truncated toward
        // zero.
        return Triple(xCenterFinal.toInt(), yCenterFinal.toInt(), degCandValue)
    }
    // endregion

    fun drawMatchesBetweenImages(
        targetImage: Bitmap,
        targetKeyPoints: List<KeyPoint>,
        liveImage: Bitmap,
        liveKeyPoints: List<KeyPoint>,
        goodMatches: List<DMatch>
    ): Bitmap {
        val matTarget = Mat()
        val matLive = Mat()
        Utils.bitmapToMat(targetImage, matTarget)
        Utils.bitmapToMat(liveImage, matLive)

        val keypointsTarget = MatOfKeyPoint()
        val keypointsLive = MatOfKeyPoint()
        keypointsTarget.fromList(targetKeyPoints)
        keypointsLive.fromList(liveKeyPoints)

        val matches = MatOfDMatch()
        matches.fromList(goodMatches)

        val outputMat = Mat()
        // Places both images side by side and draws lines between the matched keypoints. Flag 2
        // leaves unmatched keypoints undrawn.
        Features2d.drawMatches(
            matTarget,
            keypointsTarget,
            matLive,
            keypointsLive,
            matches,
            outputMat,
            Scalar(0.0, 255.0, 0.0), // Color for matches
            Scalar(255.0, 0.0, 0.0), // Color for single keypoints
            MatOfByte(),
            2 // do not draw single keypoints
        )

        // The output size comes from drawMatches, so it covers the combined width of both images.
        val outputBitmap = Bitmap.createBitmap(outputMat.cols(), outputMat.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(outputMat, outputBitmap)

        return outputBitmap
    }
    // endregion

    fun retrack(
        targetImage: Bitmap,
        targetROI: RectF,
        liveImage: Bitmap,
        segmentation: SegmentationManager
    ) {
        CoroutineScope(trackQueue).launch {
            val aft_roi: RectF?
            val roi_rate = targetROI.scaleDownRect()

            // ROI area divided by live image area. Example: a 400×300 ROI (120,000) over 1920×1080
            // = 2,073,600 gives about 0.058, which is not above 0.65 and takes the matching branch.
            val roi_ratio =
                ((targetROI.width() * targetROI.height()) / (liveImage.width * liveImage.height)).toDouble()
            // 65%
            val roi_ratio_flg = (roi_ratio > 0.65)

            // A whole-frame rect, so live features come from the entire image.
            val aft_rect = RectF(0f, 0f, liveImage.width.toFloat(), liveImage.height.toFloat())
            if (roi_ratio_flg) {
                // Segment the live image around the center of the previous ROI
                val tmp_roi = segmentation.syncRun(
                    liveImage,
                    PointF(
                        targetROI.centerX(),
                        targetROI.centerY()
                    )
                )
                // If the rect_ratio is too different
                aft_roi = if (tmp_roi?.right != -1f && checkRectError(roi_rate, tmp_roi)) {
                    // Sentinel with right = -1 marks a size jump larger than checkRectError
                    // allows. The end of retrack turns it into an all-zero rect.
                    RectF(0f, 0f, -1f, 0f)
                } else {
                    tmp_roi
                }
            } else {
                // BFmatch
                val (bef_cvLiveKp, bef_cvLiveTargetKeyForOutline) = getFeature(targetImage, roi_rate)
                // The target features come from the ROI of the earlier image, and the live
                // features from the whole live frame.
                val (aft_cvLiveKp, aft_cvLiveTargetKeyForOutline) = getFeature(
                    liveImage,
                    aft_rect
                )
                aft_roi = if ((bef_cvLiveTargetKeyForOutline == null || aft_cvLiveTargetKeyForOutline == null)) {
                    null
                } else {
                    // Builds a feature on the fly from the earlier image, so no stored delegate
                    // data is needed.
                    val targetFeature = TargetFeature(
                        targetROI,
                        bef_cvLiveKp,
                        bef_cvLiveTargetKeyForOutline
                    )

                    // Get coordinates
                    val (resPoint, good) = findMatchesSub(
                        PointF(targetROI.centerX(), targetROI.centerY()),
                        targetFeature,
                        aft_cvLiveKp,
                        aft_cvLiveTargetKeyForOutline
                    )

                    // An x of 0 means the projection failed, and null is passed to setReTrackRect.
                    if (resPoint.x == 0f) {
                        null
                    } else {
                        // Builds a match drawing for the delegate only when its test flag is set.
                        if (delegate?.getMatchingTestFlg() == true) {
                            if ((targetImage.getWidth() > 0 && targetImage.getHeight() > 0)) {
                                // For debug
                                val drawBeforeBitmap = FeatureProcessor.drawMatchesBetweenImages(
                                    targetImage,
                                    bef_cvLiveKp,
                                    liveImage,
                                    aft_cvLiveKp,
                                    good
                                )
                                delegate?.setMatchingImage(drawBeforeBitmap)
                            }
                        }

                        // Segmentation runs only when the projected point falls in the central
                        // area. Points outside it yield null.
                        if (checkReTrackPoint(liveImage, resPoint)) {
                            val tmp_roi = segmentation.syncRun(liveImage, resPoint)
                            // If the rect_ratio is too different
                            if (tmp_roi?.right != -1f && checkRectError(roi_rate, tmp_roi)) {
                                RectF(0f, 0f, -1f, 0f)
                            } else {
                                tmp_roi
                            }
                        } else {
                            null
                        }
                    }
                }
            }

            // Only the sentinel is turned into an all-zero rect. A null or a real rect is passed
            // through unchanged.
            if (aft_roi?.right == -1f) {
                delegate?.setReTrackRect(RectF(0f, 0f, 0f, 0f))
            } else {
                delegate?.setReTrackRect(aft_roi)
            }
        }
    }

    /**
     * Tests against a centered rect half the image's width and height. Example: for 1920×1080 it
     * is (480,270)–(1440,810), and contains excludes the right and bottom edges.
     */
    private fun checkReTrackPoint(image: Bitmap, curPoint: PointF): Boolean {
        val scaleDown = 0.5f
        val judgeWidth = image.width * scaleDown
        val judgeHeight = image.height * scaleDown

        val center = PointF(image.width / 2f, image.height / 2f)
        val left = center.x - (judgeWidth / 2)
        val top = center.y - (judgeHeight / 2)
        val right = left + judgeWidth
        val bottom = top + judgeHeight
        val imageRect = RectF(left, top, right, bottom)

        return imageRect.contains(curPoint.x, curPoint.y)
    }

    // Checks whether the size of the detected target changes significantly.
    private fun checkRectError(bef_roi: RectF, aft_roi: RectF?): Boolean {
        // A null rectangle never counts as a size error, so the null segmentation result reaches
        // the delegate unchanged.
        if (aft_roi == null) {
            return false
        }

        val bef_area = bef_roi.width() * bef_roi.height()
        val aft_area = aft_roi.width() * aft_roi.height()
        // Larger area divided by smaller, times 100. Example: 100×100 against 250×250 gives 6.25 ×
        // 100 = 625, which is above 500 and flags an error.
        val ratio = ((max(bef_area, aft_area) / min(bef_area, aft_area)) * 100).toInt()
        // 500%
        return (ratio > 500)
    }

    /**
     * Returns the receiver unchanged, so callers get the same RectF instance.
     */
    private fun RectF.scaleDownRect(): RectF {
        return this
    }
}
