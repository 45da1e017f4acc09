/*
 * Provides the settings screen's logic for reading and writing app preferences for popup menu
 * items and on/off switches. It also keeps three live-streaming switches from being on together. A
 * menu choice is stored as the integer second element of a table entry and shown by its list
 * position, so getSettingValue and setSettingValue convert between stored value and index. The
 * switch handlers read the checked state of all three bindings. On a conflict they defer to
 * confirmSelectRemoteLive; otherwise they force the other two switches off, commit all three
 * states in one editor and pass each state on. The bindings and mPrefAppsettings must be set
 * before these methods run.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.SharedPreferences
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.databinding.LayoutLiveAndVodBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRemoteLiveBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding
import com.dordeza.UVCCameraXacti.webrtc.activity.WebRtc

class AppSettingMenuActivity : AppCompatActivity(),
    PopupWindow.OnDismissListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Identifies each switch row; getSwitchTable maps a value to its preference key and default
     * state.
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


    /** Preference */
    private var mPrefAppsettings: SharedPreferences? = null
    /**
     * When null, setSettingValue returns without writing and the switch handlers skip saving.
     */
    private var mPrefEditor: SharedPreferences.Editor? = null

    /** View Binding */
    private lateinit var mLiveAndVodBinding : LayoutLiveAndVodBinding
    private lateinit var mRemoteLiveBinding : LayoutRemoteLiveBinding
    private lateinit var mRtmpLiveBinding : LayoutRtmpLiveStreamingBinding

    /** fields */
    private var mWebRtcMenuShow = false
    private var mLiveAndVodMenuShow = false
    private var mRtmpLiveMenuShow = false


    /**
     * Get the item value of PopupMenu
     * @param type AppSettingMenu Menu item type
     * @return  item_value_inex
     */
    private fun getSettingValue(type: AppSettingMenu):Int{
        // The stored value is matched to a list position, falling back to the default value's
        // position, then to 0. Example: values [10, 20, 30], stored 40, default 20 gives 1; if the
        // default were 50, it gives 0.
        var itemPos:Int = 0
        val menuData:MenuData = getMenuTable(type)
        // Throws IllegalArgumentException if preferences were never loaded.
        requireNotNull(mPrefAppsettings)

        val itemData = mPrefAppsettings!!.getInt(menuData.settingKey,menuData.itemInit)

        itemPos = getDisplayMenuIndex(menuData.itemStrIdList,itemData)
        if ( 0 > itemPos ) {
            itemPos = getDisplayMenuIndex(menuData.itemStrIdList,menuData.itemInit)
            if (0 > itemPos) {
                itemPos = 0
            }
        }

        return itemPos
    }

    /**
     * Linear search for the first pair whose value equals data, so duplicate values resolve to the
     * earliest position; -1 means no match.
     */
    private fun getDisplayMenuIndex(list : List<Pair<String, Int>>,data:Int) : Int {
        var index = 0
        list.forEach {
            if ( it.second == data ) {
                return index
            }
            index ++
        }
        return -1
    }

    /**
     * Set the item value of PopupMenu
     * @param type AppSettingMenu Menu item type
     * @param index item_value_inex
     */
    internal fun setSettingValue(type: AppSettingMenu, index:Int){
        if ( null == mPrefEditor ) {
            return
        }
        // The index must lie within the item list, or an IndexOutOfBoundsException is thrown;
        // commit writes synchronously.
        mPrefEditor!!.putInt(getMenuTable(type).settingKey,getMenuTable(type).itemStrIdList[index].second)
        mPrefEditor!!.commit()
    }

    /**
     * Returns display value of PopupMenu
     * @param type AppSettingMenu Menu item type
     * @param index item_value_inex
     * @return item_value_string
     */
    private fun getPositionValue(type: AppSettingMenu,index:Int):String{
        // No bounds check; an index from getSettingValue is always in range for a non-empty list.
        return getMenuTable(type).itemStrIdList[index].first
    }

    /**
     * Gets the state of the switches
     * @param type AppSwitchMenu Switch type
     * @return state of the switches
     */
    private fun getSwitchState(type : AppSwitchMenu):Boolean{
        var swState:Boolean = false

        val switchData:SwitchData = getSwitchTable(type)
        requireNotNull(mPrefAppsettings)
        // Returns the table's default when the key has never been saved.
        swState = mPrefAppsettings!!.getBoolean(switchData.settingKey,switchData.itemInit)

        return swState
    }

    private fun setSwitchStateWebRtc() {
        // Conflict case: remote live is on while RTMP or live-and-VOD is also on.
        if ( (mLiveAndVodMenuShow || mRtmpLiveMenuShow )
            && mRemoteLiveBinding.swRemoteLiveFunction.isChecked
            && (mRtmpLiveBinding.swRtmpLiveStreaming.isChecked
            || mLiveAndVodBinding.swLiveAndVod.isChecked)) {

            confirmSelectRemoteLive()
        } else {
            // Otherwise remote live keeps its state and the other two are forced off before
            // saving, so the stored states match the switches.
            switchStateChangeProgrammatic(mLiveAndVodBinding.swLiveAndVod,false)
            switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming,false)

            mPrefEditor?.also { editor ->
                editor.putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey,mLiveAndVodBinding.swLiveAndVod.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey,mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey,mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
                editor.commit()
            }
            isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
            isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
            isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
            // WebRtc is finalized only when remote live ended up off.
            if (!mRemoteLiveBinding.swRemoteLiveFunction.isChecked) WebRtc.getInstance().finalize()
            // Runs only on this path; the live-and-VOD handler does not call it.
            checkVerticalResolutionForRemoteLive()
        }
    }

    private fun setSwitchStateLiveAndVod() {
        // Conflict case: live-and-VOD is on while RTMP or remote live is also on.
        if ( (mWebRtcMenuShow || mRtmpLiveMenuShow )
            && mLiveAndVodBinding.swLiveAndVod.isChecked
            && (mRtmpLiveBinding.swRtmpLiveStreaming.isChecked
            || mRemoteLiveBinding.swRemoteLiveFunction.isChecked)) {

            confirmSelectRemoteLive()
        } else {
            // Live-and-VOD keeps its state; remote live and RTMP are forced off before the three
            // states are committed.
            switchStateChangeProgrammatic(mRemoteLiveBinding.swRemoteLiveFunction,false)
            switchStateChangeProgrammatic(mRtmpLiveBinding.swRtmpLiveStreaming,false)

            mPrefEditor?.also { editor ->
                editor.putBoolean(getSwitchTable(AppSwitchMenu.LIVE_AND_VOD).settingKey,mLiveAndVodBinding.swLiveAndVod.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.RTMP_STREAMING).settingKey,mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
                editor.putBoolean(getSwitchTable(AppSwitchMenu.REMOTE_LIVE).settingKey,mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
                editor.commit()
            }
            isLiveAndVodFunctionChange(mLiveAndVodBinding.swLiveAndVod.isChecked)
            isRtmpLiveStreamingChange(mRtmpLiveBinding.swRtmpLiveStreaming.isChecked)
            isWebRtcFunctionChange(mRemoteLiveBinding.swRemoteLiveFunction.isChecked)
            // Unlike the remote-live handler, finalizing here depends on the live-and-VOD switch
            // being off.
            if (!mLiveAndVodBinding.swLiveAndVod.isChecked) WebRtc.getInstance().finalize()
        }
    }

}
