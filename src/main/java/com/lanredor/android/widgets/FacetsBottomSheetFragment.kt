/*
 * Shows an OPDS feed's facets as titled rows of chips in a bottom sheet. newInstance stores the
 * facets as parcelable FacetData, plus an optional base URL, in the arguments. initViews reads
 * them back and builds one chip group per facet, with one chip per link. Tapping a chip resolves
 * its href, opens OPDSActivity and dismisses the sheet. The behavior callbacks toggle the grey
 * drag bar and set a 350 dp peek height.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.book.presenter.BottomSheetPresenter
import app.book.mvp.base.callback.BottomSheetCallback
import com.lanredor.android.R
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.ScreenUtils
import com.lanredor.android.utils.UiHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.numberOfItems
import org.readium.r2.shared.util.Href

open class FacetsBottomSheetFragment : BottomSheetDialogBase<BottomSheetPresenter>(), BottomSheetCallback {

    /**
     * Filled from the arguments in initViews; empty when no facets were passed.
     */
    private lateinit var mFacets: List<FacetData>

    /**
     * Read from the arguments in initViews; stays null when newInstance got no base URL, and then
     * relative hrefs are used unchanged.
     */
    var baseUrl: String? = null

    companion object {
        private const val FACETS_KEY = "facets"
        private const val BASE_URL_KEY = "base_url"

        fun newInstance(feed: Feed, baseUrl: String?): FacetsBottomSheetFragment {
            val bundle = Bundle()
            // Each facet is wrapped in FacetData so the list can travel in the fragment's
            // arguments as parcelables.
            bundle.putParcelableArrayList(FACETS_KEY, ArrayList(feed.facets.map { FacetData(it) }))
            if (baseUrl != null) {
                bundle.putString(BASE_URL_KEY, baseUrl)
            }
            return FacetsBottomSheetFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * The chip text is the link title. When numberOfItems is present, a count badge is drawn as
     * the chip icon: 12 gives a "12" icon, while a missing value gives an empty string and no
     * icon.
     */
    private fun addSubjectChip(chipGroupView: ChipGroup, link: Link) {
        val chip = LayoutInflater.from(activity)
            .inflate(R.layout.item_chip_subject, null) as Chip
        val count = link.properties.numberOfItems?.toString() ?: ""
        chip.text = link.title
        if (!TextUtils.isEmpty(count)) {
            chip.chipIcon = UiHelper.createChipDrawable(count, requireActivity())
        }
        chipGroupView.addView(chip)
        chip.setOnClickListener {
            val href = link.href
            if (href != null) {
                // Relative links are resolved against the feed's base URL
                val url = if (!href.startsWith("http") && baseUrl != null) {
                    Href(href, baseUrl!!).string
                } else href
                OPDSActivity.start(requireActivity(), url, null)
                dismiss()
            }
        }
    }

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    override fun initViews() {
        mFacets = arguments?.getParcelableArrayList<FacetData>(FACETS_KEY)?.toList()?: emptyList()
        baseUrl = arguments?.getString(BASE_URL_KEY)
        // One titled chip group per facet, appended to ll_rootView in the same order as the feed's
        // facets.
        for (facetData in mFacets) {
            val subjectView = LayoutInflater.from(activity)
                .inflate(R.layout.chipgroup_horizontal, null)
            val chipGroup = subjectView.findViewById<ChipGroup>(R.id.chipgroup)
            val title = subjectView.findViewById<TextView>(com.lanredor.android.R.id.tv_title)
            title.text = facetData.title
            facetData.links.forEach { subject ->
                addSubjectChip(chipGroup, subject)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_rootView).addView(subjectView)
        }
    }

    override fun loadData() {
        setState(1006)
    }

    override val layoutResId: Int get() {
        return R.layout.bottom_sheet_dialog_opds_facets
    }

    /**
     * The grey bar is hidden only when the sheet is fully expanded and shown in every other state;
     * reaching the hidden state also dismisses the fragment.
     */
    override fun onSlideStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            requireView().findViewById<View>(R.id.greyBar).visibility = View.INVISIBLE
        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
            requireView().findViewById<View>(R.id.greyBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.greyBar).visibility = View.VISIBLE
        }
    }

    /**
     * The peek height is 350 dp converted to pixels, applied only when the base class reports a
     * behavior.
     */
    override fun onBehaviorReady() {
        if (behaviorOrNull() != null) mBehavior.peekHeight =
            ScreenUtils.getInstance(requireActivity())
                .dpToPx(350)
    }

    override fun onDismissRequested() {
    }
}
