/*
 * Shows an elapsed-time counter in hh:mm:ss next to an icon, driven by a java.util.Timer that
 * ticks once a second on a background thread. Each tick adds 1000 ms to countTime and posts the
 * new text to the UI thread. When the state is no longer Start or the optional maximum is reached,
 * the tick sets TimeOut and notifies the listener. stopTimer hides the views and cancels the
 * timer, and resetTimer also zeroes the count.
 */
package com.dordeza.UVCCameraXacti.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.serenegiant.utils.UIThreadHelper
import com.dordeza.UVCCameraXacti.R

import java.util.Timer

import kotlin.concurrent.scheduleAtFixedRate

class CountTimer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    enum class TimerState {
        Start, Stop, TimeOut
    }

    private lateinit var timerText: TextView
    private lateinit var timerIcon: ImageView
    var countTime: Long = 0
    var timerState: TimerState = TimerState.Stop

    private var timer: Timer = Timer()
    private var mListener: TimerStateListener? = null
    private var mCountTimeMax: Long = 0

    private fun timeToText(time: Long): String {
        if (time <= 0) {
            return "00:00:00"
        } else {
            // Example: 3,725,000 ms is 3725 s, which gives second 5, minute 2 and hour 1, so
            // "01:02:05"; hours do not wrap at 24.
            val second = (time / 1000) % 60
            val minute = ( time / 1000 / 60) % 60
            val hour = (time / 1000 / 3600)
            return String.format("%1$02d:%2$02d:%3$02d", hour, minute, second)
        }
    }

    private fun setTimerVisibility(visible: Int){
        timerText.visibility = visible
        timerIcon.visibility = visible
    }

    fun startTimer(timeMax: Long, iconId: Int) {
        if (timerState != TimerState.Start) {
            if (iconId != -1) {
                setTimerVisibility(View.VISIBLE)
                timerIcon.setImageResource(iconId)
            }

            timerState = TimerState.Start
            mCountTimeMax = timeMax

            // A cancelled java.util.Timer cannot be scheduled again, so each start needs a fresh
            // one. countTime is not cleared here, so counting resumes from its last value unless
            // resetTimer ran.
            timer.cancel()
            timer = Timer()
            timer.scheduleAtFixedRate(0, 1000) {
                if (timerState == TimerState.Start
                    && !isMaxRecordingTime()) {
                    countTime += 1000
                    UIThreadHelper.runOnUiThread { timerText.text = timeToText(countTime) }
                } else {
                    timerState = TimerState.TimeOut
                    cancel()
                    if (mListener != null) {
                        // Runs on the timer's background thread, not the UI thread.
                        mListener!!.onTimerReachedLimit(countTime)
                    }
                }
            }
        }
    }

    fun stopTimer() {
        setTimerVisibility(View.INVISIBLE)
        timerState = TimerState.Stop
        timer.cancel()
    }

    fun resetTimer() {
        stopTimer()
        countTime = 0
    }

    fun setStateChangeListener(listener: TimerStateListener) {
        mListener = listener
    }

    private fun isMaxRecordingTime() : Boolean {
        // Zero means no limit. With a max of 3000, the ticks raise countTime to 1000, 2000 and
        // 3000, and the fourth tick times out.
        return if (mCountTimeMax != 0L && countTime >= mCountTimeMax) {
            true
        } else {
            false
        }
    }

    interface TimerStateListener {
        fun onTimerReachedLimit(countTime: Long)
    }

    // init
    init {
        inflate(context, R.layout.layout_timer_count, this)

        timerText = findViewById(R.id.counter_text)
        timerIcon = findViewById(R.id.icon_timer)
    }
}
