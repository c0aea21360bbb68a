/*
 * Shows a row of account avatars, one card per UserAccount. The account whose id equals selected
 * is drawn full size and the rest are shrunk. Card colour follows the auth type, and the icon
 * depends on whether the account has an id. A tap hands the bound account to the optional
 * listener.
 */
package com.norsarix.adreport.ui.screens.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.models.auth.AuthType
import com.norsarix.adreport.models.auth.UserAccount

class AvatarsAdapter(
    private var context: Context,
    private var items: List<UserAccount>,
    private val selected: String?,
    private var listener: OnItemClickListener? = null
) : BaseAdapter<AvatarsAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onClick(item: UserAccount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_avatar, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val accountItem = items[position]

        // Kotlin == treats two nulls as equal. A null-id item stays at 0.7 unless selected is also
        // null, in which case it shows at full size.
        holder.cardAvatar.scaleX = if (accountItem.id == selected) 1f else 0.7f
        holder.cardAvatar.scaleY = if (accountItem.id == selected) 1f else 0.7f
        holder.cardAvatar.setCardBackgroundColor(
            context.resources.getColor(
                when {
                    // The null id is tested first, so such an item is transparent whatever its
                    // authType. GOOGLE gives teal, YANDEX gives red, and any other type is
                    // transparent.
                    accountItem.id == null -> {
                        R.color.transparent
                    }
                    accountItem.authType == AuthType.GOOGLE -> {
                        R.color.teal_200
                    }
                    accountItem.authType == AuthType.YANDEX -> {
                        R.color.red_200
                    }
                    else -> {
                        R.color.transparent
                    }
                }
            )
        )
        holder.imgAvatar.setImageResource(
            if (accountItem.id == null) {
                R.drawable.ic_baseline_add_24
            } else {
                R.drawable.ic_baseline_person_24
            }
        )
        if (accountItem.photoUrl?.isNotBlank() == true) {
        }
        // The listener is read at click time, so a null listener makes taps do nothing. Each
        // rebind replaces the click lambda with one for the newly bound item.
        holder.view.setOnClickListener {
            listener?.onClick(accountItem)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only the list is replaced and every visible row is rebound. selected is fixed at
     * construction, so the highlighted id stays the same.
     */
    fun setData(newItems: List<UserAccount>) {
        this.items = newItems
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both views are looked up once for each inflated item_avatar layout.
         */
        var cardAvatar: CardView = view.findViewById(R.id.card_avatar)
        var imgAvatar: ImageView = view.findViewById(R.id.img_avatar)
    }
}
