/*
 * A settings screen where tapping a setting row opens a bottom popup with that setting's choices.
 * openPopupWindow maps the tapped row's view id to an AppSettingMenu entry. It fills a
 * SimpleAdapter-backed list and a title from getPopupList and getMenuTable, then shows them in a
 * PopupWindow. Item taps are passed to openPopupWindowLambda21 with the menu and views, and the
 * cancel icon dismisses the popup through OnClick. The window behind is dimmed to 0.5 while the
 * popup is open and set back to 1.0 on dismiss, and closing the smartphone input popup may call
 * restartApp.
 */
package com.dordeza.UVCCameraXacti.view

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.utils.SettingManager

class AppSettingMenuActivity : AppCompatActivity(),
    PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Must be bound before openPopupWindow runs, because its root is the parent passed when the
     * popup layout is inflated.
     */
    lateinit var mBinding: ActivityAppSettingsTmpBinding

    /**
     * Variable
     */
    private var mPopupWindow: PopupWindow? = null

    /**
     * Replaced by a freshly inflated binding on every open, so each popup starts from the layout's
     * default visibilities.
     */
    private lateinit var mPopupBinding: LayoutPopupViewBinding

    /**
     * Compared with settingManager.isPhoneMode() when the SMARTPHONE_INPUT popup closes; if they
     * differ, restartApp is called.
     */
    private var mPhoneMode = false

    /**
     * Must be initialised before a SMARTPHONE_INPUT popup is dismissed, since the dismiss listener
     * reads it.
     */
    lateinit var settingManager: SettingManager
    /**
     * Class
     */
    private inner class OnClick : View.OnClickListener{
        override fun onClick(v: View?){
            // Only the cancel icon is handled; a null view or any other id does nothing.
            when(v?.id) {
                R.id.ic_cancel ->{
                    // The isShowing check prevents a second dismiss; dismissing runs the listener
                    // set in openPopupWindow, which restores the background alpha.
                    if (mPopupWindow!!.isShowing) {
                        mPopupWindow!!.dismiss()
                    }
                }
                else ->{}
            }
        }
    }

    /**
     * Pairs the popup title with its rows; each row map supplies the "checked" and "item" keys
     * that the adapter binds.
     */
    class PopupItem(val mListData: List<Map<String, String?>>, val mTitle: String){
    }
    /**
     * Method
     */
    /**
     * This method is to open the Popup Window
     * Display the Popup Window on screen
     * @param v view
     */
    @SuppressLint("ResourceType")
    private fun openPopupWindow(v: View?) {
        // Looks up the platform's navigation bar height so the popup can be placed just above the
        // navigation bar.
        val resourceId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")

        val navigationBarHeight: Int = resources.getDimensionPixelSize(resourceId)
        /**
         * Open Popup Windows
         */
        mPopupBinding = LayoutPopupViewBinding.inflate(layoutInflater, mBinding.root, false)
        // A width of -1 equals MATCH_PARENT, so the popup spans the full width, while the height
        // is a fixed pixel value.
        val popupWidth = -1
        val popupHeight = 1300
        val view = mPopupBinding.root
        val listView = mPopupBinding.layoutSettingsList
        // Hidden by default; only the CONNECTION_MODE branch below shows it.
        mPopupBinding.connectModeWarningTextView.visibility = View.GONE
        // An unrecognised id returns before anything is built, so the current popup and background
        // alpha stay unchanged.
        val menu = when(v?.id){
            R.id.rlayout_connectsetting -> AppSettingMenu.CONNECTION_MODE
            R.id.rlayout_gpssetting -> AppSettingMenu.GPS
            R.id.rlayout_max_resolution -> AppSettingMenu.MAX_RESOLUTION
            R.id.rlayout_max_fps -> AppSettingMenu.MAX_FPS
            R.id.rlayout_max_bitrate -> AppSettingMenu.MAX_BITRATE
            R.id.rlayout_aws_resolution -> AppSettingMenu.RESOLUTION_AWS
            R.id.rlayout_aws_framerate -> AppSettingMenu.FRAMERATE_AWS
            R.id.rlayout_rtmp_stream_bitrate -> AppSettingMenu.RTMP_STREAM_BITRATE
            R.id.rlayout_overlay_point -> AppSettingMenu.TIME_STAMP_POINT
            R.id.rlayout_overlay_format -> AppSettingMenu.TIME_STAMP_FORMAT
            R.id.rlayout_overlay_color -> AppSettingMenu.TIME_STAMP_COLOR
            R.id.rlayout_overlay_string -> AppSettingMenu.TIME_STAMP_STRING
            R.id.rlayout_screenrotation -> AppSettingMenu.SCREEN
            R.id.rlayout_timezone_setting -> AppSettingMenu.FILENAME_TIMEZONE
            R.id.rlayout_stoprecordtime -> AppSettingMenu.REC_STOP_TIME
            R.id.rlayout_micsetting -> AppSettingMenu.MIC
            R.id.rlayout_recording_stop_notification -> AppSettingMenu.RECORDING_STOP_NOTIFICATION
            R.id.rlayout_uistyle -> AppSettingMenu.UI_STYLE
            R.id.rlayout_safe_mode -> AppSettingMenu.SAFE_MODE
            R.id.rlayout_web_socket_url_setting -> AppSettingMenu.QR_NUM
            R.id.layout_priority -> AppSettingMenu.QR_SAFETY_ALERT_PRIORITY
            R.id.layout_count -> AppSettingMenu.QR_SAFETY_ALERT_COUNT
            R.id.layout_alert_clear_time -> AppSettingMenu.QR_SAFETY_ALERT_CLEAR_TIME
            R.id.layout_voice_confirmation_time -> AppSettingMenu.QR_SAFETY_ALERT_VOICE_CONFIRMATION_TIME
            R.id.layout_sleep_mode -> AppSettingMenu.SLEEP_MODE
            R.id.layout_control_style -> AppSettingMenu.CONTROL_STYLE
            R.id.layout_smartphone_camera_mask -> AppSettingMenu.SMARTPHONE_INPUT
            else -> return
        }

        val listData = getPopupList(menu)
        val popupTitle = getString(getMenuTable(menu).titleStrId)
        val popupItem = PopupItem(listData, popupTitle)
        mPopupBinding.settingsItem.setText(popupItem.mTitle)
        // Reset first, so the safe mode message shows only for SAFE_MODE.
        mPopupBinding.warningTextView.visibility = View.GONE
        when(menu){
            AppSettingMenu.SAFE_MODE -> {
                mPopupBinding.warningTextView.visibility = View.VISIBLE
                mPopupBinding.warningTextView.text = getString(R.string.settings_safe_mode_confirm_msg)
            }
            AppSettingMenu.CONNECTION_MODE ->{
                mPopupBinding.connectModeWarningTextView.visibility = View.VISIBLE
            }
            AppSettingMenu.SLEEP_MODE -> {
                mPopupBinding.sleepModeWarningTextView.visibility = View.VISIBLE
            }
            else ->{}
        }
        // Binds each row map's "checked" value to item_checked and its "item" value to item.
        listView.adapter = SimpleAdapter(this, popupItem.mListData, R.layout.layout_popup_list, arrayOf("checked", "item"), intArrayOf(R.id.item_checked, R.id.item))
        // The menu and the originally tapped row are captured, so the handler knows which setting
        // the chosen item belongs to.
        listView.setOnItemClickListener { parent, view, position, id ->
            openPopupWindowLambda21(
                menu,
                this,
                v,
                listView,
                parent,
                view,
                position,
                id
            )
        }
        mPopupBinding.icCancel.setOnClickListener(OnClick())

        // A new PopupWindow is created on each call, and mPopupWindow always points to the latest
        // one.
        mPopupWindow = PopupWindow(view, popupWidth, popupHeight)
        mPopupWindow!!.isFocusable = true
        // With focus and outside touch enabled, a tap outside closes the popup and runs the
        // dismiss listener.
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.animationStyle = R.style.PopupWindow
        //The location to display the Popupwindow
        mPopupWindow!!.showAtLocation(v!! , Gravity.BOTTOM, 0, navigationBarHeight)
        //Executed when the PopupWindow is turned off
        mPopupWindow!!.setOnDismissListener {
            // Only SMARTPHONE_INPUT has extra work on close; every menu restores full background
            // opacity afterwards.
            when(menu){
                AppSettingMenu.SMARTPHONE_INPUT ->{
                    if(mPhoneMode != settingManager.isPhoneMode()) {
                        restartApp()
                    }
                }
                else ->{}
            }
            //Set window background color
            setBackgroundAlpha(1.0f)
        }

        //Set window background color
        setBackgroundAlpha(0.5f)
    }

}
