/*
 * Names sixteen battery display states, eight discharging and eight charging, and maps each one to
 * a status-bar drawable through batteryImageResourceId. The states themselves are produced from a
 * level by toSmartBatteryStatus.
 */
package com.dordeza.UVCCameraXacti.ui.smartBattery

import com.dordeza.UVCCameraXacti.R

enum class SmartBatteryStatus {
    Empty,
    LowLow,
    Low,
    LowHigh,
    MiddleLow,
    Middle,
    MiddleHigh,
    Full,
    ChargeEmpty,
    ChargeLowLow,
    ChargeLow,
    ChargeLowHigh,
    ChargeMiddleLow,        // 30%~50%
    ChargeMiddle,           // 50%~70%
    ChargeMiddleHigh,       // 70%~90%
    ChargeFull,             // 90%~100%
    ;

    fun batteryImageResourceId() : Int {
        // Starts from the 10 drawable, so LowLow and Low, whose branches do nothing, fall through
        // to it.
        var id = R.drawable.stat_sys_battery_10
        when (this) {
            Empty -> id = R.drawable.stat_sys_battery_0
            LowLow -> Unit
            Low -> Unit
            LowHigh -> id = R.drawable.stat_sys_battery_20
            MiddleLow -> id = R.drawable.stat_sys_battery_40
            Middle -> id = R.drawable.stat_sys_battery_60
            MiddleHigh -> id = R.drawable.stat_sys_battery_80
            Full -> id = R.drawable.stat_sys_battery_100c
            // Every charging state selects an anim drawable, and ChargeLowLow, ChargeLow and
            // ChargeLowHigh all share anim1.
            ChargeEmpty -> id = R.drawable.stat_sys_battery_charge_anim0c
            ChargeLowLow -> id = R.drawable.stat_sys_battery_charge_anim1
            ChargeLow -> id = R.drawable.stat_sys_battery_charge_anim1
            ChargeLowHigh -> id = R.drawable.stat_sys_battery_charge_anim1
            ChargeMiddleLow -> id = R.drawable.stat_sys_battery_charge_anim2
            ChargeMiddle -> id = R.drawable.stat_sys_battery_charge_anim3
            ChargeMiddleHigh -> id = R.drawable.stat_sys_battery_charge_anim4
            ChargeFull -> id = R.drawable.stat_sys_battery_charge_anim5
        }
        return id
    }
}
