/*
 * Receives the answer from the swipe-delete confirm dialog: OK removes the item at the swiped
 * position, anything else restores the row.
 */
package com.dordeza.UVCCameraXacti.ui.items

import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog

class SwipeDeleteListener (
    private val adapter: FileItemObjectRecyclerViewAdapter,
    private val position: Int,
    private val owner: ItemTouchCallback,
) : ConfirmDialog.DialogListener {
    override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
        if (status == ConfirmDialog.ConfirmStatus.OK) {
            adapter.removeItem(position)
        } else {
            adapter.notifyItemChanged(position)
            // The flag makes the next onChildDraw slide the row back and restart the swipe.
            owner.isCanceled = true
        }
    }
}
