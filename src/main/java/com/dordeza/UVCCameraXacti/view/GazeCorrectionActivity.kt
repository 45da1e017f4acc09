/*
 * Shows two gaze-correction settings, one horizontal and one vertical, and lets the user change
 * them. Tapping a row opens a bottom popup that lists every value of the matching SettingManager
 * enum, with a check mark on the current one; picking an entry saves it at once and updates the
 * row text. While the popup is open the window is dimmed, and onDismiss restores it. Separately,
 * each onResume starts auto-upload when the "AutoUpload" preference is set. The upload observer
 * retries failed files and saves the list of remaining files as a JSON string in "appsettings".
 */
package com.dordeza.UVCCameraXacti.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.data.model.UploadItemError
import com.dordeza.UVCCameraXacti.databinding.ActivityGazeCorrectionSettingsBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.ui.autoUpload.AutoUploadService
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModel
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlViewModelFactory
import com.dordeza.UVCCameraXacti.ui.items.UploadObjects
import com.dordeza.UVCCameraXacti.utils.SettingManager
import org.json.JSONArray

class GazeCorrectionActivity: AppCompatActivity(), PopupWindow.OnDismissListener {

    companion object {
        const val TAG = "GazeCorrectionActivity"
        const val DEBUG = false
    }

    /**
     * Inflated in onCreate; every other method reads views through it, so none of them may run
     * before onCreate.
     */
    private lateinit var mBinding: ActivityGazeCorrectionSettingsBinding
    /**
     * Replaced on each openPopupWindow call; the cancel icon and onDismiss act on whichever popup
     * it currently holds.
     */
    private var mPopupWindow: PopupWindow? = null
    private lateinit var mPopupBinding: LayoutPopupViewBinding

    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * Created once in onCreate from the "appsettings" file; saveAutoUploadList writes through this
     * single editor.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null
    private lateinit var settingManager: SettingManager

    /**
     * Non-null means the upload observer is already attached, so initAutoUploadService skips setup
     * on later onResume calls; clearAutoUploadObjects sets it back to null.
     */
    private var autoUploadService: AutoUploadService? = null
    private var itemCtrlViewModel: ItemCtrlViewModel? = null

    /**
     * Chooses which setting a popup edits; every when on it maps to the matching SettingManager
     * enum.
     */
    private enum class PopUpMenu {
        GAZE_CORRECTION,
        GAZE_CORRECTION_VERTICAL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityGazeCorrectionSettingsBinding.inflate(layoutInflater)

        setContentView(mBinding.root)

        // The same preference file is read by isAutoUpload and onDestroy.
        mPrefAppsettings = getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        mPrefEditor = mPrefAppsettings?.edit()
        settingManager = SettingManager(applicationContext)

        mBinding.layoutBack.setOnClickListener { moveToSettingsActivity() }

        mBinding.layoutGazeCorrectionItem.setOnClickListener { v: View ->
            openPopupWindow(v, PopUpMenu.GAZE_CORRECTION) }
        mBinding.layoutGazeCorrectionVerticalItem.setOnClickListener { v: View ->
            openPopupWindow(v, PopUpMenu.GAZE_CORRECTION_VERTICAL) }

        mBinding.layoutCameraFwInfo.setOnClickListener {
            openUrlInBrowser(this, "https://www.vendor.example/service/wearable_camera/releasenote/")
        }
    }

    private fun openPopupWindow(v: View, popUpMenu: PopUpMenu) {
        // The system navigation bar height becomes the bottom offset in showAtLocation, so the
        // popup sits above that bar.
        val resourceId: Int =
            this.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val dimension: Int = this.resources.getDimensionPixelSize(resourceId)

        // A fresh binding is inflated on each call, so an explanation panel made visible for one
        // menu never carries over to the other.
        mPopupBinding =
            LayoutPopupViewBinding.inflate(layoutInflater, mBinding.root, false)
        // The generic content area is hidden; only the list and the explanation panel revealed by
        // action are shown.
        mPopupBinding.contentView.visibility = View.GONE
        val contentView: View = mPopupBinding.root
        val layoutSettingsList: ListView = mPopupBinding.layoutSettingsList

        // The Triple holds the current setting value, which is also the index of the checked row,
        // plus the popup title and a lambda that reveals that setting's explanation panel.
        val (selected, title, action) = when (popUpMenu) {
            PopUpMenu.GAZE_CORRECTION -> Triple(
                settingManager.gazeCorrection.value,
                getString(R.string.settings_gaze_correction_title)
            ) {
                mPopupBinding.gazeCorrectionExplanation.layoutGazeCorrection.visibility =
                    View.VISIBLE
            }
            PopUpMenu.GAZE_CORRECTION_VERTICAL -> Triple(
                settingManager.gazeCorrectionVertical.value,
                getString(R.string.settings_gaze_correction_vertical)
            ) {
                mPopupBinding.gazeCorrectionVerticalExplanation.layoutGazeCorrection.visibility =
                    View.VISIBLE
            }
        }

        mPopupBinding.settingsItem.text = title
        action()

        // The saved value marks its row: for example, a value of 1 puts "✓" on the second row and
        // "" on the others.
        val listData: ArrayList<Map<String, String>> = targetListData(selected, popUpMenu)
        val adapter: SimpleAdapter = SimpleAdapter(
            this, listData, R.layout.layout_popup_list,
            arrayOf("checked", "item"), intArrayOf(
                R.id.item_checked,
                R.id.item
            )
        )

        layoutSettingsList.setAdapter(adapter)
        // Rows follow fromInt order from 0, so the tapped position maps directly to the enum
        // value. The list is rebuilt with the tapped row checked instead of re-reading the
        // setting.
        layoutSettingsList.onItemClickListener =
            OnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
                val popupListAdapter = SimpleAdapter(
                    this, targetListData(position, popUpMenu),
                    R.layout.layout_popup_list,
                    arrayOf("checked", "item"),
                    intArrayOf(
                        R.id.item_checked,
                        R.id.item
                    )
                )

                layoutSettingsList.adapter = popupListAdapter

                // The choice is saved as soon as a row is tapped; the popup stays open until it is
                // cancelled or the user touches outside it.
                when (popUpMenu) {
                    PopUpMenu.GAZE_CORRECTION -> {
                        settingManager.gazeCorrection = SettingManager.GazeCorrection.fromInt(position)
                        mBinding.gazeCorrectionTvContent.text = getString(settingManager.gazeCorrection.stringId)
                    }
                    PopUpMenu.GAZE_CORRECTION_VERTICAL -> {
                        settingManager.gazeCorrectionVertical = SettingManager.GazeCorrectionVertical.fromInt(position)
                        mBinding.gazeCorrectionVerticalTvContent.text = getString(settingManager.gazeCorrectionVertical.stringId)
                    }
                }
            }

        mPopupBinding.icCancel.setOnClickListener { mPopupWindow?.dismiss() }

        mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Focusable plus outside-touchable lets an outside tap or the back key dismiss the popup,
        // and any dismissal reaches onDismiss.
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.animationStyle = R.style.PopupWindow
        mPopupWindow!!.showAtLocation(v, Gravity.BOTTOM, 0, dimension)
        mPopupWindow!!.setOnDismissListener(this)
        // Dims the activity behind the popup; onDismiss sets the alpha back to 1.0.
        setBackgroundAlpha(0.5f)
    }

    // 画面の透明度を変更する(ポップアップ表示中は暗くする)
    private fun setBackgroundAlpha(alpha: Float) {
        // Changing the alpha alone has no effect; the attributes must be assigned back to the
        // window.
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.alpha = alpha
        window.attributes = layoutParams
    }

    /**
     * Builds one map per enum value, keyed "item" and "checked" to match the SimpleAdapter
     * from-array. A selectedValue outside 0 until size leaves every row unchecked.
     */
    private fun targetListData(selectedValue: Int, popUpMenu: PopUpMenu): ArrayList<Map<String, String>> {
        val list: ArrayList<Map<String, String>> = ArrayList()

        val listSize = when (popUpMenu) {
            PopUpMenu.GAZE_CORRECTION -> SettingManager.GazeCorrection.values().size
            PopUpMenu.GAZE_CORRECTION_VERTICAL -> SettingManager.GazeCorrectionVertical.values().size
        }

        for (i in 0 until listSize) {
            val item: Map<String, String> = mapOf(
                "item" to when (popUpMenu) {
                    PopUpMenu.GAZE_CORRECTION -> getString(SettingManager.GazeCorrection.fromInt(i).stringId)
                    PopUpMenu.GAZE_CORRECTION_VERTICAL -> getString(SettingManager.GazeCorrectionVertical.fromInt(
                        i
                    ).stringId)
                },
                "checked" to if (selectedValue == i) "✓" else ""
            )
            list.add(item)
        }
        return list
    }

    /**
     * 画面に復帰した際に実行される
     */
    override fun onResume() {
        super.onResume()

        // 説明欄の選択結果を反映
        mBinding.gazeCorrectionTvContent.text = getString(settingManager.gazeCorrection.stringId)
        // Updating both rows here means they show the stored values whenever the screen returns,
        // not just after a popup choice.
        mBinding.gazeCorrectionVerticalTvContent.text  = getString(settingManager.gazeCorrectionVertical.stringId)

        // 自動アップロード設定が有効であれば、自動アップロード処理を実行する
        executeAutoUpload()
    }

    /**
     * Leaving by the system back key removes the upload listeners here, before the previous
     * screen resumes and registers its own.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) clearAutoUploadObjects()
    }

    /**
     * 画面が破棄される際に実行される
     */
    override fun onDestroy() {
        super.onDestroy()

        // 全てアップロードの設定が有効な場合は、自動アップロードするファイル一覧を保存する
        if (mPrefAppsettings?.getBoolean("allAutoUploadSetting", false) == true) {
            // The pending-file list is written on destroy only when "allAutoUploadSetting" is
            // true; otherwise only the success path below saves it.
            saveAutoUploadList(UploadObjects.autoUploadFilesList)
        }

        clearAutoUploadObjects()
    }

    /**
     * 自動アップロードを実行する
     */
    private fun executeAutoUpload() {
        // Called from every onResume; the null check in initAutoUploadService keeps this from
        // attaching a second observer.
        if (isAutoUpload()) {
            initAutoUploadService()
        }
    }

    /**
     * 自動アップロードするように設定してあるかチェックする。
     * @return true:設定してある false:設定してない
     */
    private fun isAutoUpload(): Boolean {
        // Reads the same "appsettings" file as mPrefAppsettings, but opens it again here.
        val prefAutoUpload: SharedPreferences = getSharedPreferences("appsettings", Context.MODE_PRIVATE)
        return prefAutoUpload.getBoolean("AutoUpload", false)
    }

    /**
     * 自動アップロードを実行する準備をする
     */
    private fun initAutoUploadService() {
        // 自動アップロードを実行するオブジェクトが作成されていない場合のみ処理する
        if (autoUploadService == null) {

            // 自動アップロードサービスで使用するViewModelを用意する
            val factory = ItemCtrlViewModelFactory()
            // Scoped to this activity, the provider returns the same ViewModel instance for the
            // life of the activity.
            itemCtrlViewModel = ViewModelProvider(this, factory)[ItemCtrlViewModel::class.java]

            // サービスを作成
            autoUploadService = AutoUploadService(this@GazeCorrectionActivity, itemCtrlViewModel!!)

            // トークンを設定する
            autoUploadService!!.setToken()

            // Realmの監視を開始する
            autoUploadService!!.observeRealm()

            // アップロードの実行結果を受け取るためのObserverを設定する
            itemCtrlViewModel!!.uploadResult.observe(this) { result ->
                if (result == null) {
                    // Null results carry nothing to act on and are ignored.
                    return@observe
                }

                // 実行結果にエラー情報が含まれているかを確認する
                val error: UploadItemError? = result.error
                // Error and success are checked independently, so a result carrying both would
                // trigger a retry and also remove the file from the list.
                if (error != null) {

                    // BadRequest・Unauthorized・キャンセル以外のエラーの場合、そのファイルのアップロードを再試行する
                    if ((error.exception !is BadRequestException && error.exception !is UnauthorizedException) && result.error?.exception?.message != "Canceled") {
                        autoUploadService!!.retryOneFileUpload(error.fileName)
                    }
                }

                // 実行結果に成功情報が含まれているかを確認する
                result.success?.let { uploadFileResultView ->

                    // アップロードが完了したファイルを自動アップロード一覧から削除し、その一覧を保存する
                    UploadObjects.autoUploadFilesList.remove(uploadFileResultView.name)
                    // The list is saved after every successful file, so the stored copy holds only
                    // files still waiting.
                    saveAutoUploadList(UploadObjects.autoUploadFilesList)
                }
            }
        }
    }

    /**
     * アプリケーション設定画面に遷移する
     */
    private fun moveToSettingsActivity() {
        // The upload listeners are removed before navigating, so they stop firing once this screen
        // is gone.
        clearAutoUploadObjects()

        // 自身のActivityを削除してAppSettingMenuActivityを開く
        intent = Intent(this, AppSettingMenuActivity::class.java)
        // REORDER_TO_FRONT brings an existing AppSettingMenuActivity forward instead of stacking a
        // new one; the assignment above replaces this activity's own intent property.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)

        // ActivityをUIスレッド上で削除する
        runOnUiThread { finish() }
    }

    /**
     * 自動アップロードに関わるオブジェクトやリスナーを削除する
     */
    private fun clearAutoUploadObjects() {
        // Nothing was registered if the service was never created, so there is nothing to remove.
        if (autoUploadService == null) {
            return
        }

        // UploadObjectsのListenerを全て削除する
        UploadObjects.removeAllObjectsChangeListener()

        // Realmに残っているListenerを削除する
        UploadObjects.realm.removeAllChangeListeners()

        // アップロード結果のObserverを削除する
        itemCtrlViewModel?.uploadResult?.removeObservers(this)

        // オブジェクトのnullを代入して画面作成時の状態にする
        autoUploadService = null
    }

    /**
     * 自動アップロードするファイル一覧を保存する。
     * @param itemList リストに格納するファイルの一覧
     */
    private fun saveAutoUploadList(itemList: ArrayList<String>) {
        // SharedPreferenceに保存できない為、JSONArrayに変換して保存する
        val array: JSONArray = JSONArray()
        // Copies the names in order; an empty list is stored as "[]".
        val count: Int = itemList.size
        for (i in 0 until count) {
            array.put(itemList[i])
        }

        // リストのデータを保存する
        mPrefEditor?.putString("autoUploadFilesList", array.toString())
        // commit writes synchronously, and its boolean result is ignored.
        mPrefEditor?.commit()
    }

    /**
     * Runs however the popup closes (cancel icon, outside touch or back key) and restores full
     * opacity.
     */
    override fun onDismiss() {
        setBackgroundAlpha(1.0f)
    }

    /**
     * Webページを開く。開けるアプリが無い場合はアプリ内のWebViewで開く
     * @param context Context
     * @param url 設定されているWebページのURL
     */
    private fun openUrlInBrowser(context: Context, url: String) {
        // On API 30 and later, Custom Tabs is tried and ActivityNotFoundException triggers the
        // fallback. Older versions check resolveActivity before starting ACTION_VIEW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().build()
            try {
                customTabsIntent.launchUrl(this, Uri.parse(url))
            } catch (e: ActivityNotFoundException) {
                openUrlInApplicationWebView(url)
            }
        } else {
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (viewIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(viewIntent)
            } else {
                openUrlInApplicationWebView(url)
            }
        }
    }

    /**
     * Upload listeners are cleared before InformationActivity opens, and the URL is passed in the
     * "NotificationLink" extra.
     */
    private fun openUrlInApplicationWebView(url: String) {
        clearAutoUploadObjects()

        // InformationActivityでURLを開く
        val webViewIntent = Intent(this, InformationActivity::class.java)
        webViewIntent.putExtra("NotificationLink", url)
        startActivity(webViewIntent)
    }
}
