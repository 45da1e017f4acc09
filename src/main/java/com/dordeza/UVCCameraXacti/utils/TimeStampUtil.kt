/*
 * Stamps the current date-time plus a fixed string onto camera frames using OpenCV text drawing.
 * `initialize` reads the timestamp setting once, derives font scale, thickness, anchor point and
 * color from the frame size, and caches them in this object's fields. Both embed methods call it
 * lazily whenever any cached field is still null, then rebuild only the time string per frame. The
 * YUV path runs on a background coroutine and hands results back on the main thread, using busy
 * flags to drop frames. The bitmap path runs synchronously on the caller's thread.
 */
package com.dordeza.UVCCameraXacti.utils

import android.graphics.Bitmap

import com.dordeza.UVCCameraXacti.application.XacApplication

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object TimeStampUtil {

	private const val TAG = "TimeStampUtil"
	private const val FONT_FACE = Imgproc.FONT_HERSHEY_SIMPLEX
	private const val FONT_SCALE_BASE = 2.0
	private const val THICKNESS_BASE = 3
	private const val MARGIN_BASE = 10.0

	/**
	 * Stays null until `initialize` finishes reading settings; a null here makes the next embed
	 * call retry initialization.
	 */
	private var format: String? = null
	private var fixString: String? = null
	private var textSize: Size? = null
	private var position: Point? = null
	private var scalarColor: Scalar? = null
	/**
	 * Null until `initialize` reaches its end; `isTimeStamp` treats null as disabled.
	 */
	private var timeStampAvailable: Boolean? = null
	private var fontScale = FONT_SCALE_BASE
	private var fontThickness = THICKNESS_BASE
	private var scaleFactor = 1.0
	/**
	 * Set while a YUV frame is being stamped; frames arriving meanwhile are dropped, not queued.
	 */
	@Volatile
	private var isYuvProcessing = false
	@Volatile
	private var isBitmapProcessing = false

	val scope = CoroutineScope(Job() + Dispatchers.IO)

	@JvmStatic
	fun isTimeStamp(): Boolean {
		return timeStampAvailable ?: false
	}

	@JvmStatic
	fun initialize(width: Int, height: Int){
		val context = XacApplication.context
		val settingsManager = SettingManager(context)

		// With no stored setting the fields stay null, so every later embed call tries
		// initializing again.
		val timeStampSetting = settingsManager.getTimeStampSetting() ?: return

		format = timeStampSetting.format.getString()
		fixString = timeStampSetting.fixString

		// The text is measured once here, so the layout keeps this size even if later time strings
		// differ in width.
		val dateString = SimpleDateFormat(format!!, Locale.getDefault()).format(Date())
		val ts = "$dateString $fixString"

		// Scale relative to a 1920x1080 frame
		val targetWidth = 1920
		val targetHeight = 1080
		val widthRatio = width.toDouble() / targetWidth
		val heightRatio = height.toDouble() / targetHeight
		// Landscape 1280x720 gives both ratios 0.667; portrait 1080x1920 takes min(0.5625, 1.78) =
		// 0.5625 so text fits the narrow side.
		scaleFactor = if (width < height) min(widthRatio, heightRatio) else max(widthRatio, heightRatio)

		// The floors keep tiny frames legible: 320x240 gives scaleFactor 0.222, so font scale
		// 0.444 rises to 0.5 and thickness 0 rises to 1.
		fontScale = max(FONT_SCALE_BASE * scaleFactor, 0.5)
		fontThickness = max((THICKNESS_BASE * scaleFactor).toInt(), 1)
		val margin = MARGIN_BASE * scaleFactor
		LogUtil.d(TAG, "fontScale:$fontScale fontThickness:$margin margin scaleFactor:$scaleFactor")

		textSize = Imgproc.getTextSize(ts, FONT_FACE, fontScale, fontThickness, null)
		// The OpenCV text origin is the bottom-left baseline, so top anchors add the text height;
		// Center with width 1920 and text width 600 gives x = 660.
		position = when (timeStampSetting.position) {
			SettingManager.TimeStampPosition.LeftUp -> Point(margin, margin + textSize!!.height)
			SettingManager.TimeStampPosition.LeftDown -> Point(margin, height - margin)
			SettingManager.TimeStampPosition.RightUp -> Point(width - textSize!!.width - margin, margin + textSize!!.height)
			SettingManager.TimeStampPosition.RightDown -> Point(width - textSize!!.width - margin, height - margin)
			SettingManager.TimeStampPosition.Center -> Point((width - textSize!!.width) / 2.0, (height + textSize!!.height) / 2.0)
		}

		// Scalars are in B,G,R order, which is why Red is (0, 0, 255).
		scalarColor = when (timeStampSetting.color){
			SettingManager.TimeStampColor.White -> Scalar(255.0, 255.0, 255.0)
			SettingManager.TimeStampColor.Black -> Scalar(0.0, 0.0, 0.0)
			SettingManager.TimeStampColor.Gray -> Scalar(128.0, 128.0, 128.0)
			SettingManager.TimeStampColor.Red -> Scalar(0.0, 0.0, 255.0)
			SettingManager.TimeStampColor.Yellow -> Scalar(0.0, 255.0, 255.0)
		}

		// Stamping stays off when both the format and the fixed string are empty.
		timeStampAvailable = timeStampSetting.isAvailable
				&& !(timeStampSetting.format.getString() == "" && timeStampSetting.fixString == "")
	}

	interface CompleteTimeStampCallback {
		fun onCompleteYuv(nv21Data: ByteArray)
		fun onCompleteBitmap(bitmap: Bitmap)
	}

	@JvmStatic
	fun embedTimestampFromYuv(nv21Data: ByteArray, width: Int, height: Int, isRemotePointer: Boolean, callback: CompleteTimeStampCallback) {
		if (format == null || fixString == null || textSize == null || scalarColor == null || position == null) {
			initialize(width, height)
		}
		// A frame that arrives while the previous one is still in flight is skipped entirely.
		if (!isTimeStamp() || isYuvProcessing) return
		isYuvProcessing = true
		scope.launch {
			// Works on a copy, so the caller's buffer is left untouched and the callback receives
			// a new array.
			val outputYuv = nv21Data.copyOf()
			// Only the Y plane is drawn on
			val ySize = width * height
			val yPlane = outputYuv.copyOfRange(0, ySize)
			val mat = Mat(height, width, CvType.CV_8UC1)
			mat.put(0, 0, yPlane)
			try {
				val timeString = SimpleDateFormat(format!!, Locale.getDefault()).format(Date())
				val embedTextString = "$timeString $fixString"
				drawTextWithOutline(mat, embedTextString)
				mat.get(0, 0, yPlane)
				System.arraycopy(yPlane, 0, outputYuv, 0, ySize)
				// Cleared before the main-thread callback, so the next frame may start while this
				// one is still being delivered.
				isYuvProcessing = false
				withContext(Dispatchers.Main){
					callback.onCompleteYuv(outputYuv)
				}
				// The bitmap conversion is skipped for remote-pointer frames or while an earlier
				// conversion is still running.
				val startBitmap = !isRemotePointer && synchronized(this@TimeStampUtil) {
					if (isBitmapProcessing) false else { isBitmapProcessing = true; true }
				}
				if (startBitmap){
					val bmp = OverlayView.yuv420ToRBGBitmap(outputYuv, width, height)
					withContext(Dispatchers.Main){
						callback.onCompleteBitmap(bmp)
					}
					isBitmapProcessing = false
				}

			} catch (e: Exception) {
				// Both flags are reset so a failed frame does not block all later ones.
				isBitmapProcessing = false
				isYuvProcessing = false
				LogUtil.e(TAG, "embedTimestampFromYuv error ${e.message}")

			} finally {
				mat.release()
			}
		}
	}

	@JvmStatic
	fun embedTimestampFromBitmap(bitmap: Bitmap): Bitmap {
		if (format == null || fixString == null || textSize == null || scalarColor == null || position == null) {
			initialize(bitmap.width, bitmap.height)
		}
		if (!isTimeStamp()) return bitmap

		val mat = Mat(bitmap.height, bitmap.width, CvType.CV_8UC1)
		Utils.bitmapToMat(bitmap, mat)

		// On any exception the original bitmap is returned unchanged; on success a new bitmap of
		// the same size and config is returned.
		return try {
			val timeString = SimpleDateFormat(format!!, Locale.getDefault()).format(Date())
			val embedTextString = "$timeString $fixString"
			drawTextWithOutline(mat, embedTextString)

			val resultBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
			Utils.matToBitmap(mat, resultBitmap)
			resultBitmap
		} catch (e: Exception) {
			LogUtil.e(TAG, "embedTimestampFromYuv error ${e.message}")
			bitmap

		} finally {
			mat.release()
		}
	}

	// Draws black copies shifted diagonally as an outline, then the colored text on top
	private fun drawTextWithOutline(mat: Mat, embedTextString: String) {
		// Each copy is shifted by scaleFactor pixels; at 0.667 this gives a thin halo about 0.7 px
		// on every diagonal.
		val offsets = listOf(
			Point(-scaleFactor, -scaleFactor),
			Point(scaleFactor, -scaleFactor),
			Point(-scaleFactor, scaleFactor),
			Point(scaleFactor, scaleFactor)
		)
		for (offset in offsets) {
			Imgproc.putText(mat, embedTextString, Point((position?.x ?: 0.0) + offset.x, (position?.y ?: 0.0) + offset.y),
				FONT_FACE, fontScale, Scalar(0.0, 0.0, 0.0), fontThickness, Imgproc.LINE_AA)
		}
		Imgproc.putText(mat, embedTextString, position, FONT_FACE, fontScale, scalarColor, fontThickness, Imgproc.LINE_AA)
	}
}
