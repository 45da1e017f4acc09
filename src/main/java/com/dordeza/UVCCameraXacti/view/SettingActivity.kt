/*
 * Settings screen activity that builds a tappable menu, sends each row tap to another screen by
 * the row's tag, and shows the organization name, an update banner and firmware-update progress.
 * The rows differ depending on whether a stored token exists and the network is up. The lifecycle
 * drives the data: onCreate wires view models, observers and click listeners, onStart rebuilds the
 * menu through updateListView, onResume refreshes user info, auto-upload and camera info, and
 * onPause clears per-visit camera state. Results from login, organization switch and the
 * information list come back through onActivityResult, which refreshes the same views. Auto-upload
 * listeners, the camera-list waiting dialog and the wireless camera query are state that these
 * callbacks start and tear down in turn.
 */
package com.dordeza.UVCCameraXacti.view

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.Xaccma.XaccmaResult
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.data.CameraInformation
import com.dordeza.UVCCameraXacti.data.CameraInformationData
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.databinding.ActivitySettingBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListActivity
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModel
import com.dordeza.UVCCameraXacti.ui.camera_list.CameraListViewModelFactory
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.CustamProgressDialog
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModel
import com.dordeza.UVCCameraXacti.ui.firmwareUpdate.FirmwareUpdateViewModelFactory
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyListActivity
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyRepository
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModel
import com.dordeza.UVCCameraXacti.ui.information.InformationNotifyViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.BulkUploadAndDeleteManager
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.ui.login.LoginActivity
import com.dordeza.UVCCameraXacti.ui.organization.OrganizationSwitchActivity
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationActivity
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModel
import com.dordeza.UVCCameraXacti.ui.user_information.UserInformationViewModelFactory
import com.dordeza.UVCCameraXacti.utils.AppCameraUpdateUtil
import com.dordeza.UVCCameraXacti.utils.CameraConfigManager
import com.dordeza.UVCCameraXacti.utils.CameraVersion
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.FirmwareUpdateProcedure
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.NetworkUtils
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc
import dmax.dialog.SpotsDialog
import java.security.KeyStoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONArray

class SettingActivity : AppCompatActivity() {
    internal lateinit var mLvSettings: ListView
    private lateinit var mLayoutSetting: LinearLayout
    private var mAdapter: MyAdapter? = null

    internal lateinit var mBinding: ActivitySettingBinding
    internal lateinit var mSettingManager: SettingManager
    private lateinit var userInformationViewModel: UserInformationViewModel
    private lateinit var cameraListViewModel: CameraListViewModel
    private lateinit var firmwareUpdateProgressDialog: CustamProgressDialog
    private lateinit var informationNotifyViewModel: InformationNotifyViewModel
    private lateinit var waitingDialog: AlertDialog
    internal lateinit var firmwareUpdateViewModel : FirmwareUpdateViewModel

    /**
     * Count of notifications not yet shown. It is read in onCreate and again when the information
     * screen returns, and it is formatted into the information row's subtitle.
     */
    private var unShowedNotifyNum: Int = 0

    /**
     * Menu rows for the logged-out state. Each row holds four strings: title, sub text, trailing
     * text, and the tag the item click listener switches on. getMenuArraylist rebuilds it.
     */
    private var menu = arrayOf<Array<String>>()
    /**
     * Logged-in menu rows in the same four-string layout, built by authedMenuCreate.
     */
    private var authMenu = arrayOf<Array<String>>()

    /**
     * Rows handed to MyAdapter. This must be set before an adapter is attached, because getCount
     * and getView dereference it with !!.
     */
    internal var menuList: List<Map<String, Any>>? = null
    /**
     * Set when a token is found in onCreate, or after a successful login or organization switch.
     */
    internal var hasToken: Boolean = false
    /**
     * True between onResume and onPause. The camera-list observer dismisses the waiting dialog
     * only while this holds.
     */
    private var isInForeground = false
    /**
     * Set when a camera-list request starts after login and cleared by the camera-list observer.
     * While it is set, onResume leaves the waiting dialog showing.
     */
    private var isGettingCameraList = false

    /**
     * Created lazily by initAutoUploadService together with autoUploadService.
     */
    private var itemCtrlViewModel: ItemCtrlViewModel? = null
    /**
     * Non-null means auto-upload listeners are attached. Every teardown path removes the listeners
     * and resets this to null, so the next initAutoUploadService builds a fresh service.
     */
    private var autoUploadService: AutoUploadService? = null
    /**
     * Set once the upload-result observer is attached, so it is attached only once per activity.
     */
    private var isUploadResultObserved = false

    private var mPrefAppSettings: SharedPreferences? = null
    /**
     * Editor taken once in onCreate and reused by saveAutoUploadList.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    private var userInfoSharedPreferences: SharedPreferences? = null

    /**
     * Background camera query started by getWirelessCameraInfo; onPause cancels it.
     */
    private var xaccmaJob: Job? = null
    /**
     * Model, version and serial of the connected camera. It is filled during onResume, either read
     * directly in wired XBP_CAMERA mode or by the wireless query, and cleared in onPause. It is
     * therefore only valid while the screen is resumed.
     */
    private var cameraInformationData: CameraInformationData? = null
    /**
     * Feature flags filled by fetchAwsSupport. They are reset to all false before each fetch and
     * when the logout row is tapped.
     */
    internal data class AwsSupportStatus(
        var webRtc: Boolean,
        var liveAndVod: Boolean,
        var live_support: Boolean,
        var live_sfu_support: Boolean,
        var vod_support: Boolean)
    internal var awsSupportStatus = AwsSupportStatus(false, false,false,false,false)
    /**
     * Starts from the isFirmwareUpdateAvailable field and turns it off when the displayed camera
     * version ends in a letter. Example: a display version ending in "a" has last character "a",
     * which the letters-only pattern matches, so the result is false. A version ending in "3" does
     * not match, so the field value is returned. Without camera data the field value is returned
     * unchanged.
     */
    private fun isFirmwareUpdateAvailable(): Boolean{
        var res = isFirmwareUpdateAvailable
        if(cameraInformationData != null){
            val ver = CameraVersion.toDisplay(cameraInformationData!!.version,cameraInformationData!!.model)
            if(ver != null){
                // 末尾がアルファベットのバージョンはFW更新対象外
                val match = ver.takeLast(1).matches(Regex("^[a-zA-Z]*$"))
                if(match){
                    res = false
                }
            }
        }
        return res
    }
    /**
     * Baseline for isFirmwareUpdateAvailable(). This class only reads it, so it stays true.
     */
    private var isFirmwareUpdateAvailable = true
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        mBinding = ActivitySettingBinding.inflate(layoutInflater)
        val view = mBinding.root
        setContentView(view)

        mSettingManager = SettingManager(this)

        // Encrypted preferences opened once here and read again by onResume for the token.
        userInfoSharedPreferences = try {
            EncryptedSharedManager.create(applicationContext)
        } catch (e: KeyStoreException) {
            null
        }
        userInformationViewModel =
            ViewModelProvider(this, UserInformationViewModelFactory())
                .get(UserInformationViewModel::class.java)
        // Null results are skipped. Others are passed to applyUserInformation inside a
        // main-dispatcher coroutine.
        userInformationViewModel.userInformationResult.observe(
            this,
            androidx.lifecycle.Observer { userInformationResult ->
                if (userInformationResult == null) {
                    return@Observer
                }
                CoroutineScope(Dispatchers.Main).launch {
                    applyUserInformation(userInformationResult)
                }

            })
        cameraListViewModel =
            ViewModelProvider(this, CameraListViewModelFactory())
                .get(CameraListViewModel::class.java)

        // Not cancelable, so the user cannot close it while a camera-list request runs. It is
        // dismissed by the camera-list observer or by onResume.
        waitingDialog =
            SpotsDialog(this, getString(R.string.liveview_dialog_title_wait)).apply {
                setCancelable(false)
            }

        // Runs for every camera-list result, failures included. The waiting dialog closes and the
        // pending flag clears before the null and success checks.
        cameraListViewModel.cameraListResult.observe(this) { cameraListResult ->
            runOnUiThread {
                // Dismissing only while resumed, and not finishing or destroyed, keeps the dialog
                // from being touched after the window is going away.
                if (isInForeground && !isFinishing && !isDestroyed) {
                    waitingDialog.dismiss()
                }
            }
            // Cleared here so a later onResume may close the dialog itself.
            isGettingCameraList = false

            if (cameraListResult == null) {
                return@observe
            }
            cameraListResult.success?.let {
                //encriptedSharedManagerにcameraList Update MEMO
                val userInfoListForStr = mutableListOf<String>()
                // Collects each camera's serial. For serials A1 and B2 the stored string becomes
                // "A1,B2".
                for (user in it.cameraList.items) {
                    userInfoListForStr.add(user.camera_serial)
                }
                // An empty camera list leaves the previously stored "cameraList" value in place.
                if (userInfoListForStr.isNotEmpty()) {
                    val cameraListStr = userInfoListForStr.joinToString(",")
                    EncryptedSharedManager.create(applicationContext).edit {
                        putString("cameraList", cameraListStr)
                    }
                }
            }

        }

        // The repository comes from the application object, so unread state is shared with the
        // information screens.
        val informationNotifyRepository: InformationNotifyRepository = XacApplication.informationRepository
        informationNotifyViewModel =
            ViewModelProvider(
                this,
                InformationNotifyViewModelFactory(informationNotifyRepository)
            ).get(InformationNotifyViewModel::class.java)
        // The count is read before getMenuArraylist so the information row can show it.
        unShowedNotifyNum = informationNotifyViewModel.getUnShowedNum_2()

        //Arraylistcreate
        getMenuArraylist(unShowedNotifyNum)

        // Declared outside the try so the logout handler can read remember_password from it later.
        // If opening the store throws, it stays null and that later read yields null.
        var securePreferences: SharedPreferences? = null
        try {
            securePreferences = EncryptedSharedManager.create(applicationContext)
            val tmpToken = securePreferences.getString("token","")
            // A non-empty token means a logged-in session: feature support is fetched, and the
            // organization name is shown if one is stored.
            if(tmpToken != null && tmpToken != "") {
                getAwsSupport(tmpToken)

                // change flg
                hasToken = true

                val organizationName = securePreferences.getString("organization_name", "")
                if(organizationName != null && organizationName != "") {
                    val orgStr = "[ $organizationName ]"
                    mBinding.divider.visibility = View.VISIBLE
                    mBinding.organizationName.visibility = View.VISIBLE
                    mBinding.organizationName.text = orgStr

                }

            } else if (tmpToken != null) {
                // Reached with an empty token: an empty stored organization name hides both the
                // divider and the name. A null token changes nothing.
                val organizationName = securePreferences.getString("organization_name", "")
                if(organizationName != null) {
                    if(organizationName == "") {
                        mBinding.divider.visibility = View.GONE
                        mBinding.organizationName.visibility = View.GONE
                    }
                }
            }
        } catch(e: KeyStoreException){
            // A KeyStoreException while opening the encrypted store sends the user through the
            // master-key reset flow.
            errorResetMasterKey()
        }

        //リスナーの設定
        mLvSettings = findViewById<View>(R.id.listview_settings) as ListView
        mLayoutSetting = findViewById<View>(R.id.layout_setting) as LinearLayout

        //画面の表示設定
        setVisibilityAllLayout(View.VISIBLE)

        // Each row view's tag is the fourth string of its menu entry, set in MyAdapter.getView,
        // and that string picks the branch. Unknown tags do nothing.
        mLvSettings.setOnItemClickListener { parent, view, position, id ->
            when (view.tag.toString()) {
                "logout" -> {
                    // Create the dialog with the confirmLogoutListener as the callback
                    val bRememberPassword = securePreferences?.getBoolean("remember_password", false)

            // ログアウト時にAwsサポートの状態を未サポートに変更
            awsSupportStatus = AwsSupportStatus(false,false,false,false,false)
                    // パスワード記憶無で度登録を選択しない場合
                    if(bRememberPassword != true) {
                        // When remember_password is not true, including when the store could not
                        // be opened, a two-option confirm goes to LogoutOkListener.
                        // awsSupportStatus has already been reset as soon as the row was tapped,
                        // before any confirmation.
                        val confirmLogoutDialog: ConfirmDialog = ConfirmDialog.create(
                            getString(R.string.logout_alert_description),
                            getString(R.string.logout_alert_submit),
                            getString(R.string.logout_alert_cancel)
                        ).apply {
                            setClickListener(LogoutOkListener(this@SettingActivity,Ref.ObjectRef<SharedPreferences?>().also { it.element = securePreferences }))
                        }
                        confirmLogoutDialog.show(supportFragmentManager, "LogoutFragment")
                    } else {
                        // パスワード記憶有で度登録を選択する場合は選択肢を表示
                        val confirmLogoutParticularDataDeleteDialog = ConfirmDialog.create(
                            getString(R.string.logout_alert_description),
                            getString(R.string.logout_alert_submit),
                            getString(R.string.logout_alert_submit_del_info),
                            getString(R.string.logout_alert_cancel),
                            null,
                            ConfirmDialog.DialogType.THREE_OPTIONS
                        ).apply {
                            // With a remembered password, the three-option dialog adds a choice
                            // that also deletes stored login info; LogoutChoiceListener
                            // handles it.
                            setClickListener(LogoutChoiceListener(this@SettingActivity,Ref.ObjectRef<SharedPreferences?>().also { it.element = securePreferences }))
                        }
                        confirmLogoutParticularDataDeleteDialog.show(supportFragmentManager, "LogoutFragment")
                    }

                }
                "cam_settings" -> {
                    // Most destinations first detach the auto-upload listeners; the login and
                    // mobile settings rows skip this. onResume re-creates the listeners when this
                    // screen comes back.
                    clearAutoUploadObjects()
                    val intent = Intent(this, CameraSettingMenuActivity::class.java)
                    // REORDER_TO_FRONT brings an existing instance of the target forward instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                "about" -> {
                    clearAutoUploadObjects()
                    val intent = Intent(this, AboutMenuActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                "login" -> {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    // Started for a result so that a successful login can refresh this screen in
                    // onActivityResult.
                    startActivityForResult(intent, LOGIN_CODE)

                }
                "user_info" -> {
                    clearAutoUploadObjects()
                    val intent = Intent(this, UserInformationActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                "mobile_settings" -> {
                    val intent = Intent(this, MobileDeviceSettingMenuActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                "app_settings" -> {
                    clearAutoUploadObjects()
                    val intent = Intent(this, AppSettingMenuActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
                "information"-> {
                    clearAutoUploadObjects()
                    val intent = Intent(this, InformationNotifyListActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    // Started for a result so the unread count and list are refreshed on return,
                    // whatever the result code.
                    startActivityForResult(intent, REQUEST_CODE_INFORMATION)
                }
                "camera_list" -> {
                    clearAutoUploadObjects()
                    val intent = Intent(this, CameraListActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }
            }
        }
        // organizationName listener
        mBinding.organizationName.setOnClickListener{
            // Opens the organization switcher only when the name is shown and the user belongs to
            // more than one organization.
            if (isOrganizationClickable()) {
                val intent = Intent(this, OrganizationSwitchActivity::class.java)
                startActivityForResult(intent, ORG_CHG_CODE)
            }
        }

        //fw update
        firmwareUpdateViewModel = ViewModelProvider(this, FirmwareUpdateViewModelFactory())
            .get(FirmwareUpdateViewModel::class.java)
        // Cancel both stops the view model's update and passes the cancel to AppCameraUpdateUtil
        // with the fragment manager.
        val cancelListener = View.OnClickListener {
            firmwareUpdateViewModel.cancel()
            AppCameraUpdateUtil.cameraFwUpdateCancel(this,supportFragmentManager)
        }
        // One progress dialog serves the whole activity. showFirmwareStatus opens and hides it,
        // and onDestroy hides it if an update is still running.
        firmwareUpdateProgressDialog = CustamProgressDialog(this, cancelListener)
        // Progress values go straight to the dialog; null values are ignored.
        firmwareUpdateViewModel.progress.observe(this, androidx.lifecycle.Observer { progress ->
            if(progress == null) return@Observer
            firmwareUpdateProgressDialog.changeProgress(progress)
        })
        // Status changes drive showFirmwareStatus on the UI thread.
        firmwareUpdateViewModel.status.observe(this, androidx.lifecycle.Observer { status ->
            if(status == null) return@Observer
            runOnUiThread { showFirmwareStatus(status,this) }
        }
        )
        // Any non-null reason shows the finish dialog. Its listener does nothing on tap.
        firmwareUpdateViewModel.resultReason.observe(this, androidx.lifecycle.Observer { reason ->
            if(reason == null) return@Observer
            AppCameraUpdateUtil.showFwUpdateFinishDialog(this, supportFragmentManager, reason,
                ShowAlertDismissListener())

        })

        //cameraFWupdate
        mBinding.updateMessage.setOnClickListener {
            // The click handler reads the current update kind again rather than relying on the
            // text shown.
            val message = informationNotifyViewModel.updateMessageStr()
            when (message){
                InformationNotifyRepository.InfoUpdate.APP->{
                    AppCameraUpdateUtil.goToAppUpdateInduction(this)
                }

                InformationNotifyRepository.InfoUpdate.APP_CAMERA, InformationNotifyRepository.InfoUpdate.CAMERA ->{
                    // A camera update needs both model and version from cameraInformationData.
                    // That data exists only while resumed and after camera info has been read;
                    // otherwise the tap does nothing.
                    val model = cameraInformationData?.model
                    val version = cameraInformationData?.version
                    if(model != null && version != null ) {
                        if (model.startsWith("CX-WE500")) {

                        } else {
                            // For a model and version that CameraConfigManager reports as
                            // WIRED_ONLY, a tap in wireless mode shows a not-allowed dialog and
                            // returns. In wired mode, or for other states, the confirm dialog with
                            // FirmwareUpdateStartListener is shown.
                            if ((CameraConfigManager.checkSupportFwUpdate(model,version) == CameraConfigManager.Companion.UpdateState.WIRED_ONLY)) {
                                if (!isWireMode()) {
                                    AppCameraUpdateUtil.showWifiUpdateNotAllowedDialog(
                                        this,
                                        supportFragmentManager
                                    )
                                    return@setOnClickListener
                                }
                            }
                            val fwUpdateTaped = FirmwareUpdateStartListener(this)
                            AppCameraUpdateUtil.showFwUpdateTapedDialog(
                                this,
                                supportFragmentManager,
                                fwUpdateTaped
                            )
                        }
                    }
                }

                else->{
                }
            }
        }


        //appsettingを取得する
        mPrefAppSettings = getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        mPrefEditor = mPrefAppSettings?.edit()

        //下のメニュー設置
        setTabListeners()
    }

    /**
     * Routes results from screens this activity started for a result, keyed by the request codes
     * in the companion object.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            LOGIN_CODE -> {
                // Validate login status
                if (resultCode == RESULT_OK) {
                    // On a successful login: mark the token, show the organization, start a
                    // camera-list fetch behind the waiting dialog, then refresh login-dependent
                    // state on the main dispatcher.
                    hasToken = true
                    setOrganizationName()
                    val securePreferences = EncryptedSharedManager.create(applicationContext)
                    val tmpToken = securePreferences.getString("token","")
                    tmpToken?.let {
                        cameraListViewModel.cameras(it)
                        runOnUiThread { waitingDialog.show() }
                        // onActivityResult runs before onResume. Setting this flag here stops
                        // onResume from dismissing the waiting dialog before the camera list
                        // arrives.
                        isGettingCameraList = true
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        RefreshAfterActivityResult(securePreferences)
                    }
                }
            }
            REQUEST_CODE_INFORMATION -> {
                // Runs for any result code. It re-reads the unread count and rebuilds the menu so
                // the information row's subtitle updates.
                unShowedNotifyNum = informationNotifyViewModel.getUnShowedNum_2()
                CoroutineScope(Dispatchers.Main).launch {
                    updateListView()
                }
            }

            ORG_CHG_CODE -> {
                // Only a successful switch updates the shown name.
                if (resultCode == RESULT_OK) {
                    hasToken = true
                    setOrganizationName()
                }
            }

            else -> {/*none*/
            }
        }
    }
    /**
     * Maps firmware-update phases onto the progress dialog. Start hides the cancel button and
     * opens the dialog, Download greys out cancel, and Canceled and Finish hide the dialog. Any
     * other status leaves it untouched.
     */
    private fun showFirmwareStatus(status : FirmwareUpdateProcedure.Status,activity: SettingActivity){
        when(status){
            FirmwareUpdateProcedure.Status.Start->{
                activity.firmwareUpdateProgressDialog.hideCancelBtn()
                activity.firmwareUpdateProgressDialog.firmwareUpdatingDialogShow()
            }
            FirmwareUpdateProcedure.Status.Download->{
                activity.firmwareUpdateProgressDialog.grayedOutCancelButton(true)
            }
            FirmwareUpdateProcedure.Status.Canceled->{
                activity.firmwareUpdateProgressDialog.hide()
            }
            FirmwareUpdateProcedure.Status.Finish->{
                activity.firmwareUpdateProgressDialog.hide()
            }
            else->{

            }
        }
    }

    // マスターキーのリセットダイアログを表示し、LiveView画面から再開する
    internal fun errorResetMasterKey() {
        // The restart runs only in the dialog's callback. LiveViewActivity starts with NEW_TASK
        // and CLEAR_TASK so the existing back stack is dropped, then this screen finishes, and
        // active Realm transactions are cancelled with a no-op completion.
        EncryptedSharedManager.resetDialog(
            this@SettingActivity
        ) {
            val intent = Intent(
                this@SettingActivity,
                LiveViewActivity::class.java // LiveView画面に遷移
            ).run {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                this
            }
            startActivity(intent)
            this@SettingActivity.finish()
            RealmTransactionMonitor.cancelActiveTransactions(SettingActivity.ErrorResetMasterKeyCancelled)
        }
    }
    internal suspend fun updateListView() {
        // Switches to Main whatever the caller's dispatcher, because it touches views. It rebuilds
        // both menu arrays with the current unread count, picks rows through getMenuData, and only
        // then attaches a new adapter, so the adapter never sees a null menuList.
        withContext(Dispatchers.Main) {
            getMenuArraylist(unShowedNotifyNum)
            menuList = getMenuData()
            mLvSettings.adapter = MyAdapter(applicationContext)
        }
    }
    /**
     * No-op completion passed to RealmTransactionMonitor.cancelActiveTransactions during the
     * master-key reset.
     */
    private object ErrorResetMasterKeyCancelled: () -> Unit {
        override fun invoke() {
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    // 画面の出し入れのset
    /////////////////////////////////////////////////////////////////////////////
    private fun setVisibilityAllLayout(visibility: Int) {
        // Applies one visibility value to all three bottom tabs; onCreate makes them visible.
        mBinding.bottomBar.layoutTabItemctrl.visibility = visibility
        mBinding.bottomBar.layoutTabLiveview.visibility = visibility
        mBinding.bottomBar.layoutTabSetting.visibility = visibility
    }

    // 定義されている配列を走査してListに変換する
    internal fun getMenuData() : List<Map<String, Any>> {
        // ログイン状態に応じたメニューを表示する
        val menuList = ArrayList<Map<String, Any>>()
        // The logged-in menu needs both a non-empty stored token and an active network. With a
        // token but no network, the guest menu is shown. hasToken is not consulted here.
        val currentMenu: Array<Array<String>> = run {
            val securePreferences = EncryptedSharedManager.create(applicationContext)
            val token = securePreferences.getString("token", "")
            if (token != "" && NetworkUtils.isNetworkActive())
                authMenu
            else menu
        }
        // Logs true when the logged-in rows were chosen.
        LogUtil.i(TAG,"Login Status: ${if (currentMenu.contentEquals(authMenu)) "true" else "false"}")
        // Each row becomes a map keyed title, contentSub, content and tag. For example, the row
        // (logout title, "", "➤", "logout") yields tag "logout", which getView puts on the row
        // view for the click listener.
        for(i in currentMenu.indices) {
            val map = mapOf(
                "title" to currentMenu[i][0],
                "contentSub" to currentMenu[i][1],
                "content" to currentMenu[i][2],
                "tag" to currentMenu[i][3]
            )
            menuList += map
        }
        return menuList
    }

    /*内部クラス*/
    class ViewHolder {
        /**
         * Holder for one row's three text views, filled in getView.
         */
        var title: TextView? = null
        var contentSub: TextView? = null
        var content: TextView? = null
    }

    /*内部クラス*/
    inner class MyAdapter(context: Context) : BaseAdapter() {
        private var mInflater: LayoutInflater

        init {
            // Uses the context passed in; updateListView passes applicationContext.
            this.mInflater = LayoutInflater.from(context)
        }

        override fun getCount(): Int {
            // Relies on menuList having been set before the adapter is attached, as updateListView
            // does.
            return menuList!!.size
        }

        override fun getItem(position: Int): Any {
            // Returns the position itself. Row data is read from menuList directly, not through
            // getItem.
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a row, tags it from the menu map so the item click listener can route it, and
         * fills the three texts from the same map.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val convertView: View
            holder = ViewHolder()
            convertView = mInflater.inflate(R.layout.layout_setting_list_item, null)
            holder.title = convertView.findViewById<View>(R.id.tv_title) as TextView
            holder.contentSub = convertView.findViewById<View>(R.id.tv_content_sub) as TextView
            holder.content = convertView.findViewById<View>(R.id.tv_content) as TextView

            // This tag string is what the item click listener reads through view.tag.toString().
            convertView.tag = menuList!![position]["tag"]

            // BindViewHolder
            holder.title!!.text = menuList!![position]["title"] as String?
            holder.contentSub!!.text = menuList!![position]["contentSub"] as String?
            holder.content!!.text = menuList!![position]["content"] as String?
            return convertView
        }

    }

    /*ライフサイクル*/
    override fun onResume() {
        LogUtil.i(TAG, "onResume")
        super.onResume()
        // The bulk selection maps are emptied on every resume, so no selection carries over from
        // another screen.
        clearBulkUploadAndDeleteList()

        // Any stored token, even an empty one, triggers a user-information request. Its result
        // reaches applyUserInformation through the observer set in onCreate.
        if (userInfoSharedPreferences != null) {
            val storedToken = userInfoSharedPreferences!!.getString("token", "")
            if(storedToken != null) {
                userInformationViewModel.userInformation(storedToken)

            }}
        // Re-attaches auto-upload listeners when the AutoUpload setting is on and none are
        // attached.
        executeAutoUpload()
        // update Camera Info for Supporting FW
        if(isWireMode()) {
            if(mSettingManager.smartPhoneInput == SettingManager.SmartPhoneInput.XBP_CAMERA) {
                cameraInformationData =CameraInformation.getInstance().getCameraInfo(0)
                showUpdateMessage(informationNotifyViewModel.updateMessageStr())
            } else getWirelessCameraInfo()
        }
        else getWirelessCameraInfo()
        // Set after the camera work has started, so the camera-list observer may dismiss the
        // dialog from now on.
        isInForeground = true
        // The waiting dialog is closed here unless a camera-list fetch started after login is
        // still pending.
        if (!isGettingCameraList) {
            if (waitingDialog.isShowing) {
                waitingDialog.dismiss()
            }
        }
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause")
        super.onPause()
        // In wireless mode the update-message state is cleared so the next resume derives it
        // again; wired mode keeps it.
        if(!isWireMode())informationNotifyViewModel.updateMessage(null,null,0)
        // Camera data and the wireless query belong to one visible session and are dropped here.
        cameraInformationData = null
        xaccmaJob?.cancel()
        isInForeground = false
    }

    override fun onStart() {
        LogUtil.i(TAG, "onStart")
        super.onStart()

        // Launched on IO, but updateListView switches to Main for the view work. The menu
        // therefore reflects login and network state each time the screen starts.
        CoroutineScope(Dispatchers.IO).launch {
            updateListView()
        }
    }

    override fun onStop() {
        LogUtil.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy")
        // A running firmware update is cancelled and its dialog hidden before the activity is torn
        // down.
        if (firmwareUpdateViewModel.isRunning()) {
            firmwareUpdateViewModel.cancel()
            runOnUiThread {firmwareUpdateProgressDialog.hide() }

        }
        super.onDestroy()
        // After super.onDestroy, the pending auto-upload list is saved when allAutoUploadSetting
        // is on.
        if (mPrefAppSettings?.getBoolean("allAutoUploadSetting", false) == true)
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
    }

    /////////////////////////////////////////////////////////////////////////
    //下部のタブの設定
    ////////////////////////////////////////////////////////////////////////
    private fun setTabListeners() {
        // Tabs are stacked vertically, and the settings tab is drawn highlighted as the current
        // one.
        mBinding.bottomBar.layoutTabItemctrl.orientation = LinearLayout.VERTICAL
        mBinding.bottomBar.layoutTabSetting.orientation = LinearLayout.VERTICAL
        mBinding.bottomBar.layoutTabLiveview.orientation = LinearLayout.VERTICAL
        mBinding.bottomBar.ivTabSetting.setImageResource(R.drawable.settings_blue)
        mBinding.bottomBar.tvTabSetting.setTextColor( Color.parseColor("#0099FF"))
        mBinding.bottomBar.layoutTabItemctrl.setOnClickListener {
            LogUtil.d(TAG, "Itemctrl Tab Clicked")
            // Leaving through a tab detaches auto-upload listeners, brings the target forward and
            // finishes this activity.
            if (autoUploadService != null) {
                UploadObjects.allObjects.removeAllChangeListeners()
                autoUploadService = null
            }
            val intent = Intent(this, ItemCtrlActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            // This activity finishes after the target is started, so it does not stay underneath
            // it.
            runOnUiThread { finish() }
        }
        mBinding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")
            if (autoUploadService != null) {
                UploadObjects.allObjects.removeAllChangeListeners()
                autoUploadService = null
            }
            // If the resolution or frame rate changed, the app restarts instead of returning to
            // live view.
            if (checkResFpsChanged())
                restartApp()
            else {
                val intent = Intent(this, LiveViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                runOnUiThread { finish() }
            }
        }
    }

    private fun executeAutoUpload() {
        // Only prepares the service when the AutoUpload preference is true; the default is false.
        if (isAutoUpload())
            initAutoUploadService() //AutoUploadの準備
    }

    private fun isAutoUpload(): Boolean {
        val isAutoUpload = getSharedPreferences("appsettings", Context.MODE_PRIVATE)
            .getBoolean("AutoUpload", false)
        return isAutoUpload
    }

    private fun initAutoUploadService() {
        // Builds the service only while none is attached. It gives the service the token, starts
        // its Realm observation, then observes upload results to retry single failed files.
        if (autoUploadService == null) {
            itemCtrlViewModel =
                ViewModelProvider(this, ItemCtrlViewModelFactory()).get(ItemCtrlViewModel::class.java)
            autoUploadService = AutoUploadService(this, itemCtrlViewModel!!)
            autoUploadService!!.setToken()
            autoUploadService!!.observeRealm() //自動アップロードのリスナー
            if (isUploadResultObserved) return
            isUploadResultObserved = true
            itemCtrlViewModel!!.uploadResult.observe(this, Observer { uploadResult ->
                if (uploadResult == null) {
                    return@Observer
                }
                // Trace: with no error, both type checks pass, the message becomes "null" rather
                // than "Canceled", and the null-error check then skips the retry. Only a real
                // error that is neither BadRequestException, UnauthorizedException nor a
                // "Canceled" message reaches retryOneFileUpload.
                if (uploadResult.error?.exception !is BadRequestException
                    && uploadResult.error?.exception !is UnauthorizedException) {
                    if (uploadResult.error?.exception?.message.toString() != "Canceled")
                        if (uploadResult.error != null)
                            autoUploadService?.retryOneFileUpload(uploadResult.error.fileName)
                }
            })
        }
    }

    private fun clearAutoUploadByLogout() {
        // The queue is deleted and the upload task stopped at logout only when the AutoUpload
        // preference is on.
        if (isAutoUpload())
            clearAutoUpload()
    }

    private fun clearAutoUpload() {
        // Order: delete the queued list, stop the running task, then detach the listeners.
        UploadObjects.deleteAutoUploadFilesList()
        UploadObjects.stopUploadAllFilesTask()
        clearAutoUploadObjects()
    }

    private fun clearAutoUploadObjects() {
        // Listeners are removed only when a service is attached. Afterward autoUploadService is
        // null, so executeAutoUpload will build a new one.
        if (autoUploadService != null) {
            UploadObjects.removeAllObjectsChangeListener()
            UploadObjects.realm.removeAllChangeListeners()
            autoUploadService = null
        }
    }

    private fun saveAutoUploadList(autoUploadFilesList: ArrayList<String>) {
        // Stores the names as one JSON array string under "autoUploadFilesList" in "appsettings";
        // for example, names a and b become the text ["a","b"]. commit writes before returning
        // rather than in the background.
        val autoUploadFileJsonArray = JSONArray()
        for (i in 0 until autoUploadFilesList.size) {
            autoUploadFileJsonArray.put(autoUploadFilesList[i])
        }
        mPrefEditor?.let {
            it.putString("autoUploadFilesList", autoUploadFileJsonArray.toString())
            it.commit()
        }
    }

    // アプリを再起動するメソッド
    internal fun restartApp() {
        LogUtil.i(TAG, "SettingActivity:---restartApp---")
        // RestartActivity is started from the application context only in the callback, after
        // active Realm transactions are cancelled.
        RealmTransactionMonitor.cancelActiveTransactions {
            applicationContext.apply {
                val intent = RestartActivity.createIntent(this)
                startActivity(intent)
            }
        }
    }

    private fun checkResFpsChanged(): Boolean {
        // Compares the stored CameraSettings against the values LiveViewActivity last used,
        // defaulting to FULL_HD and FPS30 when unset, and also honours CameraSettingMenuActivity's
        // modified flag. Example: a stored fps that differs from previousFrameRate gives true even
        // when the resolution matches.
        val camSettings = getSharedPreferences("CameraSettings", MODE_PRIVATE)
        val resolution =
            camSettings.getInt("resolution", SettingManager.CameraResolution.FULL_HD.value)
        val isModifiedResFps = CameraSettingMenuActivity.resolutionOrFpsModified
        val fps =
            camSettings.getInt("fps", SettingManager.CameraFrameRate.FPS30.value)
        return ((LiveViewActivity.previousResolution != resolution) or (LiveViewActivity.previousFrameRate != fps)) or isModifiedResFps
    }

    private fun clearBulkUploadAndDeleteList() {
        BulkUploadAndDeleteManager.selectedItemsMap.clear()
        BulkUploadAndDeleteManager.unUploadedItemsMap.clear()
        BulkUploadAndDeleteManager.uploadedItemsMap.clear()
    }

    private fun isOrganizationClickable(): Boolean {
        // Example: a user with two organizations and a visible name gets true. One organization,
        // no user info, or a hidden name gives false.
        val userInfo = UserInformationViewModel.userInfo
        val orgNumbers: Int
        if(userInfo != null){
            orgNumbers = userInfo.organizations_name_list?.size ?: 0
        } else{
            orgNumbers = 0
        }
        val isClickable = mBinding.organizationName.isVisible && orgNumbers > 1
        return isClickable
    }

    private fun setOrganizationName() {
        // Shows the bracketed name when one is stored, so "Team A" is shown as "[ Team A ]". An
        // empty value leaves the current visibility unchanged.
        val securePreferences = EncryptedSharedManager.create(applicationContext)
        var organizationName = securePreferences.getString("organization_name","")
        if (organizationName != null && organizationName != "") {
            val orgStr = "[ $organizationName ]"
            mBinding.divider.visibility = View.VISIBLE
            mBinding.organizationName.visibility = View.VISIBLE
            mBinding.organizationName.text = orgStr
        }
    }
    private fun isWireMode(): Boolean {
        // A true "ConnectionMode" means wired, and an unset preference counts as wired.
        val connectionMode = getSharedPreferences("appsettings", Context.MODE_PRIVATE).getBoolean(
            "ConnectionMode",true)
        return connectionMode
    }

    internal fun exeLogout(sharedPreferences: SharedPreferences?, deleteLoginInfo: Boolean) {
        // Order: WebRtc is finalized, cached user information is deleted and auto-upload is
        // stopped on the calling thread. Only then does runExeLogout run on IO with the
        // deleteLoginInfo choice.
        WebRtc.getInstance().finalize()
        // ログアウト時にViewModelの情報を削除
        // MEMO: ViewModelのタイミングに注意
        UserInformationViewModel.deleteUserInformation()

        clearAutoUploadByLogout()
        CoroutineScope(Dispatchers.IO).launch {
            runExeLogout(sharedPreferences, deleteLoginInfo)
        }

    }

    private fun showRestartConfirmDialog() {
        // One-option "OK" dialog that cannot be cancelled, so the user must go through
        // RestartDialogListener.
        runOnUiThread {
            val okText = "OK"
            val confirmDialog = ConfirmDialog.create(
                getString(R.string.settings_control_mosaic_app_restart_warning_message),
                okText, null, null, null,
                ConfirmDialog.DialogType.ONE_OPTION
            ).apply {
                setCancelable(false) // キャンセル可能にするかどうかを指定
                setClickListener(RestartDialogListener(this@SettingActivity))
            }
            confirmDialog.show(supportFragmentManager, "confirmRestart")
        }
    }

    private fun informationListUIArray(unShowedNotifyNum: Int): Array<String> {
        // Builds the information row with the unread count in its subtitle; a count of 3 passes
        // "3" to the settings_information_title_sub format.
        val notifyNum = unShowedNotifyNum.toString()
        val informationSubTitle = getString(R.string.settings_information_title_sub, notifyNum)
        return arrayOf(getString(R.string.page_title_informations), informationSubTitle, "➤","information")
    }

    private fun getMenuArraylist(unShowedNotifyNum: Int): Pair<Array<Array<String>>,Array<Array<String>>> {
        // Rebuilds both menu arrays with the current unread count and the app's versionName. It
        // runs before each list refresh so titles and the count stay current.
        val packageName = this.packageName
        val packageManager = this.packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        menu = arrayOf(
            arrayOf(getString(R.string.page_title_login), "", "➤", "login"),
            arrayOf(getString(R.string.page_title_app_setting), "", "➤", "app_settings"),
            arrayOf(getString(R.string.page_title_camera_setting), "", "➤", "cam_settings"),
            arrayOf(getString(R.string.page_title_mobile_setting), "", "➤", "mobile_settings"),
            informationListUIArray(unShowedNotifyNum),
            arrayOf("About", "ver." + packageInfo.versionName,"➤", "about")
        )
        authMenu = authedMenuCreate(unShowedNotifyNum, packageInfo)
        return Pair(menu, authMenu)
    }

    private fun authedMenuCreate(unShowedNotifyNum: Int, packageInfo: PackageInfo): Array<Array<String>> {
        // Logged-in order: user info, camera list, app settings, camera settings (only for
        // XBP_CAMERA input), phone settings, information, About, logout. That gives eight rows, or
        // seven without camera settings.
        val menu = mutableListOf<Array<String>>()
        val appSettings = arrayOf(getString(R.string.page_title_user_information), "", "➤", "user_info")
        menu.add(appSettings)
        val cameraList = arrayOf(getString(R.string.page_title_cameras_list), "", "➤", "camera_list")
        menu.add(cameraList)
        val appOption = arrayOf(getString(R.string.page_title_app_setting), "", "➤", "app_settings")
        menu.add(appOption)
        if (mSettingManager.smartPhoneInput == SettingManager.SmartPhoneInput.XBP_CAMERA) {
            val camOption = arrayOf(getString(R.string.page_title_camera_setting), "", "➤", "cam_settings")
            menu.add(camOption)
        }
        menu.add(arrayOf(getString(R.string.page_title_mobile_setting), "", "➤", "mobile_settings"))
        val alart = informationListUIArray(unShowedNotifyNum)
        menu.add(alart)
        val info = arrayOf("About", "ver." + packageInfo.versionName,"➤", "about")
        menu.add(info)
        val logout = arrayOf(getString(R.string.page_title_logout), "", "➤", "logout")
        menu.add(logout)
        return menu.toTypedArray()
    }

    private fun showUpdateMessage(updateMessage: InformationNotifyRepository.InfoUpdate?){
        // Runs on the UI thread. When isFirmwareUpdateAvailable() is false, the banner is hidden
        // whatever the message, even an app-only one. Otherwise a non-null kind picks the text,
        // with APP_CAMERA showing both lines, and null hides it.
        try {
            runOnUiThread {
                if(!isFirmwareUpdateAvailable()){
                    mBinding.updateMessage.visibility = View.GONE
                }
                else if (updateMessage != null) {
                    mBinding.updateMessage.visibility = View.VISIBLE
                    mBinding.updateMessage.text = when (updateMessage) {
                        InformationNotifyRepository.InfoUpdate.APP -> getString(R.string.settings_update_infomation_app_msg)
                        InformationNotifyRepository.InfoUpdate.APP_CAMERA -> "${getString(R.string.settings_update_infomation_app_msg)}\n${getString(R.string.settings_update_infomation_fwup_msg)}"
                        InformationNotifyRepository.InfoUpdate.CAMERA -> getString(R.string.settings_update_infomation_fwup_msg)
                    }
                } else {
                    mBinding.updateMessage.visibility = View.GONE
                }
            }

        }catch (e:Exception){

        }
    }

    private fun getWirelessCameraInfo(){
        // For non-XBP input, camera-update messages are dropped: CAMERA becomes null and
        // APP_CAMERA becomes APP.
        var message = informationNotifyViewModel.updateMessageStr()
        if(mSettingManager.smartPhoneInput != SettingManager.SmartPhoneInput.XBP_CAMERA
            && message != null) {
            if(message == InformationNotifyRepository.InfoUpdate.CAMERA)
                message = null
            else if(message == InformationNotifyRepository.InfoUpdate.APP_CAMERA)
                message = InformationNotifyRepository.InfoUpdate.APP
        }
        // A camera message that survives the filter, which only happens with XBP_CAMERA input, is
        // shown as is. Otherwise the current message is shown at once and the camera is queried in
        // the background.
        if(message == InformationNotifyRepository.InfoUpdate.CAMERA
            || message == InformationNotifyRepository.InfoUpdate.APP_CAMERA)
            showUpdateMessage(message)
        else {
            showUpdateMessage(message)
            // The query runs in its own Job scope on IO and is kept in xaccmaJob so onPause can
            // cancel it.
            xaccmaJob = CoroutineScope(Job() + Dispatchers.IO).launch {
                val res = CameraSettingMenuActivity.xaccma.open(3000)
                // Model info is requested only after a successful open, and close is called only
                // on that path.
                if (res.result == XaccmaResult.Success) {
                    val modelRes =
                        CameraSettingMenuActivity.xaccma.getCameraModelInfo(1000)
                    if (modelRes.result == XaccmaResult.Success) {
                        var data = CameraSettingMenuActivity.xaccma.mCameraInformationData
                        // Trailing whitespace is trimmed from the model before use. The version is
                        // converted with CameraVersion.toDisplay for that model, using an empty
                        // model when it is null.
                        var model = data?.model?.trimEnd()?.toString()
                        val version = data?.version?.let {
                            CameraVersion.toDisplay(it, model ?: "")
                        }
                        val serial = data?.serial
                        // cameraInformationData is replaced only when model, version and serial
                        // are all present. updateMessage still receives whatever version and model
                        // were read.
                        if (model != null && version != null && serial != null)
                            cameraInformationData = CameraInformationData(model, version, serial)
                        informationNotifyViewModel.updateMessage(version, model, 0)
                    }
                    CameraSettingMenuActivity.xaccma.close(1000)
                }
                // The banner is refreshed after the query whether or not it succeeded, so it shows
                // what updateMessage derived.
                showUpdateMessage(informationNotifyViewModel.updateMessageStr())
            }
        }
    }

    companion object {
        private const val TAG = "SettingActivity"
        private const val DEBUG = false

        /**
         * Request codes that onActivityResult uses to tell the returning screens apart.
         */
        private const val LOGIN_CODE = 101
        private const val ORG_CHG_CODE = 102
        private const val REQUEST_CODE_INFORMATION = 103
    }

    internal fun getAwsSupport(token: String){
        // AWSサポート機能の有効無効を確認
        awsSupportStatus = AwsSupportStatus(false,false,false,false,false)
        CoroutineScope(Job() + Dispatchers.IO).launch(Dispatchers.IO) {
            fetchAwsSupport(token)
        }
    }

    private fun openUrlInBrowser(context: Context, url: String) {

        // From API 30 (R) the URL opens in a custom tab. Below that, an ACTION_VIEW intent is used
        // if some activity can handle it. In both cases, having no handler leads to
        // InformationActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent: CustomTabsIntent = CustomTabsIntent.Builder().build()

            try {
                intent.launchUrl(this, Uri.parse(url))
            } catch (e: ActivityNotFoundException) {

                // Chrome is probably not installed or not available. Fallback to open in a in-app WebView.
                openUrlInApplicationWebView()
            }
        } else {
            // このアプリ以外で開く
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            if (intent.resolveActivity(context.packageManager) != null) {
                // ブラウザ使用
                context.startActivity(intent)
            } else {
                // Chrome is probably not installed or not available. Fallback to open in a in-app WebView.
                openUrlInApplicationWebView()
            }
        }
    }


    // fallback処理
    private fun openUrlInApplicationWebView() {
        // Auto-upload listeners are detached before leaving, as for the other menu destinations.
        clearAutoUploadObjects()
        // 既存アクティビティで表示
        val infoIntent = Intent(this, InformationActivity::class.java)
        startActivity(infoIntent)
    }



}
