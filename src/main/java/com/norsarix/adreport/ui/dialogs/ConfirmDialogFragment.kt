/*
 * Shows a dialog with a given message and runs a callback when the user confirms. launch puts the
 * message into the fragment's arguments and attaches the listener directly on the instance.
 * onCreateDialog reads the message back and wires the OK and Cancel buttons to that listener. The
 * listener is not kept in the arguments, so only a dialog built by launch has one, which is why
 * onCreate checks for it.
 */
package com.norsarix.adreport.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norsarix.adreport.R

class ConfirmDialogFragment : DialogFragment() {
    private lateinit var title: String
    private var listener: OnClickDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored with its activity, the dialog has lost its listener: it closes rather than
        // show buttons that do nothing.
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing key or a null title both give an empty message.
        title = arguments?.getString(PARAM_TITLE, "") ?: ""

        return AlertDialog.Builder(requireContext()).apply {
            setMessage(title)
            setPositiveButton(R.string.message_ok) { _, _ ->
                listener?.onPositiveClick()
            }
            setNegativeButton(R.string.message_cancel) { _, _ ->
                listener?.onNegativeClick()
            }
        }.create()
    }

    companion object {
        private const val PARAM_TAG = "confirm_tag"
        private const val PARAM_TITLE = "param_title"

        fun launch(activity: FragmentActivity, title: String?, onSuccess: () -> Unit) {
            val bundle = Bundle().apply {
                putString(PARAM_TITLE, title)
            }

            val dialog = ConfirmDialogFragment().apply {
                arguments = bundle
                listener = object : OnClickDialogListener {
                    override fun onPositiveClick() {
                        onSuccess()
                        // The callback runs before the dialog is dismissed.
                        dismiss()
                    }

                    // Cancel adds nothing beyond the closing the dialog button already does.
                    override fun onNegativeClick() {
                    }

                }
            }
            // Every confirm dialog is shown under the same tag in the activity's fragment manager.
            dialog.show(activity.supportFragmentManager, PARAM_TAG)
        }
    }

    interface OnClickDialogListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }
}
