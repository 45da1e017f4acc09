/*
 * A button that cycles through three speaker states on each click and shows a matching background
 * drawable. Every assignment to state, whether by click or by setState, redraws through the
 * property setter.
 */
package com.dordeza.UVCCameraXacti.ui.webRtcSettings

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.dordeza.UVCCameraXacti.R

class ToggleTriState(context: Context?, attrs: AttributeSet?) : AppCompatButton(context!!, attrs) {
    enum class Status {
        Bottom,
        Off,
        Normal
    }

    var state = Status.Normal
        set(value) {
            field = value
            updateBtn()
        }

    override fun performClick(): Boolean {
        // The cycle runs Normal, Off, Bottom, then back to Normal, and the state changes before
        // super.performClick runs the click listeners.
        state = when(state) {
            Status.Normal->Status.Off
            Status.Off->Status.Bottom
            Status.Bottom->Status.Normal
        }
        return super.performClick()
    }

    private fun updateBtn() {
        this.setBackgroundResource(
            when(state){
                Status.Normal->R.drawable.ic_speaker_normal
                Status.Off->R.drawable.ic_speaker_off
                Status.Bottom->R.drawable.ic_speaker_bottom
            }
        )
    }

    fun setState(value: Int) {
        // Any value outside 0..2 throws instead of leaving the state unchanged.
        state = when(value) {
            0->Status.Bottom
            1->Status.Off
            2->Status.Normal
            else->throw IllegalArgumentException("$value is not permitted for state value")
        }
    }
}
