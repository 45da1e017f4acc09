package com.dordeza.UVCCameraXacti.ui

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the LiveData holds a value (a view model publishes it there). */
fun <T> LiveData<T>.await(): T {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        value?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no value published")
}
