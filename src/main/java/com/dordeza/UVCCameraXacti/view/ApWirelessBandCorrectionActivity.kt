/*
 * Lets the user view and change a camera's access-point wireless band and WLAN country code. The
 * values are read and written either directly through the UVC camera helper or through the Xaccma
 * object owned by CameraSettingMenuActivity, depending on the stored connection mode. onResume
 * fills the two rows from the current values. Tapping a row opens a bottom popup that lists every
 * enum choice and checks the active one. Choosing an item writes the value on an IO coroutine,
 * then rebuilds the list on the main thread from values read back. While resumed, it also runs an
 * auto-upload service that retries failed uploads and saves the pending file list to shared
 * preferences.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.jiangdg.usbcamera.UVCCameraHelper
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.CameraSetting
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivityApWirelessBandCorrectionSettingsBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.SettingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class ApWirelessBandCorrectionActivity : AppCompatActivity(), PopupWindow.OnDismissListener {
    companion object {
        const val TAG = "ApWirelessBandCorrectionActivity"
        const val DEBUG: Boolean = false
    }

    private lateinit var mBinding: ActivityApWirelessBandCorrectionSettingsBinding
    /**
     * Reinflated on every popup open, so the cancel listener and list always refer to the popup
     * currently shown.
     */
    private lateinit var mPopupBinding: LayoutPopupViewBinding
    private lateinit var settingManager: SettingManager
    /**
     * Set each time a popup is shown; the cancel icon dismisses through it, which triggers
     * onDismiss.
     */
    private var mPopupWindow: PopupWindow? = null
    private val mCameraHelper: UVCCameraHelper = UVCCameraHelper.getInstance()
    private var mPrefAppSettings: SharedPreferences? = null
    /**
     * Created once in onCreate and reused by saveAutoUploadList for every write.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null
    /**
     * Null until initAutoUploadService runs; non-null means the upload observer is already
     * registered, and clearAutoUploadObjects resets it.
     */
    private var autoUploadService: AutoUploadService? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null

    /**
     * Selects which setting a popup edits; every read and write helper branches on it.
     */
    private enum class PopupType {
        BAND,
        REGION
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityApWirelessBandCorrectionSettingsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The preferences and editor must exist before onResume and onDestroy, which read them.
        mPrefAppSettings = getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        mPrefEditor = mPrefAppSettings?.edit()
        settingManager = SettingManager(applicationContext)
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Back clears the auto-upload listeners before returning to the settings menu.
        mBinding.layoutBack.setOnClickListener { moveToSettingsActivity() }
        mBinding.layoutCameraApWirelessBandCorrectionItem.setOnClickListener { v ->
            openPopupWindow(v, PopupType.BAND)
        }
        mBinding.layoutCameraWlanCountryCodeItem.setOnClickListener { v ->
            openPopupWindow(v, PopupType.REGION)
        }
    }

    /**
     * Builds a fresh popup each time: content is configured by type before the dismiss listener
     * and window are set up, and the activity window stays dimmed to half opacity until onDismiss
     * restores it.
     */
    private fun openPopupWindow(v: View, type: PopupType) {
        // A new IO scope per popup, captured by the list's click listener, because item clicks
        // write to the camera.
        val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)

        val popupHeight = calculatePopupHeight()
        mPopupBinding = LayoutPopupViewBinding.inflate(layoutInflater, mBinding.root, false)
        val popupWindowView: View = mPopupBinding.root
        val listView = mPopupBinding.layoutSettingsList

        when (type) {
            PopupType.BAND -> configureBandPopup(coroutineScope, listView)
            PopupType.REGION -> configureRegionPopup(coroutineScope, listView)
        }

        setupPopupDismissListener(type)
        setupPopupWindow(popupWindowView, popupHeight, v)
        setBackgroundAlpha(0.5f)
    }

    /**
     * Example: a display 2400 pixels high yields a popup 1800 pixels high.
     */
    private fun calculatePopupHeight(): Int {
        val screenHeight = resources.displayMetrics.heightPixels
        return (screenHeight * 0.75).toInt()
    }

    /**
     * Both configure methods fill the title, show the scrollable warning text, load the list with
     * the current value checked and attach the click handler for their type.
     */
    private fun configureBandPopup(coroutineScope: CoroutineScope, listView: View) {
        mPopupBinding.settingsItem.text = getString(R.string.settings_camera_wireless_band_ap_wireless_band)
        mPopupBinding.warningTextView.text = getString(R.string.settings_camera_wireless_band_change_msg)
        mPopupBinding.warningTextView.visibility = View.VISIBLE
        mPopupBinding.warningTextView.movementMethod = ScrollingMovementMethod()
        val list = getPopupList(PopupType.BAND)
        setupListAdapter(listView, list)
        setupListItemClickListener(coroutineScope, listView, PopupType.BAND)
    }

    private fun configureRegionPopup(coroutineScope: CoroutineScope, listView: View) {
        mPopupBinding.settingsItem.text = getString(R.string.settings_camera_wireless_region_setting)
        mPopupBinding.warningTextView.text = getString(R.string.settings_camera_wireless_region_msg)
        mPopupBinding.warningTextView.visibility = View.VISIBLE
        mPopupBinding.warningTextView.movementMethod = ScrollingMovementMethod()
        val list = getPopupList(PopupType.REGION)
        setupListAdapter(listView, list)
        setupListItemClickListener(coroutineScope, listView, PopupType.REGION)
    }

    /**
     * Binds each row's "checked" and "item" values, built by createPopupItemMap, to the
     * item_checked and item views. Calling it again replaces the adapter, which is how the list
     * shows a new selection. Views that are not a ListView are ignored.
     */
    private fun setupListAdapter(listView: View, data: List<Map<String, String>>) {
        if (listView is ListView) {
            val adapter = SimpleAdapter(
                this@ApWirelessBandCorrectionActivity,
                data,
                R.layout.layout_popup_list,
                arrayOf("checked", "item"),
                intArrayOf(R.id.item_checked, R.id.item)
            )
            listView.adapter = adapter
        }
    }

    /**
     * The tapped position is used as the new enum index. The write runs on IO, and the list is
     * rebuilt afterwards so the check mark follows the value actually read back.
     */
    private fun setupListItemClickListener(coroutineScope: CoroutineScope, listView: View, type: PopupType) {
        if (listView is ListView) {
            listView.setOnItemClickListener { _, _, position, _ ->
                coroutineScope.launch {
                    setSettingValue(position, type)
                    // Refresh the list on the main thread with the new selection
                    withContext(Dispatchers.Main) {
                        // In wireless mode, values are read from CameraSetting slot 0, so Xaccma's
                        // data is copied there first; otherwise the rebuilt list would show the
                        // old selection.
                        if (!isWireMode()) setCameraSettingWithXaccma()
                        setupListAdapter(listView, getPopupList(type))
                    }
                }
            }
        }
    }

    /**
     * Only the cancel icon refreshes the activity's row labels from the stored values; any
     * dismissal also ends in onDismiss.
     */
    private fun setupPopupDismissListener(type: PopupType) {
        mPopupBinding.icCancel.setOnClickListener {
            val currentSettingValue = getCurrentSettingValue(type)
            val settingValueString: String = when (type) {
                // An unknown band value shows an empty string; for region, the label id falls back
                // to 0.
                PopupType.BAND -> SettingManager.CameraApWirelessBand.fromInt(currentSettingValue)?.menuString ?: ""
                PopupType.REGION -> getString(SettingManager.CameraWLANCountryCode.fromInt(currentSettingValue)?.menuId ?: 0)
            }

            when (type) {
                PopupType.BAND -> {
                    mBinding.cameraApWirelessBandCorrectionTvContent.text = settingValueString
                }

                PopupType.REGION -> {
                    mBinding.cameraWlanCountryCodeTvContent.text = settingValueString
                    // The band label is refreshed too, because a wired region change also rewrites
                    // the band.
                    val bandSettingValue = getCurrentSettingValue(PopupType.BAND)
                    mBinding.cameraApWirelessBandCorrectionTvContent.text =
                        (SettingManager.CameraApWirelessBand.fromInt(bandSettingValue)?.menuString ?: "")
                }
            }
            mPopupWindow?.dismiss()
        }
    }

    /**
     * Chooses one of four getters by connection mode and type; when no value is available, band
     * defaults to 0 and region to -1.
     */
    private fun getCurrentSettingValue(type: PopupType): Int {
        return if (isWireMode()) {
            if (type == PopupType.BAND) getApBandValueWired() else getWlanCountryCodeValueWired()
        } else {
            if (type == PopupType.BAND) getApBandValueWireless() else getWlanCountryCodeValueWireless()
        }
    }

    private fun setupPopupWindow(popupWindowView: View, popupHeight: Int, v: View) {
        // Full width and bottom aligned. Focusable and outside-touchable, so a tap outside or the
        // back key closes it and fires onDismiss.
        mPopupWindow = PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT, popupHeight).apply {
            isFocusable = true
            isOutsideTouchable = true
            animationStyle = R.style.PopupWindow
            showAtLocation(v, Gravity.BOTTOM, 0, 0)
            setOnDismissListener(this@ApWirelessBandCorrectionActivity)
        }
    }

    /**
     * The selected value is compared with each enum's index, so a row is checked only where the
     * stored value equals its position. A region value of -1 checks no row.
     */
    private fun getPopupList(type: PopupType): MutableList<Map<String, String>> {
        val list = mutableListOf<Map<String, String>>()
        val selectedSettingValue = if (isWireMode() && type == PopupType.BAND) {
            getApBandValueWired()
        } else if (isWireMode() && type == PopupType.REGION) {
            getWlanCountryCodeValueWired()
        } else if (!isWireMode() && type == PopupType.BAND) {
            getApBandValueWireless()
        } else {
            getWlanCountryCodeValueWireless()
        }

        when (type) {
            PopupType.BAND -> {
                SettingManager.CameraApWirelessBand.values().forEachIndexed { i, band ->
                    list += createPopupItemMap(band.menuString, selectedSettingValue == i)
                }
            }
            PopupType.REGION -> {
                SettingManager.CameraWLANCountryCode.values().forEachIndexed { i, code ->
                    list += createPopupItemMap(getString(code.menuId), selectedSettingValue == i)
                }
            }
        }
        return list
    }

    /**
     * Produces the two keys the SimpleAdapter binds; the selected row carries a check-mark
     * character and the others an empty string.
     */
    private fun createPopupItemMap(itemString: String, checked: Boolean) = mapOf(
        "item" to itemString,
        "checked" to if (checked) "\u2713" else ""
    )

    /**
     * Suspends because the wireless path calls suspend Xaccma setters; it runs on the IO scope
     * created for the popup.
     */
    private suspend fun setSettingValue(position: Int, type: PopupType) {
        if (isWireMode()) {
            setWiredSettingValue(position, type)
        } else {
            setWirelessSettingValue(position, type)
        }
    }

    /**
     * The position becomes an enum through fromInt; an unknown position writes nothing.
     */
    private fun setWiredSettingValue(position: Int, type: PopupType) {
        when (type) {
            PopupType.BAND -> {
                val apBand = SettingManager.CameraApWirelessBand.fromInt(position)
                apBand?.let {
                    // The band is written as the bytes of its settingString.
                    mCameraHelper.setModelBytesValue(1074790400, it.settingString.toByteArray())
                }
            }
            PopupType.REGION -> {
                val countryCode = SettingManager.CameraWLANCountryCode.fromInt(position)
                countryCode?.let {
                    // The country code is sent as its byteArray. The band is then forced to
                    // AP_24GHZ_AUTO, so any earlier band choice is replaced after a region change.
                    mCameraHelper.setModelBytesValue(1610612736, it.byteArray)
                    // Also reset the band to AP_24GHZ_AUTO
                    val autoBand = SettingManager.CameraApWirelessBand.AP_24GHZ_AUTO
                    mCameraHelper.setModelBytesValue(1074790400, autoBand.settingString.toByteArray())
                }
            }
        }
    }

    /**
     * Delegates to CameraSettingMenuActivity's Xaccma with a 10000L argument. The cached
     * CameraSetting is updated afterwards on the main thread by setCameraSettingWithXaccma.
     */
    private suspend fun setWirelessSettingValue(position: Int, type: PopupType) {
        when (type) {
            PopupType.BAND -> {
                val apBand = SettingManager.CameraApWirelessBand.fromInt(position)
                apBand?.let {
                    CameraSettingMenuActivity.xaccma.setApWirelessBand(10000L, it)
                }
            }
            PopupType.REGION -> {
                val countryCode = SettingManager.CameraWLANCountryCode.fromInt(position)
                countryCode?.let {
                    CameraSettingMenuActivity.xaccma.setWLANCountryCode(10000L, it)
                }
            }
        }
    }

    /**
     * Reads the cached setting at slot 0; a missing setting or field yields -1, which onResume
     * uses to hide the region rows.
     */
    private fun getWlanCountryCodeValueWireless(): Int {
        return CameraSetting.getInstance().getCameraSetting(0)?.wlanCountryCode?.value ?: -1
    }

    /**
     * Parses the bytes read under the same key the wired setter writes; unrecognized bytes yield
     * -1.
     */
    private fun getWlanCountryCodeValueWired(): Int {
        val wlanCountryCodeBytes = mCameraHelper.getModelBytesValue(1610612736)
        return SettingManager.CameraWLANCountryCode.fromByteArray(wlanCountryCodeBytes)?.value ?: -1
    }

    /**
     * Read from preferences on every call, so a mode change takes effect without recreating the
     * activity; an absent key counts as wired.
     */
    private fun isWireMode(): Boolean {
        val appSettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        return appSettings.getBoolean("ConnectionMode", true)
    }

    /**
     * Missing cached data gives 0, the first enum index.
     */
    private fun getApBandValueWireless(): Int {
        return CameraSetting.getInstance().getCameraSetting(0)?.apWirelessBand?.value ?: 0
    }

    /**
     * The raw bytes are converted by byteArrayToString before being matched against settingString;
     * no match gives 0.
     */
    private fun getApBandValueWired(): Int {
        val wiredValue = mCameraHelper.getModelBytesValue(1074790400)
        return SettingManager.CameraApWirelessBand.fromString(byteArrayToString(wiredValue))?.value ?: 0
    }

    /**
     * Copies Xaccma's mCameraSettingData into CameraSetting slot 0, which the wireless getters
     * read.
     */
    private fun setCameraSettingWithXaccma() {
        val xaccmaSetting = CameraSettingMenuActivity.xaccma.mCameraSettingData
        CameraSetting.getInstance().setCameraSetting(0, xaccmaSetting)
    }

    /**
     * Each byte minus 0x30 is appended as a decimal number. For example, bytes 0x32 and 0x34 give
     * "24", while a byte below 0x30, such as 0x2D, gives a negative piece like "-3".
     */
    private fun byteArrayToString(value: ByteArray): String = buildString {
        value.forEach { append((it - 0x30).toString()) }
    }

    /**
     * Sets the opacity of the whole activity window: 0.5 while a popup is open and 1.0 from
     * onDismiss.
     */
    private fun setBackgroundAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    /**
     * Runs on every return to the activity, so the labels reflect changes made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        val isWireMode = isWireMode()
        val apBandValue = if (isWireMode) {
            getApBandValueWired()
        } else {
            getApBandValueWireless()
        }

        val string = SettingManager.CameraApWirelessBand.fromInt(apBandValue)?.menuString ?: ""
        mBinding.cameraApWirelessBandCorrectionTvContent.text = string

        val wlanCountryCode = if (isWireMode) {
            getWlanCountryCodeValueWired()
        } else {
            getWlanCountryCodeValueWireless()
        }
        // -1 means no country code was read, so the title and setting rows are hidden instead of
        // showing a label.
        if (wlanCountryCode != -1) {
            mBinding.layoutCameraWlanCountryCodeTitle.visibility = View.VISIBLE
            mBinding.layoutCameraWlanCountryCodeSetting.visibility = View.VISIBLE
            val selectedWlanCountryCodeLabel =
                SettingManager.CameraWLANCountryCode.fromInt(wlanCountryCode)?.menuId ?: 0
            mBinding.cameraWlanCountryCodeTvContent.text = this.getString(selectedWlanCountryCodeLabel)
        } else {
            mBinding.layoutCameraWlanCountryCodeTitle.visibility = View.GONE
            mBinding.layoutCameraWlanCountryCodeSetting.visibility = View.GONE
        }

        // Starts auto-upload only when enabled; initAutoUploadService guards against repeated
        // onResume calls.
        executeAutoUpload()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the pending upload list on destruction only when the all-auto-upload flag is set.
        if (mPrefAppSettings?.getBoolean("allAutoUploadSetting", false) == true) {
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }
        clearAutoUploadObjects()
    }

    private fun executeAutoUpload() {
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    private fun isAutoUpload(): Boolean {
        val appSettings = getSharedPreferences("appsettings", MODE_PRIVATE)
        return appSettings.getBoolean("AutoUpload", false)
    }

    private fun initAutoUploadService() {
        // Runs once per service lifetime. After clearAutoUploadObjects sets the service to null, a
        // later onResume creates a new one.
        if (autoUploadService == null) {
            itemCtrlViewModel = ViewModelProvider(this, ItemCtrlViewModelFactory()).get(ItemCtrlViewModel::class.java)
            // setToken is called before observeRealm on the new service.
            autoUploadService = AutoUploadService(this@ApWirelessBandCorrectionActivity, itemCtrlViewModel!!).apply {
                setToken()
                observeRealm()
            }
            // The observer is bound to this activity's lifecycle; null results are skipped.
            itemCtrlViewModel!!.uploadResult.observe(this) { uploadResult ->
                if (uploadResult == null) {
                    return@observe
                }
                // Errors other than BadRequestException and UnauthorizedException trigger a retry
                // of that file unless the message is "Canceled"; the two excluded types are never
                // retried here.
                if (uploadResult.error != null && uploadResult.error!!.exception !is BadRequestException &&
                    uploadResult.error!!.exception !is UnauthorizedException
                ) {
                    val errorMessage = uploadResult.error!!.exception?.message
                    if (errorMessage != "Canceled") {
                        autoUploadService!!.retryOneFileUpload(uploadResult.error!!.fileName)
                    }
                }
                // A successful upload removes its name from the shared list, and the list is saved
                // at once.
                if (uploadResult.success != null) {
                    UploadObjects.autoUploadFilesList.remove(uploadResult.success!!.name)
                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            }
        }
    }

    /**
     * Listeners are cleared before leaving. REORDER_TO_FRONT brings an existing
     * CameraSettingMenuActivity forward rather than stacking another, and this activity then
     * finishes.
     */
    private fun moveToSettingsActivity() {
        clearAutoUploadObjects()
        // Assigns the activity's own intent property.
        intent = Intent(this, CameraSettingMenuActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        runOnUiThread { finish() }
    }

    /**
     * Removes the UploadObjects and Realm change listeners only if this activity started the
     * service, then drops the reference.
     */
    private fun clearAutoUploadObjects() {
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

    /**
     * Stores the list as a JSON array string under autoUploadFilesList; commit writes
     * synchronously before returning. Nothing is written if the editor is null.
     */
    private fun saveAutoUploadList(list: ArrayList<String>) {
        val array = JSONArray(list)
        mPrefEditor?.apply {
            putString("autoUploadFilesList", array.toString())
            commit()
        }
    }

    /**
     * Called for every dismissal, including outside touches, to undo the dimming from
     * openPopupWindow.
     */
    override fun onDismiss() {
        setBackgroundAlpha(1.0f)
    }
}
