package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.graphics.RectF
import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.data.CameraSettingData
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.google.gson.Gson
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.KeyPoint
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.robolectric.RobolectricTestRunner

/**
 * A background target saved as the registration screen saves it (target row plus one feature row
 * in Room) is what the mask loads when it is the selected target; deleting it removes both rows.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyMaskTargetRepositoryTest {
    @Test
    fun savedTargetLoadsForTheMaskUntilDeleted() {
        assertTrue(OpenCVLoader.initDebug())
        val dir = "20261201_120000"
        val settings = SettingManager(ApplicationProvider.getApplicationContext())
        settings.privacyMaskTarget = SettingManager.PrivacyMaskTarget.BACKGROUND
        settings.privacyMaskTargetDir = dir

        val descriptors = Mat(2, 32, CvType.CV_8UC1, Scalar(7.0))
        val keyPoints = listOf(KeyPoint(10f, 20f, 5f), KeyPoint(30f, 40f, 5f))
        val cameraSetting = CameraSettingData(SettingManager.CameraResolution.FULL_HD, SettingManager.CameraFrameRate.FPS30,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        val saved = CountDownLatch(1)
        PrivacyMaskTargetRepository.insertItem(
            PrivacyMaskTargetItem(directory = dir, targetName = "desk", cameraSetting = Gson().toJson(cameraSetting)),
            PrivacyMaskFeatureData(directory = dir, descriptors = PrivacyMaskTargetRepository.matToJson(descriptors),
                keyPoint = PrivacyMaskTargetRepository.keyPointsToJson(keyPoints), rectF = Gson().toJson(RectF(1f, 2f, 3f, 4f))),
            object : PrivacyMaskTargetRepository.ResultCallback {
                override fun onSaveItem() = saved.countDown()
                override fun onSaveError(error: Exception) = throw AssertionError(error)
            })
        assertTrue(saved.await(10, TimeUnit.SECONDS))

        assertEquals("desk", PrivacyMaskTargetRepository.allItems().single().targetName)
        assertTrue(PrivacyMaskTargetRepository.updateSelectedItem())
        val region = PrivacyMaskTargetRepository.mosaicFeaturesDataList!!.single()
        assertEquals(RectF(1f, 2f, 3f, 4f), region.rectInfo)
        assertEquals(listOf(30.0, 40.0), listOf(region.keyPoints[1].pt.x, region.keyPoints[1].pt.y))
        assertEquals(7.0, region.descriptor.get(1, 31)[0], 0.0)

        PrivacyMaskTargetRepository.deleteItem(dir)
        assertTrue(PrivacyMaskTargetRepository.allItems().isEmpty())
        assertFalse(PrivacyMaskTargetRepository.updateSelectedItem())
    }
}
