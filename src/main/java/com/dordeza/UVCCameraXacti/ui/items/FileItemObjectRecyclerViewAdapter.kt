/*
 * Binds stored camera file records to list rows and carries out the upload, cancel, selection and
 * delete actions those rows offer. Each bind reads one record and loads a thumbnail from its media
 * file, using ThumbnailUtils on Android 10 and later or a MediaStore lookup on older versions. It
 * also reads the camera serial from a JSON .inf sidecar file and shows the upload status.
 * Selection and upload bookkeeping lives in BulkUploadAndDeleteManager maps, UploadObjects and
 * ItemCtrlActivity fields, all keyed by file name, and every bind brings them in line with the
 * row's status. Deletion removes the media file, then its .inf file, then the map entries, then
 * the Realm record.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonObject
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.safeExecuteTransaction
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.model.CameraItem
import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.data.model.FileItemObjectStatus
import com.dordeza.UVCCameraXacti.data.model.permission.PermissionState
import com.dordeza.UVCCameraXacti.utils.DateUtils
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.NetworkUtils

import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.io.FileUtils

/**
 * RealmRecyclerViewAdapter over FileItemObject rows. The rows are always read through
 * realmResults, including for the count, so a null collection yields an empty list. The token and
 * the network state together decide whether upload actions and camera icons are shown at all.
 */
class FileItemObjectRecyclerViewAdapter(
    private val context: Context,
    private val realmResults: OrderedRealmCollection<FileItemObject>?,
    private val token: String,
    private val autoUpdate: Boolean
) : RealmRecyclerViewAdapter<FileItemObject, FileItemObjectRecyclerViewAdapter.FileItemObjectViewHolder>(
    realmResults, autoUpdate
) {

    /**
     * Looks up every row view once per inflated layout, so recycled holders reuse these references
     * instead of searching the view tree on each bind.
     */
    class FileItemObjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<View>(R.id.title) as TextView
        val description: TextView = view.findViewById<View>(R.id.description) as TextView
        val thumbnailImage: ImageView = view.findViewById<View>(R.id.thumbnail_image) as ImageView
        val checkIconImage: ImageView = view.findViewById<View>(R.id.checkIcon_image) as ImageView
        val typeIconImage: ImageView = view.findViewById<View>(R.id.type_icon) as ImageView
        val actionTitle: TextView = view.findViewById<View>(R.id.action_title) as TextView
        val actionIconImage: ImageView = view.findViewById<View>(R.id.action_icon) as ImageView
        val itemCameraSerial: TextView = view.findViewById<View>(R.id.item_camera_serial) as TextView
        val cameraIcon: ImageView = view.findViewById<View>(R.id.camera_icon) as ImageView
    }

    override fun getItemCount(): Int {
        return realmResults?.size ?: 0
    }

    var isItemExists: Boolean = false

    /**
     * Resets every part of the row from the record and the shared maps, because holders are
     * recycled between items. Thumbnail and metadata failures are gathered into isNoFile. That
     * flag then picks the error icon and hides the upload controls near the end of the method.
     */
    override fun onBindViewHolder(holder: FileItemObjectViewHolder, position: Int) {
        if (realmResults != null) {
            val item: FileItemObject? = realmResults!!.get(position)

            item?.let {
                holder.title.text = it.name

                // Selection lives in a shared map keyed by item name rather than in the holder, so
                // a checked item stays checked after its view is recycled or the list is redrawn.
                val isSelected = BulkUploadAndDeleteManager.selectedItemsMap.containsKey(it.name)
                holder.checkIconImage.visibility = if (isSelected) View.VISIBLE else View.GONE

                if (!isSelected) {
                    BulkUploadAndDeleteManager.selectedItemsMap.remove(it.name)
                }

                val timeString: String = DateUtils.formatDateTime(item.creationDate)

                // File size
                val fileLength: Long = item.filesize.toLong()
                // byteCountToDisplaySize rounds down to whole units, so 1,572,864 bytes is shown
                // as "1 MB", not "1.5 MB".
                val filesizeString: String = FileUtils.byteCountToDisplaySize(fileLength)

                // The description is first set without a duration. For videos it is overwritten
                // further down once the duration has been read, so a video whose metadata fails
                // keeps this shorter form.
                holder.description.text = String.format("%s・%s", timeString, filesizeString)

                // The .inf file is read as JSON, and only CAMERA.SERIAL is used. If the file is
                // empty or not JSON, the header or the key is absent, or the value is JSON null,
                // the serial text becomes "". The text is compared with the connected cameras'
                // serials when the camera icon is chosen.
                val infoFilePath: String = item.infUrlString
                val infoFile: File = File(infoFilePath)
                // Get inf info
                if (infoFile.exists()) {
                    try {
                        val bufferedReader: BufferedReader = infoFile.bufferedReader(Charsets.UTF_8)
                        val jsonText: String = bufferedReader.use { reader -> reader.readText() }
                        val gson: Gson = Gson()
                        val jsonObject: JsonObject? = gson.fromJson(jsonText, JsonObject::class.java)
                        val header: JsonObject? = jsonObject?.getAsJsonObject("CAMERA")
                        var cameraSerial: String? = ""

                        if (header != null) {
                            val headerSerialElement: JsonElement? = header.get("SERIAL")
                            if (headerSerialElement != null && !headerSerialElement.isJsonNull) {
                                cameraSerial = headerSerialElement.asString
                            }

                        }
                        holder.itemCameraSerial.text = cameraSerial
                    } catch (e: FileNotFoundException) {
                        LogUtil.e(TAG, "FileNotFoundException occurred")
                        // Returning here ends the whole bind, so the thumbnail, click listeners
                        // and status views are not updated for this row.
                        return
                    } catch (e: JsonParseException) {
                        LogUtil.e(TAG, "JsonParseException occurred")
                        holder.itemCameraSerial.text = ""
                    }
                }

                // Starts as true and is cleared only when the media file exists. Any thumbnail,
                // query or metadata failure sets it again, which leads to the error icon and
                // hidden upload controls.
                var isNoFile = true
                val file: File = File(item.urlString)

                if (file.exists()) {
                    isNoFile = false

                    // Target thumbnail size in pixels, a 16:9 box passed to ThumbnailUtils. The
                    // pre-Android 10 MediaStore path ignores it and returns MINI_KIND.
                    val size: Size = Size(192, 108)

                    // Only the exact type "Photo" takes the image path. Every other type,
                    // including barcode images stored with another type value, is handled as
                    // video.
                    if (item.type.equals("Photo")) {
                        // photo
                        holder.typeIconImage.setImageResource(R.drawable.ic_baseline_image_24)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Use 'ThumbnailUtils.createImageThumbnail' to load thumbnails for Android 10.0 and later
                            val cancellationSignal: CancellationSignal = CancellationSignal()
                            runCatching {
                                val bitmap: Bitmap = ThumbnailUtils.createImageThumbnail(
                                    file,
                                    size,
                                    cancellationSignal
                                )
                                holder.thumbnailImage.setImageBitmap(bitmap)
                            }.onFailure {
                                isNoFile = true
                            }
                        } else {
                            // Before Android 10 the thumbnail comes from MediaStore. The query
                            // matches the file's display name, and the first row's _ID (column 0
                            // of the projection) feeds Thumbnails.getThumbnail. A file that
                            // MediaStore has not indexed produces no row and is marked as missing.
                            val projection: Array<String> = arrayOf(
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.MIME_TYPE
                            )
                            val selection: String = MediaStore.Images.Media.DISPLAY_NAME + " = ?"
                            val selectionArgs: Array<String> = arrayOf(file.name)
                            val cursor: Cursor? = context?.contentResolver?.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                selection,
                                selectionArgs,
                                null
                            )

                            if (cursor != null && cursor.moveToFirst()) {
                                val id: String = cursor.getString(0)
                                val bitmap: Bitmap? = MediaStore.Images.Thumbnails.getThumbnail(
                                    context?.contentResolver,
                                    id.toLong(),
                                    MediaStore.Images.Thumbnails.MINI_KIND,
                                    null
                                )
                                holder.thumbnailImage.setImageBitmap(bitmap)
                                cursor.close()
                            } else {
                                cursor?.close()
                                isNoFile = true
                            }
                        }
                    } else {
                        // video
                        holder.typeIconImage.setImageResource(R.drawable.ic_baseline_local_movies_24)

                        var duration: Long? = null
                        // The retriever supplies only the duration; thumbnails come from
                        // ThumbnailUtils or MediaStore. If setDataSource throws, control jumps to
                        // the catch below, so the thumbnail step is skipped and the row shows the
                        // error icon.
                        val retriever: MediaMetadataRetriever = MediaMetadataRetriever()

                        try {
                            retriever.setDataSource(context, Uri.fromFile(file))

                            // Thumbnail
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Use 'ThumbnailUtils.createVideoThumbnail' to load video thumbnails for Android 10.0 and later
                                val cancellationSignal: CancellationSignal = CancellationSignal()
                                runCatching {
                                    val bitmap: Bitmap = ThumbnailUtils.createVideoThumbnail(
                                        file,
                                        size,
                                        cancellationSignal
                                    )
                                    holder.thumbnailImage.setImageBitmap(bitmap)
                                }.onFailure {
                                    isNoFile = true
                                }
                            } else {
                                val projection: Array<String> = arrayOf(
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DISPLAY_NAME,
                                    MediaStore.Video.Media.MIME_TYPE
                                )
                                val selection: String = MediaStore.Video.Media.DISPLAY_NAME + " = ?"
                                val selectionArgs: Array<String> = arrayOf(file.name)

                                val cursor: Cursor? = context?.contentResolver?.query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null
                                )

                                if (cursor != null && cursor.moveToFirst()) {
                                    val id: String = cursor.getString(0)
                                    val bitmap: Bitmap? = MediaStore.Video.Thumbnails.getThumbnail(
                                        context?.contentResolver,
                                        id.toLong(),
                                        MediaStore.Video.Thumbnails.MINI_KIND,
                                        null
                                    )
                                    holder.thumbnailImage.setImageBitmap(bitmap)
                                    cursor.close()
                                } else {
                                    cursor?.close()
                                    isNoFile = true
                                }


                            }

                            // METADATA_KEY_DURATION is a millisecond count as text, for example
                            // "65000" becomes 65000L. A missing key leaves duration null, and a
                            // non-numeric value throws into the outer catch.
                            val time: String? =
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            duration = time?.toLong()

                            // Release resource
                            retriever.release()

                            // duration!! throws when the key was missing. runCatching turns that
                            // into isNoFile, and the description keeps the version without a
                            // duration.
                            runCatching {
                                // displayed time of video
                                holder.description.text =
                                    String.format("%s (%s)・%s", timeString, DateUtils.timeAsReadable(duration!!), filesizeString)
                            }.onFailure {
                                isNoFile = true
                            }
                        } catch (e: Exception) {
                            isNoFile = true
                        }

                    }
                }

                // The padding insets the error drawable inside the thumbnail box. It is applied to
                // failed rows only.
                if (isNoFile) {
                    holder.thumbnailImage.setPadding(15, 15, 15, 15)
                    holder.thumbnailImage.setImageResource(R.drawable.ic_baseline_error_24)
                }

                // While any item is selected, a tap toggles selection instead of opening the file.
                // With no selection, an uploading item only shows a toast, and any other item
                // opens the viewer, which is a video player when type is "Video" and the image
                // viewer otherwise.
                holder.thumbnailImage.setOnClickListener { view ->
                    if (BulkUploadAndDeleteManager.selectedItemsMap.isNotEmpty()) {
                        handleSelection(item, BulkUploadAndDeleteManager.selectedItemsMap, holder.checkIconImage, token, context)
                    } else if (item.statusEnum === FileItemObjectStatus.Uploading) {
                        Toast.makeText(context, context.getString(R.string.items_uploading_no_play), Toast.LENGTH_SHORT).show()
                    } else {
                        startMediaActivity(context, item.urlString, item.type == "Video")
                    }
                }

                // A long press always goes to selection handling, which is how the first item of a
                // selection is picked. Returning true consumes the event, so a click does not
                // follow.
                holder.thumbnailImage.setOnLongClickListener { view ->
                    handleSelection(item, BulkUploadAndDeleteManager.selectedItemsMap, holder.checkIconImage, token, context)

                    true
                }

                // Only the InLocal, Uploading and OnError branches attach a new listener. Clearing
                // first stops a recycled holder from running the previous item's action for this
                // one.
                holder.actionIconImage.setOnClickListener(null)
                // Each status sets the action views and keeps the shared maps consistent. InLocal
                // (when uploadable), OnError and Canceling are put in the un-uploaded map.
                // WaitingUpload, Uploading and Uploaded are removed from it. Uploaded items go
                // into the uploaded map unless auto-delete is on. The map updates depend on
                // visibility chosen here, before the token, file and network check further down
                // hides the controls.
                when(item.statusEnum){
                    FileItemObjectStatus.InLocal -> {
                        holder.actionTitle.visibility = View.GONE
                        // The upload button shows only when the ITEM_UPLOAD permission is granted
                        // and the item allows upload. The map entry below depends on the same
                        // condition.
                        holder.actionIconImage.visibility =
                            if (PermissionState.isPermissionAllowed("ITEM_UPLOAD") && item.isEnableUpload) View.VISIBLE
                            else View.GONE
                        holder.actionTitle.text = context
                            .getString(R.string.items_status_InLocal)
                        holder.actionIconImage.setImageResource(R.drawable.ic_baseline_arrow_circle_up_24)
                        if (holder.actionIconImage.visibility == View.VISIBLE) {
                            BulkUploadAndDeleteManager.unUploadedItemsMap.put(item.name, item)
                        }
                        // Queues the item by moving it to WaitingUpload with the current time as
                        // its selection time and progress reset to 0. This is done inside a
                        // transaction on the adapter's Realm, then the list is redrawn.
                        holder.actionIconImage.setOnClickListener { view ->
                            LogUtil.i(TAG, "set WaitingUpload: ")
                            realm.safeExecuteTransaction {
                                item.statusEnum = FileItemObjectStatus.WaitingUpload
                                item.uploadSelectDateString =
                                    DateUtils.formatString(Date())
                                item.uploadProgress = 0
                            }
                            notifyDataSetChanged()
                        }
                    }
                    FileItemObjectStatus.WaitingUpload -> {
                        holder.actionTitle.visibility =
                            if (item.isEnableUpload) View.VISIBLE else View.GONE
                        holder.actionIconImage.visibility = View.GONE
                        holder.actionTitle.text = context
                            .getString(R.string.items_status_WaitingUpload)
                        if (holder.actionTitle.visibility == View.VISIBLE) {
                            BulkUploadAndDeleteManager.unUploadedItemsMap.remove(item.name)

                        }
                    }
                    FileItemObjectStatus.Uploading -> {
                        holder.actionTitle.visibility =
                            if (item.isEnableUpload) View.VISIBLE else View.GONE
                        holder.actionIconImage.visibility = View.VISIBLE
                        // A progress from 1 to 99 is shown as a percentage, for example 42 becomes
                        // "42%". Values of 0 or 100 show the generic uploading text instead.
                        if (item.uploadProgress in 1..99) {
                            holder.actionTitle.text = item.uploadProgress.toString() + "%"
                        } else {
                            holder.actionTitle.text = context
                                .getString(R.string.items_status_Uploading)
                        }
                        holder.actionIconImage.setImageResource(R.drawable.ic_baseline_cancel_24)
                        if (holder.actionTitle.visibility == View.VISIBLE) {
                            BulkUploadAndDeleteManager.unUploadedItemsMap.remove(item.name)
                        }
                        // An uploading item is always dropped from the selection, which matches
                        // handleSelection refusing to select it.
                        BulkUploadAndDeleteManager.selectedItemsMap.remove(item.name)
                        holder.actionIconImage.setOnClickListener(View.OnClickListener { view ->
                            // Nothing to cancel once the upload transaction has completed
                            if (ItemCtrlActivity.isUploadTransactionComplete) return@OnClickListener
                            LogUtil.i(TAG, "set Canceling Upload: ")
                            // A cancel request sets Canceling, clears the selection time and
                            // resets progress. The item is also taken off the auto-upload list, so
                            // it is not picked up again automatically.
                            realm.safeExecuteTransaction {
                                item.statusEnum = FileItemObjectStatus.Canceling
                                item.uploadSelectDateString = ""
                                item.uploadProgress = 0
                            }

                            if (UploadObjects.autoUploadFilesList.contains(item.name)) {
                                UploadObjects.autoUploadFilesList.remove(item.name)
                            }
                        })
                    }
                    FileItemObjectStatus.Uploaded -> {
                        holder.actionTitle.visibility =
                            if (item.isEnableUpload) View.VISIBLE else View.GONE
                        holder.actionIconImage.visibility = View.GONE
                        holder.actionTitle.text = context
                            .getString(R.string.items_status_Uploaded)
                        if (holder.actionTitle.visibility == View.VISIBLE) {
                            // With auto-delete on, uploaded items are kept out of the uploaded
                            // map, so they are not offered for the separate uploaded-items action.
                            if (!UploadObjects.isAutoDeleteItem) {
                                BulkUploadAndDeleteManager.uploadedItemsMap.put(item.name, item)
                            }
                            BulkUploadAndDeleteManager.unUploadedItemsMap.remove(item.name)
                        }
                    }
                    FileItemObjectStatus.OnError -> {
                        holder.actionTitle.visibility =
                            if (item.isEnableUpload) View.VISIBLE else View.GONE
                        holder.actionIconImage.visibility =
                            if (item.isEnableUpload) View.VISIBLE else View.GONE
                        holder.actionTitle.text = context
                            .getString(R.string.items_status_OnError)
                        holder.actionIconImage.setImageResource(R.drawable.ic_baseline_refresh_24)
                        if (holder.actionTitle.visibility == View.VISIBLE) {
                            BulkUploadAndDeleteManager.unUploadedItemsMap.put(item.name, item)
                        }
                        // A retry puts the item back to WaitingUpload just as the InLocal button
                        // does. No notifyDataSetChanged is called here, so the row redraws only
                        // through the adapter's autoUpdate handling of the Realm change.
                        holder.actionIconImage.setOnClickListener { view ->
                            LogUtil.i(TAG, "retry WaitingUpload: ")
                            realm.safeExecuteTransaction {
                                item.statusEnum = FileItemObjectStatus.WaitingUpload
                                item.uploadSelectDateString =
                                    DateUtils.formatString(Date())
                                item.uploadProgress = 0
                            }
                        }
                    }
                    FileItemObjectStatus.Canceling -> {
                        holder.actionTitle.visibility =
                            if (item.isEnableUpload) View.VISIBLE else View.GONE
                        holder.actionIconImage.visibility = View.GONE
                        holder.actionTitle.text = context
                            .getString(R.string.items_status_Canceling)
                        if (holder.actionTitle.visibility == View.VISIBLE) {
                            BulkUploadAndDeleteManager.unUploadedItemsMap.put(item.name, item)
                        }

                        // A cancelling item is taken off both upload lists on every bind, so it
                        // cannot be queued again while the cancel is in progress.
                        UploadObjects.autoUploadFilesList.remove(item.name)

                        ItemCtrlActivity.filesToUpload.remove(item.name)
                    }
                    else -> {}
                }

                // Runs after the status branch and overrides its visibility. Without a token,
                // without network, or when the media is missing or failed to load, no upload
                // status or button is shown.
                if (token == "" || isNoFile || !NetworkUtils.isNetworkActive()) {
                    holder.actionTitle.visibility = View.GONE
                    holder.actionIconImage.visibility = View.GONE
                }

                // The camera icon is only updated with a token and network. It shows the video
                // camera when the row's serial matches a camera from setCameras and a warning
                // otherwise; in any other case the icon is left as the view already had it.
                if (token != "" && NetworkUtils.isNetworkActive()) {
                    if (cameras.map { it.camera_serial }.contains(holder.itemCameraSerial.text)) {
                        holder.cameraIcon.setImageResource(R.drawable.ic_baseline_videocam_24)
                    } else {
                        holder.cameraIcon.setImageResource(R.drawable.ic_baseline_warning_24)
                    }
                }
            }
        }
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the view itself;
     * attaching it here as well would add it twice.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): FileItemObjectViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.item_file_item, viewGroup, false)
        return FileItemObjectViewHolder(itemView)
    }

    /**
     * Toggles one item in the shared selection map and its check mark together. Toggling is
     * allowed when the token is empty, or when ITEM_UPLOAD is permitted and the item allows
     * upload; otherwise a no-authority toast is shown. Deselecting always succeeds, but selecting
     * an Uploading item is refused with a toast and the map is left unchanged.
     */
    private fun handleSelection(item: FileItemObject, selectedItemsMap: MutableMap<String, FileItemObject>, checkIconImage: ImageView, token: String, context: Context) {
        if (token == "" || (PermissionState.isPermissionAllowed("ITEM_UPLOAD") && item.isEnableUpload)) {
            if (checkIconImage.visibility == View.VISIBLE) {
                selectedItemsMap.remove(item.name)
                checkIconImage.visibility = View.GONE
            } else {
                if (item.statusEnum === FileItemObjectStatus.Uploading) {
                    Toast.makeText(context, context.getString(R.string.operate_collection_uploading_warning), Toast.LENGTH_SHORT).show()
                    return
                }
                selectedItemsMap.put(item.name, item)
                checkIconImage.visibility = View.VISIBLE
            }
        } else {
            Toast.makeText(context, context.getString(R.string.operate_collection_select_no_authority), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the player or the image viewer, passing the path under "video_url" or "image_url".
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's context is not an
     * Activity.
     */
    private fun startMediaActivity(context: Context, urlString: String, isVideo: Boolean) {
        LogUtil.i(TAG, "startMediaActivity")
        val intent: Intent = if (isVideo) {
            Intent(context, VideoPlayActivity::class.java)
        } else {
            Intent(context, ImageDisplayActivity::class.java)
        }
        intent.putExtra(if (isVideo) "video_url" else "image_url", urlString)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Connected cameras whose camera_serial values decide the camera icon during bind. setCameras
     * swaps the list reference, and the change shows only as rows are bound again.
     */
    private var cameras: ArrayList<CameraItem> = ArrayList()

    fun setCameras(cameras: ArrayList<CameraItem>) {
        this.cameras = cameras
    }

    /**
     * Obtained from the default configuration when the adapter is built, on that thread. Realm
     * instances are thread-confined, so the transactions that use it must run on the same thread,
     * as the click listeners do.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    // App-specific DCIM directory
    private val DCIM_PATH =
        XacApplication.context.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!
            .absolutePath + File.separator
    /**
     * Folder segment shared by both roots. The media paths and the .inf paths differ only in the
     * root before it.
     */
    private val DIRECTORY_NAME = "Xacti Pro"

    /**
     * .inf folders for each kind of media. The .inf name is the media name with its extension
     * swapped, for example clip.mp4 in Videos pairs with Videos/clip.inf under the DCIM root.
     */
    private var videoInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Videos"
    private var picInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Photos"
    private var barcodeInfoPath = DCIM_PATH + DIRECTORY_NAME + "/Barcode"

    /**
     * Deletes the item at an adapter position: the media file, then its .inf file, then the shared
     * map entries, then the Realm record in a transaction, and finally a redraw. A Photo not found
     * in the Photos folder is treated as a barcode image and removed from the Barcode folders.
     * Types other than Video and Photo delete no files, only the map entries and the record.
     */
    fun removeItem(position: Int) {
        if (position >= 0 && position < (realmResults?.size)!!) {
            val item = realmResults?.get(position)
            if (item?.type == "Video") {
                LogUtil.i(TAG, "Delete video item.")

                // Delete entity
                val urlPath: String = UVCCameraHelper.ROOT_PATH + DIRECTORY_NAME + "/Videos/" + realmResults?.get(position)?.name
                File(urlPath).deleteRecursively()
                // Delete inf
                val infoFilePath: String = videoInfoPath + "/" + realmResults?.get(position)!!.name
                    .removeSuffix(".mp4") + ".inf"
                File(infoFilePath).deleteRecursively()
            } else if (item?.type == "Photo") {
                LogUtil.i(TAG, "Delete photo item.")
                val photoUrlPath = UVCCameraHelper.ROOT_PATH + DIRECTORY_NAME + "/Photos/" + realmResults?.get(position)?.name
                val photoFile = File(photoUrlPath)
                if (photoFile.exists()) {
                    // Delete entity
                    photoFile.deleteRecursively()
                    // Delete inf
                    val photoInfoFilePath = picInfoPath + "/" + realmResults?.get(position)!!.name
                        .removeSuffix(".jpg") + ".inf"
                    File(photoInfoFilePath).deleteRecursively()
                } else {
                    // Delete entity
                    val barcodeUrlPath = UVCCameraHelper.ROOT_PATH + DIRECTORY_NAME + "/Barcode/" + realmResults?.get(position)?.name
                    File(barcodeUrlPath).deleteRecursively()
                    // Delete inf
                    val barcodeInfoFilePath = barcodeInfoPath + "/" + realmResults?.get(position)!!.name
                        .removeSuffix(".jpg") + ".inf"
                    File(barcodeInfoFilePath).deleteRecursively()
                }
            }

            // The name is read before deleteFromRealm, because reading fields of a deleted Realm
            // object throws.
            val name = item?.name
            BulkUploadAndDeleteManager.removeItemFromMaps(name)

            realm.safeExecuteTransaction {
                item?.deleteFromRealm()
            }

            notifyDataSetChanged()
        }
    }

    /**
     * Looks the record up again by name in the caller's Realm, so only the name of the passed
     * object is used and it may belong to another Realm instance. The local item shadows the
     * parameter. deleteFromRealm requires that Realm to be in a write transaction, so callers must
     * invoke this inside one. A name with no record only logs.
     */
    fun removeItemByFilename(item: FileItemObject, realm: Realm) {
        // Add log to indicate the start of processing the item
        LogUtil.d(TAG, "removeItemByFilename: Start processing item = ${item.name}")

        val filename = item.name
        val item = realm.where(FileItemObject::class.java).equalTo("name", filename).findFirst()

        if (item != null) {
            // Add log to indicate that the item was found in Realm
            LogUtil.d(TAG, "removeItemByFilename: Found item in Realm, filename = ${item.name}")

            var photoUrlPath: String? = null
            // Becomes true when the file exists in its type folder (Videos or Photos). When it
            // stays false, both the media lookup and the .inf lookup move to the Barcode folders.
            var isNoRemove = false

            if (item.type == "Video") {
                photoUrlPath = UVCCameraHelper.ROOT_PATH + DIRECTORY_NAME + "/Videos/"
            } else if (item.type == "Photo") {
                photoUrlPath = UVCCameraHelper.ROOT_PATH + DIRECTORY_NAME + "/Photos/"
            }

            if (photoUrlPath != null) {
                val photoFile = File(photoUrlPath + filename)
                isNoRemove = photoFile.exists()
                if (!isNoRemove) {
                    photoUrlPath = UVCCameraHelper.ROOT_PATH + DIRECTORY_NAME + "/Barcode/"
                }
            }

            // Only Video and Photo records reach this point. Other types delete no files, but
            // their map entries and record are still removed below.
            if (photoUrlPath != null) {
                val photoFile = File(photoUrlPath + filename)
                if (photoFile.exists()) {
                    // Add log to indicate that the file is being deleted
                    LogUtil.d(TAG, "removeItemByFilename: Deleting file at path = ${photoFile.absolutePath}")
                    photoFile.deleteRecursively()
                } else {
                    // Add log to indicate that the file does not exist
                    LogUtil.d(TAG, "removeItemByFilename: File does not exist at path = ${photoFile.absolutePath}")
                }

                // Worked cases: video clip.mp4 found in Videos gives the Videos .inf folder and
                // clip.inf. Photo a.jpg not found in Photos gives the Barcode .inf folder and
                // a.inf. A video not found in Videos also falls through to Barcode, with ".mp4"
                // stripped.
                val infoFilePath = if (isNoRemove) {
                    when (item.type) {
                        "Video" -> videoInfoPath
                        "Photo" -> picInfoPath
                        else -> null
                    }
                } else {
                    barcodeInfoPath
                }.let { path ->
                    path ?: return@let null
                    val fileExtension = when (item.type) {
                        "Video" -> ".mp4"
                        "Photo" -> ".jpg"
                        else -> ""
                    }
                    "$path/${filename.removeSuffix(fileExtension)}.inf"
                }

                if (infoFilePath != null) {
                    val infoFile = File(infoFilePath)
                    if (infoFile.exists()) {
                        // Add log to indicate that the info file is being deleted
                        LogUtil.d(TAG, "removeItemByFilename: Deleting info file at path = ${infoFile.absolutePath}")
                        infoFile.deleteRecursively()
                    } else {
                        // Add log to indicate that the info file does not exist
                        LogUtil.d(TAG, "removeItemByFilename: Info file does not exist at path = ${infoFile.absolutePath}")
                    }
                }
            }

            // The maps are cleared using filename, captured before the record is deleted, so no
            // field of the deleted object is read afterwards.
            BulkUploadAndDeleteManager.removeItemFromMaps(filename)

            // Add log to indicate that the item is being deleted from Realm
            LogUtil.d(TAG, "removeItemByFilename: Deleting item from Realm, filename = ${item.name}")

            item.deleteFromRealm()

            // Execute notifyDataSetChanged() on the main thread
            CoroutineScope(Dispatchers.Main).launch {
                // Add log to indicate that notifyDataSetChanged() is being called
                LogUtil.d(TAG, "removeItemByFilename: Notifying data set changed")

                // The notify is posted to Dispatchers.Main because this method may be called off
                // the main thread, and RecyclerView must be notified on the UI thread.
                notifyDataSetChanged()
            }
        } else {
            // Add log to indicate that the item was not found in Realm
            LogUtil.d(TAG, "removeItemByFilename: Item not found in Realm, filename = $filename")
        }
    }

    /**
     * Queues one item for upload by name in the caller's Realm. The status is read from the passed
     * object, but the change is written to the copy fetched by name, which requires a write
     * transaction on that Realm. No redraw is requested here. A name with no record changes
     * nothing.
     */
    fun uploadItemByFilename(item: FileItemObject, realm: Realm) {
        // Add log to indicate that the item is being processed for upload
        LogUtil.d(TAG, "uploadItemByFilename: Start processing item = ${item.name}")

        val itemStatusEnum = item.statusEnum

        // Add log to indicate the current status of the item
        LogUtil.d(TAG, "uploadItemByFilename: Current status = ${itemStatusEnum}")

        // Items already Uploading or WaitingUpload are skipped so their selection time and
        // progress are not reset. InLocal, OnError, Canceling and Uploaded items all become
        // WaitingUpload, so an uploaded item is queued again.
        if (itemStatusEnum != FileItemObjectStatus.Uploading && itemStatusEnum != FileItemObjectStatus.WaitingUpload) {
            // Add log to indicate that the status is being updated
            LogUtil.d(TAG, "uploadItemByFilename: Updating status for filename = ${item.name}")

            val objectToUpdate = realm.where(FileItemObject::class.java)
                .equalTo("name", item.name)
                .findFirst()
            objectToUpdate?.apply {
                statusEnum = FileItemObjectStatus.WaitingUpload
                uploadSelectDateString = DateUtils.formatString(Date())
                uploadProgress = 0
            }
        } else {
            // Add log to indicate that the status update is being skipped
            LogUtil.d(TAG, "uploadItemByFilename: Skipping update for filename = ${item.name}")
        }
    }



    companion object {
        private const val TAG: String = "FileItemObjectRecyclerViewAdapter"
        private const val DEBUG: Boolean = false
    }
}
