/*
 * A button that steps through speaker states on each click and shows a drawable for the current
 * state. Assigning state, whether by click, by enum or by setState(Int), always redraws the
 * background. The simple-mode or normal icon set is picked from XacApplication.isSimpleMode at
 * that moment.
 */
package com.dordeza.UVCCameraXacti.ui.common

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.XacApplication

class ToggleTriState(context: Context?, attrs: AttributeSet?) : AppCompatButton(context!!, attrs) {
    // skip the Normal state when cycling, set true if it is not used
    var isExcludeNormal = false
    // skip the Off state when cycling, set true if it is not used
    var isExcludeOff = false

    enum class Status {
        Bottom, Off, Normal, Limit
    }

    var state = Status.Normal
        set(newState) {
            field = newState
            updateBtn()
        }

    override fun performClick(): Boolean {
        // With no exclusions, a click cycles Normal, Off, Bottom, Normal. With isExcludeOff it
        // goes Normal, Bottom, Normal. With isExcludeNormal, Bottom goes to Off instead, and with
        // both flags set it settles on Bottom. Off always moves to Bottom, and Limit stays Limit.
        state =
            when {
                state == Status.Normal && isExcludeOff -> {
                    Status.Bottom
                } state == Status.Normal -> {
                    Status.Off
                } state == Status.Off -> {
                    Status.Bottom
                } state == Status.Bottom && isExcludeNormal -> {
                    if (isExcludeOff) {
                        Status.Bottom
                    } else {
                        Status.Off
                    }
                } state == Status.Bottom -> {
                    Status.Normal
                } else -> {
                    Status.Limit
                }
            }
        return super.performClick()
    }

    private fun updateBtn() {
        val res: Int =
            if (XacApplication.isSimpleMode) {
                when (state) {
                    Status.Bottom -> {
                        R.drawable.wt_speaker_on
                    }
                    Status.Normal -> {
                        R.drawable.wt_speaker_on2
                    }
                    Status.Off -> {
                        R.drawable.wt_speaker_off
                    }
                    else -> {
                        // Limit is the only state that reaches else, and it uses the same lock
                        // icon in both modes.
                        R.drawable.ic_speaker_lock
                    }
                }
            } else {
                when (state) {
                    Status.Bottom -> {
                        R.drawable.ic_speaker_bottom
                    }
                    Status.Normal -> {
                        R.drawable.ic_speaker_normal
                    }
                    Status.Off -> {
                        R.drawable.ic_speaker_off
                    }
                    else -> {
                        R.drawable.ic_speaker_lock
                    }
                }
            }

        setBackgroundResource(res)
    }

    fun setState(value: Int) {
        // The numbers follow the enum's declaration order, 0 for Bottom to 3 for Limit; any other
        // value throws.
        state = when (value) {
                0 -> Status.Bottom
                1 -> Status.Off
                2 -> Status.Normal
                3 -> Status.Limit
                else -> throw IllegalArgumentException("$value is not permitted for state value")
        }
    }
}
