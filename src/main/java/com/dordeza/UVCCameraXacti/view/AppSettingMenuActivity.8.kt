/*
 * Builds an app settings screen whose menu rows share one click handler and whose leading switches
 * report changes to the activity itself. It also shows a bottom popup listing registered camera
 * serials with a check on the selected one. Picking a row stores that serial, moves the check and
 * dismisses the popup. The popup is kept in a field so the list's click handler can close it. The
 * activity is its dismiss listener, and the screen behind is dimmed to 0.3 alpha once it is shown.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.utils.PrivateLoginServers
import com.dordeza.UVCCameraXacti.utils.SettingManager

class AppSettingMenuActivity : AppCompatActivity(),
    PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Declaration order matters: setListeners walks these values in order and stops at the first
     * streaming entry, so only entries ahead of REMOTE_LIVE get a switch listener.
     */
    private enum class AppSwitchMenu {
        AUTO_REC,
        AUTO_UPLOAD,
        ONE_TOUCH_UPLOAD,
        AUTO_DELETE,
        TIME_STAMP,
        REMOTE_LIVE,
        AUTO_CONNECT,
        BACK_GROUND,
        REMOTE_LIVE_NOTIFY,
        SFU_REMOTE_LIVE,
        LIVE_AND_VOD,
        AUTO_CONNECT_AWS,
        BACK_GROUND_AWS,
        RTMP_STREAMING,
        CONNECTION_SUPPORT,
        NOTIFICATION_MODE,
        AUTO_FW_UPDATE,
        AUTO_FW_UPDATE_WIFI,
        QR_MODE,
        QR_RESULT,
        ANNOUNCEMENT,
        QR_SAFETY_ALERT,
        QR_SAFETY_ALERT_SCREEN_DISPLAY,
        QR_SAFETY_ALERT_VOICE_CONFIRMATION
    }

    lateinit var mBinding: ActivityAppSettingsTmpBinding
    private lateinit var mPopupBinding: LayoutPopupViewBinding
    /**
     * Null until openSelectSerialWindow first runs; each call replaces it with the newly shown
     * popup, so the row click handler dismisses the current one.
     */
    private var mPopupCameraWindow: PopupWindow? = null
    private lateinit var mRemoteLiveBinding: LayoutRemoteLiveBinding
    lateinit var settingManager: SettingManager

    /**
     * Toggles the max resolution, bitrate and fps rows and their dividers as one group; false uses
     * GONE so the rows take no space.
     */
    private fun p2pMenuShow(isShow: Boolean) {
        mRemoteLiveBinding.rlayoutMaxResolution.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxResolutionListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxBitrate.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxBitrateListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxFps.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxFpsListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
        mRemoteLiveBinding.rlayoutMaxFpsListDivider.visibility = if(isShow) View.VISIBLE else View.GONE
    }

    private fun setListeners() {
        // One shared handler instance serves every AppSettingMenu row plus the privacy mask and
        // gaze correction rows.
        val onClick = OnClick()
        for (enum in AppSettingMenu.values()) {
            getMenuTable(enum).relativeLayoutId.setOnClickListener(onClick)
        }
        mBinding.xbpMenu.layoutPrivacyMask.setOnClickListener(onClick)
        mBinding.xbpMenu.layoutGazeCorrection.setOnClickListener(onClick)

        // Stops wiring switches at the first streaming-related menu
        for (enum in AppSwitchMenu.values()) {
            // REMOTE_LIVE is sixth in AppSwitchMenu, so the loop ends there: AUTO_REC through
            // TIME_STAMP get this activity as listener, and later entries such as AUTO_CONNECT get
            // none here.
            when (enum) {
                AppSwitchMenu.LIVE_AND_VOD,
                AppSwitchMenu.REMOTE_LIVE,
                AppSwitchMenu.RTMP_STREAMING -> break

                else -> getSwitchTable(enum).switchId.setOnCheckedChangeListener(this)
            }
        }
    }

    /**
     * Get popSetting item info
     * @param item
     * @return list value.
     */
    internal fun getPopupList(item: AppSettingMenu): List<Map<String, String>> {
        val listData: MutableList<Map<String, String>> = ArrayList()
        // The stored value is used as an index into the item list; a value of 1 with three items
        // checks only the second row, and a value outside the range leaves every row unchecked.
        val settingValue = getSettingValue(item)
        for (i in getMenuTable(item).itemStrIdList.indices) {
            listData.add(
                mapOf(
                    "item" to getMenuTable(item).itemStrIdList[i].first,
                    "checked" to if (settingValue == i) "\u2713" else ""
                )
            )
        }
        return listData
    }

    private fun getPopSelectSerialItem(list: Array<String>, current: String?): PopupItem {
        // Matching is by string equality, so a null current leaves all rows unchecked and every
        // duplicate serial equal to current is checked.
        val listData: List<Map<String, String>> = list.map {
            mapOf(
                "item" to it,
                "checked" to if (it == current) "\u2713" else ""
            )
        }
        val title = "設定値"
        return PopupItem(listData, title)
    }
    private fun openSelectSerialWindow(v: View) {
        // get height of navigation bar
        val resourceId = resources.getIdentifier(
            "navigation_bar_height",
            "dimen", "android"
        )
        // Used as the y offset below so the popup sits just above the navigation bar.
        val bottom = resources.getDimensionPixelSize(resourceId)
        // show SelectSerial
        mPopupBinding = LayoutPopupViewBinding.inflate(
            layoutInflater,
            mBinding.root as ViewGroup?,
            false,
        )
        val viewPopup = mPopupBinding.root
        val listSettingsItem = mPopupBinding.layoutSettingsList
        val list = settingManager.registerAllowInCameraSerials
        val popItem = getPopSelectSerialItem(
            list,
            settingManager.selectedAllowInCameraSerial)
        mPopupBinding.settingsItem.text = popItem.mTitle
        mPopupBinding.warningTextView.visibility = View.GONE
        mPopupBinding.icCancel.visibility = View.GONE
        // Create and set listAdapter
        listSettingsItem.setAdapter(
            SimpleAdapter(
                this,
                popItem.mListData,
                R.layout.layout_popup_list,
                arrayOf("checked", "item"),
                intArrayOf(R.id.item_checked, R.id.item)
            )
        )
        // The adapter is rebuilt from the chosen serial so the check mark moves before the popup
        // closes.
        listSettingsItem.setOnItemClickListener{_, _, position, _ ->
            PrivateLoginServers.settingManager.selectedAllowInCameraSerial = list[position]
            listSettingsItem.adapter = SimpleAdapter(
                this@AppSettingMenuActivity,
                getPopSelectSerialItem(list, list[position]).mListData,
                R.layout.layout_popup_list,
                arrayOf("checked", "item"),
                intArrayOf(R.id.item_checked, R.id.item)
            )
            mPopupCameraWindow?.dismiss()

        }
        // Full width with a fixed 1200-pixel height; being focusable and outside-touchable lets a
        // tap outside or the back key close it.
        val mPopupSettingsWindow = PopupWindow(
            viewPopup,
            WindowManager.LayoutParams.MATCH_PARENT,
            1200
        ).also {
            mPopupCameraWindow = it
            it.isFocusable = true
            it.isOutsideTouchable = true
            it.animationStyle = R.style.PopupWindow
        }
        mPopupSettingsWindow.showAtLocation(
            v,
            Gravity.BOTTOM,
            0,
            bottom
        )
        // Closing the popup by any route calls this activity's onDismiss.
        mPopupSettingsWindow.setOnDismissListener(this)
        // Set BackgroundDim
        setBackgroundAlpha(0.3f)
    }
}
