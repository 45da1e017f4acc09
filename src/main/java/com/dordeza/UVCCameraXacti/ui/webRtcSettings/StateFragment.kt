/*
 * Shows a message dialog that touches outside it cannot dismiss. Its text and confirm flag travel
 * through the fragment arguments set by create, so they survive recreation. onCreate reads them
 * back, and onCreateDialog builds an AlertDialog that adds OK and Cancel buttons only in confirm
 * mode. Each button reports a ConfirmStatus to the listener registered with setClickListener.
 */
package com.dordeza.UVCCameraXacti.ui.webRtcSettings

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

class StateFragment : DialogFragment() {
    companion object {
        private const val KEY_STRING = "String"
        private const val KEY_IS_CONFIRM = "IsConfirm"

        @JvmName("create")
        fun create(str: String, isConfirm: Boolean): StateFragment {
            val args = Bundle()
            args.putString(KEY_STRING, str)
            args.putBoolean(KEY_IS_CONFIRM, isConfirm)
            val instance = StateFragment()
            instance.arguments = args
            return instance
        }
    }

    private var mStr: String = ""
    private var mIsConfirm: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! operators require the fragment to have been made through create; without those
        // arguments, these lines throw.
        mStr = arguments?.getString(KEY_STRING)!!
        mIsConfirm = arguments?.getBoolean(KEY_IS_CONFIRM)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(mStr)
            if (mIsConfirm) {
                builder.setPositiveButton("OK") { _: DialogInterface, _: Int ->
                    mListener?.onDialogClick(
                        ConfirmStatus.OK
                    )
                }
                builder.setNegativeButton("Cancel") { _: DialogInterface, _: Int ->
                    mListener?.onDialogClick(
                        ConfirmStatus.Cancel
                    )
                }
            }
            builder.create()
        }
        dialog?.setCanceledOnTouchOutside(false)
        return dialog ?: throw IllegalStateException("Error")
    }

    interface DialogListener {
        fun onDialogClick(status: ConfirmStatus)
    }

    /**
     * The listener is held only in memory, so after recreation clicks go nowhere until
     * setClickListener is called again, and the null-safe calls keep that silent.
     */
    private var mListener: DialogListener? = null
    enum class ConfirmStatus {
        OK, Cancel
    }

    fun setClickListener(listener: DialogListener) {
        mListener = listener
    }
}
