/*
 * Extends the platform MediaController with two 40 dp round buttons, one to enter full screen and
 * one to leave it, both pinned to the top-end corner. Only the enter button starts visible. Both
 * buttons are public, so their listeners and visibility can be set from outside.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.MediaController
import com.dordeza.UVCCameraXacti.R

class CustomMediaController(context: Context) : MediaController(context) {
    private val buttonWidth: Int = dpToPx(40, context)
    private val buttonHeight: Int = dpToPx(40, context)

    var fullscreenButton: ImageButton = ImageButton(context)
    var normalScreenButton: ImageButton = ImageButton(context)

    init {
        fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_24)
        fullscreenButton.setBackgroundResource(R.drawable.shape_circle_background)

        normalScreenButton.setImageResource(R.drawable.baseline_fullscreen_exit_24)
        normalScreenButton.setBackgroundResource(R.drawable.shape_circle_background)

        normalScreenButton.setVisibility(View.GONE)
    }

    /**
     * The buttons are added after super has set up the anchor. They share one params object, so
     * they overlap exactly.
     */
    override fun setAnchorView(view: View?) {
        super.setAnchorView(view)

        val width = buttonWidth
        val height = buttonHeight
        val params = FrameLayout.LayoutParams(width, height)
        params.gravity = Gravity.TOP or Gravity.END
        // These margins are raw pixels, unlike the dp-scaled button size.
        params.topMargin = 24
        params.rightMargin = 40

        addView(fullscreenButton, params)
        addView(normalScreenButton, params)
    }

    /**
     * Example: 40 dp at density 2.75 gives 110 px, with any fraction truncated.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        val scale = context.getResources().getDisplayMetrics().density
        return (dp * scale).toInt()
    }
}
