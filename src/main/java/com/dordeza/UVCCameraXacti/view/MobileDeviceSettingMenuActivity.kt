/*
 * Shows a list of phone settings and opens the matching system settings screen when a row is
 * tapped. onCreate inflates two bindings, puts the list layout inside the main layout, and wires
 * the bottom-bar tabs. It then fills the list through a SimpleAdapter and fixes the list's height
 * to its rows. A tap maps back, by position, to a label string, and openSetting compares that
 * label with the same string resources to pick an Intent. Tab taps bring an already running
 * activity to the front instead of stacking a new one.
 */
package com.dordeza.UVCCameraXacti.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityMobileSettingsBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutMobileSettingBinding
import com.dordeza.UVCCameraXacti.ui.deviceInformation.DeviceInformationActivity
import com.dordeza.UVCCameraXacti.ui.items.ItemCtrlActivity
import com.dordeza.UVCCameraXacti.utils.LogUtil

class MobileDeviceSettingMenuActivity : AppCompatActivity() {
    private lateinit var mBinding: ActivityMobileSettingsBinding
    private lateinit var mMobileSettingBinding: LayoutMobileSettingBinding
    private lateinit var menu: Array<Array<String>>

    @SuppressLint("ResourceType", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityMobileSettingsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // This binding is inflated with no parent. Its root is attached to the main layout later,
        // in addLayout.
        mMobileSettingBinding = LayoutMobileSettingBinding.inflate(layoutInflater)
        // This call must follow both inflations, because addLayout reads mMobileSettingBinding.
        setupViews()
        // The order of this list sets the row order, and click positions index into this same
        // list.
        val mobileSettingList = mutableListOf(
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_wifi_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_bluetooth_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_display_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_audio_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_language_region_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_input_method_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_battery_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_app_information_setting),
            this@MobileDeviceSettingMenuActivity.getString(R.string.settings_device_information_setting)
        )
        val listView = mMobileSettingBinding.layoutSettingsList
        setSettingList(mobileSettingList)
        //Onclick Listener作成
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val settings: String = mobileSettingList.get(position)
            // Passing the label rather than the position means openSetting decides only by string
            // equality against the resources.
            openSetting(settings)
        }
    }

    private fun setupViews() {
        addLayout()
        setTabListeners()
    }

    private fun setSettingList(settingList: MutableList<String>) {
        val listView = mMobileSettingBinding.layoutSettingsList
        // add data into list
        val mobileSettingList = getMobileSettingList(settingList)
        // create the adapter using the map
        val keys = arrayOf("title", "content", "tag")
        // The title of each map fills R.id.title and its content fills R.id.content. The tag key
        // has no view id paired with it.
        val viewIds = intArrayOf(R.id.title, R.id.content)
        val adapter = SimpleAdapter(this, mobileSettingList, R.layout.layout_setting_list, keys, viewIds)
        // fill in the layout_setting_list layout
        listView.adapter = adapter
        // This call must come after the adapter is set, because the height is computed from the
        // adapter's count.
        setListViewHeightBasedOnChildren(listView)
    }

    /**
     * Builds one map per label, in the same order, with empty content and tag values.
     */
    private fun getMobileSettingList(settingList: MutableList<String>): MutableList<Map<String, String>> {
        val mobileSettingList = mutableListOf<Map<String, String>>()
        for (i in settingList.indices) {
            mobileSettingList.add(mapOf("title" to settingList[i], "content" to "", "tag" to ""))
        }
        return mobileSettingList
    }

    /**
     * Sets the list's height directly instead of measuring rows, so each row is assumed to be 48dp
     * tall. With 8 rows, density 2.0 and a 2px divider, the height is 8×96 + 7×2 = 782px.
     */
    private fun setListViewHeightBasedOnChildren(listView: ListView) {
        // Leaves the layout untouched when no adapter has been set yet.
        val listAdapter = listView.adapter ?: return
        val density = resources.displayMetrics.density
        var totalHeight = 0F
        for (i in 0 until listAdapter.count) {
            totalHeight += (48F * density)
        }
        val dividerHeight = listView.dividerHeight
        val layoutParams = listView.layoutParams
        layoutParams.height =
            (totalHeight + dividerHeight * (listAdapter.count - 1)).toInt()
        // Assigning the params back through the setter makes the view lay itself out again with
        // the new height.
        listView.layoutParams = layoutParams
    }

    private fun openSetting(settingName: String) {
        // The intent stays null when no label matches, so the tap then does nothing.
        var intent: Intent? = null
        if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_wifi_setting)) {
            intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_bluetooth_setting)) {
            intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_display_setting)) {
            intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_audio_setting)) {
            intent = Intent(Settings.ACTION_SOUND_SETTINGS)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_language_region_setting)) {
            intent = Intent(Settings.ACTION_LOCALE_SETTINGS)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_input_method_setting)) {
            intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_battery_setting)) {
            intent = Intent(Intent.ACTION_POWER_USAGE_SUMMARY)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_app_information_setting)) {
            // The package URI scheme points the details screen at this app's own package.
            val packageUri = Uri.parse("package:$packageName")
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        } else if (settingName == this@MobileDeviceSettingMenuActivity.getString(R.string.settings_device_information_setting)) {
            // This branch opens an in-app activity rather than a system settings screen.
            intent = Intent(
                this@MobileDeviceSettingMenuActivity,
                DeviceInformationActivity::class.java
            )
        }
        if (intent != null) {
            startActivity(intent)
        }
    }

    private fun addLayout() {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These margins are raw pixels, not density-scaled dp.
        params.setMargins(10, 10, 10, 0) // margins on left, top and right
        val layout = mMobileSettingBinding.layoutMobileSettings
        layout.layoutParams = params
        // This places the inflated list layout's root inside the main activity layout.
        mBinding.layoutMobileSettings.addView(layout)
    }

    private fun setTabListeners() {
        // A vertical orientation stacks each tab's icon above its label.
        val tabList : Array<LinearLayout> = arrayOf(mBinding.bottomBar.layoutTabItemctrl, mBinding.bottomBar.layoutTabSetting, mBinding.bottomBar.layoutTabLiveview)
        for (item in tabList) {
            item.orientation = LinearLayout.VERTICAL
        }
        // The blue icon and text mark Settings as the current tab.
        mBinding.bottomBar.ivTabSetting.setImageResource(com.dordeza.UVCCameraXacti.R.drawable.settings_blue)
        mBinding.bottomBar.tvTabSetting.setTextColor(Color.parseColor("#0099FF"))
        //If item control tab is clicked
        mBinding.bottomBar.layoutTabItemctrl.setOnClickListener {
            // Log to check click
            LogUtil.d(TAG, "Itemctrl Tab Clicked")
            // Navigate to ItemCtrlActivity
            startNewActivity(ItemCtrlActivity::class.java)
        }
        mBinding.bottomBar.layoutTabLiveview.setOnClickListener {
            LogUtil.d(TAG, "Liveview Tab Clicked")
            startNewActivity(LiveViewActivity::class.java)
        }
        mBinding.toolbarNavText.setOnClickListener {
            moveToSettingsActivity()
        }
    }


    private fun startNewActivity(activityClass: Class<*>) {
        val intent = Intent(this, activityClass)
        // REORDER_TO_FRONT moves an existing instance of the target to the top of the task, so
        // repeated tab switches reuse activities instead of piling them up.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    private fun moveToSettingsActivity() {
        startNewActivity(SettingActivity::class.java)
        // This activity is finished after the settings activity starts, so Back does not return to
        // this menu.
        runOnUiThread {
            finish()
        }
    }
    companion object{
        private const val TAG = "MobileDeviceSettingMenuActivity"
    }

}
