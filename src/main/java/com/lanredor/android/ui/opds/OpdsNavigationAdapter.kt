/*
 * Binds one OpdsNavigationBean to a row with an optional title header and one chip per navigation
 * link. The header text and the more button come from titleItemBean, and the chips come from
 * linkList. Clicks on a chip or on the header go to OnNavigationClickListener, which
 * OpdsMultiTypeFragment implements. Diffing looks only at linkList, so two beans with equal link
 * lists count as the same, unchanged item even when their titles differ.
 */
package com.lanredor.android.ui.opds

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.bean.opds.OpdsNavigationBean
import com.lanredor.android.ui.base2.AbstractViewBinder
import com.lanredor.android.utils.UiHelper
import com.lanredor.android.utils.delegates.context
import com.lanredor.android.utils.delegates.viewId
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.numberOfItems

class OpdsNavigationAdapter(private val listener: OnNavigationClickListener) : AbstractViewBinder<OpdsNavigationBean, OpdsNavigationAdapter.NavigationViewHolder>(R.layout.item_opds_navigation_chips) {

    /**
     * Both checks compare only linkList, so a change that touches only the title is not treated as
     * a change.
     */
    override fun areItemsTheSame(oldItem: OpdsNavigationBean, newItem: OpdsNavigationBean): Boolean = oldItem.linkList == newItem.linkList

    override fun areContentsTheSame(oldItem: OpdsNavigationBean, newItem: OpdsNavigationBean): Boolean = oldItem.linkList == newItem.linkList

    override fun bindViewHolder(item: OpdsNavigationBean, holder: NavigationViewHolder) = holder.bind(item)

    override fun createHolder(view: View) = NavigationViewHolder(view)

    inner class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleContainer: View by viewId(R.id.home_title)
        private val titleView: TextView by viewId(R.id.tv_title)
        private val subtitleView: TextView by viewId(R.id.tv_subTitle)

        private val moreButton: View by viewId(R.id.btn_more)
        private val chipGroup: ChipGroup by viewId(R.id.chipgroup)

        init {
            // The container stays visible even with no title bean, in which case bind leaves its
            // text empty.
            titleContainer.visibility = View.VISIBLE
        }

        fun bind(data: OpdsNavigationBean) {
            // Without a titleItemBean, the title views are cleared and the click listener removed.
            data.titleItemBean?.let {
                this.titleView.text = it.title
                this.subtitleView.text = it.subTitle
                this.moreButton.visibility = if (it.showMore) View.VISIBLE else View.GONE
                // The listener is set even when showMore is false; ShowMoreClickListener checks
                // the flag again on each click.
                this.titleContainer.setOnClickListener(ShowMoreClickListener(it))
            } ?: run {
                this.titleView.text = null
                this.subtitleView.text = null
                this.moreButton.visibility = View.GONE
                this.titleContainer.setOnClickListener(null)
            }
            // linkList must be non-null here. A recycled row drops the previous item's chips first.
            chipGroup.removeAllViews()
            data.linkList!!.forEach {
                addChip(chipGroup, it)
            }
        }

        private fun addChip(chipGroupView: ChipGroup, link: Link) {
            // A count of 12 becomes the chip icon text "12"; with no numberOfItems the count is
            // empty and no icon is added.
            val chip = LayoutInflater.from(context).inflate(R.layout.item_chip_subject, null) as Chip
            val numberOfItems = link.properties.numberOfItems
            val count = numberOfItems?.toInt()?.toString() ?: ""

            chip.text = link.title

            if (!TextUtils.isEmpty(count)) {
                val drawable = UiHelper.createChipDrawable(count, context)
                chip.chipIcon = drawable
            }

            // A link with the "self" rel marks the feed being shown.
            if (link.rels.contains("self")) {
                // Highlight the current breadcrumb.
                chip.setChipBackgroundColorResource(R.color.colorPrimary_two)
            }

            chipGroupView.addView(chip)
            chip.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The link captured for this chip is passed on, so each chip opens its own
                    // target.
                    listener.onLinkClicked(link)
                }
            })
        }

        inner class ShowMoreClickListener(private val homeTitleBean: HomeTitleBean) : View.OnClickListener {
            override fun onClick(view: View) {
                if (homeTitleBean.showMore) {
                    listener.onShowMoreClicked(homeTitleBean)
                }
            }
        }
    }


    /**
     * onLinkClicked serves chip taps and onShowMoreClicked serves header taps.
     */
    interface OnNavigationClickListener {
        fun onLinkClicked(item: Link)
        fun onShowMoreClicked(homeTitleBean: HomeTitleBean)
    }
}
