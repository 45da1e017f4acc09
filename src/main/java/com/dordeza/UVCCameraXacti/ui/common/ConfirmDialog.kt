/*
 * Shows one confirmation dialog in one of several layouts, chosen by DialogType, and reports the
 * user's choice as a ConfirmStatus. create stores the texts, options and layout type in the
 * arguments bundle. onCreate reads the bundle back into fields.
 * onCreateDialog then inflates the matching binding, wires its buttons to dismiss and notify the
 * listeners, wraps the view in a transparent AlertDialog, and starts the auto-dismiss timer, which
 * onDestroyView cancels. Listeners are not kept in the bundle, so they must be set through the
 * setters before the user can click.
 */
package com.dordeza.UVCCameraXacti.ui.common

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.view.View

import androidx.fragment.app.DialogFragment

import com.serenegiant.utils.UIThreadHelper
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.LayoutCheckboxConfirmDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutConfirmDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutEdittextConfirmDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutMessageDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutSingleConfirmDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutSingleConfirmWithTitleDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutThreeConfirmDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutThreeConfirmWithTitleDialogBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutTwoConfirmVerticalDialogBinding

import java.util.regex.Pattern

/**
 * Build instances through create, not the bare constructor, because only create fills the
 * arguments bundle and sets mDialogType.
 */
class ConfirmDialog: DialogFragment() {
    /**
     * OK, Cancel and SELECT come from the untitled layouts. The OPTION_ values come from
     * THREE_OPTIONS_WITH_TITLE and TWO_OPTIONS_VERTICAL, numbered from the positive button.
     */
    enum class ConfirmStatus {
        OK, Cancel, SELECT,
        OPTION_FIRST, OPTION_SECOND, OPTION_THIRD
    }

    /**
     * Each value selects one layout binding in onCreateDialog. The three WITH_EDIT values share
     * the same edit-text layout and differ only in their input filter.
     */
    enum class DialogType {
        ONE_OPTION, ONE_OPTION_WITH_TITLE,
        TWO_OPTIONS, TWO_OPTIONS_VERTICAL,
        THREE_OPTIONS, THREE_OPTIONS_WITH_TITLE,
        WITH_EDIT_TEXT, WITH_EDIT_TEXT_ONLY_LENGTH_FILTER, WITH_EDIT_ANY_TEXT,
        WITH_CHECK_BOX,
        WO_BUTTON
    }

    private var mTitle = ""
    private var mMessage = ""
    private var mPositiveString = ""
    /**
     * The negative, neutral and checkbox texts stay null when not passed, so a layout that shows
     * those views gets a null text.
     */
    private var mNegativeString: String? = null
    private var mNeutralString: String? = null
    private var mCheckBoxString: String? = null
    private var mListener: DialogListener? = null
    private var mEditTextInputListener: EditTextInputListener? = null
    private var mDialogType: DialogType = DialogType.TWO_OPTIONS
    /**
     * Runs on the main looper, so the auto-dismiss callback always executes on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var autoDismissRunnable: Runnable
    /**
     * -1 means no auto-dismiss, and it is both the default and the sentinel that the runnable
     * checks.
     */
    private var delayMillis = -1L
    private var initialText = ""

    /**
     * Used as the character limit for all three edit-text types. At the default of 0, every
     * insertion is cut to nothing, so the field accepts no input.
     */
    private var mMaxInputSize = 0

    /**
     * Honoured only by WITH_EDIT_TEXT_ONLY_LENGTH_FILTER and WITH_EDIT_ANY_TEXT. When true, their
     * positive button leaves the dialog open and the caller must dismiss it.
     */
    private var manualDismissPositiveBtn = false
    /**
     * Written only by the WITH_CHECK_BOX positive button, in the same block that dismisses the
     * dialog, so callers read it from the fragment after that click.
     */
    var mIsCheckBox = false

    interface DialogListener {
        fun onDialogClick(status: ConfirmStatus)
    }

    interface EditTextInputListener {
        fun onEditTextInput(input: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Title, message and positive text are asserted non-null because create always puts them.
        // Without arguments, the field defaults stay in place.
        arguments?.let {
            mTitle = it.getString(KEY_TITLE)!!
            mMessage = it.getString(KEY_MESSAGE)!!
            mPositiveString = it.getString(KEY_POSITIVE_STRING)!!
            mNegativeString = it.getString(KEY_NEGATIVE_STRING)
            mNeutralString = it.getString(KEY_NEUTRAL_STRING)
            mCheckBoxString = it.getString(KEY_CHECKBOX_STRING)
            delayMillis = it.getLong(KEY_DELAY_MILLIS, -1)
            initialText = it.getString(KEY_INITIAL_TEXT, "")
            mMaxInputSize = it.getInt(KEY_MAX_INPUT_SIZE, 0)
            manualDismissPositiveBtn = it.getBoolean(KEY_MANUAL_DISMISS_POS_BTN, false)
            mDialogType = DialogType.valueOf(it.getString(KEY_DIALOG_TYPE, mDialogType.name))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // All branches inflate with the activity's layoutInflater, so this requires an attached
        // activity.
        val dialogView: View = when (mDialogType) {
            DialogType.ONE_OPTION -> LayoutSingleConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString

                // Dismissal is requested before the listener is called, so a listener that shows
                // another dialog does so while this one is closing.
                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
            }.root
            DialogType.ONE_OPTION_WITH_TITLE -> LayoutSingleConfirmWithTitleDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.title.text = mTitle
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString

                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
            }.root
            // The three buttons map to OK, Cancel and SELECT respectively.
            DialogType.THREE_OPTIONS -> LayoutThreeConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString
                it.neutralButton.text = mNeutralString

                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.Cancel)
                }
                it.neutralButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.SELECT)
                }
            }.root
            // Same layout as THREE_OPTIONS plus a title, but it reports the OPTION_FIRST,
            // OPTION_SECOND and OPTION_THIRD statuses instead.
            DialogType.THREE_OPTIONS_WITH_TITLE -> LayoutThreeConfirmWithTitleDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.title.text = mTitle
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString
                it.neutralButton.text = mNeutralString

                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OPTION_FIRST)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OPTION_SECOND)
                }
                it.neutralButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OPTION_THIRD)
                }
            }.root
            DialogType.TWO_OPTIONS -> LayoutConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString

                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.Cancel)
                }
            }.root
            // Reports OPTION_FIRST for the positive button and OPTION_SECOND for the negative one,
            // not OK and Cancel.
            DialogType.TWO_OPTIONS_VERTICAL -> LayoutTwoConfirmVerticalDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.title.text = mTitle
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString

                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OPTION_FIRST)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.OPTION_SECOND)
                }
            }.root
            DialogType.WITH_EDIT_TEXT -> LayoutEdittextConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                // The whole resulting text must consist only of ASCII letters, digits, underscore,
                // hyphen, plus, parentheses, hiragana, katakana, CJK ideographs, and full-width
                // letters and digits. The star also lets an empty field match.
                val pattern = Pattern.compile("[a-zA-Z0-9_\\-+()\\p{IsHiragana}\\p{IsKatakana}\\p{InCJKUnifiedIdeographs}Ａ-Ｚａ-ｚ０-９]*")
                // As an Android InputFilter, returning null keeps the typed source as is,
                // returning "" drops it, and returning a subsequence inserts only that part.
                val filter = InputFilter { src, start, end, dst, dstart, dend ->
                    // 入力後の文字数が制限文字数以内か
                    if (dst.length - (dend - dstart) + (end - start) <= mMaxInputSize) {
                        // Builds the text as it would look after the edit, so the pattern is
                        // checked against the whole field and not just the typed piece.
                        val str =  StringBuilder().apply {
                            append(dst.subSequence(0, dstart).toString())
                            append(src.subSequence(start, end))
                            append(dst.subSequence(dend, dst.length).toString())
                        }
                        if (!pattern.matcher(str).matches()) {
                            ""
                        } else {
                            null
                        }
                    } else {
                        // When the edit would exceed the limit, only the part of src that fits is
                        // kept. For example, with dst "abcd", max 6 and "xyz" appended at 4, that
                        // is 6-(4-0)=2 characters, "xy", and "abcdxy" is what gets tested.
                        val str =  StringBuilder().apply {
                            append(dst.subSequence(0, dstart).toString())
                            append(src.subSequence(start, start + mMaxInputSize - (dst.length - (dend - dstart))))
                            append(dst.subSequence(dend, dst.length).toString())
                        }
                        // If the fitted text fails the pattern, the whole insertion is rejected
                        // rather than trimmed further.
                        if (!pattern.matcher(str).matches()) {
                            ""
                        } else {
                            src.subSequence(start, start + mMaxInputSize - (dst.length - (dend - dstart)))
                        }
                    }
                }

                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString
                // Filters are installed before the text is set, so TextView.setText runs
                // initialText through the same filter and can truncate or reject it.
                it.editText.filters = arrayOf(filter)
                it.editText.text = Editable.Factory.getInstance().newEditable(initialText)

                // The typed text is delivered to EditTextInputListener before DialogListener
                // receives OK, so both are available by the time the click status arrives.
                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mEditTextInputListener?.onEditTextInput(it.editText.text.toString())
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.Cancel)
                }
            }.root
            DialogType.WITH_EDIT_TEXT_ONLY_LENGTH_FILTER -> LayoutEdittextConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                // The platform LengthFilter only truncates to mMaxInputSize characters and places
                // no restriction on which characters are allowed.
                val filter = InputFilter.LengthFilter(mMaxInputSize)

                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString
                it.editText.filters = arrayOf(filter)
                it.editText.text = Editable.Factory.getInstance().newEditable(initialText)

                it.positiveButton.setOnClickListener { view ->
                    if (!manualDismissPositiveBtn) {
                        UIThreadHelper.runOnUiThread { dismiss() }
                    }
                    mEditTextInputListener?.onEditTextInput(it.editText.text.toString())
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.Cancel)
                }
            }.root
            DialogType.WITH_EDIT_ANY_TEXT -> LayoutEdittextConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                // Any character is accepted except line breaks, hiragana, katakana and CJK
                // ideographs, checked against the whole resulting text.
                val pattern = Pattern.compile("^[^\n\\p{IsHiragana}\\p{IsKatakana}\\p{InCJKUnifiedIdeographs}]*\$")
                // Same length-and-pattern logic as the WITH_EDIT_TEXT filter, with only the
                // pattern changed.
                val filter = InputFilter { src, start, end, dst, dstart, dend ->
                    // 入力後の文字数が制限文字数以内か
                    if (dst.length - (dend - dstart) + (end - start) <= mMaxInputSize) {
                        val str =  StringBuilder().apply {
                            append(dst.subSequence(0, dstart).toString())
                            append(src.subSequence(start, end))
                            append(dst.subSequence(dend, dst.length).toString())
                        }
                        if (!pattern.matcher(str).matches()) {
                            ""
                        } else {
                            null
                        }
                    } else {
                        val str =  StringBuilder().apply {
                            append(dst.subSequence(0, dstart).toString())
                            append(src.subSequence(start, start + mMaxInputSize - (dst.length - (dend - dstart))))
                            append(dst.subSequence(dend, dst.length).toString())
                        }
                        if (!pattern.matcher(str).matches()) {
                            ""
                        } else {
                            src.subSequence(start, start + mMaxInputSize - (dst.length - (dend - dstart)))
                        }
                    }
                }

                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.negativeButton.text = mNegativeString
                it.editText.filters = arrayOf(filter)
                it.editText.text = Editable.Factory.getInstance().newEditable(initialText)

                // With manualDismissPositiveBtn set, both listeners are still notified but the
                // dialog stays open, so the caller can validate the text and keep the user
                // editing.
                it.positiveButton.setOnClickListener { view ->
                    if (!manualDismissPositiveBtn) {
                        UIThreadHelper.runOnUiThread { dismiss() }
                    }
                    mEditTextInputListener?.onEditTextInput(it.editText.text.toString())
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
                it.negativeButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread { dismiss() }
                    mListener?.onDialogClick(ConfirmStatus.Cancel)
                }
            }.root
            DialogType.WITH_CHECK_BOX -> LayoutCheckboxConfirmDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.message.text = mMessage
                it.positiveButton.text = mPositiveString
                it.checkbox.text = mCheckBoxString

                // The checkbox state is captured together with dismiss, and the listener is called
                // right after with OK. This layout has no negative button.
                it.positiveButton.setOnClickListener { view ->
                    UIThreadHelper.runOnUiThread {
                        mIsCheckBox = it.checkbox.isChecked
                        dismiss()
                    }
                    mListener?.onDialogClick(ConfirmStatus.OK)
                }
            }.root
            // No buttons are wired here, so within this class only the delayMillis timer closes
            // this type.
            DialogType.WO_BUTTON -> LayoutMessageDialogBinding.inflate(requireActivity().layoutInflater).also {
                it.message.text = mMessage
            }.root
        }
        // The binding view becomes the entire AlertDialog content. The builder's own title and
        // buttons are not used.
        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setView(dialogView)
            builder.create()
        }?:throw IllegalStateException("Activity cannot be null")
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window?.setBackgroundDrawableResource(R.color.TRANSPARENT)

        // When delayMillis is -1, the runnable is still posted with a 0 ms delay, but it does
        // nothing when it runs. Otherwise, for example at 3000, the listener gets OK and the
        // dialog is dismissed 3 s after creation.
        autoDismissRunnable = Runnable {
            if (delayMillis != -1L) {
                mListener?.onDialogClick(ConfirmStatus.OK)
                dismissAllowingStateLoss()
            }
        }
        handler.postDelayed(autoDismissRunnable, if(delayMillis == -1L) 0 else delayMillis)

        return dialog
    }

    /**
     * Removing the callback here keeps a pending timer from reporting OK or calling dismiss after
     * the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        handler.removeCallbacks(autoDismissRunnable)
    }

    fun setClickListener(listener: DialogListener) {
        mListener = listener
    }

    fun setEditTextInputListener(listener: EditTextInputListener) {
        mEditTextInputListener = listener
    }

    fun isShowing(): Boolean {
        // Returns false before onCreateDialog has produced a dialog, as well as after the dialog
        // is hidden.
        return dialog?.isShowing ?: false
    }

    companion object {
        private const val KEY_TITLE = "Title"
        private const val KEY_MESSAGE = "Message"
        private const val KEY_POSITIVE_STRING = "PositiveString"
        private const val KEY_NEGATIVE_STRING = "NegativeString"
        private const val KEY_NEUTRAL_STRING = "NeutralString"
        private const val KEY_CHECKBOX_STRING = "CheckBoxString"
        private const val KEY_DELAY_MILLIS = "DelayMillis"
        private const val KEY_INITIAL_TEXT = "InitialText"
        private const val KEY_MAX_INPUT_SIZE = "MaxInputSize"
        /**
         * The stored key text differs from the constant's name, so the constant must be used for
         * both put and get.
         */
        private const val KEY_MANUAL_DISMISS_POS_BTN = "CheckDismiss"
        private const val KEY_DIALOG_TYPE = "DialogType"

        @JvmOverloads
        @JvmStatic
        fun create(
            message: String, positiveString: String,
            negativeString: String? = null, neutralString: String? = null, checkboxString: String? = null,
            dialogType: DialogType = DialogType.TWO_OPTIONS, delayMillis: Long = -1L, initialText: String = "",
            title: String = "", maxInputSize: Int = 0, manualDismissPositiveBtn: Boolean = false
        ): ConfirmDialog {
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MESSAGE, message)
                putString(KEY_POSITIVE_STRING, positiveString)
                putString(KEY_NEGATIVE_STRING, negativeString)
                putString(KEY_NEUTRAL_STRING, neutralString)
                putString(KEY_CHECKBOX_STRING, checkboxString)
                putLong(KEY_DELAY_MILLIS, delayMillis)
                putString(KEY_INITIAL_TEXT, initialText)
                putInt(KEY_MAX_INPUT_SIZE, maxInputSize)
                putBoolean(KEY_MANUAL_DISMISS_POS_BTN, manualDismissPositiveBtn)
                putString(KEY_DIALOG_TYPE, dialogType.name)
            }
            return ConfirmDialog().also {
                it.arguments = args
                it.mDialogType = dialogType
            }
        }
    }
}
