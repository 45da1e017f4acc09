/*
 * Stores and loads privacy-mask targets and turns the selected one into MosaicFeaturesData for
 * masking. Each target is keyed by a directory and holds a camera setting plus per-region
 * rectangles, OpenCV keypoints and descriptor matrices. updateSelectedItem reads the chosen
 * directory from SettingManager, prefers the separate feature rows for that directory, and
 * otherwise uses the lists embedded in the target record. Reads and deletes run on a short-lived
 * thread that the caller joins, while writes run in IO coroutines serialized by one shared Mutex.
 * checkDataTooBig moves embedded lists into feature rows, enlarging the cursor window or deleting
 * all data when rows are too large to read.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.database.CursorWindow
import android.database.sqlite.SQLiteBlobTooBigException
import android.graphics.RectF
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraSettingData
import com.dordeza.UVCCameraXacti.utils.SettingManager

import kotlin.concurrent.thread

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.opencv.core.KeyPoint
import org.opencv.core.Mat
import org.opencv.core.Point

object PrivacyMaskTargetRepository {
    private val privacyMaskTargetItemsDao: PrivacyMaskTargetItemsDao = PrivacyMaskTargetDatabase.getDatabase(XacApplication.context).privacyMaskTargetItemDao()
    private val privacyMaskFeatureDataDao: PrivacyMaskFeatureDataDao = PrivacyMaskFeatureDatabase.getDatabase(XacApplication.context).privacyMaskFeatureDataDao()

    val settingManager = SettingManager(XacApplication.context)

    /**
     * Filled by updateSelectedItem with one entry per masked region, and set back to null by
     * resetSelectedItem.
     */
    var mosaicFeaturesDataList: List<MosaicFeaturesData>? = null

    private var cameraSetting: CameraSettingData? = null

    /**
     * Stays null until the first updateSelectedItem call, which always sets it to true or false.
     */
    var isMaskDataAvailable: Boolean? = null
    private var selectedItem: PrivacyMaskTargetItem? = null

    /**
     * Serializes insertItem, updateData and checkDataTooBig on their IO coroutines; the
     * thread-based reads and deletes do not take it.
     */
    private val mutex = Mutex()

    const val DEBUG = false
    const val TAG = "PrivacyMaskTargetRepository"

    /**
     * Returns true only when the mask target is BACKGROUND, a stored item exists for the
     * configured directory, and its camera setting parses to a non-null value. Every failing path
     * sets isMaskDataAvailable to false first, so callers can also read the flag.
     */
    fun updateSelectedItem() : Boolean {
        if (!isPrivacyMaskTargetBackground()) {
            isMaskDataAvailable = false
            return false
        }

        selectedItem = settingManager.privacyMaskTargetDir?.let {
            selectedItem(it)
        }

        if (selectedItem == null) {
            isMaskDataAvailable = false
            return false
        }

        selectedItem?.let {
            val targetDir = it.directory
            val features = selectedFeature(targetDir)

            val features2 = mutableListOf<MosaicFeaturesData>()

            // No feature rows means the item still carries its regions in its own lists. The same
            // index i is used across the descriptor, rect and keypoint lists, so all three must be
            // the same length; three descriptors give three MosaicFeaturesData entries.
            if (features.isNullOrEmpty()) {
                for (i in selectedItem!!.descriptors.indices) {
                    features2.add(
                        i,
                        MosaicFeaturesData(
                            selectedItem!!.rectF.toRectList()[i],
                            selectedItem!!.keyPoint.toKeyPointsList()[i],
                            selectedItem!!.descriptors.toMatList()[i]
                        )
                    )
                }
            } else {
                // Feature rows hold one region each, so each row is decoded on its own into one
                // entry.
                for (i in features.indices) {
                    features2.add(
                        i, MosaicFeaturesData(
                            features[i].rectF.toRectF(),
                            features[i].keyPoint.keyPointsFromJson(),
                            features[i].descriptors.matFromJson()
                        )
                    )
                }
            }

            mosaicFeaturesDataList = features2
        }

        // An empty cameraSetting string becomes null here, which makes the availability check
        // below fail.
        cameraSetting = selectedItem?.let { it.cameraSetting.toCameraSetting() }

        // A null list passes this check because null != false, but an empty list fails it; both
        // cases also need a parsed camera setting.
        isMaskDataAvailable = mosaicFeaturesDataList?.isNotEmpty() != false && cameraSetting != null

        return isMaskDataAvailable ?: false
    }

    fun resetSelectedItem() {
        selectedItem = null
        mosaicFeaturesDataList = null
        cameraSetting = null
    }

    private fun isPrivacyMaskTargetBackground(): Boolean {
        return settingManager.privacyMaskTarget == SettingManager.PrivacyMaskTarget.BACKGROUND
    }

    /**
     * The query runs on a new thread while the caller blocks on join, so items holds the result
     * when it is returned. A row too large for the cursor window yields an empty list instead of
     * an exception.
     */
    fun allItems(): List<PrivacyMaskTargetItem> {
        var items = listOf<PrivacyMaskTargetItem>()
        thread {
            items = try {
                privacyMaskTargetItemsDao.getItems()

            } catch (e: SQLiteBlobTooBigException) {
                listOf()
            }
        }.join()
        return items
    }

    /**
     * Blocks the caller the same way as allItems, and returns null both when no row matches and
     * when the row is too large to read.
     */
    private fun selectedItem(directory: String): PrivacyMaskTargetItem? {
        var item: PrivacyMaskTargetItem? = null

        thread {
            item = try {
                privacyMaskTargetItemsDao.getByDirectory(directory)
            } catch (e: SQLiteBlobTooBigException) {
                null
            }
        }.join()

        return item
    }

    private fun selectedFeature(directory: String): List<PrivacyMaskFeatureData> {
        var features: List<PrivacyMaskFeatureData> = listOf()

        thread {
            features = try {
                privacyMaskFeatureDataDao.getItems(directory)
            } catch (e: SQLiteBlobTooBigException) {
                listOf()
            }
        }.join()

        return features
    }

    /**
     * A null item inserts only the feature row. onSaveItem runs on the IO thread while the lock is
     * still held, and any exception, including one thrown by onSaveItem, is passed to onSaveError.
     */
    fun insertItem(
        item: PrivacyMaskTargetItem?,
        featureData: PrivacyMaskFeatureData,
        callback: ResultCallback
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            try {
                mutex.withLock {
                    item?.let {privacyMaskTargetItemsDao.insert(it)}
                    privacyMaskFeatureDataDao.insert(featureData)

                    callback.onSaveItem()
                }
            } catch (e: Exception) {
                callback.onSaveError(e)
            }
        }
    }

    /**
     * Splits an item's embedded lists into one feature row per index under the same directory. It
     * then writes the item back with empty descriptor, keypoint and rect lists, keeping its
     * directory, name and camera setting, so later loads read the feature rows. Runs on the calling
     * thread; the caller must already hold the mutex.
     */
    private fun migrateItem(item: PrivacyMaskTargetItem) {
        try {
            for (i in item.descriptors.indices) {
                val data = PrivacyMaskFeatureData(
                    directory = item.directory,
                    descriptors = item.descriptors[i],
                    keyPoint = item.keyPoint[i],
                    rectF = item.rectF[i]
                )
                privacyMaskFeatureDataDao.insert(data)
            }

            val item2 = PrivacyMaskTargetItem(
                item.directory,
                item.targetName,
                listOf(),
                listOf(),
                cameraSetting = item.cameraSetting,
                rectF = listOf()
            )

            privacyMaskTargetItemsDao.update(item2)

        } catch (e: Exception) {
        }
    }

    /**
     * Tries up to three steps in order. It first reads normally and migrates only items that still
     * have embedded descriptors. If that read fails, it enlarges the cursor window and migrates
     * every item. If the read still fails, it deletes all data.
     */
    fun checkDataTooBig(callback: CheckDataCallback) {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            try {
                mutex.withLock {
                    val items = privacyMaskTargetItemsDao.getItems()

                    for (item in items) {
                        if (item.descriptors.isNotEmpty()) {
                            // Each item is rewritten while the lock is held, so all rewrites
                            // finish before onCheckOK is called.
                            migrateItem(item)
                        }
                    }
                }
                callback.onCheckOK()
                return@launch
            } catch (e: SQLiteBlobTooBigException) {
            }

            // Enlarge the cursor window so that oversized rows can be read
            val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            // Passing null sets the static field, so the 5 * 1024 * 1024 = 5,242,880 byte window
            // applies to every CursorWindow created afterwards in the process.
            field[null] = 5 * 1024 * 1024

            try {
                mutex.withLock {
                    val items = privacyMaskTargetItemsDao.getItems()

                    for (item in items) {
                        migrateItem(item)
                    }
                }
                callback.onSaveDataChange()
                return@launch
            } catch (e: SQLiteBlobTooBigException) {
            }

            // Reached only when even the enlarged window cannot hold a row; both tables are
            // cleared and the caller is told the saved data changed.
            deleteAllItem()
            callback.onSaveDataChange()
        }
    }

    /**
     * The same id is used as the item id and as the feature-row directory, so both the target and
     * its regions are removed before the join returns.
     */
    fun deleteItem(id: String) {
        thread {
            privacyMaskTargetItemsDao.deleteById(id)
            privacyMaskFeatureDataDao.deleteByDir(id)
        }.join()
    }

    private fun deleteAllItem() {
        thread {
            privacyMaskTargetItemsDao.deleteAllItems()
            privacyMaskFeatureDataDao.deleteAllItems()
        }.join()
    }

    /**
     * Holds one masked region, built from entries that share the same index in the stored lists.
     */
    data class MosaicFeaturesData(
        val rectInfo: RectF,
        val keyPoints: List<KeyPoint>,
        val descriptor: Mat
    )

    /**
     * Decodes each JSON string in order, so index i of the result matches index i of the input.
     */
    private fun List<String>.toMatList(): List<Mat> {
        val matList = mutableListOf<Mat>()
        this.let {
            for (i in this) {
                val mat = i.matFromJson()
                matList += mat
            }
        }
        return matList
    }

    private fun List<String>.toRectList(): List<RectF> {
        val rectList = mutableListOf<RectF>()
        this.let {
            for (i in this) {
                val rect = i.toRectF()
                rectList += rect
            }
        }
        return rectList
    }

    private fun List<String>.toKeyPointsList(): List<List<KeyPoint>> {
        val keyPointsList = mutableListOf<List<KeyPoint>>()
        this.let {
            for (i in this) {
                val keyPoints = i.keyPointsFromJson()
                keyPointsList += keyPoints
            }
        }
        return keyPointsList
    }

    /**
     * Mat型をJSON形式に変換する関数
     */
    fun matToJson(mat: Mat): String {
        // Matの情報を取得
        val matJson = JsonObject()
        // Only continuous Mats are copied as one block. A non-continuous Mat yields "{}", which
        // matFromJson turns back into an empty Mat.
        if (mat.isContinuous) {
            // The buffer holds every element in row-major order; for example, 500 rows by 32
            // columns of 1-byte elements gives 16,000 bytes.
            val data = ByteArray(mat.cols() * mat.rows() * mat.elemSize().toInt())
            mat[0, 0, data]
            matJson.addProperty("rows", mat.rows())
            matJson.addProperty("cols", mat.cols())
            matJson.addProperty("type", mat.type())
            matJson.addProperty(
                "data",
                Base64.encode(data, Base64.DEFAULT).toString(charset = kotlin.text.Charsets.UTF_8)
            )

            // JSON文字列に変換
            return Gson().toJson(matJson)
        }
        return "{}"
    }

    /**
     * Reverses matToJson. It base64-decodes the data and refills a Mat of the saved rows, cols and
     * type starting at (0, 0).
     */
    private fun String.matFromJson(): Mat {
        if (this == "{}") {
            return Mat()
        }

        val jsonObject = JsonParser().parse(this).asJsonObject

        val rows = jsonObject.get("rows").asInt
        val cols = jsonObject.get("cols").asInt
        val type = jsonObject.get("type").asInt
        val dataString = jsonObject.get("data").asString
        val dataBytes = dataString.encodeToByteArray()

        val data = Base64.decode(dataBytes, Base64.DEFAULT)

        val mat = Mat(rows, cols, type)
        mat.put(0, 0, data)

        return mat
    }

    fun keyPointsToJson(keyPoints: List<KeyPoint>): String {
        // An empty list is written as the object "{}" rather than an array, and keyPointsFromJson
        // checks for that exact string before parsing.
        if (keyPoints.isEmpty()) {
            return "{}"
        }

        val gson = Gson()
        val jsonArray = JsonArray()

        keyPoints.forEach { keyPoint ->
            val keyPointObject = JsonObject()
            keyPointObject.addProperty("class_id", keyPoint.class_id)
            keyPointObject.addProperty("x", keyPoint.pt.x)
            keyPointObject.addProperty("y", keyPoint.pt.y)
            keyPointObject.addProperty("size", keyPoint.size)
            keyPointObject.addProperty("angle", keyPoint.angle)
            keyPointObject.addProperty("octave", keyPoint.octave)
            keyPointObject.addProperty("response", keyPoint.response)
            jsonArray.add(keyPointObject)
        }

        return gson.toJson(jsonArray)
    }

    /**
     * Expects the array written by keyPointsToJson. Every entry needs all seven fields, because a
     * missing one gives a null element and a read on it throws.
     */
    private fun String.keyPointsFromJson(): List<KeyPoint> {
        if (this == "{}") {
            return listOf()
        }
        val jsonArray = JsonParser().parse(this).asJsonArray

        val keyPointsList = mutableListOf<KeyPoint>()

        for (i in 0 until jsonArray.size()) {
            // Restores the point, class id, size, angle, octave and response, so the keypoint
            // matches the one that was saved.
            val keyPointObject = jsonArray[i] as JsonObject
            val keyPoint = KeyPoint()
            keyPoint.pt = Point(keyPointObject["x"].asDouble, keyPointObject["y"].asDouble)
            keyPoint.class_id = keyPointObject["class_id"].asInt
            keyPoint.size = keyPointObject["size"].asFloat
            keyPoint.angle = keyPointObject["angle"].asFloat
            keyPoint.octave = keyPointObject["octave"].asInt
            keyPoint.response = keyPointObject["response"].asFloat
            keyPointsList.add(keyPoint)
        }

        return keyPointsList
    }

    /**
     * An empty string means no setting was saved and gives null; any other string must be Gson
     * JSON of CameraSettingData.
     */
    private fun String.toCameraSetting(): CameraSettingData? {
        if (this == "") {
            return null
        }
        return Gson().fromJson(this, CameraSettingData::class.java)
    }

    /**
     * An empty string gives a zero RectF; any other string is parsed by Gson into RectF's fields.
     */
    private fun String.toRectF(): RectF {
        if (this == "") {
            return RectF()
        }
        return Gson().fromJson(this, RectF::class.java)
    }

    interface ResultCallback {
        fun onSaveItem()
        fun onSaveError(error: Exception)
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the outcome it
     * cares about.
     */
    interface CheckDataCallback {
        fun onCheckOK() {}
        fun onSaveDataChange() {}
    }
}
