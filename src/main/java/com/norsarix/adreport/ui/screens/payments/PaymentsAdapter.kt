/*
 * Binds PaymentBody items to item_payment rows, showing a title and the amount for each. The title
 * depends on whether the payment has a date. Row clicks go to an optional listener, and the list
 * can be swapped in place with setData.
 */
package com.norsarix.adreport.ui.screens.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norsarix.adreport.R
import com.norsarix.adreport.data.remote.body.adsense.PaymentBody
import com.norsarix.adreport.extensions.format
import com.norsarix.adreport.ui.screens.base.BaseAdapter

class PaymentsAdapter(
        private val context: Context,
        private var payments: List<PaymentBody>,
        private var listener: OnItemClickListener? = null
) : BaseAdapter<PaymentsAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClick(payment: PaymentBody)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_payment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payment = payments[position]
        // A non-null date gives the paid label followed by year-month-day in parentheses, while a
        // null date gives the unpaid label alone.
        holder.txtTitle.text = payment.date?.let { date ->
            "${context.getString(R.string.label_payed)} " +
                    "(${date.year}-${date.month.format(2)}-${date.day.format(2)})"
        } ?: context.getString(R.string.label_unpayed)

        holder.txtAmount.text = payment.amount
        // The listener defaults to null, and PaymentsActivity passes none, so clicks there do
        // nothing.
        holder.view.setOnClickListener {
            listener?.onClick(payment)
        }
    }

    override fun getItemCount(): Int {
        return payments.size
    }

    fun setData(newItems: List<PaymentBody>) {
        // Replaces the list reference and redraws every row, since no per-item change is computed.
        payments = newItems
        notifyDataSetChanged()
    }

    fun onAddedSource() {
        // Reports an insertion at the last index, so the list must already hold the new item. With
        // an empty list the reported position is -1.
        notifyItemInserted(payments.size - 1)
    }

    /**
     * Both text views are looked up once, when the holder is created, and then reused on every
     * bind.
     */
    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var txtTitle: TextView = view.findViewById(R.id.txt_title)
        var txtAmount: TextView = view.findViewById(R.id.txt_amount)
    }
}
