/*
 * Lets the user mark a target region on a live camera picture and register up to five feature
 * snapshots of it, taking frames from the phone's own camera through CameraX, from a wired UVC
 * camera, or from a wireless camera reached over an HTTP control client and an RTSP stream.
 * Whatever the source, each frame becomes a Bitmap in nowBitmap and is passed to trackingProcess,
 * which feeds the tracker or the feature matcher. Touch gestures either drag a rectangle that
 * starts tracking or, for a short tap, run segmentation around the touched point. Segmentation,
 * tracking and matching report back through delegate callbacks, which map rectangles from frame
 * pixels to overlay pixels and redraw the selection. The register button extracts keypoints and
 * descriptors inside the current selection, serializes them to JSON and hands them to
 * PrivacyMaskTargetRepository, whose onSaveItem/onSaveError callbacks update the count and the
 * buttons.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.usb.UsbDevice
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.dalralix.rtsp.widget.RtspSurfaceView
import com.google.gson.Gson
import com.jiangdg.usbcamera.UVCCameraHelper
import com.serenegiant.usb.common.AbstractUVCCameraHandler
import com.serenegiant.usb.widget.CameraViewInterface
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.data.CameraSettingData
import com.dordeza.UVCCameraXacti.databinding.ActivityPrivacyMaskTargetRegistrationBinding
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManager
import com.dordeza.UVCCameraXacti.mosaic.FeatureMatchingManagerDelegate
import com.dordeza.UVCCameraXacti.mosaic.MosaicItems
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManager
import com.dordeza.UVCCameraXacti.mosaic.SegmentationManagerDelegate
import com.dordeza.UVCCameraXacti.mosaic.TargetFeature
import com.dordeza.UVCCameraXacti.mosaic.TrackManager
import com.dordeza.UVCCameraXacti.mosaic.TrackManagerDelegate
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.utils.JniHelper
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.OpenCVLoaderManager
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.view.CameraSettingMenuActivity
import com.dordeza.UVCCameraXacti.view.GraphicOverlay
import com.dordeza.UVCCameraXacti.view.LiveViewActivity
import java.io.IOException
import java.net.Socket
import java.net.URL
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.SocketFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.opencv.core.KeyPoint
import org.opencv.core.Mat

class PrivacyMaskTargetRegistrationActivity : AppCompatActivity(),
    UVCCameraHelper.OnMyDevConnectListener,
    RtspSurfaceView.RtspStatusListener, SegmentationManagerDelegate,
    TrackManagerDelegate, PrivacyMaskTargetRepository.ResultCallback {

    /**
     * Receives this activity as its delegate and reports through segmented and segmentError.
     */
    private val segmentationManager = SegmentationManager(this)
    /**
     * Reports back through trackDetected, trackEnd, trackError and exeReTrack on this activity.
     */
    private val trackManager = TrackManager(this)

    private lateinit var mBinding: ActivityPrivacyMaskTargetRegistrationBinding
    private lateinit var mCameraHelper: UVCCameraHelper
    /**
     * CameraX provider, analyzer thread, analysis use case and bound camera; set only in
     * phone-camera mode and released together in stopSmaphoCamera.
     */
    private var smaphoCameraProvider: ProcessCameraProvider? = null
    private var mSmaphoCameraExecutor: ExecutorService? = null
    var imageAnalysis: ImageAnalysis? = null
    private var smaphoCameraControl: Camera? = null
    /**
     * Draws the current selection on the overlay; setResult(Rect(0,0,0,0)) is used throughout to
     * clear it.
     */
    private var drugAreaOverlay: DrugAreaOverlay? = null
    /**
     * Directory name created at the first registration of a session; the target item and every
     * feature record saved afterwards share it.
     */
    private var datePath: String = ""
    /**
     * Number of snapshots saved since the last onResume; the limit of 5 gates both the register
     * click handler and the button's visibility.
     */
    private var registrationNum = 0
    /**
     * Frame size in pixels, used to decode frames and to map between overlay and frame
     * coordinates; cameraSetting() or rtspStart may replace it, and the end of onCreate fills
     * 1920x1080 into any value still 0.
     */
    private var previewWidth: Int = 0
    private var previewHeight: Int = 0
    /**
     * JSON form of the camera's CameraSettingData, stored with the target item at the first
     * registration.
     */
    private var cameraSetting: String = ""
    /**
     * While true, every frame goes to trackManager.run; background coroutines and callbacks write
     * it as well as the UI thread.
     */
    private var isTrackEnable = false
    /**
     * Set by the feature matcher's setReTrackRect so that the next frame in trackingProcess acts
     * on retrackRect.
     */
    var isRetracked = false
    private var isXaccmaOpen = false
    var isRegistering = false
    private var isSmaphoCameraMode = false
    private var isSmaphoCameraFrontMode = false
    private var isWireMode = false
    /**
     * Guard that lets only one segmentation run at a time; segmented and segmentError clear it.
     */
    private var segmentationUsing = AtomicBoolean(false)
    /**
     * True from onResume until onStop; cameraDisconnected shows its dialog only while this is
     * true.
     */
    var active = false
    private var bitmap: Bitmap? = null
    /**
     * Latest frame from whichever source is active; camera threads write it, and touch handling,
     * registration and feature matching read it.
     */
    var nowBitmap: Bitmap? = null
    var isRetrackProcessing = false
    var retrackRect: RectF? = null
    /**
     * Cleared by the tracking callbacks; while it is null and no re-track is pending, each frame
     * is sent to feature matching.
     */
    private var trackRect: RectF? = null
    private var trackedBitmap: Bitmap? = null
    /**
     * Current selection in overlay pixels; scaleToPreviewSize converts it to frame pixels wherever
     * the tracker, segmenter or feature extractor need it.
     */
    private var drugRect: Rect = Rect(0,0,0,0)
    private var settingManager = SettingManager(XacApplication.context)
    private lateinit var xaccma: Xaccma
    /**
     * Coroutine that opens the wireless connection; onStop cancels it.
     */
    private var XaccmaJob: Job? = null
    /**
     * Time of the last accepted trackDetected callback, used for its 10 ms throttle.
     */
    var prevTime: Long = System.currentTimeMillis()

    private var featureMatchingManager: FeatureMatchingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(TAG,"onCreate:start")
        super.onCreate(savedInstanceState)

        isTrackEnable = false
        // Any input other than XBP_CAMERA means the phone's own camera; the front lens is chosen
        // only for SMARTPHONE_FRONT.
        isSmaphoCameraMode = settingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA
        isSmaphoCameraFrontMode = settingManager.smartPhoneInput == SettingManager.SmartPhoneInput.SMARTPHONE_FRONT
        // Wired or wireless is read from the stored connection mode, and a missing value counts as
        // wired.
        isWireMode =  XacApplication.context.getSharedPreferences(
            "appsettings",
            MODE_PRIVATE
        ).getBoolean("ConnectionMode", true)

        mBinding = ActivityPrivacyMaskTargetRegistrationBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        
        // The coordinate mapping assumes a landscape overlay that is wider than the frame's
        // aspect, with the frame centred between side bars.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        if(isSmaphoCameraMode){
            runOnUiThread {
                mBinding.apply{
                    cameraView.visibility = View.GONE
                    svVideo.visibility =View.GONE
                    surfaceView.visibility = View.VISIBLE
                }
            }
            // The listener is dispatched through the main executor, so it runs after onCreate
            // returns, when previewWidth/previewHeight already hold their defaults and can serve
            // as the requested resolution.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            cameraProviderFuture.addListener({
                try{
                    smaphoCameraProvider = cameraProviderFuture.get()
                    // RGBA output puts the packed pixels in plane 0, and KEEP_ONLY_LATEST drops
                    // frames that arrive while the analyzer is still busy with tracking.
                    val imageAnalysisBuilder = ImageAnalysis.Builder()
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setResolutionSelector(
                            ResolutionSelector.Builder().setAspectRatioStrategy(
                                AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                                .setResolutionStrategy(
                                    ResolutionStrategy(Size(previewWidth, previewHeight), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                                ).build()
                        )
                    imageAnalysis = imageAnalysisBuilder.build()
                    mSmaphoCameraExecutor = Executors.newSingleThreadExecutor()
                    // On one thread, per frame: copy the RGBA bytes, convert them to NV21 through
                    // JNI, draw the RGBA picture on surfaceView, rebuild a Bitmap at the frame's own
                    // size, then run tracking.
                    imageAnalysis?.setAnalyzer(mSmaphoCameraExecutor!!){ imageProxy ->
                        val buffer: ByteBuffer = imageProxy.planes[0].buffer
                        val w = imageProxy.width
                        val h = imageProxy.height
                        val data = ByteArray(buffer.remaining())
                        buffer.get(data)
                        val nv21RawData = JniHelper.argbByteToNv21(data, w, h)
                        mBinding.surfaceView.updateBitmapFromRGBA(data, w, h)
                        nowBitmap = MosaicItems.yuvToBmp(nv21RawData, w, h)
                        trackingProcess(nowBitmap!!)
                        // The next frame is delivered only after the current ImageProxy is closed.
                        imageProxy.close()
                    }

                    val cameraSelector = if(isSmaphoCameraFrontMode){
                        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
                    }else{
                        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
                    }
                    // Releases any earlier use cases before binding analysis to this activity's
                    // lifecycle.
                    smaphoCameraProvider?.unbindAll()
                    smaphoCameraControl = smaphoCameraProvider?.bindToLifecycle(this,cameraSelector,imageAnalysis!!)


                }catch (e: Exception){
                    // A failure here leaves the phone camera unbound, and only the stack trace
                    // records it.
                    e.printStackTrace()
                }
            }, ContextCompat.getMainExecutor(this))

        }else if(isWireMode){
            //有線
            mCameraHelper = UVCCameraHelper.getInstance()
            // The UVC camera is reused only if an earlier screen left it previewing; otherwise
            // only the wait overlay is shown.
            if(mCameraHelper.isPreviewing) {
                runOnUiThread {
                    mBinding.apply {
                        cameraView.visibility = View.VISIBLE
                        svVideo.visibility = View.GONE
                        surfaceView.visibility = View.GONE
                    }
                }
                // Also sets previewWidth/previewHeight from the saved resolution, and may show the
                // dialog that sends the user back.
                cameraSetting = cameraSetting()

                // Registers this activity for device events, so that onDisConnectDev can raise the
                // disconnect dialog.
                mCameraHelper.setShareListener(this)
                // Recreates the preview view and sizes it to the helper's own preview aspect
                // ratio.
                mBinding.cameraView.recreateView()

                (mBinding.cameraView as CameraViewInterface).setAspectRatio(
                    mCameraHelper.previewWidth.toDouble() / mCameraHelper.previewHeight
                )
            }else{
                runOnUiThread {
                    mBinding.apply {
                        cameraView.visibility = View.GONE
                    }
                }
                onConnectStatusChange(false)
                // Because active only becomes true in onResume, this call returns early while
                // onCreate is running.
                cameraDisconnected()
            }
        }else{
            //無線
            runOnUiThread {
                mBinding.apply {
                    cameraView.visibility = View.GONE
                    surfaceView.visibility = View.GONE
                }
            }
            onConnectStatusChange(false)
            val httpUrl = URL(Xaccma.xaccmaUrl)
            // Control client for the wireless camera; the RTSP video is opened separately in
            // rtspStart once the control channel reports success.
            xaccma = Xaccma(httpUrl)
            mBinding.svVideo.setStatusListener(this)
            // Runs on an IO coroutine, so onCreate continues while the connection is being opened.
            wirelessCameraConnect()
        }

        mBinding.buttonBack.setOnClickListener {
            processingOnReturn()
        }


        // The register button stays hidden until a selection exists.
        showRegisterBtn(false)
        // Only getTargetImage and setReTrackRect do anything here; getTargetImage force-unwraps
        // nowBitmap, so the matcher must only ask after a frame has arrived.
        featureMatchingManager = FeatureMatchingManager(object : FeatureMatchingManagerDelegate{
            override fun getTargetImage(): Bitmap{
                return nowBitmap!!
            }

            override fun getTargetFeatureInfo(): Int {
                return 0
            }

            override fun getTargetFeature(num: Int): TargetFeature? {
                return null
            }

            override fun registerFeatureInfo(
                targetRect: RectF,
                features: List<KeyPoint>,
                descriptors: Mat
            ) {
            }

            override fun matchingSucceeded(bitmap: Bitmap, centroid: PointF) {

            }

            override fun matchingError() {
            }

            override fun getMatchingTestFlg(): Boolean {
                return false
            }

            override fun getMatching(centerpos: PointF) {
            }

            // A null or zero-size rectangle counts as a failed re-track and clears the selection;
            // any other rectangle is kept for trackingProcess, which starts tracking from it on
            // the next frame.
            override fun setReTrackRect(rect: RectF?){
                if(rect != null) {
                    if (rect.left == rect.right && rect.top == rect.bottom) {
                        trackError()
                        retrackRect = null
                    } else {
                        retrackRect = rect
                    }
                }else{
                    trackError()
                    retrackRect = null
                }
                isRetracked = true
                isRetrackProcessing = false
            }

            override fun setMatchingImage(bitmap: Bitmap) {
            }

            override fun CameraStableCheckStart(i: Int) {
            }
        })

        mBinding.buttonRegistration.setOnClickListener {
            LogUtil.i(TAG, "buttonRegistration clicked")
            LogUtil.i(TAG, "registrationNum:${registrationNum}")
            // Blocks a second registration while one is in progress and after five; both buttons
            // stay unclickable until onSaveError or the OK of onSaveItem's dialog re-enables them.
            if(!isRegistering && registrationNum < 5) {
                isRegistering = true
                btnClickable(false)
                //レジスト処理
                val bitmapReg = nowBitmap
                if(bitmapReg == null){
                    btnClickable(true)
                    isRegistering = false
                    return@setOnClickListener
                }
                // The selection is converted to frame pixels before both calls, because features
                // are taken from the full-size frame.
                featureMatchingManager?.storeFeature(bitmapReg, scaleToPreviewSize(drugRect))

                val feature = featureMatchingManager!!.getFeature(bitmapReg, scaleToPreviewSize(drugRect))
                val features = feature.first
                val descriptorsMat = feature.second
                // Registration is abandoned if there are no keypoints or the descriptor Mat is
                // null or not continuous, and the buttons are re-enabled.
                if(descriptorsMat == null || !descriptorsMat.isContinuous || features.isEmpty()){
                    btnClickable(true)
                    isRegistering = false
                    return@setOnClickListener
                }
                val descriptorsJson = PrivacyMaskTargetRepository.matToJson(descriptorsMat!!)
                val keyPointsJson = PrivacyMaskTargetRepository.keyPointsToJson(features)
                val targetRect = Gson().toJson(scaleToPreviewSize(drugRect))
                // Only the first registration creates the directory name and stores it as the
                // target directory; later ones reuse datePath.
                if(registrationNum == 0){
                    datePath = datePath()
                    val filePath = XacApplication.context.filesDir.parent?.plus("/feature/mosaic/background/") + "/" +datePath +"/"
                    settingManager.setPrivacyMaskTargetDir(datePath)
                }
                // The rectF field carries the JSON of the selection rectangle in frame pixels.
                val data = PrivacyMaskFeatureData(directory = datePath,descriptors = descriptorsJson, keyPoint = keyPointsJson, rectF = targetRect)
                // privacyMaskTargetItem() returns a new item only when registrationNum is 0 and
                // null otherwise, so the parent item is created once per session.
                PrivacyMaskTargetRepository.insertItem(privacyMaskTargetItem(),data,this)
            }
        }

        drugAreaOverlay = DrugAreaOverlay(mBinding.overlay)
        mBinding.overlay.add(drugAreaOverlay as GraphicOverlay.Graphic)

        // Runs on every layout pass, keeping the overlay frame equal to the overlay view's current
        // size.
        mBinding.overlay.viewTreeObserver.addOnGlobalLayoutListener{
            drugAreaOverlay!!.setFrame(mBinding.overlay.width, mBinding.overlay.height, mBinding.overlay.width, mBinding.overlay.height)
        }

        // Fallback size for when neither the saved resolution nor the stream supplied one.
        if(previewWidth == 0)
            previewWidth = 1920
        if(previewHeight == 0)
            previewHeight = 1080

        if(!isSmaphoCameraMode && isWireMode) {
            // Empty frames are skipped; otherwise the NV21 data is decoded at the preview size and
            // passed to tracking.
            mCameraHelper.setOnPreviewFrameListener { nv21Yuv, _ ->
                if (nv21Yuv.isEmpty()) {
                    return@setOnPreviewFrameListener
                }
                nowBitmap = MosaicItems.yuvToBmp(nv21Yuv, previewWidth, previewHeight)
                trackingProcess(nowBitmap!!)
            }
        }

        // The system back gesture goes through the same confirmation as the on-screen back button.
        onBackPressedDispatcher.addCallback(this) {
            LogUtil.i(TAG, "onBackPressed")
            processingOnReturn()
        }
    }


    override fun onStart() {
        LogUtil.i(TAG, "onStart")
        super.onStart()
    }

    override fun onStop() {
        LogUtil.i(TAG, "onStop")
        super.onStop()
        // Marks the screen inactive and stops per-frame tracking before any listener is detached.
        active = false
        PrivacyMaskTargetRepository.updateSelectedItem()
        isTrackEnable = false

        if(!isSmaphoCameraMode){
            if(isWireMode){
                mCameraHelper.setOnPreviewFrameListener(null)
                mCameraHelper.setShareListener(null)
            }else {
                if(isXaccmaOpen) {
                    mBinding.svVideo.stop()
                    // The close runs on a scope not tied to this activity, so it can finish after
                    // the activity ends; it waits up to 1000 ms.
                    CoroutineScope(Dispatchers.IO + Job()).launch {
                        xaccma.close(1000L)
                    }
                    isXaccmaOpen = false
                }
                XaccmaJob?.cancel()
            }
        }
        // Leaving the screen always ends it, so returning here needs a new launch and a new
        // connection.
        finish()
    }

    override fun onDestroy(){
        LogUtil.i(TAG, "onDestroy")
        // Does nothing in wired and wireless modes, where the CameraX fields are all null.
        stopSmaphoCamera()
        super.onDestroy()
    }

    override fun onResume() {
        LogUtil.i(TAG, "onResume")
        super.onResume()

        active = true
        // Each visit starts counting registrations from zero and a new directory at the first
        // save.
        registrationNum = 0

        // OpenCV is set up here, before any feature extraction from a registration click.
        OpenCVLoaderManager.initOpenCV()

    }




    /**
     * Touch coordinates are used directly as overlay coordinates.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A touch during tracking stops the tracker on a background thread and clears the
                // selection and button before a new selection starts.
                if(isTrackEnable){
                    CoroutineScope(Dispatchers.Default).launch {
                        trackManager.stop(nowBitmap)
                    }
                    isTrackEnable = false
                    drugAreaOverlay?.setResult(Rect(0,0,0,0))
                    showRegisterBtn(false)
                }
                // The down point becomes a zero-size anchor rectangle that later MOVE and UP
                // events stretch.
                drugRect.left = event.x.toInt()
                drugRect.top = event.y.toInt()
                drugRect.right = drugRect.left
                drugRect.bottom = drugRect.top

                CoroutineScope(Dispatchers.Default).launch {
                    trackManager.stop(nowBitmap)
                }
                isTrackEnable = false
                drugAreaOverlay?.setResult(Rect(0,0,0,0))
                showRegisterBtn(false)

            }
            MotionEvent.ACTION_MOVE -> {
                // Orders the anchor and the current point so that left <= right and top <= bottom
                // for any drag direction; for example, down at (400,300) and move to (250,500)
                // gives Rect(250,300,400,500).
                val top = if(drugRect.top > event.y.toInt()) event.y.toInt() else drugRect.top
                val bottom = if(drugRect.top < event.y.toInt()) event.y.toInt() else drugRect.top
                val left = if(drugRect.left > event.x.toInt()) event.x.toInt() else drugRect.left
                val right = if(drugRect.left < event.x.toInt()) event.x.toInt() else drugRect.left
                val newRect = Rect(left, top, right, bottom)
                drugAreaOverlay?.setResult(newRect)
                showRegisterBtn(true)
            }
            MotionEvent.ACTION_UP -> {


                val top = if(drugRect.top > event.y.toInt()) event.y.toInt() else drugRect.top
                val bottom = if(drugRect.top < event.y.toInt()) event.y.toInt() else drugRect.top
                val left = if(drugRect.left > event.x.toInt()) event.x.toInt() else drugRect.left
                val right = if(drugRect.left < event.x.toInt()) event.x.toInt() else drugRect.left
                val newRect = Rect(left, top, right, bottom)
                drugAreaOverlay?.setResult(newRect)
                // Unlike MOVE, UP keeps the ordered rectangle as the selection.
                drugRect = newRect
                showRegisterBtn(true)

                // A rectangle 30 px or less on either side counts as a tap: segmentation then
                // looks for an object around the centre of the tapped area, converted to frame
                // pixels.
                if(Math.abs(top - bottom) <= 30 || Math.abs(left - right) <= 30){
                    drugAreaOverlay?.setResult(Rect(0,0,0,0))
                    showRegisterBtn(false)
                    CoroutineScope(Dispatchers.Default).launch {
                        // getAndSet claims the guard in one atomic step, so a tap made while
                        // segmentation is still running is ignored.
                        if (!segmentationUsing.getAndSet(true)) {
                            val segmentTarget = scaleToPreviewSize(drugRect)
                            val target_Point = PointF(
                                (segmentTarget.left + segmentTarget.right) / 2,
                                (segmentTarget.top + segmentTarget.bottom) / 2
                            )
                            trackManager.stop(nowBitmap)

                            if (null != nowBitmap) {
                                segmentationManager.run(nowBitmap!!, target_Point)
                            }
                        }
                    }
                } else {

                    // A larger drag starts tracking on the dragged area; isTrackEnable is set only
                    // after start returns, so frames do not call run before the tracker has
                    // started.
                    CoroutineScope(Dispatchers.Default).launch {
                        val track_rect = scaleToPreviewSize(drugRect)
                        if(nowBitmap != null) {
                            trackManager.start(nowBitmap!!, track_rect)
                            isTrackEnable = true
                        }
                    }
                }
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Maps overlay pixels to frame pixels, assuming the frame fills the overlay height and is
     * centred between side bars of width intervalPixel/2. For a 2400x1080 overlay and 1920x1080
     * frame: scale = max(0.8, 1.0) = 1.0, intervalPixel = 480, so the bars end at 240 and start at
     * 2160; x = 340 maps to 100, x < 240 clamps to 0 and x >= 2160 to 1920, while y is only
     * scaled.
     */
    private fun scaleToPreviewSize(rect: Rect): RectF{
        val rect2 = Rect(0, 0, mBinding.overlay.width, mBinding.overlay.height)
        val scale = listOf(previewWidth.toFloat() / rect2.right,previewHeight.toFloat() / rect2.bottom).max()
        val intervalPixel = rect2.right.toFloat() - (rect2.bottom * (previewWidth.toFloat() / previewHeight))
        val centerRectLeft = intervalPixel / 2
        val centerRectRight = rect2.right - centerRectLeft

        return RectF(
            if(rect.left < centerRectLeft) 0F else if(rect.left < centerRectRight) (rect.left - centerRectLeft) * scale else previewWidth.toFloat(),
            rect.top * scale,
            if(rect.right < centerRectLeft) 0F else if(rect.right < centerRectRight) (rect.right - centerRectLeft) * scale else previewWidth.toFloat(),
            rect.bottom * scale
        )

    }

    /**
     * Inverse of scaleToPreviewSize: scale = min(2400/1920, 1080/1080) = 1.0 for the same example,
     * and the left bar offset is added back, so a frame x of 100 returns to 340.
     */
    private fun scaleToScreenSize(rectF: RectF): Rect{
        val rect2 = Rect(0, 0, mBinding.overlay.width, mBinding.overlay.height)
        val scale = listOf(rect2.right.toFloat() / previewWidth ,rect2.bottom.toFloat() / previewHeight).min()
        val intervalPixel = rect2.right.toFloat() - (rect2.bottom * (previewWidth.toFloat() / previewHeight))
        val centerRectLeft = (intervalPixel / 2).toInt()

        return Rect(
            (rectF.left * scale).toInt() + centerRectLeft,
            (rectF.top * scale).toInt(),
            (rectF.right * scale).toInt() + centerRectLeft,
            (rectF.bottom * scale).toInt()
        )
    }

    /**
     * Builds a directory name from the current time, formatted in UTC with a fixed locale so that
     * the digits do not depend on device settings.
     */
    private fun datePath(): String{
        val date = Date()
        val simpleDate = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.JAPAN)
        simpleDate.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDate.format(date)
    }


    fun returnPrivacyMaskSettingActivity(){
        startActivity(Intent(this, PrivacyMaskSettingActivity::class.java))
        finish()
    }

    /**
     * Returns a new item only for the first registration; the name comes from the launching
     * intent, or "" if it is absent.
     */
    private fun privacyMaskTargetItem(): PrivacyMaskTargetItem? {
        var targetItem: PrivacyMaskTargetItem? = null
        if(registrationNum == 0){
            val targetName = intent.getStringExtra("targetName")
            targetItem = PrivacyMaskTargetItem(
                directory = datePath,
                targetName = targetName ?: "",
                cameraSetting = cameraSetting
            )
        }
        return targetItem
    }


    /**
     * Collects the active camera's settings, shows a blocking dialog if they do not allow target
     * registration, and returns them as JSON.
     */
    private fun cameraSetting(): String{
        CameraSetting.getInstance()
        var cameraSettingData: CameraSettingData? = null
        // The phone camera always reports mirroring OFF and stabilizer H, so it passes the check
        // below.
        if(isSmaphoCameraMode){
            cameraSettingData = CameraSettingData(
                null,
                null,
                SettingManager.CameraVideoMirroring.OFF,
                SettingManager.CameraXstabilizer.STABILIZER_H,
                null, null, null, null, null, null, null, null, null, null, null, null, null
            )
        } else {

            if(isWireMode) {
                // Wired settings mix the resolution and frame rate remembered by LiveViewActivity
                // with values read directly from the UVC camera.
                cameraSettingData = CameraSettingData(
                    SettingManager.CameraResolution.fromInt(LiveViewActivity.previousResolution),
                    SettingManager.CameraFrameRate.fromInt(LiveViewActivity.previousFrameRate),
                    SettingManager.CameraVideoMirroring.fromInt(mCameraHelper.getModelValue(1073741832)),
                    SettingManager.CameraXstabilizer.fromInt(mCameraHelper.getModelValue(1073741825)),
                    SettingManager.CameraWhiteBalance.fromInt(mCameraHelper.getModelValue(1073741826)),

                    SettingManager.CameraUacMode.fromInt(mCameraHelper.getModelValue(1073741952)),
                    SettingManager.CameraIsoParam.fromInt(mCameraHelper.getModelValue(-2147467264)),
                    SettingManager.CameraDigitalZoom.fromInt(mCameraHelper.getModelValue(1073742336)),

                    SettingManager.CameraDynamicMode.fromInt(mCameraHelper.getModelValue(1073750016)),
                    SettingManager.CameraAngleMode.fromInt(mCameraHelper.getModelValue(1073758208)),
                    SettingManager.CameraBrightness.fromInt(mCameraHelper.getModelValue(1073807360)),
                    SettingManager.CameraSceneMode.fromInt(mCameraHelper.getModelValue(1073774592)),
                    SettingManager.CameraConnectionMode.fromInt(mCameraHelper.getModelValue(1074266112)),

                    null,
                    null,
                    SettingManager.CameraTouchAeControl.fromInt(mCameraHelper.getModelValue(1090519040)),
                    SettingManager.CameraImageQuality.fromInt(mCameraHelper.getModelValue(1342177280)),
                )

            }else{
                // Wireless settings come from what the control client fetched; if nothing was
                // fetched the data stays null.
                if(xaccma.mCameraSettingData != null){
                    cameraSettingData = xaccma.mCameraSettingData
                }


            }

        }
        // Registration requires mirroring off and the stabilizer not off; with null data the first
        // comparison is false, so the check fails.
        val isSettingEnable = cameraSettingData?.videoMirroring == SettingManager.CameraVideoMirroring.OFF && cameraSettingData?.stabilizer != SettingManager.CameraXstabilizer.STABILIZER_OFF

        val modelInfo = if(!isWireMode && !isSmaphoCameraMode){
            xaccma.mCameraInformationData
        }else{
            null
        }
        // Only a wireless camera whose model contains WE500 skips the dialog when the check fails.
        val detectWE500 = (modelInfo?.model?.contains("WE500") == true)

        if(!isSettingEnable && !detectWE500){
            val cameraSettingMenu = Intent(this, CameraSettingMenuActivity::class.java)
            val text = this.getString(R.string.liveview_dialog_msg_live_mosaic_exclusion_background)
            val positiveButton = this.getString(R.string.settings_control_mosaic_register_target_back)
            // Non-cancelable, with one button that returns to the privacy mask settings screen.
            val registrerationConfirmDialog = ConfirmDialog.create(
                message = text,
                positiveString = positiveButton,
                dialogType = ConfirmDialog.DialogType.ONE_OPTION
            ).apply{
                setCancelable(false)
                setClickListener(object: ConfirmDialog.DialogListener{
                    override fun onDialogClick(
                        status: ConfirmDialog.ConfirmStatus
                    ) {
                        if(status == ConfirmDialog.ConfirmStatus.OK){
                            returnPrivacyMaskSettingActivity()
                        }
                    }
                })
            }
            registrerationConfirmDialog.show(supportFragmentManager, "confirmDeleteDialog")
        }


        // In wired mode, the preview size follows the saved resolution whenever it can be
        // resolved.
        if(isWireMode){
            val pWidthHeight = getCameraResolution()
            val pWidth = pWidthHeight?.first
            val pHeight = pWidthHeight?.second

            if(pWidth != null && pHeight != null){
                previewWidth = pWidth
                previewHeight = pHeight
            }
        }
        // Gson writes null data as the text null.
        return Gson().toJson(cameraSettingData)
    }

    private fun wirelessCameraConnect(){
        LogUtil.i(TAG,"wirelessCameraConnect")
        if (!isXaccmaOpen) {
            // On IO: opens the control channel with a 20 s timeout and shows the disconnect dialog
            // if that fails, then reads model information and status, 10 s each.
            XaccmaJob = CoroutineScope(Dispatchers.IO + Job()).launch {
                val ret = xaccma.open(CAMERA_CONNECT_TIMEOUT_WIRELESS)
                if(ret.result != XaccmaResult.Success) {
                    cameraDisconnected()
                    return@launch
                }
                val cameraInfo = xaccma.getCameraModelInfo(10000L)
                if(cameraInfo.result != XaccmaResult.Success) {
                    return@launch
                }
                val cameData = xaccma.getCameraStatus(10000L)
                // Set once the status request has returned, whatever its result;
                // getCameraResolutionWifi depends on it.
                isXaccmaOpen = true
                if(cameData.result != XaccmaResult.Success) {
                    return@launch
                }
                // Only after every request succeeds is the video started and the settings
                // captured, because cameraSetting() reads the model information and settings that
                // were fetched.
                rtspStart()
                cameraSetting = cameraSetting()
            }
        } else {
            // Already open: only the video stream is restarted.
            rtspStart()
        }
    }

    private fun rtspStart(): Boolean{
        var result  = false
        val connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivityManagerNetworkList = connectivityManager.allNetworks
        // Result is true if any Wi-Fi network reports itself connected; with no Wi-Fi the stream
        // is not started and false is returned.
        for (connectivityManagerNetwork in connectivityManagerNetworkList) {
            val networkInfo = connectivityManager.getNetworkInfo(connectivityManagerNetwork)!!
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                result =  result or networkInfo.isConnected
            }
        }
        if (result) {
            val connManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            var factory = SocketFactory.getDefault()
            val networks = connManager.allNetworks
            // Uses the socket factory of a Wi-Fi network so that RTSP traffic goes over Wi-Fi even
            // when another network is the default; if several match, the last one wins.
            for (n in networks) {
                val networkCapabilities = connManager.getNetworkCapabilities(n)!!
                if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    factory = n.socketFactory
                }
            }
            runOnUiThread {
                mBinding.svVideo.visibility =View.VISIBLE
            }

            try {
                val socket: Socket = factory.createSocket()
                // Reads on the RTSP socket time out after 5000 ms.
                socket.soTimeout = 5000
                val uri: Uri = Uri.parse(Xaccma.rtspUrl)
                mBinding.svVideo.init(uri, "", "", "rtsp-client-android", socket)
                val pWidthHeight = getCameraResolutionWifi()
                val pWidth = pWidthHeight?.first
                val pHeight = pWidthHeight?.second
                // The stream starts only when the camera's resolution is known, and the preview
                // size is then set to match the stream.
                if(pWidth != null && pHeight!= null ) {
                    mBinding.svVideo.start(true, false, pWidth, pHeight, true)
                    previewWidth = pWidth
                    previewHeight = pHeight
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }
        return result
    }

    /**
     * Reads the saved resolution code, defaulting to FULL_HD; null if the code maps to no
     * CameraResolution.
     */
    private fun getCameraResolution(): Pair<Int, Int>?{
        val pref = getSharedPreferences("CameraSettings", MODE_PRIVATE)
        val resolution = SettingManager.CameraResolution.fromInt(pref.getInt("resolution", SettingManager.CameraResolution.FULL_HD.value))
        val pWidth = resolution?.width()
        val pHeight = resolution?.height()
        return if ((pWidth != null) && (pHeight != null)) {
            Pair(pWidth, pHeight)
        }else{
            null
        }
    }

    /**
     * Returns null until the control channel is open, or when no resolution was fetched; 0 marks a
     * missing width or height.
     */
    private fun getCameraResolutionWifi(): Pair<Int, Int>?{
        if (!isXaccmaOpen){
            return null
        }
        var pWidth = 0
        var pHeight = 0
        if (xaccma.mCameraSettingData?.resolution != null) {
            pWidth = xaccma.mCameraSettingData!!.resolution!!.width()
            pHeight = xaccma.mCameraSettingData!!.resolution!!.height()
        }
        return if ((pWidth != 0) && (pHeight != 0)) {
            Pair(pWidth, pHeight)
        }else{
            null
        }
    }

    /**
     * Ignored while the screen is inactive; otherwise posts a non-cancelable dialog whose OK
     * returns to the settings screen.
     */
    private fun cameraDisconnected(){
        if(!active)return
        runOnUiThread{
            val cameraDisconnected = ConfirmDialog.create(
                message = this.getString(R.string.settings_camera_disconnect),
                positiveString = "OK",
                dialogType = ConfirmDialog.DialogType.ONE_OPTION
            ).apply{
                setCancelable(false)
                setClickListener(object: ConfirmDialog.DialogListener{
                    override fun onDialogClick(
                        status: ConfirmDialog.ConfirmStatus
                    ) {
                        if(status == ConfirmDialog.ConfirmStatus.OK){
                            returnPrivacyMaskSettingActivity()
                        }
                    }
                })
            }
            cameraDisconnected.show(supportFragmentManager, "CameraDisconnectedFragment")
        }
    }

    /**
     * Posted to the UI thread because tracking and segmentation callbacks call it from background
     * threads; INVISIBLE keeps the button's layout space.
     */
    private fun showRegisterBtn(show: Boolean) {
        runOnUiThread {
            val visibility = if (registrationNum < 5 && show) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            mBinding.buttonRegistration.visibility = visibility
        }

    }

    /**
     * The back button is locked together with the register button, so the screen cannot be left
     * while a save is in progress.
     */
    fun btnClickable(clickEnable: Boolean){
        runOnUiThread {
            mBinding.buttonRegistration.isClickable = clickEnable
            mBinding.buttonBack.isClickable = clickEnable
        }
    }

    /**
     * Shows or hides the wait layer, with text that depends on wired or wireless mode.
     */
    private fun onConnectStatusChange(statusConnected: Boolean){
        LogUtil.i(TAG,"OnMyDevConnectListener:onConnectStatusChange")
        runOnUiThread{
            if (statusConnected) {
                mBinding.layoutWaitDialog.visibility = View.INVISIBLE
            } else {
                mBinding.layoutWaitDialog.visibility = View.VISIBLE
                var text = this.getString(R.string.liveview_dialog_title_wait)+"\n"+(if(isWireMode) {
                    getString(R.string.liveview_dialog_title_wait_msg_wired)
                }else{
                    getString(R.string.liveview_dialog_title_wait_msg_wireless)
                })
                mBinding.tvTitleWait.text = text
            }
        }
    }


    override fun onAttachDev(device: UsbDevice) {
        LogUtil.i(TAG,"OnMyDevConnectListener:onAttachDev:$device")
    }

    override fun onDetachDev(device: UsbDevice) {
        LogUtil.i(TAG,"OnMyDevConnectListener:onDetachDev:$device")
    }

    override fun onConnectDev(device: UsbDevice, isConnected: Boolean) {
        LogUtil.i(TAG,"OnMyDevConnectListener:onConnectDev:$device")
    }

    /**
     * Among the USB device events, only disconnection acts: it raises the disconnect dialog.
     */
    override fun onDisConnectDev(device: UsbDevice) {
        LogUtil.i(TAG,"OnMyDevConnectListener:onDisConnectDev")

        cameraDisconnected()
    }

    /**
     * Returns a parameter whose width and height are both 0.
     */
    override fun onConnectCheckCameraProperty(): AbstractUVCCameraHandler.UvcParam? {
        LogUtil.i(TAG,"OnMyDevConnectListener:onConnectCheckCamera")
        val uvcParm = AbstractUVCCameraHandler.UvcParam()
        uvcParm.width = 0
        uvcParm.height = 0

        return uvcParm
    }

    override fun onRtspStatusConnecting() {
        LogUtil.i(TAG,"RtspStatusListener:onRtspStatusConnecting")
    }

    override fun onRtspStatusConnected() {
        LogUtil.i(TAG,"RtspStatusListener:onRtspStatusConnected")
    }

    override fun onRtspStatusDisconnected() {
        // Clearing the frame makes a registration click return early until new frames arrive.
        nowBitmap = null

        cameraDisconnected()
    }

    override fun onRtspStatusFailedUnauthorized() {
        LogUtil.i(TAG,"RtspStatusListener:onRtspStatusFailedUnauthorized")
    }

    override fun onRtspStatusFailed(message: String?) {
        LogUtil.i(TAG,"RtspStatusListener:onRtspStatusFailed message= + message")
    }

    override fun onRtspFirstFrameRendered() {
        // The wait layer stays up until the first RTSP frame has been drawn.
        onConnectStatusChange(true)
    }

    override fun onRtspDecoded(yuvImage: ByteArray, width: Int, height: Int) {
        // Decoded YUV frames become a Bitmap through the view's converter and follow the same
        // tracking path as the other sources.
        val rgbaByte = mBinding.svVideo.yuv420ToRBGBitmap(yuvImage, width, height)
        nowBitmap = rgbaByte
        trackingProcess(nowBitmap!!)
    }

    override fun onRtspAudio(data: ByteArray, length: Int) {
    }

    /**
     * The result is in frame pixels. Tracking restarts from it with the latest frame, and the
     * overlay shows it in screen pixels; the guard is released whether or not a rectangle was
     * found.
     */
    override fun segmented(targetImage: Bitmap, segmentResult: RectF?){
        if (segmentResult != null) {
            val w = targetImage.width
            val h = targetImage.height
            LogUtil.i(TAG, "[InteractiveSegmentaion] Segmentaion Result: \n Segmented Rect:${segmentResult} @target image(${w}x${h})")
            CoroutineScope(Dispatchers.Default).launch {
                val image = nowBitmap
                trackManager.start(image, segmentResult)
                isTrackEnable = true
            }
            drugRect = scaleToScreenSize(segmentResult)
            drugAreaOverlay!!.setResult(drugRect)
            showRegisterBtn(true)
        }
        segmentationUsing.set(false)
    }

    override fun segmentError(){
        isTrackEnable = false
        segmentationUsing.set(false)
    }

    override fun trackDetected(image: Bitmap, trackedRect: RectF?) {
        trackDetected(trackedRect)
    }

    /**
     * Per-frame step. The tracker runs when enabled. A pending re-track either waits (zero width),
     * fails (integer right one less than left, e.g. left 10, right 9), or starts tracking from the
     * matched rectangle. With no re-track pending and no trackRect, the frame goes to feature
     * matching.
     */
    private fun trackingProcess(image: Bitmap) {
        if (isTrackEnable) {
            // 対象追跡
            trackManager.run(image)
        }
        if (isRetracked) {
            // 再追尾
            if (retrackRect != null) {
                retrackRect?.let{
                    if (it.left == it.right){
                        // Waiting
                        return
                    } else if (it.right.toInt() - it.left.toInt() == -1) {
                        // 再追尾失敗
                        isRetracked = false
                        // A zero rectangle is left behind after a failed re-track; isRetracked is
                        // already false, so it is not checked again.
                        retrackRect = RectF(0F,0F,0F,0F)
                    } else {
                        // 再追尾
                        isRetracked = false
                        trackManager.start(image, it)
                        retrackRect = null
                    }
                }
            }
        } else if (trackRect == null){
            featureMatchingManager?.targetMatching(image)
        }
    }

    /**
     * Callbacks arriving within 10 ms of the last accepted one are dropped; for example, with
     * prevTime 1000 a callback at 1008 is dropped and one at 1011 is accepted. prevTime only
     * advances on accepted calls.
     */
    override fun trackDetected(trackedRect: RectF?){
        val cTime = System.currentTimeMillis()
        if(Math.abs(cTime - prevTime) <= 10L)return
        prevTime = System.currentTimeMillis()
        if (trackedRect != null && isTrackEnable) {
            LogUtil.d("Tracking_Detect",  "Detected " + trackedRect.toString())
            val drugArea = scaleToScreenSize(trackedRect)
            // drugRect follows the tracked area, so a registration click uses the region currently
            // being tracked.
            drugRect = drugArea
            drugAreaOverlay?.setResult(drugArea)
            showRegisterBtn(true)
        }else{
            LogUtil.d("Tracking_Detect",  "Not Detected")
            trackRect = null
        }
    }

    override fun noTrackDetected(image: Bitmap, trackLost: Boolean) {
    }

    /**
     * A re-track request only clears the selection and hides the button; its bitmaps and ROI are
     * not used here.
     */
    override fun exeReTrack(inputImg: Bitmap, trackedRoi: RectF, matchedImg: Bitmap) {
        trackRect = null
        retrackRect = null
        drugAreaOverlay?.setResult(Rect(0,0,0,0))
        showRegisterBtn(false)
    }
    
    override fun onOrientationChangedFlag() {
    }

    override fun setCameraStable(cameraStable: Boolean) {
    }
    override fun trackEnd(){
        trackRect = null
        drugAreaOverlay?.setResult(Rect(0,0,0,0))
        showRegisterBtn(false)
    }

    override fun trackError(){
        trackRect = null
        retrackRect = null
        drugAreaOverlay?.setResult(Rect(0,0,0,0))
        showRegisterBtn(false)
    }

    /**
     * Runs on the UI thread: updates the count and its icon, then shows a non-cancelable dialog
     * whose only button re-enables the buttons for the next snapshot; leaving goes through back.
     */
    override fun onSaveItem(){
        runOnUiThread{
            registrationNum += 1
            mBinding.registrationNum.setImageResource(registrationNumIcon(registrationNum))
            val args = registrationNum.toString()

            val text = this.getString(R.string.settings_control_mosaic_register_target_register_msg, args)
            val positiveButton = this.getString(R.string.settings_control_mosaic_register_target_register_msg_ok)
            val registrerationConfirmDialog = ConfirmDialog.create(
                message = text,
                positiveString = positiveButton,
                dialogType = ConfirmDialog.DialogType.ONE_OPTION
            ).apply{
                setCancelable(false)
                    setClickListener(object: ConfirmDialog.DialogListener{
                        override fun onDialogClick(
                            status: ConfirmDialog.ConfirmStatus
                        ) {
                            if(status == ConfirmDialog.ConfirmStatus.OK){
                                btnClickable(true)
                                isRegistering = false
                            }
                        }
                    })
            }
            registrerationConfirmDialog.show(supportFragmentManager, "confirmRegistrationCompleate")
        // The button is hidden once the fifth snapshot has been saved.
        if (registrationNum == 5){
            showRegisterBtn(false)
        }
        }
    }

    /**
     * A failed save unlocks both buttons and allows another attempt; the exception itself is not
     * used.
     */
    override fun onSaveError(e:Exception){
        btnClickable(true)
        isRegistering = false
    }
    
    /**
     * If anything was saved this visit, the user must confirm before leaving; choosing no keeps
     * them on this screen.
     */
    private fun processingOnReturn(){
        if(registrationNum > 0) {
            val text = this.getString(R.string.settings_control_mosaic_register_target_register_msg_complete)
            val positiveButton = this.getString(R.string.settings_control_mosaic_register_target_register_msg_complete_yes)
            val negativeButton = this.getString(R.string.settings_control_mosaic_register_target_register_msg_complete_no)
            val returnConfirmDialog = ConfirmDialog.create(
                message = text,
                positiveString = positiveButton,
                negativeString = negativeButton,
            ).apply {
                setCancelable(false)
                setClickListener(object : ConfirmDialog.DialogListener {
                    override fun onDialogClick(
                        status: ConfirmDialog.ConfirmStatus
                    ) {
                        if (status == ConfirmDialog.ConfirmStatus.OK) {
                            returnPrivacyMaskSettingActivity()
                        }
                    }
                })
            }
            returnConfirmDialog.show(supportFragmentManager, "confirmReturn")
        }else {
            returnPrivacyMaskSettingActivity()
        }
    }

    /**
     * The analyzer is cleared first so that no further frames reach tracking, then the use cases
     * are unbound and the executor's thread is interrupted.
     */
    private fun stopSmaphoCamera(){
        LogUtil.d(TAG, "stopSmaphoCamera")
        try {
            imageAnalysis?.clearAnalyzer()
            imageAnalysis = null
            smaphoCameraProvider?.unbindAll()
            smaphoCameraProvider = null
            mSmaphoCameraExecutor?.shutdownNow()
            mSmaphoCameraExecutor = null
        } catch (e: Exception) {
            LogUtil.e(TAG, "An error occurred while shutting down the camera.", e)
        }
    }

    /**
     * Counts from 0 to 4 have their own icons; any other value, including 5, shows the last icon.
     */
    private fun registrationNumIcon(num: Int): Int{
        return when(num){
            0 -> R.drawable.target_regist_0
            1 -> R.drawable.target_regist_1
            2 -> R.drawable.target_regist_2
            3 -> R.drawable.target_regist_3
            4 -> R.drawable.target_regist_4
            else -> R.drawable.target_regist_5
        }
    }

    companion object {
        const val THUMB_WIDTH = 100
        const val THUMB_HEIGHT = 100
        const val TAG = "PrivacyMaskTargetRegistrationActivity"
        /**
         * Timeout in milliseconds for opening the wireless control channel.
         */
        private const val CAMERA_CONNECT_TIMEOUT_WIRELESS = 20000L

        const val DEBUG = false
    }
}
