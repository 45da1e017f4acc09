/*
 * Plays one video whose location arrives as the "video_url" intent extra, using a VideoView with a
 * CustomMediaController and a file-name label. onCreate parses the extra into a URI, then either
 * starts playback or restores the position and playing flag from a saved Bundle, and wires the
 * back, fullscreen and normal-screen buttons. A missing extra shows a toast and finishes. Taps
 * toggle the controller and label, and each show posts a main-looper runnable that hides them
 * after three seconds. onPause records position and state, which onResume and onSaveInstanceState
 * reuse.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityVideoPlayBinding
import com.dordeza.UVCCameraXacti.utils.CustomMediaController
import com.dordeza.UVCCameraXacti.utils.LogUtil

class VideoPlayActivity : AppCompatActivity() {
    /**
     * Milliseconds read from VideoView.currentPosition in onPause; zero makes onResume skip the
     * seek.
     */
    private var playbackPosition: Int = 0
    private var isPlaying: Boolean = false
    private lateinit var binding: ActivityVideoPlayBinding
    private var videoView: VideoView? = null
    private lateinit var mediaController: CustomMediaController
    /**
     * Pending auto-hide task, kept so a later show or hide can cancel it before it fires.
     */
    private var mHideControlsRunnable: Runnable? = null


    companion object {
        private const val TAG = "VideoPlayActivity"
        private const val HIDE_CONTROLS_DELAY = 3000 // 3 seconds
    }

    private val mHideControlsHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)

        // The binding's own inflated root becomes the content view, so binding.videoView and the
        // other binding views are the ones on screen.
        binding = ActivityVideoPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        videoView = binding.videoView

        val fileUrl = intent.getStringExtra("video_url")
        if (fileUrl != null) {
            // For "/sdcard/DCIM/clip.mp4" the label becomes "clip.mp4"; with no slash, lastIndexOf
            // gives -1 and the whole string is kept.
            binding.fileName.text =
                fileUrl.substring(fileUrl.lastIndexOf("/") + 1)

            // Create CustomMediaController instance
            mediaController = CustomMediaController(this).apply {
                setAnchorView(videoView)
            }

            videoView?.setMediaController(mediaController)
            val videoUri = Uri.Builder().scheme("file").path(fileUrl).build()

            videoView?.setVideoURI(videoUri)

            // After recreation, position and flag come from onSaveInstanceState; a fresh launch
            // always starts playing from the beginning.
            if (savedInstanceState != null) {
                videoView?.seekTo(savedInstanceState.getInt("playbackPosition"))
                if (savedInstanceState.getBoolean("isPlaying")) {
                    videoView?.start()
                }
            } else {
                videoView?.start()
            }
        } else {
            // Returning here skips listener setup, which reads the lateinit mediaController that
            // is only assigned on the branch above.
            showErrorAndFinish()
            return
        }

        setButtonClickListeners()
        setVideoViewClickListeners()
        // Controls appear once the media is prepared, which also starts the auto-hide countdown.
        videoView?.setOnPreparedListener() {
            showControls()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are the ones last recorded by onPause.
        outState.putInt("playbackPosition", playbackPosition)
        outState.putBoolean("isPlaying", isPlaying)
    }


    override fun onStart() {
        LogUtil.i(TAG, "onStart")
        super.onStart()
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause")
        super.onPause()
        videoView?.let {
            // Saved here so that onResume can seek back to this point and restart playback if it
            // was running.
            playbackPosition = it.currentPosition
            isPlaying = it.isPlaying
        }
    }

    override fun onResume() {
        LogUtil.i(TAG, "onResume")
        super.onResume()
        videoView?.let {
            if (playbackPosition > 0) {
                it.seekTo(playbackPosition)
            }
            if (isPlaying) {
                it.start()
            }
        }
    }

    override fun onStop() {
        LogUtil.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy")
        super.onDestroy()
        videoView?.stopPlayback()
        // Drops any pending auto-hide task so it cannot run after the activity is destroyed.
        mHideControlsHandler.removeCallbacksAndMessages(null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only one of the two controller buttons is visible at a time; any other orientation value
        // leaves both unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mediaController.fullscreenButton.visibility = View.VISIBLE
            mediaController.normalScreenButton.visibility = View.GONE
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mediaController.fullscreenButton.visibility = View.GONE
            mediaController.normalScreenButton.visibility = View.VISIBLE
        }
    }

    private fun setButtonClickListeners() {
        binding.backButton.bringToFront()
        binding.backButton.setOnClickListener {
            finish()
        }

        mediaController.fullscreenButton.setOnClickListener {
            // Requests landscape, and the orientation stays locked until normalScreenButton
            // requests portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // 尝试捕获按钮点击事件
        mediaController.normalScreenButton.setOnClickListener {
            // 退出全屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun setVideoViewClickListeners() {
        // Returning true consumes every touch, so the VideoView's own handling is bypassed.
        // ACTION_UP is reported as a click, then the event goes to onTouchEvent for the show/hide
        // toggle.
        videoView?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            onTouchEvent(event)
            return@setOnTouchListener true
        }
    }

    private fun showErrorAndFinish() {
        Toast.makeText(this, "Invalid video URL", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_UP toggles based on mediaController.isShowing, ACTION_CANCEL always hides, and
        // other actions do nothing.
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (!mediaController.isShowing) {
                    showControls()
                } else {
                    hideControls()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                hideControls()
            }
            else -> {}
        }
        return super.onTouchEvent(event)
    }

    private fun showControls() {
        binding.fileName.bringToFront()
        binding.fileName.visibility = View.VISIBLE
        mediaController.show(0) // Display indefinitely until manually hidden
        // Cancelling the previous runnable restarts the countdown: shows at 0 ms and 2000 ms hide
        // at 5000 ms, not 3000 ms.
        mHideControlsRunnable?.let {
            mHideControlsHandler.removeCallbacks(it)
            mHideControlsRunnable = null
        }
        mHideControlsRunnable = Runnable {
            hideControls()
        }
        mHideControlsHandler.postDelayed(mHideControlsRunnable!!, HIDE_CONTROLS_DELAY.toLong())
    }

    private fun hideControls() {
        // Clearing the runnable first means a tap-triggered hide leaves no stale timer that could
        // fire during a later show.
        mHideControlsRunnable?.let {
            mHideControlsHandler.removeCallbacks(it)
            mHideControlsRunnable = null
        }
        binding.fileName.visibility = View.GONE
        mediaController.hide()
    }
}
