/*
 * Shows a list dialog in one of three modes: plain items, single choice or multiple choice, and
 * reports the picked positions to a listener. The launch overloads store the title, items, mode
 * and preselection in the arguments and attach the listener directly on the instance.
 * onCreateDialog reads these back and builds the matching AlertDialog list. Both overloads pass
 * only the first position to their callback and then dismiss the dialog.
 */
package com.norsarix.adreport.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class SelectDialogFragment : DialogFragment() {

    /**
     * Set only by launch and not stored in the arguments, so a fragment recreated by the system
     * has none.
     */
    private var listener: OnClickDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored with its activity, the dialog has lost its listener: it closes rather than
        // show buttons that do nothing.
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(PARAM_TITLE)
        val items = arguments?.getStringArray(PARAM_ITEMS) ?: arrayOf()
        // A missing value, or one that is not a Type, falls back to a plain list.
        val type = arguments?.getSerializable(PARAM_TYPE)
            .let { if (it is Type) it else null } ?: Type.WITHOUT_SELECT
        // getInt returns 0 for an absent key, so single choice starts with the first row checked
        // unless a selection is given.
        val selectedItem = arguments?.getInt(PARAM_SELECTED_ITEM) ?: 0
        // Mutable so the multi-choice handler can add and remove positions as boxes are toggled.
        val selectedItems = arguments?.getIntArray(PARAM_SELECTED_ITEMS)?.toMutableList() ?: mutableListOf()

        val builder = AlertDialog.Builder(requireActivity())
        if (title != null) {
            builder.setTitle(title)
        }

        when (type) {
            Type.WITHOUT_SELECT -> {
                builder.setItems(items) { _, item ->
                    listener?.onSelect(listOf(item))
                }
            }
            Type.ONE_SELECT -> {
                builder.setSingleChoiceItems(items, selectedItem) { _, item ->
                    listener?.onSelect(listOf(item))
                }
            }
            Type.MULTI_SELECT -> {
                // Builds one flag per item; for example, items a, b, c with selected [2] give
                // [false, false, true], and positions past the items are ignored.
                val selectedItemsArray = items.mapIndexed { index, _ -> index in selectedItems }
                    .toBooleanArray()
                builder.setMultiChoiceItems(items, selectedItemsArray) { _, item, isSelected ->
                    if (isSelected) {
                        selectedItems.add(item)
                    } else {
                        // Boxing the position makes remove drop that value, not the element at
                        // that index; for example, unchecking 0 from [2, 0] leaves [2], not [0].
                        selectedItems.remove(Integer.valueOf(item))
                    }
                    // Each toggle reports the whole current selection, in the order the boxes were
                    // checked.
                    listener?.onSelect(selectedItems)
                }
            }
        }

        return builder.create()
    }

    enum class Type {
        WITHOUT_SELECT,
        ONE_SELECT,
        MULTI_SELECT
    }

    companion object {
        private const val PARAM_TAG = "select_item"
        private const val PARAM_TITLE = "title"
        private const val PARAM_ITEMS = "items"
        private const val PARAM_TYPE = "type"
        private const val PARAM_SELECTED_ITEM = "selected_item"
        private const val PARAM_SELECTED_ITEMS = "selected_items"

        fun launch(activity: FragmentActivity, title: String?, items: Array<String>, onSelect: (Int) -> Unit) {
            val bundle = Bundle().apply {
                putString(PARAM_TITLE, title)
                putStringArray(PARAM_ITEMS, items)
                putSerializable(PARAM_TYPE, Type.WITHOUT_SELECT)
            }

            val dialog = SelectDialogFragment().apply {
                arguments = bundle
                listener = object : OnClickDialogListener {
                    override fun onSelect(positions: List<Int>) {
                        // Plain and single modes always send a one-element list, so first() is the
                        // tapped row.
                        onSelect.invoke(positions.first())
                        // Dismissing here also closes the single-choice list, which a row tap
                        // alone does not close.
                        dismiss()
                    }
                }
            }

            dialog.show(activity.supportFragmentManager, PARAM_TAG)
        }

        /**
         * This overload sets no title, so the single-choice dialog shows none.
         */
        fun launch(activity: FragmentActivity, items: Array<String>, selected: Int, onSelect: (Int) -> Unit) {
            val bundle = Bundle().apply {
                putInt(PARAM_SELECTED_ITEM, selected)
                putStringArray(PARAM_ITEMS, items)
                putSerializable(PARAM_TYPE, Type.ONE_SELECT)
            }

            val dialog = SelectDialogFragment().apply {
                arguments = bundle
                listener = object : OnClickDialogListener {
                    override fun onSelect(positions: List<Int>) {
                        onSelect.invoke(positions.first())
                        dismiss()
                    }
                }
            }

            dialog.show(activity.supportFragmentManager, PARAM_TAG)
        }
    }

    /**
     * Positions are indexes into the items array given to launch.
     */
    interface OnClickDialogListener {
        fun onSelect(positions: List<Int>)
    }
}
