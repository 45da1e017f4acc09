/*
 * Holds a value that the first read of onceValue returns and clears, so later reads give null.
 */
package com.dordeza.UVCCameraXacti.ui.common

/**
 * To get "consumable" value
 */
class OnceValue<T>(private var value: T?) {
    val onceValue: T?
        get() {
            val tmpValue = value
            return if (tmpValue != null) {
                value = null
                tmpValue
            } else {
                null
            }
        }
}
