/*
 * Runs ML Kit face detection on camera frames in the background and reports face rectangles
 * through DetectionCallback. Each detect call launches an IO coroutine that holds a one-permit
 * semaphore, so frames are handled one at a time and the shared faceInfoS list is read and
 * replaced in order. An optional second image is detected at the same time, and its boxes are
 * mapped back into the first image's coordinates with rotateRect. Faces from the previous result
 * that overlap no new box are carried forward with a rising lost count, which smooths over brief
 * dropouts. setPerformanceMode chooses fast or accurate detector options for later calls.
 */
package com.dordeza.UVCCameraXacti.utils

import android.graphics.Rect
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.dordeza.UVCCameraXacti.utils.SettingManager.PerformanceMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlin.coroutines.resumeWithException

class FaceDetectManager {

    companion object {
        private const val TAG = "FaceDetectManager"
        private const val DEBUG = false
        /**
         * Limit on consecutive frames a vanished face is kept: with 5, a missing face is reported
         * with lostCnt 1 through 5 and then dropped.
         */
        private const val LOST_THRETH = 5

        @Volatile
        private var instance: FaceDetectManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the recheck
         * inside synchronized ensures only one instance is created.
         */
        fun getInstance(): FaceDetectManager =
            instance ?: synchronized(this) {
                instance ?: FaceDetectManager().also { instance = it }
            }
    }

    /**
     * lostCnt is 0 for a face found in the current frame; otherwise it counts the frames since the
     * face was last detected.
     */
    data class FaceInfo(
        var rect:Rect,
        var lostCnt:Int
    )

    private var startTime:Long = 0;
    private var detectCount:Int = 0;

    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * One permit, so a detect call waits until the previous one releases it, and updates to
     * faceInfoS never interleave.
     */
    private val semaphore = Semaphore(1)

    /**
     * Result of the last successful detect call, used as the source of carried-over faces.
     */
    private var faceInfoS = listOf<FaceInfo>()

    /**
     * Any value other than the fast ordinal selects accurate mode in detect.
     */
    private var mPerformanceMode = PerformanceMode.PERFORMANCE_MODE_FAST.ordinal

    fun setPerformanceMode(performanceMode: Int){
        mPerformanceMode = performanceMode
    }

    /**
     * Returns at once; the callback runs on an IO-dispatcher thread, not on the caller's thread.
     */
    fun detect(image: InputImage, image180:InputImage?, callback: DetectionCallback) {
        scope.launch {
            semaphore.acquire();
            var detectorToClose: FaceDetector? = null
            try{
                coroutineScope {
                var detectorOptions:FaceDetectorOptions
                if(mPerformanceMode == PerformanceMode.PERFORMANCE_MODE_FAST.ordinal)
                {
                    val builder = FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setMinFaceSize(0.08f)
                    // Tracking is turned on only in fast mode with a single image; when two images
                    // are given, the same detector sees both.
                    if(image180 == null)
                        builder.enableTracking()

                    detectorOptions = builder.build()
                }
                else{
                    detectorOptions = FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setMinFaceSize(0.08f)
                        .build()
                }
                // A new client is built on every call from the options chosen above.
                val faceDetector = FaceDetection.getClient(detectorOptions).also { detectorToClose = it }
                // Both images are processed concurrently, and awaiting in order keeps the first
                // image's faces at the front of the list.
                val deferred = async {processImage(faceDetector, image)}
                val deferred180 = if(image180 != null) async { processImage(faceDetector, image180) }
                    else null
                var faceInfoList = mutableListOf<FaceInfo>()
                val faces = deferred.await()
                if (faces.isNotEmpty()) {
                    faceInfoList.addAll(faces.map {FaceInfo(it.boundingBox, 0)} )

                    if(DEBUG){
                        val currentTime = System.currentTimeMillis()
                        detectCount ++;
                        if(currentTime - startTime >= 1000){
                            Log.i(TAG, "FR per second:"+detectCount + "fps:"+mPerformanceMode)
                            detectCount = 0;
                            startTime = currentTime;
                        }
                    }
                }
                faces.forEach{
                    if (DEBUG) Log.i(TAG, "Face detected: Bounds: ${it.boundingBox}")
                }

                if(deferred180 != null) {
                    val faces180 = deferred180.await()
                    if (faces180.isNotEmpty()) {
                        faceInfoList.addAll(faces180.map {
                            // Uses the first image's size. With width 640 and height 480, the box
                            // (100,50,200,150) becomes (440,330,540,430).
                            val rotatedRect =
                                rotateRect(it.boundingBox, image.width, image.height, 180)
                            FaceInfo(rotatedRect, 0)
                        })
                    }

                    faces180.forEach {
                        if (DEBUG) Log.e(TAG, "Face rotated: Bounds: ${it.boundingBox}")
                    }
                }
                // Keep previously seen faces that are no longer detected for a few frames
                for (prevFace in faceInfoS) {
                    var found = false
                    for(face in faceInfoList){
                        // Any overlap with a new box counts as the same face, so only a previous
                        // face that overlaps nothing is treated as lost.
                        if(prevFace.rect.intersects(face.rect.left, face.rect.top, face.rect.right, face.rect.bottom)) {
                            found = true
                            break
                        }
                    }
                    if (!found && prevFace.lostCnt < LOST_THRETH) {
                        // The old rect is kept and its count rises each frame. A face with lostCnt
                        // 4 is added with 5, and on the next miss 5 < 5 fails, so it is dropped.
                        faceInfoList.add(FaceInfo(prevFace.rect, prevFace.lostCnt + 1))
                    }
                }
                faceInfoS = faceInfoList

                callback.onSuccess(faceInfoList)
                }
            }
            catch(e:Exception){
                callback.onFailure(e)
            }
            finally {
                detectorToClose?.close()
                // Released in finally so that a failed call does not block later detect calls.
                semaphore.release()
            }
        }
    }

    /**
     * Only 180 is handled; any other degree value returns the same Rect object unchanged.
     */
    private fun rotateRect(rect: Rect, width: Int, height: Int, degrees: Int): Rect {
        return when (degrees) {
            180 -> {
                // 180度回転の場合
                val newLeft = width - rect.right
                val newTop = height - rect.bottom
                val newRight = width - rect.left
                val newBottom = height - rect.top
                Rect(newLeft, newTop, newRight, newBottom)
            }
            else -> rect
        }
    }

    /**
     * Bridges ML Kit's Task listeners to a suspend function that resumes with the list of
     * detected faces, or throws the task's failure.
     */
    private suspend fun processImage(detector: FaceDetector, image: InputImage): List<Face> {
        return suspendCancellableCoroutine { cont ->
            detector.process(image)
                .addOnSuccessListener { faces ->
                    cont.resume(faces) {}
                }
                .addOnFailureListener { e ->
                    cont.resumeWithException(e)
                }
        }
    }

    interface DetectionCallback {
        fun onSuccess(faceInfoLIst: List<FaceInfo>)
        fun onFailure(exception: Exception)
    }
}
