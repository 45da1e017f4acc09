/*
 * Tracks the phone battery for the UI by listening to ACTION_BATTERY_CHANGED broadcasts and
 * publishing an encoded level and its SmartBatteryStatus through LiveData. startCheckBattery
 * registers the receiver and stopCheckBattery unregisters it, so the two must be called in pairs.
 * While the phone is charging or full, the receiver adds 100 to the level before converting it.
 */
package com.dordeza.UVCCameraXacti.ui.smartBattery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dordeza.UVCCameraXacti.utils.LogUtil

import kotlinx.coroutines.Job

class SmartBatteryViewModel constructor(private val context: Context): ViewModel() {
    private val TAG = "SmartBatteryViewModel"
    private var DEBUG: Boolean = false

    private val _smartBattery = MutableLiveData<SmartBatteryStatus>().apply {}
    val smartBattery: LiveData<SmartBatteryStatus> = _smartBattery
    private val _batteryLevel = MutableLiveData<Int>()
    val batteryLevel: LiveData<Int> = _batteryLevel
    private var isLoop: Boolean = false
    private var smartBatteryCheckJob: Job? = null

    private val batteryReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    // Each extra falls back to -1 when the broadcast lacks it.
                    val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val stat: Int = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    val plug: Int = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

                    // Charging levels are shifted above 100
                    val batteryLevel = if (stat != BatteryManager.BATTERY_STATUS_CHARGING &&
                        stat != BatteryManager.BATTERY_STATUS_FULL) {
                        level
                    } else {
                        // Level 0 becomes 101 rather than 100, because 100 maps to Full while 101
                        // falls in ChargeEmpty. Level 80 while charging becomes 180, which is
                        // ChargeMiddleHigh.
                        if (level == 0) level + 101 else level + 100
                    }
                    val batteryStatus: SmartBatteryStatus = batteryLevel.toSmartBatteryStatus()
                    if (DEBUG) {
                        LogUtil.i(TAG, "SmartPhone Battery level:" +
                                    "$batteryLevel%" + ", State:" + batteryStatus)
                    }
                    // The status is still computed for logging, but nothing is published when the
                    // broadcast carries no status.
                    if (stat != -1) {            // Don't keep wrong state
                        // Values are written only when they change, so repeated broadcasts with
                        // the same reading do not notify observers again.
                        if (_batteryLevel.value != batteryLevel) {
                            if (DEBUG) {
                                LogUtil.i(TAG, "Save SmartPhone Battery level:" + "$batteryLevel%")
                            }
                            _batteryLevel.value = batteryLevel!!
                        }

                        if (_smartBattery.value != batteryStatus) {
                            if (DEBUG) {
                                LogUtil.i(TAG, "Save SmartPhone Battery level:" +
                                        "$batteryLevel%" + ", State:" + batteryStatus)
                            }
                            _smartBattery.value = batteryStatus!!
                        }
                    }
                }
            }
        }
    }

    fun startCheckBattery() {
        if (DEBUG) { LogUtil.d(TAG, "StartCheckBattery") }
        // Battery-changed is a sticky broadcast, so registering for it also delivers the current
        // state right away.
        val batteryStatus: IntentFilter? = IntentFilter("android.intent.action.BATTERY_CHANGED")
        context.registerReceiver(batteryReceiver, batteryStatus)
    }

    fun stopCheckBattery() {
        isLoop = false
        smartBatteryCheckJob?.cancel()
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so this must follow startCheckBattery.
        context.unregisterReceiver(batteryReceiver)
        super.onCleared()
    }
}
