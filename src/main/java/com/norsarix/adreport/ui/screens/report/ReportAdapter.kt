/*
 * Fills a RecyclerView with one row per AdBlock, showing its name and its metrics formatted for
 * the chosen MetricsType. Rows whose timestamp is 0 are info rows; other rows forward clicks to
 * the optional listener. setData swaps the whole list, while onAddedSource only signals an append.
 */
package com.norsarix.adreport.ui.screens.report

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norsarix.adreport.R
import com.norsarix.adreport.models.AdBlock
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.ui.screens.base.BaseAdapter

class ReportAdapter(
    private var type: MetricsType,
    private var adBlocks: List<AdBlock>,
    private var listener: OnItemClickListener? = null
) : BaseAdapter<ReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = adBlocks[position]
        // Example: timestamp 0L gives BOLD and a click that does nothing; any nonzero timestamp
        // gives NORMAL and a click that reaches listener.
        val isInfo = item.timestamp == 0L
        // rows without a timestamp are shown in bold and are not clickable
        val style = if (isInfo) Typeface.BOLD else Typeface.NORMAL
        holder.apply {
            txtTitle.text = item.name
            // toString(type) picks the figure for this adapter's metric type, so the same block
            // can show different values in different adapters.
            txtAmount.text = item.metrics.toString(type)
            txtTitle.setTypeface(null, style)
            txtAmount.setTypeface(null, style)
            // The click handler is set on every bind, replacing the one from the recycled view's
            // previous item.
            view.setOnClickListener {
                if (!isInfo) listener?.onClick(item)
            }
        }
    }

    override fun getItemCount() = adBlocks.size

    fun setData(newItems: List<AdBlock>) {
        adBlocks = newItems
        // Redraws every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    fun onAddedSource() {
        // Only signals an insert at the last index; the item must already be at the end of
        // adBlocks, as this method does not add it.
        this.notifyItemInserted(adBlocks.size - 1)
    }

    interface OnItemClickListener {
        fun onClick(adBlock: AdBlock)
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var txtTitle: TextView = view.findViewById(R.id.txt_title)
        var txtAmount: TextView = view.findViewById(R.id.txt_amount)
    }
}
