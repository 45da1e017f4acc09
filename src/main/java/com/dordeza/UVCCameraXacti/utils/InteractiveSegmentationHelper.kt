/*
 * Runs MediaPipe interactive segmentation on a stored bitmap at a chosen point and returns a
 * category mask. In async mode the results and errors arrive through the listener callbacks.
 * syncResultSegment instead blocks and returns the mask directly. Both entry points close and
 * rebuild the segmenter before each run, and they do nothing while no input image is set.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.graphics.Bitmap

import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.imagesegmenter.ImageSegmenterResult
import com.google.mediapipe.tasks.vision.interactivesegmenter.InteractiveSegmenter

import java.nio.ByteBuffer

/**
 * The async flag chooses how the segmenter is built: with result and error callbacks, or in
 * blocking form without them.
 */
class InteractiveSegmentationHelper(
    private val context: Context,
    private val listener: InteractiveSegmentationListener,
    private val async: Boolean = true
) {

    companion object {
        private const val TAG = "InteractiveSegmentationHelper"
        /**
         * BaseOptions loads this model file by its path among the app's assets.
         */
        private const val MP_INTERACTIVE_SEGMENTATION_MODEL =
            "interactive_segmentation_model.tflite"
    }

    /**
     * The MediaPipe InteractiveSegmenter task used to generate segmentation results.
     */
    private var interactiveSegmenter: InteractiveSegmenter? = null

    /**
     * Holds the original bitmap input for segmentation.
     */
    private var inputImage: Bitmap? = null

    /**
     * Builds the segmenter during construction, so a failure to load it reaches the listener
     * before any segment call.
     */
    init {
        setupInteractiveSegmenter()
    }

    /**
     *  Clears and closes existing segmenters.
     */
    fun clear() {
        interactiveSegmenter?.close()
        // Setting the field to null makes later calls through ?. do nothing until setup runs
        // again.
        interactiveSegmenter = null
    }

    /**
     *  Sets up the interactive segmentation model for image segmentation tasks
     */
    private fun setupInteractiveSegmenter() {
        var baseOptionsBuilder = BaseOptions.builder()
            .setModelAssetPath(MP_INTERACTIVE_SEGMENTATION_MODEL)

        // Create base options for the InteractiveSegmenter. You can optionally specify the
        // execution provider (CPU or GPU) here if needed.
        try {
            val baseOptions = baseOptionsBuilder.build()

            // Only this branch registers the result and error callbacks that
            // segmentWithResultListener delivers to.
            if (async) {
                // Configure the InteractiveSegmenter options with result and error listeners.
                val options = InteractiveSegmenter.InteractiveSegmenterOptions.builder()
                    .setBaseOptions(baseOptions)
                    .setOutputCategoryMask(true) // Produce a mask of the selected object.
                    .setOutputConfidenceMasks(false) // Do not produce separate confidence masks.
                    .setResultListener(this::returnSegmeneterResults)
                    .setErrorListener(this::returnSegmenterError)
                    .build()
                interactiveSegmenter =
                    InteractiveSegmenter.createFromOptions(context, options)
            } else {
                val options = InteractiveSegmenter.InteractiveSegmenterOptions.builder()
                    .setBaseOptions(baseOptions)
                    .setOutputCategoryMask(true)
                    .setOutputConfidenceMasks(false)
                    .build()
                interactiveSegmenter =
                    InteractiveSegmenter.createFromOptions(context, options)
            }
        } catch (e: IllegalStateException) {
            // If setup fails, the field stays null, so segment then skips the run without calling
            // the listener again.
            listener.onError("Interactive segmentation failed to initialize. See error logs for details")
            LogUtil.e(TAG, "MP Task Vision failed to load the task with error: ${e.message}")
        } catch (e: RuntimeException) {
            listener.onError("Interactive segmentation failed to initialize. See error logs for details")
            LogUtil.e(TAG, "MP Task Vision failed to load the task with error: ${e.message}")
        }
    }

    /**
     * Sets the input image.
     *
     * @param bitmap
     */
    fun setInputImage(bitmap: Bitmap) {
        LogUtil.i("InteractiveSegmentationHelper.setInputImage", "bitmap format:${bitmap.config}")
        // Only a reference is stored, so later changes to the bitmap show up in the next segment
        // call.
        inputImage = bitmap
    }

    /**
     * Returns whether or not an input image is currently assigned.
     *
     * @return Boolean
     */
    fun isInputImageAssigned(): Boolean {
        // clear() does not reset the image, so this stays true once an image has been set.
        return inputImage != null
    }


    /**
     * Runs segmentation on the input image at the given coordinates, where x and y are normalized values.
     *
     * @param normX X coordinate of the segmentation point, normalized to 1.0.
     * @param normY Y coordinate of the segmentation point, normalized to 1.0.
     */
    fun segment(normX: Float, normY: Float) {
        // Closing and rebuilding on every call reloads the model each time.
        clear()
        setupInteractiveSegmenter()
        // Without an input image nothing runs, and neither listener callback is called.
        inputImage?.let {
            // The point is passed as normalized values. For example, 0.5 is the horizontal
            // middle of the bitmap whatever its width.
            val roi = InteractiveSegmenter.RegionOfInterest.create(
                NormalizedKeypoint.create(normX, normY)
            )
            val mpImage = BitmapImageBuilder(it).build()

            // Run the asynchronous segmentation. Results will be returned via the listener.
            interactiveSegmenter?.segmentWithResultListener(mpImage, roi)
        }
    }

    /**
     * Blocking version of segment. It returns null when no input image has been set or the
     * segmenter is not available.
     */
    fun syncResultSegment(normX: Float, normY: Float): ResultBundle? {
        clear()
        setupInteractiveSegmenter()
        inputImage?.let {
            val roi = InteractiveSegmenter.RegionOfInterest.create(
                NormalizedKeypoint.create(normX, normY)
            )
            val mpImage = BitmapImageBuilder(it).build()

            // Run the synchronous segmentation and return the result.
            val segmenterResult = interactiveSegmenter?.segment(mpImage, roi) ?: return null
            // The category mask is present because setup turns on category-mask output.
            val byteBuffer = ByteBufferExtractor.extract(segmenterResult?.categoryMask()?.get())
            // The reported mask size is taken from the input image, not read from the mask.
            return ResultBundle(
                byteBuffer,
                mpImage.width, mpImage.height
            )
        }
        // Reached only when inputImage is null.
        return null
    }

    /**
     * Callback method for returning the segmentation result and emitting it to the listener.
     *
     * @param result The ImageSegmenterResult from the MediaPipe task.
     * @param mpImage The input MPImage that was segmented.
     */
    private fun returnSegmeneterResults(
        result: ImageSegmenterResult,
        mpImage: MPImage
    ) {
        // Extract the native ByteBuffer from the MPImage
        val byteBuffer = ByteBufferExtractor.extract(result.categoryMask().get())
        // As in the blocking path, the mask size comes from the segmented input image.
        val resultBundle = ResultBundle(
            byteBuffer,
            mpImage.width,
            mpImage.height,
        )
        listener.onResults(resultBundle)
    }

    /**
     * Callback method for returning errors to the listener.
     *
     * @param error The RuntimeException that occurred.
     */
    private fun returnSegmenterError(error: RuntimeException) {
        // A null message becomes the text "null" through toString.
        listener.onError(error.message.toString())
    }

    /**
     * Data class to hold the segmentation result.
     */
    data class ResultBundle(
        val byteBuffer: ByteBuffer,
        val maskWidth: Int,
        val maskHeight: Int,
    )

    /**
     * Listener interface for receiving segmentation results and errors.
     */
    interface InteractiveSegmentationListener {
        fun onError(error: String)
        fun onResults(result: ResultBundle?)
    }
}
