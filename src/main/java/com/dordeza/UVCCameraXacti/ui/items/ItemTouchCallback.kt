/*
 * Drives swipe-to-delete on the item list: only left swipes are enabled and moves are refused.
 * While a row is dragged left, onChildDraw widens its delete layout to the list width, scrolls the
 * row content with the finger, and switches colors and a shake animation on once the swipe passes
 * a quarter of the list width. A finished swipe opens a non-cancelable confirm dialog whose
 * SwipeDeleteListener either removes the item or sets isCanceled. The next draw then animates the
 * row back and restarts the swipe. clearView resets the scroll and the layout width after each
 * interaction.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

/**
 * ItemTouchCallback class for handling item swipe actions and animations.
 *
 * @param activity The instance of ItemCtrlActivity to which this callback is attached.
 */
class ItemTouchCallback(
    private val activity: ItemCtrlActivity
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Horizontal offset from the latest swipe frame, reset to zero on cancel.
     */
    private var lastDx = 0
    /**
     * Kept so a running scroll-back is not restarted by later frames.
     */
    private var valueAnimator: ValueAnimator? = null
    private var valueAnimator2: ValueAnimator? = null
    /**
     * Kept so the shake can be cancelled when the swipe drops back under the threshold.
     */
    private var shakeAnimator: ObjectAnimator? = null
    private val dxThreshold = 100
    /**
     * Fraction of the list width, used both as ItemTouchHelper's swipe threshold and as the point
     * where the delete visuals switch on, so the two agree; a 1080 px list gives 270 px.
     */
    private val swipeThreshold = 0.25f

    /**
     * Set by SwipeDeleteListener when deletion is declined; read and cleared by the next
     * onChildDraw.
     */
    var isCanceled = false

    /**
     * Clear the item view after swipe or drag operations.
     */
    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        val deleteLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.delete_layout)
        val deleteLayoutParams = deleteLayout.layoutParams
        deleteLayoutParams.width = activity.binding.recyclerView.width
        deleteLayout.layoutParams = deleteLayoutParams
        // Undoes the content scroll that onChildDraw applies, since super.onChildDraw is never
        // called and the row is moved only by scrolling.
        viewHolder.itemView.scrollX = 0
    }

    /**
     * Get the swipe threshold for the item view.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return swipeThreshold
    }

    /**
     * Handle item swipe actions.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is captured now because the dialog answers later through the listener.
        val position = viewHolder.adapterPosition
        val adapter: FileItemObjectRecyclerViewAdapter =
            activity.binding.recyclerView.adapter as FileItemObjectRecyclerViewAdapter
        val title = activity.getString(R.string.ItemList_edit_item_delete)

        ConfirmDialog
            .create(
                title,
                "OK",
                "Cancel"
            )
            .apply {
                // Back press or an outside tap cannot close the dialog, so the row is only settled
                // through the OK or Cancel buttons.
                isCancelable = false
                setClickListener(SwipeDeleteListener(adapter, position, this@ItemTouchCallback))
                show(
                    this@ItemTouchCallback.activity.supportFragmentManager,
                    "confirmDeleteDialog"
                )
            }
    }

    /**
     * Handle drawing of the swiped item and animation effects.
     */
    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Every frame stretches the delete layout to the current list width so it fills the row
        // behind the scrolled content.
        val deleteLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.delete_layout)
        val deleteLayoutParams = deleteLayout.layoutParams
        deleteLayoutParams.width = activity.binding.recyclerView.width
        deleteLayout.layoutParams = deleteLayoutParams

        // Only leftward offsets in the swipe state are drawn; a dX of zero or more leaves the row
        // as it is.
        if (dX < 0) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                val deleteIcon = viewHolder.itemView.findViewById<ImageView>(R.id.delete_img)

                if(isCanceled) {
                    // After Cancel the content scrolls back to 0 over 300 ms, and startSwipe lets
                    // the user swipe the same row again; the return skips this frame's coloring.
                    startAnimation(viewHolder.itemView, 0)
                    lastDx = 0
                    activity.itemTouchHelper.startSwipe(viewHolder)
                    isCanceled = false
                    return
                }

                lastDx = dX.toInt()

                val deleteColor = Color.parseColor("#DB3561")
                val deselectedColor = Color.parseColor("#DCDCDC")

                val deleteTintColor = Color.parseColor("#FFFFFB")
                val deselectedTintColor = Color.parseColor("#A8A8A8")

                // Example: with a 1080 px list, a dX of -300 exceeds the 270 px cutoff and picks
                // the delete tint and background, while -200 picks the deselected ones.
                val deleteImg = ColorStateList.valueOf(if (Math.abs(dX) > activity.binding.recyclerView.width * swipeThreshold) deleteTintColor else deselectedTintColor)
                val backgroundColor = if (Math.abs(dX) > activity.binding.recyclerView.width * swipeThreshold) deleteColor else deselectedColor
                deleteLayout.setBackgroundColor(backgroundColor)

                deleteIcon.imageTintList = deleteImg

                if (Math.abs(dX) > activity.binding.recyclerView.width * swipeThreshold) {
                    // Play Animation
                    startShakeAnimation(deleteIcon)
                } else {
                    // Stop Animation
                    if (shakeAnimator != null && shakeAnimator!!.isRunning) {
                        shakeAnimator!!.cancel()
                        deleteIcon.translationX = 0f
                    }
                }

                // Scroll the item content along with the swipe
                viewHolder.itemView.scrollTo(-dX.toInt(), 0)
            }
        }
    }

    /**
     * Start the animation of scrolling the item view.
     */
    private fun startAnimation(targetView: View, targetScrollX: Int) {
        // Called on many frames; while an animation runs, further calls are ignored.
        if(valueAnimator != null && valueAnimator!!.isRunning) return
        // Animates scrollX from its current value to the target, for example 300 to 0.
        valueAnimator = ValueAnimator.ofInt(targetView.scrollX, targetScrollX)
        valueAnimator!!.duration = 300
        valueAnimator!!.addUpdateListener { animator ->
            targetView.scrollX = animator.animatedValue as Int
        }
        valueAnimator!!.start()
    }

    /**
     * Start the animation of changing the width of the delete layout.
     */
    private fun startWidthAnimation(targetView: LinearLayout, targetWidth: Int) {
        if(valueAnimator2 != null && valueAnimator2!!.isRunning) return
        // The same LayoutParams object is changed and reassigned on every frame, because assigning
        // it makes the view lay out again.
        val layoutParams = targetView.layoutParams
        valueAnimator2 = ValueAnimator.ofInt(layoutParams.width, targetWidth)
        valueAnimator2!!.duration = 300
        valueAnimator2!!.addUpdateListener { animator ->
            layoutParams.width = animator.animatedValue as Int
            targetView.layoutParams = layoutParams
        }
        valueAnimator2!!.start()
    }

    /**
     * Convert density-independent pixels (dp) to pixels (px).
     */
    private fun dpToPx(dp: Float): Int {
        val metrics = activity.resources.displayMetrics
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
        // toInt truncates, so 1.3 dp at density 2.0 gives 2 px (2.6 cut down).
        return px.toInt()
    }

    /**
     * Start a shaking animation for the delete icon.
     */
    private fun startShakeAnimation(targetView: View) {
        // onChildDraw calls this on every frame past the threshold; the guard lets one shake
        // finish instead of restarting it.
        if (shakeAnimator != null && shakeAnimator!!.isRunning) {
            return
        }

        // Eight keyframes spread over 500 ms with a linear interpolator give seven steps of about
        // 71 ms, moving ±10 px, then ±5 px, then resting at 0.
        shakeAnimator = ObjectAnimator.ofFloat(
            targetView,
            "translationX",
            0f, 10f, -10f, 10f, -10f, 5f, -5f, 0f
        )
        shakeAnimator!!.interpolator = LinearInterpolator()
        shakeAnimator!!.duration = 500
        shakeAnimator!!.start()
    }

    /**
     * Handle item move actions.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        // Returning false rejects every move; with drag directions set to 0 in the constructor, a
        // drag never starts.
        return false
    }
}
