/*
 * After a sync finishes, waits one second, dismisses the activity's waiting dialog, scrolls the
 * list to the top, and shows either the list or the empty message depending on whether
 * UploadObjects.allObjects has entries.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.os.Handler
import android.os.Looper

import androidx.core.view.isVisible

import com.serenegiant.utils.UIThreadHelper
import com.dordeza.UVCCameraXacti.application.RealmService

/**
 * Callback class to be executed upon the completion of the sync process
 */
class SyncCompleteCallback(
    private val activity: ItemCtrlActivity
) : RealmService.SyncCallback {
    override fun onComplete() {
        val handler = Handler(Looper.getMainLooper())
        // The 1000 ms delay is posted to the main looper, so the dialog is dismissed on the UI
        // thread whichever thread calls onComplete.
        handler.postDelayed({
            activity.waitingDialog.dismiss()
            UIThreadHelper.runOnUiThread {
                activity.binding.recyclerView.scrollToPosition(0)
                // If there are no objects, show only the empty message and
                // hide recyclerView, otherwise show recyclerView and hide the message
                if(UploadObjects.allObjects.isEmpty()) {
                    activity.binding.emptyTextView.isVisible = true
                    activity.binding.recyclerView.isVisible = false
                } else {
                    activity.binding.emptyTextView.isVisible = false
                    activity.binding.recyclerView.isVisible = true
                }
            }
        }, 1000)
    }
}
