/*
 * Shows a list of ReportPeriodValues as rows, each with the period's title and its metric value
 * formatted for the adapter's metrics type. A tap on a row sends that row's values to the optional
 * listener. setData replaces the whole list and redraws every row.
 */
package com.norsarix.adreport.ui.screens.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.models.ReportPeriodValues
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.ui.screens.base.BaseAdapter

class MainAdapter(
    private val context: Context,
    private val type: MetricsType,
    private var items: List<ReportPeriodValues>,
    private val listener: OnItemClickListener? = null
) : BaseAdapter<MainAdapter.ViewHolder>() {

    // ========== ADAPTER ==========

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_report, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val values = this.items.get(position)

        // dateRange.title is a string resource id, resolved through the context.
        holder.txtTitle.text = context.getString(values.dateRange.title)
        holder.txtAmount.text = values.metrics.toString(type)

        // The click handler is set again on every bind because view holders are reused. If there
        // is no listener, a tap does nothing.
        holder.view.setOnClickListener {
            this.listener?.onClick(values)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(newItems: List<ReportPeriodValues>) {
        this.items = newItems
        notifyDataSetChanged()
    }

    fun onAddedSource() {
        // Reports only the last position as inserted, so it assumes the new item is already at the
        // end of the list.
        notifyItemInserted(this.items.size - 1)
    }

    // ========== ADAPTER CLASSES ==========

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        // Views
        var txtTitle: TextView = view.findViewById(R.id.txt_title)
        var txtAmount: TextView = view.findViewById(R.id.txt_amount)
    }

    // ========== ADAPTER INTERFACE ==========

    interface OnItemClickListener {
        fun onClick(item: ReportPeriodValues)
    }
}
