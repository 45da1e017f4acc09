/*
 * Runs the recorded-items screen under Robolectric. Before each test, setup writes one 16x16 JPEG
 * and an .inf file into RealmService's folders and makes the folder UVCCameraHelper deletes from a
 * link to that picture folder. Each test then opens the list through the shared ActivityController
 * and pumps the main looper until the single row appears. From that row, the tests open the
 * viewer, delete through the selection menu, or list a photo whose .inf is empty. The controller
 * is torn down after every test.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmService
import java.awt.image.BufferedImage
import com.jiangdg.usbcamera.UVCCameraHelper
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Recorded items: the list of the record folder, the image viewer and deletion. */
@RunWith(RobolectricTestRunner::class)
class ItemCtrlActivityTest {
    /**
     * This is a getter, so RealmService.picPath is read on each use rather than once when the test
     * instance is built.
     */
    private val photo get() = File(RealmService.picPath, "photo1.jpg")

    @Before
    fun takeAPhoto() {
        // The folder has to exist before the JPEG is written into it and before a link can point
        // at it.
        photo.parentFile!!.mkdirs()
        // Robolectric gives each test its own external storage, while the list (RealmService) and the
        // deletion (UVCCameraHelper) each fix their DCIM root when their class first loads: one folder for both
        val deletedFrom = File(UVCCameraHelper.ROOT_PATH + "Xacti Pro/Photos")
        // The link is made only when the deletion folder does not already resolve to the photo
        // folder and is not already a symbolic link, so an existing link is left alone.
        if (deletedFrom.canonicalPath != photo.parentFile!!.canonicalPath && !Files.isSymbolicLink(deletedFrom.toPath())) {
            // The link's parent folder must exist for createSymbolicLink to place the link there.
            deletedFrom.parentFile.mkdirs()
            // createSymbolicLink throws if anything already exists at the path, so a real folder
            // left there is removed first.
            deletedFrom.deleteRecursively()
            // After this, a file the helper deletes under its own root is the same file the list
            // shows.
            Files.createSymbolicLink(deletedFrom.toPath(), photo.parentFile!!.toPath())
        }
        // A real encoded image gives the list something to build its thumbnail from.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        File(RealmService.picInfoPath).mkdirs()
        // The .inf is named after the photo. "{}" is an empty JSON object; the third test
        // overwrites it with empty text.
        File(RealmService.picInfoPath, "photo1.inf").writeText("{}")
    }

    /**
     * This polls up to 1000 times, running queued main-looper work before each check and sleeping
     * 10 ms after a failed one. It gives up after about 10 seconds and returns false. any stops at
     * the first true.
     */
    private fun waitFor(condition: () -> Boolean): Boolean = (0 until 1000).any {
        shadowOf(Looper.getMainLooper()).idle()
        condition() || run { Thread.sleep(10); false }
    }

    /**
     * Only built here; openList's setup() takes it through create, start and resume.
     */
    private val controller = Robolectric.buildActivity(ItemCtrlActivity::class.java)

    @After
    fun leave() {
        // Every test here calls openList, so the activity has been set up before this runs.
        controller.pause().stop().destroy()
    }

    /** Opens the list and returns the screen with the photo's row. */
    private fun openList(): Pair<ItemCtrlActivity, View> {
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // The list fills asynchronously. Exactly one row is expected because setup wrote one
        // photo.
        assertTrue(waitFor { list.childCount == 1 })
        return screen to list.getChildAt(0)
    }

    @Test
    fun aPhotoOfTheRecordFolderIsListedAndOpensInTheViewer() {
        val (screen, row) = openList()
        // A thumbnail click should start ImageDisplayActivity with the photo's absolute path as
        // "image_url". Robolectric only records the intent.
        row.findViewById<View>(R.id.thumbnail_image).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ImageDisplayActivity::class.java.name, started.component!!.className)
        assertEquals(photo.absolutePath, started.getStringExtra("image_url"))
        // The viewer is built from the recorded intent, so it receives exactly what the list sent.
        val viewer = Robolectric.buildActivity(ImageDisplayActivity::class.java, started).setup().get()
        assertFalse(viewer.isFinishing)
        assertEquals("photo1.jpg", viewer.findViewById<TextView>(R.id.fileName).text.toString())
    }

    @Test
    fun aSelectedItemIsDeleted() {
        val (screen, row) = openList()
        // The long click selects the row. The idle after the menu item runs its queued main-looper
        // work before layout_button3 is looked up and clicked.
        row.findViewById<View>(R.id.thumbnail_image).performLongClick()
        shadowOf(screen).clickMenuItem(R.id.bulk_deletion)
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.layout_button3).performClick()
        // The file goes through the linked folder; once the list is empty, empty_text_view becomes
        // visible.
        assertTrue(waitFor { !photo.exists() })
        assertTrue(waitFor { screen.findViewById<View>(R.id.empty_text_view).visibility == View.VISIBLE })
    }

    @Test
    fun aPhotoWhoseInfFileIsEmptyIsStillListed() {
        // The photo's .inf was left empty; the user opens the list
        File(RealmService.picInfoPath, "photo1.inf").writeText("")
        val (_, row) = openList()
        // openList has already required the row to exist; its camera serial field is empty.
        assertEquals("", row.findViewById<TextView>(R.id.item_camera_serial).text.toString())
    }
}
