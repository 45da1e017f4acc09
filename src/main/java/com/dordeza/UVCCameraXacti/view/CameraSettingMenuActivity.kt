/*
 * The camera settings screen. It shows the connected camera's model, serial and version, lists the
 * camera's settings with their current values, and lets the user change one in a bottom popup.
 * A wired camera is read and written through the UVC camera helper's model values; a Wi-Fi camera
 * through the shared Xaccma client of the companion, whose status is copied into CameraSetting
 * slot 0. It also opens the live view in the stabilizer offset setting mode, saves or resets the
 * camera's settings, restarts the app after a USB audio or connection mode change, and runs the
 * camera firmware update: model and firmware information from the firmware server, download with
 * size and SHA-1 checks, then the upload, over USB in MSC mode for a wired camera or over Wi-Fi.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.Dialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.Xaccma.Xaccma
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraModelMenu
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.data.model.FwUpdateResult
import com.dordeza.UVCCameraXacti.databinding.ActivityCameraSettingsBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutCameraCorrectionPtzBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutCameraInformationBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutCameraMaintenanceBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutCameraSettingBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager
import com.dordeza.UVCCameraXacti.utils.CameraVersion
import com.dordeza.UVCCameraXacti.utils.IWiredCameraFirmwareUpdate
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.RetrofitInterface
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.utils.UsbEventHandler
import com.dordeza.UVCCameraXacti.utils.WiredCameraFirmwareUpdate
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Listens for its own popup's dismissal, so onDismiss can restore the dimmed window and ask for a
 * restart after a connection mode change.
 */
class CameraSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener {
    /**
     * Companion members live as long as the process, so flags set here are still seen by other
     * screens after this activity finishes.
     */
    companion object {
        /**
         * The Wi-Fi camera client shared by this screen, its helpers, the settings menu and the
         * firmware update procedure; it talks to the camera address setting, read when the client
         * is first used.
         */
        val xaccma: Xaccma by lazy { Xaccma(URL(Xaccma.xaccmaUrl)) }

        /**
         * Set when the resolution or frame rate was changed here; the live view restarts on it and
         * clears it.
         */
        var resolutionOrFpsModified: Boolean = false

        /**
         * Which step of the two-step firmware update the current update is (see fetchFirmwareInfo).
         */
        var isFirstTime: Boolean = false
        /**
         * startFirmwareUpdate reads it to word the update offer as the second step.
         */
        var isSecondTime: Boolean = false

        /**
         * The model type (Model_DataBase) whose old firmware needs the two-step update.
         */
        const val REL_MODEL = "WL100"

        /**
         * Firmware of REL_MODEL up to CC10F_VER - 0.2 (v1.3) takes the first step first.
         */
        const val CC10F_VER: Double = 1.5

        /**
         * While the second step uploads, the firmware dialogs answer OK by themselves after this time.
         */
        const val DELAY_TIME: Long = 10000L

        /**
         * The firmware server (address setting shared with FirmwareUpdateProcedure); the firmware
         * lists name their files under FIRMWARE_HOST, which is swapped for it.
         */
        private val DOWNLOAD_BASE_URL: String
            get() = System.getProperty("uvccameraxacti.firmware.base", "https://downloads.example/")
        private const val FIRMWARE_HOST = "https://firmware-host.example/"
        /**
         * Kept in the app's private files directory; the download writes it, and both the Wi-Fi
         * and the USB upload read it and then delete it.
         */
        private const val DOWNLOAD_FILE_NAME = "firmware.bin"
        /**
         * Relative to DOWNLOAD_BASE_URL; getModelInfo reads it as a JSON map from product id to a
         * list of strings.
         */
        private const val MODEL_DATABASE_URL = "apps/firmware/Model_DataBase.txt"

        /**
         * USB vendor id of the cameras, in UVC and in MSC mode.
         */
        private const val XAC_VID = 10603
        /**
         * The USB permission request broadcasts this action, limited to this app's package, to
         * report the user's answer.
         */
        private const val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
    }

    /**
     * Gates the debug and error logs of the firmware update and of disconnectUVCDevice; false
     * keeps them off.
     */
    val DEBUG: Boolean = false
    val TAG: String = "CameraSettingMenuActivity"

    /**
     * The camera settings; each one is a row of the settings list (CONNECTION_MODE and
     * AP_WIRELESS_BAND have rows of their own).
     */
    enum class CamSettingMenu(val titleId: Int) {
        /**
         * Declaration order is the order of the rows, because setSettingList walks values() from
         * first to last.
         */
        MIRROR(R.string.settings_camera_menu_mirror),
        STABILIZER(R.string.settings_camera_menu_stabilizer),
        ZOOM(R.string.settings_camera_menu_zoom),
        WB(R.string.settings_camera_menu_wb),
        ISO(R.string.settings_camera_menu_iso),
        DR(R.string.settings_camera_menu_dr),
        UAC(R.string.settings_camera_menu_uac),
        Angle(R.string.settings_camera_menu_angle),
        Brightness(R.string.settings_camera_menu_brightness),
        SCENE(R.string.settings_camera_menu_scene),
        CONNECTION_MODE(R.string.settings_camera_menu_connection_mode),
        AP_WIRELESS_BAND(R.string.settings_camera_wireless_band_ap_wireless_band),
        RESOLUTION(R.string.settings_camera_menu_resolution),
        FPS(R.string.settings_camera_menu_fps)
    }

    /**
     * Firmware update state.
     */
    enum class Status {
        /**
         * Set at the start of each firmware update and again when the completion dialog is shown.
         */
        Idle,
        WaitingUpdate,
        LastConfirm,
        /**
         * Set when the firmware download begins.
         */
        Downloading,
        /**
         * While in this state, a USB detach does not end the update, and a granted USB permission
         * starts the MSC upload.
         */
        DownloadedFw,
        /**
         * Set when the download fails, the camera is lost, or an error dialog is shown.
         */
        Error
    }

    /**
     * Firmware update errors; the number is shown after the error message.
     */
    enum class FwError(private val code: Int) {
        /**
         * None is the value before any error; the others are set where the download, checks or
         * upload fail.
         */
        None(0),
        DownloadFailed(1),
        SizeError(2),
        HashError(3),
        CameraProcessFailed(4),
        CameraDisconnected(5);

        /**
         * Returns the number itself, which notifyErrorUpdateProcessInformation appends to the
         * error text. For example, HashError shows the message followed by 3.
         */
        fun toDialogErrorMessageId(): Int = code
    }

    private lateinit var mBinding: ActivityCameraSettingsBinding
    private lateinit var mInformationBinding: LayoutCameraInformationBinding
    private lateinit var mSettingBinding: LayoutCameraSettingBinding
    private lateinit var mCorrectionBinding: LayoutCameraCorrectionPtzBinding
    private lateinit var mMaintenanceBinding: LayoutCameraMaintenanceBinding
    lateinit var mPopupBinding: LayoutPopupViewBinding
    private var mPopupWindow: PopupWindow? = null
    /**
     * The helper is a process-wide instance, so a wired camera opened by another screen is read
     * and written here.
     */
    val mCameraHelper: UVCCameraHelper = UVCCameraHelper.getInstance()
    private lateinit var mCameraConfigManager: CameraConfigManager
    /**
     * The rows currently in the settings list, in the same order as the list view. A tapped row's
     * position indexes into it.
     */
    private val cameraSettingMenuList: MutableList<CamSettingMenu> = mutableListOf()

    /**
     * The setting the open popup changes; applyCameraSetting branches on it.
     */
    var selectedMenu: CamSettingMenu = CamSettingMenu.MIRROR

    /**
     * The camera connection mode when its popup opened; a change asks for a restart on dismiss.
     */
    private var mConnectionModeOnOpen = -1

    /**
     * Read by the USB event listener and the update steps to tell how far the update has come.
     */
    var mStatus: Status = Status.Idle
    var mFwError: FwError = FwError.None
    var modelDType: String = ""
    /**
     * Refreshed from the preferences in onCreate and at each update start. It picks the product id
     * source and the upload path.
     */
    var isUVC: Boolean = false
    /**
     * Set when a UVC-class camera is attached and cleared on any camera detach. A wired update is
     * refused while it is false.
     */
    var isUvcDeviceDetect: Boolean = false
    /**
     * Updated by the USB events; the USB upload asks it whether the camera is still there in MSC
     * mode.
     */
    var isMscDeviceDetect: Boolean = false
    var isFirmDownloading: Boolean = false
    /**
     * True from the start of an update until it ends. While true, navigation, screen refresh and a
     * second update are ignored.
     */
    var isFirmupProc: Boolean = false
    var isCountdownRunning: Boolean = false
    /**
     * True when the first step was already stored as completed, so this update is the second step.
     */
    var isSecondStepUploading: Boolean = false
    var isStandbyModeSupported: Boolean = false
    val moveToMSCModeMonitorTimer = MoveToMSCModeMonitorTimer(this)
    /**
     * Dialog id for the deprecated showDialog, onCreateDialog and dismissDialog calls that manage
     * the progress dialog.
     */
    val Progress_Dialog_Progress = 1
    private var mProgressDialog: ProgressDialog? = null

    // firmware information from the firmware server
    var firstDisplayVersion: Int = 0
    var firstPrivateVersion: Int = 0
    var infoReleaseNote: String = ""
    var infoUrl: String = ""
    var infoVersion: Int = 0
    var infoSize: Long = 0L
    var infoSha1: String = ""
    /**
     * Firmware versions here count in tenths: 15 is shown as v1.5 and compared as 1.5 with the
     * camera's version.
     */
    var nFW_version: Int = 0

    private val authHeader = "Basic " + Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".toByteArray(), Base64.NO_WRAP)
    private var mUsbEventHandler: UsbEventHandler? = null

    /**
     * Runs the firmware update; cancelled when the camera is lost during the update.
     */
    private var fwScope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityCameraSettingsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The four sections are attached to the same container in this order, which is the order
        // they appear on screen.
        mInformationBinding = LayoutCameraInformationBinding.inflate(layoutInflater, mBinding.layoutCameraSettings, true)
        mSettingBinding = LayoutCameraSettingBinding.inflate(layoutInflater, mBinding.layoutCameraSettings, true)
        mCorrectionBinding = LayoutCameraCorrectionPtzBinding.inflate(layoutInflater, mBinding.layoutCameraSettings, true)
        mMaintenanceBinding = LayoutCameraMaintenanceBinding.inflate(layoutInflater, mBinding.layoutCameraSettings, true)
        mSettingBinding.layoutCameraSettingsSave.text = getString(R.string.settings_camera_save)
        mSettingBinding.layoutCameraSettingsInit.text = getString(R.string.settings_camera_init)
        mMaintenanceBinding.layoutCameraFwUp.text = getString(R.string.settings_fwup_title)

        mCameraConfigManager = CameraConfigManager(this)
        // Only a wired camera known to the helper as connected counts as detected at start; later
        // USB events keep the flag current.
        isUVC = isWireMode()
        isUvcDeviceDetect = isUVC && mCameraHelper.isCameraConnected

        setListeners()
        setTabListeners()

        // USB events tell whether the camera is there in UVC or in MSC mode during the update.
        mUsbEventHandler = UsbEventHandler(this).apply {
            setUsbEventListener(object : UsbEventHandler.UsbEventListener {
                override fun onUsbAttached(device: UsbDevice?) {
                    // Devices of other vendors are ignored; a null device also fails this test and
                    // returns.
                    if (device?.vendorId != XAC_VID) return
                    // A per-interface or mass storage class device of the camera vendor is taken
                    // as the camera in MSC mode.
                    if (device.deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE || device.deviceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
                        isMscDeviceDetect = true
                    }
                    // A misc class device of the camera vendor, or one of class 20, is taken as
                    // the camera in UVC mode.
                    if (device.deviceClass == UsbConstants.USB_CLASS_MISC || device.deviceClass == 20) {
                        isUvcDeviceDetect = true
                    }
                }

                override fun onUsbDetached(device: UsbDevice?) {
                    if (device?.vendorId != XAC_VID) return
                    // Both flags are cleared on a detach, whichever mode the camera was in.
                    isMscDeviceDetect = false
                    isUvcDeviceDetect = false
                    // Only a camera lost during the update ends it; it leaves UVC mode on its own
                    // once the firmware is downloaded, to come back in MSC mode.
                    if (isFirmupProc && mStatus != Status.DownloadedFw) disconnectUVCDevice(device)
                }

                override fun onUSBPermission(isAccepted: Boolean) {
                    // A permission granted after the download runs the USB upload inside fwScope,
                    // so a disconnect can still cancel it.
                    if (isAccepted && mStatus == Status.DownloadedFw) {
                        fwScope?.launch { mscCommunication() }
                    } else if (!isAccepted && isFirmupProc) {
                        // A refused permission during an update ends it as if the camera were
                        // lost.
                        disconnectUVCDevice(null)
                    }
                }
            })
            registerReceiver()
        }
    }

    override fun onResume() {
        super.onResume()
        // While an update runs, returning to the screen neither reloads the settings nor opens a
        // Wi-Fi session.
        if (isFirmupProc) return
        // A wired camera is read directly through the helper, so no session is needed.
        if (isWireMode()) {
            setStandbyModeSupported()
            showCameraInformation()
            setSettingList(cameraSettingMenuList)
            return
        }
        // The live view closes its session before coming here, so a new one is opened.
        showAlertDialog()
        xaccma.openSetCameraData(10000L, object : Xaccma.ResultCallback {
            override fun onResult(result: XaccmaResult) {
                // The result may arrive off the main thread, so the views are updated through
                // runOnUiThread.
                runOnUiThread {
                    invisibleAlertDialog()
                    if (result == XaccmaResult.Success) {
                        // The information slot is only overwritten when the session returned
                        // information.
                        xaccma.mCameraInformationData?.let { CameraInformation.getInstance().setCameraInfo(0, it) }
                        setCameraSettingWithXaccma()
                        showCameraInformation()
                        setSettingList(cameraSettingMenuList)
                    } else {
                        // A failed session shows the disconnected dialog, whose OK leaves for the
                        // settings menu.
                        cameraDisconnected()
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        // Unregistering stops USB events reaching this finished activity, and cancelling ends any
        // update still running.
        mUsbEventHandler?.unregisterReceiver()
        fwScope?.cancel()
        super.onDestroy()
    }

    private fun setListeners() {
        mBinding.toolbarNavText.setOnClickListener { moveToSettingsActivity() }
        // The rows were built from cameraSettingMenuList in the same order, so the tapped position
        // selects the matching setting.
        mSettingBinding.layoutSettingsList.setOnItemClickListener { _, view, position, _ ->
            openPopupWindow(view, cameraSettingMenuList[position])
        }
        mSettingBinding.layoutCameraConnectMode.setOnClickListener { v ->
            openPopupWindow(v, CamSettingMenu.CONNECTION_MODE)
        }
        mSettingBinding.layoutApWirelessBandCorrection.setOnClickListener {
            startActivity(Intent(this, ApWirelessBandCorrectionActivity::class.java))
        }
        mSettingBinding.layoutCameraSettingsSave.setOnClickListener {
            val dialog = ConfirmDialog.create(
                getString(R.string.settings_camera_save_confirm), "OK", getString(R.string.logout_alert_cancel)
            )
            // Each confirm dialog gets its own IO scope, so saving runs off the main thread.
            dialog.setClickListener(SaveCameraSettingListener(this, CoroutineScope(Job() + Dispatchers.IO)))
            dialog.show(supportFragmentManager, "SaveCameraSettingFragment")
        }
        mSettingBinding.layoutCameraSettingsInit.setOnClickListener {
            val dialog = ConfirmDialog.create(
                getString(R.string.settings_camera_init_confirm), "OK", getString(R.string.logout_alert_cancel)
            )
            // The listener gets the menu list so it can refresh the rows once the settings are
            // reset.
            dialog.setClickListener(InitialCameraSettingListener(this, CoroutineScope(Job() + Dispatchers.IO), cameraSettingMenuList))
            dialog.show(supportFragmentManager, "InitialCameraSettingFragment")
        }
        mCorrectionBinding.rlayoutCorrection.setOnClickListener {
            // the live view opens in the stabilizer offset setting mode
            mCameraConfigManager.xStabilizerOffsetSettingMode = true
            moveTo(LiveViewActivity::class.java)
        }
        mMaintenanceBinding.layoutCameraFwUp.setOnClickListener { startFirmwareUpdate() }
    }

    private fun setTabListeners() {
        mBinding.bottomBar.layoutTabItemctrl.orientation = LinearLayout.VERTICAL
        mBinding.bottomBar.layoutTabSetting.orientation = LinearLayout.VERTICAL
        mBinding.bottomBar.layoutTabLiveview.orientation = LinearLayout.VERTICAL
        mBinding.bottomBar.ivTabSetting.setImageResource(R.drawable.settings_blue)
        // The settings tab is drawn as the current one.
        mBinding.bottomBar.tvTabSetting.setTextColor(Color.parseColor("#0099FF"))
        mBinding.bottomBar.layoutTabItemctrl.setOnClickListener { moveTo(ItemCtrlActivity::class.java) }
        mBinding.bottomBar.layoutTabLiveview.setOnClickListener { moveTo(LiveViewActivity::class.java) }
        mBinding.bottomBar.layoutTabSetting.setOnClickListener { moveToSettingsActivity() }
    }

    private fun moveToSettingsActivity() = moveTo(SettingActivity::class.java)

    /**
     * Leaves the screen; a Wi-Fi session opened here is closed first.
     */
    private fun moveTo(target: Class<*>) {
        // Navigation is ignored during a firmware update.
        if (isFirmupProc) return
        // The Wi-Fi session is closed on a separate IO scope; the new screen is started without
        // waiting for it.
        if (!isWireMode()) CoroutineScope(Job() + Dispatchers.IO).launch { closeXaccma() }
        val intent = Intent(this, target)
        // An existing instance of the target is brought to the front instead of a new one being
        // created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        runOnUiThread { finish() }
    }

    /**
     * Read from preferences on every call; an absent key counts as wired.
     */
    fun isWireMode(): Boolean {
        val appSettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        // True means a wired (UVC) connection; false means Wi-Fi.
        return appSettings.getBoolean("ConnectionMode", true)
    }

    private fun displayVersion(): String? {
        val info = CameraInformation.getInstance().getCameraInfo(0) ?: return null
        // Null when slot 0 has no information or the version cannot be converted, so callers hide
        // or skip what needs a version.
        return runCatching { CameraVersion.toDisplay(info.version, info.model) }.getOrNull()
    }

    private fun setStandbyModeSupported() {
        val info = CameraInformation.getInstance().getCameraInfo(0)
        val version = displayVersion()
        // Supported only when the model, its display version and the camera's XU command support
        // all allow it. Without camera information it stays false.
        isStandbyModeSupported = info != null && version != null &&
                CameraConfigManager.isSupportStandbyMode(info.model, version) &&
                mCameraHelper.getXUCommandSupport(1073741828) != 0L
    }

    private fun showCameraInformation() {
        val info = CameraInformation.getInstance().getCameraInfo(0)
        mInformationBinding.modelTvContent.text = info?.model ?: ""
        mInformationBinding.serialTvContent.text = info?.serial ?: ""
        mInformationBinding.versionTvContent.text = displayVersion() ?: ""
        // Resetting the camera settings is offered only for a Wi-Fi camera.
        mSettingBinding.layoutCameraSettingsInit.visibility = if (isWireMode()) View.GONE else View.VISIBLE
        mCorrectionBinding.layoutCameraCorrectionPtz.visibility =
            if (info != null && !CameraConfigManager.hasNotXStabilizerSetting(info.model)) View.VISIBLE else View.GONE
        mSettingBinding.layoutApWirelessBandCorrection.visibility =
            if (getCurrentPosition(CamSettingMenu.AP_WIRELESS_BAND) >= 0) View.VISIBLE else View.GONE
        // updateState is null without information or a version, and the maintenance row is then
        // hidden like an unsupported model.
        val updateState = info?.let { i -> displayVersion()?.let { CameraConfigManager.checkSupportFwUpdate(i.model, it) } }
        mMaintenanceBinding.layoutCameraMaintenance.visibility =
            if (updateState == null || updateState == CameraConfigManager.Companion.UpdateState.NOT_SUPPORTED) View.GONE else View.VISIBLE
    }

    /**
     * Copies the Wi-Fi camera's last status into CameraSetting slot 0, which the lists read.
     */
    fun setCameraSettingWithXaccma() {
        CameraSetting.getInstance().setCameraSetting(0, xaccma.mCameraSettingData)
    }

    /**
     * Rebuilds the list of settings the camera offers and shows it.
     */
    fun setSettingList(list: MutableList<CamSettingMenu>) {
        val info = CameraInformation.getInstance().getCameraInfo(0)
        val version = displayVersion()
        // The list is cleared in place, so the item click listener, which holds the same list,
        // sees the new rows.
        list.clear()
        CamSettingMenu.values().forEach { menu ->
            val available = when (menu) {
                // These two have rows of their own outside the settings list.
                CamSettingMenu.CONNECTION_MODE, CamSettingMenu.AP_WIRELESS_BAND -> false
                // Scene mode needs both the model and the version to support it.
                CamSettingMenu.SCENE -> info != null && version != null && CameraConfigManager.isSupportSceneMode(info.model, version)
                // With no camera information the stabilizer is still listed; a known model is
                // listed only if it has the setting.
                CamSettingMenu.STABILIZER -> info == null || !CameraConfigManager.hasNotXStabilizerSetting(info.model)
                // USB audio is always listed for Wi-Fi; for a wired camera only when the XU
                // command is supported.
                CamSettingMenu.UAC -> !isWireMode() || mCameraHelper.getXUCommandSupport(1073750016) != 0L
                else -> true
            }
            // A setting is also dropped when its current value is unknown, for example a Wi-Fi
            // setting whose field is null.
            if (available && getCurrentPosition(menu) >= 0) list += menu
        }
        updateSettingRows(list)
    }

    private fun updateSettingRows(list: List<CamSettingMenu>) {
        val rows = list.map { menu ->
            mapOf("title" to getString(menu.titleId), "content" to (getChoiceList(menu).getOrNull(getCurrentPosition(menu)) ?: ""))
        }
        mSettingBinding.layoutSettingsList.adapter = SimpleAdapter(
            this, rows, R.layout.layout_setting_list_item, arrayOf("title", "content"), intArrayOf(R.id.tv_title, R.id.tv_content)
        )
        val connectionMode = getCurrentPosition(CamSettingMenu.CONNECTION_MODE)
        // The connection mode row is hidden when its value is unknown.
        mSettingBinding.layoutCameraConnectModeSetting.visibility = if (connectionMode >= 0) View.VISIBLE else View.GONE
        mSettingBinding.cameraConnectModeTvContent.text = getChoiceList(CamSettingMenu.CONNECTION_MODE).getOrNull(connectionMode) ?: ""
    }

    /**
     * The setting value a popup position stands for, as applyCameraSetting maps it.
     */
    private fun positionToParam(menu: CamSettingMenu, position: Int): Any? = runCatching<Any?> {
        // A null from a mapping or a thrown exception both end as null, which is how getChoiceList
        // finds the end of the choices.
        when (menu) {
            CamSettingMenu.MIRROR -> SettingManager.CameraVideoMirroring.fromInt(position)
            // The stabilizer uses a menu position mapping, not the raw value.
            CamSettingMenu.STABILIZER -> SettingManager.CameraXstabilizer.fromMenuPosition(position)
            CamSettingMenu.ZOOM -> SettingManager.CameraDigitalZoom.fromInt(position)
            CamSettingMenu.WB -> SettingManager.CameraWhiteBalance.fromInt(position)
            CamSettingMenu.ISO -> SettingManager.CameraIsoParam.fromInt(position)
            CamSettingMenu.DR -> SettingManager.CameraDynamicMode.fromInt(position)
            CamSettingMenu.UAC -> SettingManager.CameraUacMode.fromInt(position)
            CamSettingMenu.Angle -> SettingManager.CameraAngleMode.fromInt(position)
            CamSettingMenu.Brightness -> SettingManager.CameraBrightness.fromInt(position)
            CamSettingMenu.SCENE -> SettingManager.CameraSceneMode.fromInt(position)
            CamSettingMenu.CONNECTION_MODE -> SettingManager.CameraConnectionMode.fromInt(position)
            CamSettingMenu.AP_WIRELESS_BAND -> SettingManager.CameraApWirelessBand.fromInt(position)
            CamSettingMenu.RESOLUTION -> SettingManager.CameraResolution.fromInt(position)
            // An FPS position first becomes a frame rate value through positionToFPSValue.
            CamSettingMenu.FPS -> SettingManager.CameraFrameRate.fromInt(positionToFPSValue(position))
        }
    }.getOrNull()

    /**
     * The popup's choices, one per position; the dynamic range choices depend on the model.
     */
    private fun getChoiceList(menu: CamSettingMenu): List<String> {
        val info = CameraInformation.getInstance().getCameraInfo(0)
        if (menu == CamSettingMenu.DR && info != null) {
            // For dynamic range the model's menu table decides the choices, with an empty version
            // when none is known.
            val list = CameraModelMenu.getModelMenuSelectableList(info.model, displayVersion() ?: "", "DynamicRangeMenu")
            // The table is used only when at least one entry is non-empty; otherwise the choices
            // come from the enum as for other settings.
            if (list.any { it.isNotEmpty() }) return list
        }
        val choices = mutableListOf<String>()
        // Positions 0, 1, 2 and so on are tried until one has no setting value. For example,
        // values for 0 to 2 and null for 3 give three choices.
        while (true) {
            val param = positionToParam(menu, choices.size) ?: break
            // The wireless band shows its menu string; every other setting shows the enum
            // constant's name.
            choices += if (param is SettingManager.CameraApWirelessBand) param.menuString else (param as Enum<*>).name
        }
        return choices
    }

    /**
     * The position of the camera's current value in the popup, or -1 when it is unknown.
     */
    private fun getCurrentPosition(menu: CamSettingMenu): Int {
        // For Wi-Fi, the last status copied into slot 0 is read; with no status or a null field
        // the position is -1.
        if (!isWireMode()) {
            val data = CameraSetting.getInstance().getCameraSetting(0) ?: return -1
            val current: Any = when (menu) {
                CamSettingMenu.MIRROR -> data.videoMirroring
                CamSettingMenu.STABILIZER -> data.stabilizer
                CamSettingMenu.ZOOM -> data.digitalZoom
                CamSettingMenu.WB -> data.whiteBalance
                CamSettingMenu.ISO -> data.iso
                CamSettingMenu.DR -> data.dynamicMode
                CamSettingMenu.UAC -> data.uac
                CamSettingMenu.Angle -> data.angleMode
                CamSettingMenu.Brightness -> data.brightness
                CamSettingMenu.SCENE -> data.sceneMode
                CamSettingMenu.CONNECTION_MODE -> data.connectionMode
                CamSettingMenu.AP_WIRELESS_BAND -> data.apWirelessBand
                CamSettingMenu.RESOLUTION -> data.resolution
                CamSettingMenu.FPS -> data.frameRate
            } ?: return -1
            // The position is the first one whose setting value equals the stored one, or -1 when
            // none does.
            return positionOf(menu) { it == current }
        }
        // A wired camera that is not open gives -1, which hides its rows.
        if (!mCameraHelper.isCameraOpened) return -1
        return when (menu) {
            // For these settings the camera's model value is used as the popup position as it
            // stands.
            CamSettingMenu.MIRROR -> mCameraHelper.getModelValue(1073741832)
            CamSettingMenu.STABILIZER -> mCameraHelper.getModelValue(1073741825).let { v ->
                positionOf(menu) { (it as SettingManager.CameraXstabilizer).value == v }
            }
            // The zoom value is one higher than the popup position, so a value of 1 selects
            // position 0.
            CamSettingMenu.ZOOM -> mCameraHelper.getModelValue(-2147467264) - 1
            CamSettingMenu.WB -> mCameraHelper.getModelValue(1073741826)
            CamSettingMenu.ISO -> mCameraHelper.getModelValue(1073741952)
            CamSettingMenu.DR -> mCameraHelper.getModelValue(1073742336)
            CamSettingMenu.UAC -> mCameraHelper.getModelValue(1073750016)
            CamSettingMenu.Angle -> mCameraHelper.getModelValue(1073758208)
            CamSettingMenu.Brightness -> mCameraHelper.getModelValue(1073807360)
            // The scene position is the first one whose UVC argument equals the camera's value, or
            // -1 if none does.
            CamSettingMenu.SCENE -> mCameraHelper.getModelValue(1073774592).let { v ->
                (0 until getChoiceList(menu).size).firstOrNull { SettingManager.CameraSceneMode.toUvcArgs(it) == v } ?: -1
            }
            CamSettingMenu.CONNECTION_MODE -> mCameraHelper.getModelValue(1074266112)
            // The band bytes become a digit string through byteArrayToString, then a band. A
            // missing value or an unknown string gives -1.
            CamSettingMenu.AP_WIRELESS_BAND -> mCameraHelper.getModelBytesValue(1074790400)?.let {
                SettingManager.CameraApWirelessBand.fromString(byteArrayToString(it))?.value
            } ?: -1
            // Resolution and frame rate come from the stored config, not from the camera.
            CamSettingMenu.RESOLUTION -> mCameraConfigManager.resolution.let { v ->
                positionOf(menu) { (it as SettingManager.CameraResolution).value == v }
            }
            CamSettingMenu.FPS -> mCameraConfigManager.frameRate.let { v ->
                (0 until getChoiceList(menu).size).firstOrNull { positionToFPSValue(it) == v } ?: -1
            }
        }
    }

    private fun positionOf(menu: CamSettingMenu, match: (Any) -> Boolean): Int =
        (0 until getChoiceList(menu).size).firstOrNull { p -> positionToParam(menu, p)?.let(match) == true } ?: -1

    /**
     * Opens the bottom popup of a setting; a tap on a choice sends it to the camera.
     */
    private fun openPopupWindow(v: View, menu: CamSettingMenu) {
        // Kept so that applyCameraSetting and onDismiss know which setting this popup changes.
        selectedMenu = menu
        // One IO scope per popup runs the changes sent to the camera.
        val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)
        // Each popup replaces mPopupBinding, so updatePopupListAdapter always fills the most
        // recent popup.
        mPopupBinding = LayoutPopupViewBinding.inflate(layoutInflater, mBinding.root, false)
        mPopupBinding.settingsItem.text = getString(menu.titleId)
        mPopupBinding.warningTextView.visibility = View.GONE
        if (menu == CamSettingMenu.RESOLUTION) updateWarningText(getCurrentPosition(menu))
        // The mode at opening is kept so onDismiss can tell whether it changed.
        if (menu == CamSettingMenu.CONNECTION_MODE) mConnectionModeOnOpen = getCurrentPosition(menu)
        updatePopupListAdapter(menu, cameraSettingMenuList)
        mPopupBinding.layoutSettingsList.setOnItemClickListener { _, _, position, _ ->
            val previousPosition = getCurrentPosition(menu)
            if (position != previousPosition) {
                showAlertDialog()
                coroutineScope.launch {
                    applyCameraSetting(this@CameraSettingMenuActivity, position, cameraSettingMenuList, previousPosition)
                }
            }
        }
        mPopupBinding.icCancel.setOnClickListener { mPopupWindow?.dismiss() }

        // The popup takes three quarters of the screen height, for example 1500 px on a 2000 px
        // screen.
        val popupHeight = (resources.displayMetrics.heightPixels * 0.75).toInt()
        mPopupWindow = PopupWindow(mPopupBinding.root, WindowManager.LayoutParams.MATCH_PARENT, popupHeight).apply {
            isFocusable = true
            // A touch outside dismisses the popup, which also runs onDismiss.
            isOutsideTouchable = true
            animationStyle = R.style.PopupWindow
            showAtLocation(v, Gravity.BOTTOM, 0, 0)
            setOnDismissListener(this@CameraSettingMenuActivity)
        }
        // Dims the rest of the window while the popup is open; onDismiss restores it.
        setBackgroundAlpha(0.5f)
    }

    /**
     * Shows the current value in the open popup and in the settings list.
     */
    fun updatePopupListAdapter(menu: CamSettingMenu, menuList: List<CamSettingMenu>) {
        val current = getCurrentPosition(menu)
        val data = getChoiceList(menu).mapIndexed { i, item ->
            mapOf("item" to item, "checked" to if (i == current) "\u2713" else "")
        }
        // It may be called before any popup has been opened, when the lateinit binding is still
        // unset.
        if (::mPopupBinding.isInitialized) {
            mPopupBinding.layoutSettingsList.adapter = SimpleAdapter(
                this, data, R.layout.layout_popup_list, arrayOf("checked", "item"), intArrayOf(R.id.item_checked, R.id.item)
            )
        }
        // The settings list is refreshed as well, so its row shows the new value after the popup
        // closes.
        updateSettingRows(menuList)
    }

    private fun setBackgroundAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    override fun onDismiss() {
        setBackgroundAlpha(1.0f)
        // A new camera connection mode takes effect after a restart.
        val connectionMode = getCurrentPosition(CamSettingMenu.CONNECTION_MODE)
        // The restart is asked for only after the connection mode popup, when its value is known
        // and differs from the one at opening. For example, opened at 0 and now 1 asks for it.
        if (selectedMenu == CamSettingMenu.CONNECTION_MODE && connectionMode >= 0 && mConnectionModeOnOpen != connectionMode) {
            // Updating the mode kept from opening prevents the dialog from appearing again for the
            // same change.
            mConnectionModeOnOpen = connectionMode
            val dialog = ConfirmDialog.create(getString(R.string.settings_camera_restart), "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
            // It cannot be cancelled, so the user must go through the restart listener.
            dialog.isCancelable = false
            dialog.setClickListener(RestartConfirmListener(this))
            dialog.show(supportFragmentManager, "RestartConfirmFragment")
        }
    }

    /**
     * A changed USB audio mode changes the camera's USB functions, so the app restarts; cancel
     * sets the previous mode again.
     */
    fun showConfirmUacDialog(previousPosition: Int, menuList: List<CamSettingMenu>) {
        val dialog = ConfirmDialog.create(getString(R.string.settings_camera_uac_restart), "OK", getString(R.string.logout_alert_cancel))
        dialog.isCancelable = false
        dialog.setClickListener(object : ConfirmDialog.DialogListener {
            override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                if (status == ConfirmDialog.ConfirmStatus.OK) {
                    UsbRestartListener(this@CameraSettingMenuActivity).onDialogClick(status)
                } else {
                    // For USB audio the popup position is the camera value, so the previous
                    // position is written back as is.
                    mCameraHelper.setModelValue(1073750016, previousPosition)
                    updatePopupListAdapter(CamSettingMenu.UAC, menuList)
                }
            }
        })
        dialog.show(supportFragmentManager, "ConfirmUacFragment")
    }

    /**
     * After a resolution change: the live view restarts with it, and the popup warns of vertical
     * resolutions.
     */
    suspend fun resolutionResult(position: Int) {
        resolutionOrFpsModified = true
        // The warning text is updated on the main thread from this suspend function.
        updateWarningTextOnMain(position)
    }

    /**
     * Stores the wired camera's resolution for the live view; returns its value, -1 if unknown.
     */
    fun updateResolution(position: Int): Int {
        // A position with no resolution leaves the stored value and the flag unchanged.
        val resolution = SettingManager.CameraResolution.fromInt(position) ?: return -1
        mCameraConfigManager.resolution = resolution.value
        resolutionOrFpsModified = true
        return resolution.value
    }

    /**
     * Stores the wired camera's frame rate for the live view.
     */
    fun updateFramerate(position: Int): Boolean {
        val fps = positionToFPSValue(position)
        // A position outside the frame rate list gives -1 and is not stored.
        if (fps < 0) return false
        mCameraConfigManager.frameRate = fps
        resolutionOrFpsModified = true
        return true
    }

    fun positionToFPSValue(position: Int): Int =
        SettingManager.CameraFrameRate.values().getOrNull(position)?.value ?: -1

    /**
     * Each byte minus 0x30 is appended as a decimal number, e.g. bytes 0x32 0x34 give "24".
     */
    fun byteArrayToString(value: ByteArray): String = buildString {
        value.forEach { append((it - 0x30).toString()) }
    }

    fun showAlertDialog() {
        // Both overlay calls go through runOnUiThread, so they may be called from the IO
        // coroutines.
        runOnUiThread { mBinding.layoutWaitDialog.visibility = View.VISIBLE }
    }

    fun invisibleAlertDialog() {
        // INVISIBLE rather than GONE keeps the overlay's place in the layout.
        runOnUiThread { mBinding.layoutWaitDialog.visibility = View.INVISIBLE }
    }

    /**
     * Tells the user the camera is gone and goes back to the settings menu.
     */
    fun cameraDisconnected() {
        runOnUiThread {
            invisibleAlertDialog()
            // Any open popup is closed before the dialog is shown.
            mPopupWindow?.dismiss()
            val dialog = ConfirmDialog.create(getString(R.string.settings_camera_disconnect), "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
            // The dialog cannot be cancelled; its only button leaves for the settings menu.
            dialog.isCancelable = false
            dialog.setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    moveToSettingsActivity()
                }
            })
            dialog.show(supportFragmentManager, "CameraDisconnectedFragment")
        }
    }

    /**
     * The wired camera is lost: a running firmware update ends with an error.
     */
    fun disconnectUVCDevice(device: UsbDevice?) {
        if (DEBUG) LogUtil.d(TAG, "disconnectUVCDevice $device")
        isUvcDeviceDetect = false
        // An update in progress is marked failed with CameraDisconnected, and its coroutines are
        // cancelled so the download or upload stops.
        if (isFirmupProc) {
            mStatus = Status.Error
            mFwError = FwError.CameraDisconnected
            fwScope?.cancel()
            isFirmDownloading = false
            isFirmupProc = false
            runOnUiThread { dismissProgressDialog() }
        }
        // The disconnected dialog is shown whether or not an update was running.
        cameraDisconnected()
    }

    fun restartApp() {
        LogUtil.i(TAG, "CameraSettingMenuActivity:---restartApp---")
        // The restart activity is started only after the active Realm transactions are cancelled,
        // from the application context so it does not depend on this activity.
        RealmTransactionMonitor.cancelActiveTransactions {
            applicationContext.apply {
                startActivity(RestartActivity.createIntent(this))
            }
        }
    }

    // ---- firmware update ----

    /**
     * Remembers that the first of two update steps is done (or not), so the live view offers the
     * second step.
     */
    fun setFirstStepState(state: Boolean) {
        // Stored in the config manager, so it outlives this screen and decides at the next update
        // whether it is the second step.
        mCameraConfigManager.firstStepCompleted = state
    }

    /**
     * The firmware update is done over Wi-Fi when the camera is connected so and supports it.
     */
    fun isWiFiFwUpload(): Boolean {
        val info = CameraInformation.getInstance().getCameraInfo(0) ?: return false
        val version = displayVersion() ?: return false
        // Needs a Wi-Fi connection and full update support for the model and version; without
        // information or a version it is false.
        return !isUVC && CameraConfigManager.checkSupportFwUpdate(info.model, version) == CameraConfigManager.Companion.UpdateState.ALL_SUPPORTED
    }

    /**
     * A new service is built on each call, with the base URL read at that moment.
     */
    private fun createDownloadService(): RetrofitInterface = Retrofit.Builder()
        .baseUrl(DOWNLOAD_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RetrofitInterface::class.java)

    /**
     * Looks the camera's product id up in the firmware server's model database and keeps its
     * model type (the firmware folder).
     */
    suspend fun getModelInfo(authHeader: String, pId: Int): FwUpdateResult<Int> = withContext(Dispatchers.IO) {
        try {
            val response = executeModelInfoCall(createDownloadService().downloadFileByUrl(authHeader, MODEL_DATABASE_URL))
            val body = response.body()
            // A failed or empty response ends as a failure without touching modelDType.
            if (!response.isSuccessful || body == null) return@withContext FwUpdateResult.Failure("response failed")
            // The database is a JSON object mapping a product id key to a list of strings.
            val models: Map<String, List<String>> = Gson().fromJson(body.string(), ModelInfoMapType().type)
            // The key is the product id in upper-case hex with a 0x prefix, for example 255
            // becomes "0xFF".
            val model = models["0x" + pId.toString(16).uppercase(Locale.ROOT)]
                ?: return@withContext FwUpdateResult.Failure("model not found")
            // The second entry of the model's list is the model type. A list with fewer entries
            // throws, and the exception is returned as FwUpdateResult.Exception.
            modelDType = model[1]
            FwUpdateResult.Success(pId)
        } catch (e: Exception) {
            if (DEBUG) LogUtil.e(TAG, "getModelInfo: ${e.message}")
            FwUpdateResult.Exception(e)
        }
    }

    /**
     * Reads the display version and the firmware list of the step into the info fields.
     */
    suspend fun getFirmwareInfo(authHeader: String, modelDType: String, pId: Int, downloadStep: Int): Boolean {
        if (DEBUG) LogUtil.d(TAG, "getFirmwareInfo pId=$pId step=$downloadStep")
        val service = createDownloadService()
        // The values go to fetchFirmwareInfo as mutable holders. isResult starts true, and its
        // final value is the result.
        val isResult = Ref.BooleanRef().apply { element = true }
        val resultUrl = Ref.ObjectRef<String>().apply { element = "apps/firmware/$modelDType/display_version.txt" }
        val url2 = Ref.ObjectRef<String>().apply {
            // Step 1 reads firmware_info.txt; any other step reads firmware_info2.txt.
            element = "apps/firmware/$modelDType/" + if (downloadStep == 1) "firmware_info.txt" else "firmware_info2.txt"
        }
        fetchFirmwareInfo(resultUrl, downloadStep, service, authHeader, modelDType, url2, isResult, service.getFirmwareVersion(authHeader, modelDType))
        return isResult.element
    }

    /**
     * Tap on the firmware update row: reads the firmware server and offers the update when the
     * server has a newer firmware than the camera.
     */
    private fun startFirmwareUpdate() {
        // A tap during an update is ignored.
        if (isFirmupProc) return
        val info = CameraInformation.getInstance().getCameraInfo(0)
        val version = displayVersion()
        isUVC = isWireMode()
        // Missing information or version, or a wired camera not detected, shows the disconnected
        // dialog instead.
        if (info == null || version == null || (isUVC && !isUvcDeviceDetect)) {
            cameraDisconnected()
            return
        }
        // A Wi-Fi camera without full update support only gets a message.
        if (!isUVC && !isWiFiFwUpload()) {
            val dialog = ConfirmDialog.create(getString(R.string.liveview_dialog_title_wait_msg_wired), "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
            dialog.show(supportFragmentManager, "WiredOnlyFragment")
            return
        }
        // Set before any server call, so a second tap and navigation are ignored from here on.
        isFirmupProc = true
        mStatus = Status.Idle
        mFwError = FwError.None
        // the first step was done earlier, so this update is the second one
        isSecondStepUploading = mCameraConfigManager.firstStepCompleted
        // The version's digits divided by 10 give the comparable number, for example "1.3" gives
        // 13 and then 1.3.
        val firmVersionNum = Ref.DoubleRef().apply { element = version.filter { it.isDigit() }.toDouble() / 10 }
        val pId = Ref.IntRef().apply { element = productId(info.model) }
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        // Stored so that a camera disconnect or onDestroy can cancel the work launched here.
        fwScope = scope
        showAlertDialog()
        scope.launch {
            val model = Ref.ObjectRef<FwUpdateResult<Int>>()
            fetchModelInfo(this@CameraSettingMenuActivity, model, authHeader, pId)
            // Any result other than success shows the server error dialog and stops.
            if (model.element !is FwUpdateResult.Success) {
                notifyErrorUpdateInformation()
                return@launch
            }
            // When the firmware information cannot be read, the update goes no further here.
            if (!fetchFirmwareInfo(this@CameraSettingMenuActivity, firmVersionNum, authHeader, pId)) return@launch
            withContext(Dispatchers.Main) {
                invisibleAlertDialog()
                // The server version in tenths is compared with the camera's. For example, 15
                // against 1.5 gives 1.5 <= 1.5, so the camera is reported as up to date.
                if (nFW_version / 10.0 <= firmVersionNum.element) {
                    isFirmupProc = false
                    ConfirmDialog.create(getString(R.string.settings_fwup_latest), "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
                        .show(supportFragmentManager, "FirmwareLatestFragment")
                    return@withContext
                }
                val call = Ref.ObjectRef<Call<ResponseBody>>().apply {
                    // The firmware host prefix is removed so the URL becomes a path under
                    // DOWNLOAD_BASE_URL. The call is only created here and runs when the download
                    // starts.
                    element = createDownloadService().downloadFileByUrl(authHeader, infoUrl.replace(FIRMWARE_HOST, ""))
                }
                val message = getString(if (isSecondTime) R.string.settings_fwup_tap_latest_firmware_second else R.string.settings_fwup_tap_latest_firmware) +
                        "\nv" + String.format(Locale.ROOT, "%.1f", nFW_version / 10.0) + "\n" + infoReleaseNote
                val dialog = ConfirmDialog.create(message, "OK", getString(R.string.settings_fwup_start_updating_cancel))
                // It cannot be cancelled, so the user must choose OK or cancel.
                dialog.isCancelable = false
                dialog.setClickListener(WaitingUpdateListener(this@CameraSettingMenuActivity, scope, call))
                dialog.show(supportFragmentManager, "WaitingUpdateFragment")
            }
        }
    }

    /**
     * The camera's USB product id; a Wi-Fi camera's is known from its model name.
     */
    private fun productId(model: String): Int {
        if (!isUVC) {
            // A Wi-Fi camera's id comes from the first known name its model contains, or 0 when
            // none matches.
            return listOf(Pair("CX-WL100", 14683), Pair("CX-WE500", 14665))
                .firstOrNull { model.contains(it.first) }?.second ?: 0
        }
        // A wired camera's id is that of the first USB device the helper lists, or 0 when there is
        // none.
        return mCameraHelper.usbDeviceList?.firstOrNull()?.productId ?: 0
    }

    /**
     * Downloads the firmware, checks its size and SHA-1 against the firmware list, then hands it
     * to the camera: over Wi-Fi, or over USB once the camera is in MSC mode.
     */
    fun startDownlodingFw(call: Call<ResponseBody>) {
        mStatus = Status.Downloading
        isFirmDownloading = true
        showDialog(Progress_Dialog_Progress)
        // The update's scope is reused, so a disconnect cancels the download too; a new one is
        // made only when none exists.
        val scope = fwScope ?: CoroutineScope(Job() + Dispatchers.IO).also { fwScope = it }
        scope.launch {
            val fwFile = getFileStreamPath(DOWNLOAD_FILE_NAME)
            val downloaded = try {
                val response = call.execute()
                val body = response.body()
                if (response.isSuccessful && body != null) saveFirmware(body, fwFile) else {
                    mFwError = FwError.DownloadFailed
                    false
                }
            } catch (e: Exception) {
                if (DEBUG) LogUtil.e(TAG, "download failed: ${e.message}")
                mFwError = FwError.DownloadFailed
                false
            }
            // Cleared whatever the outcome, before the result is handled.
            isFirmDownloading = false
            if (!downloaded) {
                // A partial or rejected file is removed before the error is shown.
                fwFile.delete()
                mStatus = Status.Error
                isFirmupProc = false
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    notifyErrorUpdateProcessInformation(mFwError.toDialogErrorMessageId())
                }
                return@launch
            }
            mStatus = Status.DownloadedFw
            if (!isWiFiFwUpload()) {
                // the camera restarts as a mass storage device
                mCameraHelper.setModelValue(0x40000040, 1)
            }
            // Runs for both the wired and the Wi-Fi path after the download.
            monitorMscDetect(this@CameraSettingMenuActivity)
            // The Wi-Fi upload is skipped if the status has turned to Error in the meantime, for
            // example after a disconnect.
            if (isWiFiFwUpload() && mStatus != Status.Error) {
                // The Wi-Fi session is opened before the firmware bytes are sent.
                xaccma.open(20000)
                // The upload starts its progress at 51, right after the download's half.
                SaveToDiskCoroutine(
                    fwFile.readBytes(),
                    Ref.FloatRef().apply { element = 51f },
                    Ref.ObjectRef<String>().apply { element = "" },
                    this@CameraSettingMenuActivity
                )()
                // The file is removed once the Wi-Fi upload returns.
                fwFile.delete()
            }
        }
    }

    /**
     * Writes the body to the file; false when its size or SHA-1 is not the firmware list's.
     */
    private fun saveFirmware(body: ResponseBody, file: File): Boolean {
        val contentLength = body.contentLength()
        // The size is checked before anything is written, so a mismatch leaves no file behind and
        // closes the body.
        if (contentLength != infoSize) {
            mFwError = FwError.SizeError
            body.close()
            return false
        }
        val messageDigest = MessageDigest.getInstance("SHA-1")
        body.byteStream().use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(4096)
                var total = 0L
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                    messageDigest.update(buffer, 0, read)
                    // Progress is the bytes read so far scaled to 0..50, for example half the file
                    // gives 25.
                    total += read
                    // the download is the first half of the progress
                    saveToDiskUpdateProgress(total * 50f / contentLength)
                }
            }
        }
        // The digest becomes lower-case hex, two digits per byte, and is compared with the list's
        // value ignoring case.
        val sha1 = messageDigest.digest().joinToString("") { String.format("%02x", it) }
        if (!sha1.equals(infoSha1, ignoreCase = true)) {
            mFwError = FwError.HashError
            return false
        }
        return true
    }

    /**
     * Uploads the downloaded firmware to the camera in MSC mode over USB bulk transfers.
     */
    fun mscCommunication() {
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        // The first attached device of the camera vendor is used; when there is none, the update
        // ends as with a lost camera.
        val device = usbManager.deviceList.values.firstOrNull { it.vendorId == XAC_VID }
        if (device == null) {
            disconnectUVCDevice(null)
            return
        }
        if (!usbManager.hasPermission(device)) {
            // onUSBPermission comes back here once the user allows it
            val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(packageName)
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, intent, flags))
            return
        }
        var usbInterface: UsbInterface? = null
        var inputEndpoint: UsbEndpoint? = null
        var outputEndpoint: UsbEndpoint? = null
        for (i in 0 until device.interfaceCount) {
            val intf = device.getInterface(i)
            // Interfaces with fewer than two endpoints are skipped, since a bulk IN and a bulk OUT
            // endpoint are both needed.
            if (intf.endpointCount < 2) continue
            for (j in 0 until intf.endpointCount) {
                val endpoint = intf.getEndpoint(j)
                if (endpoint.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                usbInterface = intf
                // Each bulk endpoint found sets the IN or OUT endpoint by its direction, and its
                // interface becomes the one claimed.
                if (endpoint.direction == UsbConstants.USB_DIR_IN) inputEndpoint = endpoint else outputEndpoint = endpoint
            }
        }
        val connection = usbManager.openDevice(device)
        // The interface is claimed with force set to true, so a kernel driver bound to it is
        // detached.
        if (usbInterface == null || inputEndpoint == null || outputEndpoint == null || connection == null ||
            !connection.claimInterface(usbInterface, true)
        ) {
            mFwError = FwError.CameraProcessFailed
            runOnUiThread {
                dismissProgressDialog()
                notifyErrorUpdateProcessInformation(mFwError.toDialogErrorMessageId())
            }
            return
        }
        val fwFile = getFileStreamPath(DOWNLOAD_FILE_NAME)
        val upload = WiredCameraFirmwareUpdate.getInstance()
        upload.setEventListener(object : IWiredCameraFirmwareUpdate {
            // Lets the upload ask whether the camera is still attached in MSC mode, as the USB
            // events last reported.
            override fun onCheckDeviceConnection(): Boolean = isMscDeviceDetect

            override fun onUpdateProgress(completionRate: Double) {
                saveToDiskUpdateProgress(completionRate.toFloat())
            }

            // Success dismisses the progress dialog and shows the completion dialog, whose OK goes
            // through the restart listener.
            override fun onUpdateFinish() {
                runOnUiThread {
                    dismissProgressDialog()
                    notifyFWUpCompleteInformation()
                }
            }

            override fun onErrorNotice(message: String) {
                mFwError = FwError.CameraProcessFailed
                runOnUiThread {
                    dismissProgressDialog()
                    notifyErrorUpdateProcessInformation(mFwError.toDialogErrorMessageId())
                }
            }
        })
        upload.uploadFirmware(connection, inputEndpoint, outputEndpoint, fwFile)
        // The firmware file is deleted once uploadFirmware returns, whatever the outcome.
        fwFile.delete()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateDialog(id: Int): Dialog? {
        if (id != Progress_Dialog_Progress) return super.onCreateDialog(id)
        return ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setMessage(getString(R.string.settings_fwup_wait_updating_android))
            // The progress runs from 0 to 100: the download fills the first half, the upload the
            // rest.
            max = 100
            setCancelable(false)
            // Kept so that saveToDiskUpdateProgress can update it from any thread.
            mProgressDialog = this
        }
    }

    fun saveToDiskUpdateProgress(progress: Float) {
        // The float progress is truncated, for example 25.9 shows as 25.
        runOnUiThread { mProgressDialog?.progress = progress.toInt() }
    }

    private fun dismissProgressDialog() {
        // dismissDialog throws when the dialog was never shown, which runCatching absorbs.
        runCatching { dismissDialog(Progress_Dialog_Progress) }
    }

    fun notifyFWUpCompleteInformation() {
        isFirmupProc = false
        mStatus = Status.Idle
        val dialog = ConfirmDialog.create(getString(R.string.settings_fwup_complete), "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
        dialog.setClickListener(UsbRestartListener(this))
        dialog.show(supportFragmentManager, "FirmwareUpdateCompleteFragment")
    }

    fun notifyErrorUpdateProcessInformation(errorId: Int) {
        mStatus = Status.Error
        // The error number is appended directly to the message.
        val dialog = ConfirmDialog.create(getString(R.string.settings_fwup_update_err) + errorId, "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
        dialog.setClickListener(ResetFirmupProcListener(this))
        dialog.show(supportFragmentManager, "FirmwareUpdateErrorFragment")
    }

    /**
     * The firmware server could not be read; may be called off the main thread.
     */
    fun notifyErrorUpdateInformation() {
        // Hides the wait overlay and shows the error dialog on the main thread, since the server
        // calls run on IO.
        runOnUiThread {
            invisibleAlertDialog()
            val dialog = ConfirmDialog.create(getString(R.string.settings_fwup_info_err), "OK", dialogType = ConfirmDialog.DialogType.ONE_OPTION)
            dialog.setClickListener(ResetFirmupProcListener(this))
            dialog.show(supportFragmentManager, "FirmwareInfoErrorFragment")
        }
    }
}
