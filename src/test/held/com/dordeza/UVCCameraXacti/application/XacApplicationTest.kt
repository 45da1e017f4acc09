package com.dordeza.UVCCameraXacti.application

import androidx.test.core.app.ApplicationProvider
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectTypes
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class XacApplicationTest {

    /** The app starts as Android starts it, and its file index picks up a recording with its .inf. */
    @Test
    fun startsAndIndexesRecordings() {
        val app = ApplicationProvider.getApplicationContext<XacApplication>()
        File(RealmService.videoPath, "rec1.mp4").writeBytes(ByteArray(16))
        File(RealmService.videoInfoPath, "rec1.inf").writeText("{}")

        app.realmService.syncFileItems(null, false, null)

        val item = Realm.getDefaultInstance().where(FileItemObject::class.java).equalTo("name", "rec1.mp4").findFirst()
        assertNotNull(item)
        assertEquals(FileItemObjectTypes.Video, item!!.typeEnum)
    }
}
