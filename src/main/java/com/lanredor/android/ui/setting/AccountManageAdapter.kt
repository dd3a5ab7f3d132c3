/*
 * Supplies the list-row behaviour for authentication entries through ViewBinder. createViewHolder
 * inflates item_account_manage without attaching it to the parent, and bindViewHolder hands the
 * item to the holder. The two comparison methods tell rows apart by id and detect changed content
 * by equality. Clicks travel from each row back to the listener passed to the constructor.
 */
package com.lanredor.android.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.base2.ViewBinder
import com.lanredor.android.utils.delegates.viewId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class AccountManageAdapter(val listener: OnItemClickListener) :
    ViewBinder<Authentication, AccountManageAdapter.AuthenticationViewHolder>,
    CoroutineScope by MainScope() {

    override fun createViewHolder(parent: ViewGroup): AuthenticationViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_account_manage, parent, false).run {
            AuthenticationViewHolder(this)
        }
    }

    override fun bindViewHolder(item: Authentication, holder: AuthenticationViewHolder) {
        holder.bind(item)
    }

    /**
     * The same id means the same row even when other fields changed; areContentsTheSame then
     * decides whether the row must be redrawn.
     */
    override fun areItemsTheSame(oldItem: Authentication, newItem: Authentication): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Authentication, newItem: Authentication): Boolean {
        return oldItem == newItem
    }

    inner class AuthenticationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView by viewId<TextView>(com.lanredor.android.R.id.tv_title)
        private val iconView by viewId<ImageView>(R.id.iv_icon)
        private val subtitleView by viewId<TextView>(R.id.tv_subTitle)
        /**
         * Only the title text is set. The click handler is replaced on every bind, so a recycled
         * row reports the item it shows now.
         */
        fun bind(data: Authentication) {
            titleView.text = data.title
            itemView.setOnClickListener {
                listener.onItemClick(data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(authentication: Authentication)
    }
}
