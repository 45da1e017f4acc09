/*
 * Wraps a non-cancelable AlertDialog that shows firmware update progress, a message and an
 * optional cancel button. The dialog view is built lazily by create(), which
 * firmwareUpdatingDialogShow calls on first use. Until then, the view fields stay null and each
 * setter quietly does nothing. Calls to hideCancelBtn or showCancelBtn made before creation only
 * record a flag, which create applies once the button exists. Pressing cancel runs the caller's
 * listener first and then dismisses the dialog.
 */
package com.dordeza.UVCCameraXacti.ui.firmwareUpdate

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dordeza.UVCCameraXacti.R

class CustamProgressDialog(
    private val context: Context,
    private val listener: View.OnClickListener
) {
    private var progressDialog: AlertDialog? = null
    private var progressText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var messageView: TextView? = null
    private var cancelButton: Button? = null
    /**
     * A request to hide the button made before create(). After creation, hideCancelBtn changes the
     * visibility directly and leaves this flag unchanged.
     */
    private var isHideCancelBtn = false
    fun create() {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.progress_custam_dialog, null)
        builder.setView(dialogView)
        // Back presses and outside touches cannot close the dialog, so it closes only through
        // cancel or hide().
        builder.setCancelable(false)

        progressBar = dialogView.findViewById(R.id.progressBar)
        progressText = dialogView.findViewById(R.id.progressText)
        messageView = dialogView.findViewById(R.id.message)
        cancelButton = dialogView.findViewById(R.id.cancelButton)
        if (isHideCancelBtn && cancelButton != null) {
            cancelButton?.visibility = View.GONE
        }

        dialogView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        progressDialog = builder.create()

        // The listener runs before dismiss, so the caller can still see the dialog state while it
        // handles the cancel.
        cancelButton?.setOnClickListener {v: View ->
            listener.onClick(v)
            progressDialog?.dismiss()
        }
    }
    fun hideCancelBtn(){
        if (cancelButton == null){
            isHideCancelBtn = true
        }else {
            cancelButton!!.visibility = View.GONE
        }
    }
    fun showCancelBtn(){
        if (cancelButton == null){
            isHideCancelBtn = false
        }else {
            isHideCancelBtn = false
            cancelButton!!.visibility = View.VISIBLE
        }
        // Before create() the button is null, so this call returns at once.
        grayedOutCancelButton(false)
    }

    fun firmwareUpdatingDialogShow(){
        if (progressDialog == null){
            create()
        }
        if(messageView != null){
            // The cancel hint line is added only when the button is neither gone nor marked to be
            // hidden.
            messageView!!.text = context.getString(R.string.settings_fwup_wait_updating_android)+
                    "\n"+ context.getString(R.string.settings_fwup_wait_updating_note) +
                    (if ((cancelButton != null && cancelButton!!.visibility == View.GONE) || isHideCancelBtn) "" else "\n"+context.getString(R.string.settings_fwup_tap_wait_updating_cancel))

        }
        // Each showing starts again from 0%.
        changeProgress(0.0)
        progressDialog?.show()
    }

    fun hide(){
        progressDialog?.dismiss()
    }

    fun changeProgress(progress: Double){
        // Fractions are cut off rather than rounded, so 42.9 shows as 42 on the bar and as "42%"
        // in the text.
        progressBar?.progress = progress.toInt()
        progressText?.text = progress.toInt().toString() + "%"
    }

    fun changeMessage(message: String){
        messageView?.text = message
    }

    fun grayedOutCancelButton(isGray: Boolean) {
        // Styling applies only to a button that exists and is shown.
        if (cancelButton == null || cancelButton!!.visibility == View.GONE) return
        if (isGray) {
            cancelButton?.isEnabled = false
            cancelButton?.setTextColor(context.getColor(R.color.WHITE))
            cancelButton?.setBackgroundResource(R.drawable.shape_rectangle_corners_10dp_gray)
        }else{
            // Re-enabling happens only when the button is disabled, so repeated calls with false
            // leave the colors untouched.
            if (!cancelButton!!.isEnabled) {
                cancelButton?.isEnabled = true
                cancelButton?.setTextColor(context.getColor(R.color.BLACK_A100))
                cancelButton?.setBackgroundResource(R.drawable.shape_rectangle_corners_10dp_light_blue)
            }
        }
    }
}
