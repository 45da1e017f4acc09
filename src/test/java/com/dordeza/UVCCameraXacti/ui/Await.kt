package com.dordeza.UVCCameraXacti.ui

import android.os.Looper
import androidx.lifecycle.LiveData
import java.time.Duration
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

/** Lets the app's main thread run, its clock going with real time, until the condition holds. */
fun waitFor(tries: Int = 1000, condition: () -> Boolean): Boolean {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}
