/*
 * Binds each AlertBody to an item_alert row that shows its severity and message. setData replaces
 * the whole list and redraws every row, and onAddedSource reports only the last position as
 * inserted.
 */
package com.norsarix.adreport.ui.screens.alerts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.data.remote.body.adsense.AlertBody
import com.norsarix.adreport.ui.screens.base.BaseAdapter

class AlertsAdapter(private var alerts: List<AlertBody>, private var listener: OnItemClickListener? = null) : BaseAdapter<AlertsAdapter.ViewHolder>() {

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var txtTitle: TextView
        var txtMessage: TextView

        init {
            txtTitle = view.findViewById(R.id.txt_title)
            txtMessage = view.findViewById(R.id.txt_message)
        }
    }

    interface OnItemClickListener{
        fun onClick(alert: AlertBody)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_alert, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alert = alerts[position]
        // The title shows the severity, while the activity's search matches on name and message.
        holder.txtTitle.text = alert.severity
        holder.txtMessage.text = alert.message
        // A null listener makes taps do nothing, and the activity builds this adapter without one.
        holder.view.setOnClickListener { listener?.onClick(alert) }
    }

    override fun getItemCount() = alerts.size

    fun setData(newItems: List<AlertBody>) {
        this.alerts = newItems
        // Every visible row is rebound, with no diff between the old and new lists.
        notifyDataSetChanged()
    }

    fun onAddedSource(){
        // Because the list is held as given, an item added to the end of it must already be there
        // before this is called.
        notifyItemInserted(alerts.size - 1)
    }

}
