/*
 * Builds a bottom sheet where the user picks the bookshelf's sort order, which formats to show and
 * which reading statuses to include. Every chip change is written to AppPreferences at once and
 * then reported through the one FilterListener held in the companion. initViews binds the three
 * chip groups in turn. Each bind method attaches its listeners first and then restores the saved
 * values, so a chip whose restored state differs from the layout fires its listener, which writes
 * back the same value and calls onFilterChanged. newInstance sets the listener and onDestroyView
 * clears it.
 */
package com.lanredor.android.widgets

import android.view.View
import app.book.mvp.base.callback.BottomSheetCallback
import app.book.presenter.BottomSheetPresenter
import com.lanredor.android.R
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class BookshelfFilterSheet : BottomSheetDialogBase<BottomSheetPresenter>(), BottomSheetCallback {

    companion object {
        /**
         * Shared by every instance because it lives in the companion. After onDestroyView clears
         * it, a sheet gets no callbacks until newInstance or setListener runs again.
         */
        private var listener: FilterListener? = null

        /**
         * Sets the shared listener before building the sheet, so calling this again replaces the
         * listener of any sheet that is still showing.
         */
        fun newInstance(listener: FilterListener): BookshelfFilterSheet {
            setListener(listener)

            return BookshelfFilterSheet()
        }

        fun getListener(): FilterListener? {
            return listener
        }

        fun setListener(listener: FilterListener?) {
            this.listener = listener
        }

        interface FilterListener {
            fun onFilterChanged()
        }
    }

    /**
     * Null-safe: changes made after the listener was cleared are still saved but reported to no
     * one.
     */
    private fun notifyFilterChanged() {
        listener?.onFilterChanged()
    }

    override val layoutResId: Int get() {
        return R.layout.bottom_sheet_bookshelf
    }

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    /**
     * The bind methods look up chips in the inflated view, so this must run once the view exists.
     */
    override fun initViews() {
        // Sort
        val sortChipGroup = requireView().findViewById<ChipGroup>(R.id.sort_group)
        bindSortChips(sortChipGroup)

        // Display
        val displayChipGroup = requireView().findViewById<ChipGroup>(R.id.display_group)
        bindDisplayChips(displayChipGroup)

        // Status
        val statusChipGroup = requireView().findViewById<ChipGroup>(R.id.status_group)
        bindStatusChips(statusChipGroup)
    }

    override fun loadData() {
        setState(1006)
    }

    /**
     * The grey bar is hidden only while the sheet is fully expanded. Swiping the sheet to hidden
     * dismisses the dialog, and every other state shows the bar.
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
     * Does nothing, so a dismiss request leaves the host activity running, unlike
     * ReadingOptionsSheet.
     */
    override fun onDismissRequested() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the reference stops the companion from holding the listener beyond this view's
        // lifetime.
        listener = null
    }

    override fun onBehaviorReady() {
        behaviorOrNull()?.let {
            // The collapsed sheet shows 280 dp, which ScreenUtils converts to pixels for this
            // activity's screen.
            it.peekHeight = ScreenUtils.getInstance(requireActivity()).dpToPx(280)
        }
    }

    /**
     * Each format is an independent boolean under its own display_* key and defaults to true when
     * absent, so on first open all four formats are checked.
     */
    fun bindDisplayChips(displayChipGroup: ChipGroup) {
        val displayEpub = displayChipGroup.findViewById<Chip>(R.id.chip_epub)
        val displayPdf = displayChipGroup.findViewById<Chip>(R.id.chip_pdf)
        val displayAudiobook = displayChipGroup.findViewById<Chip>(R.id.chip_audiobook)
        val displaySamples = displayChipGroup.findViewById<Chip>(R.id.chip_samples)

        displayEpub.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("display_epub", isChecked)

            notifyFilterChanged()
        }

        displayPdf.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("display_pdf", isChecked)

            notifyFilterChanged()
        }

        displayAudiobook.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("display_audiobook", isChecked)

            notifyFilterChanged()
        }

        displaySamples.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("display_samples", isChecked)

            notifyFilterChanged()
        }

        // Restore setting
        displayEpub.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("display_epub", true)
        displayPdf.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("display_pdf", true)
        displayAudiobook.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("display_audiobook", true)
        displaySamples.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("display_samples", true)
    }

    fun bindSortChips(sortChipGroup: ChipGroup) {
        sortChipGroup.setOnCheckedChangeListener { group, checkedId ->
            AppPreferences.getInstance(requireActivity())
                .putString("book_sort", when (checkedId) {
                    R.id.chip_title -> getString(R.string.title)
                    R.id.chip_author -> getString(R.string.author)
                    R.id.chip_date_last_read -> getString(R.string.date_last_read)
                    R.id.chip_date_created -> getString(R.string.date_created)
                    R.id.chip_rating -> getString(R.string.rating)
                    else -> ""
                })

            notifyFilterChanged()
        }

        // Restore sort by type
        val sortBy = AppPreferences.getInstance(requireActivity())
            .getString("book_sort", "")

        val titleChip = sortChipGroup.findViewById<Chip>(R.id.chip_title)
        val authorChip = sortChipGroup.findViewById<Chip>(R.id.chip_author)
        val dateLastReadChip = sortChipGroup.findViewById<Chip>(R.id.chip_date_last_read)
        val dateCreatedChip = sortChipGroup.findViewById<Chip>(R.id.chip_date_created)
        val ratingChip = sortChipGroup.findViewById<Chip>(R.id.chip_rating)
        // An empty or unmatched saved value checks no chip and leaves the layout's own selection
        // in place. Checking a chip here can fire the group listener above, which stores the same
        // text again.
        when (sortBy) {
            getString(R.string.title) -> titleChip.isChecked = true
            getString(R.string.author) -> authorChip.isChecked = true
            getString(R.string.date_last_read) -> dateLastReadChip.isChecked = true
            getString(R.string.date_created) -> dateCreatedChip.isChecked = true
            getString(R.string.rating) -> ratingChip.isChecked = true
        }
    }

    /**
     * Follows the same pattern as the display chips: keys status_reading, status_not_started and
     * status_finished, each defaulting to true, with restore done after the listeners are
     * attached.
     */
    fun bindStatusChips(statusChipGroup: ChipGroup) {
        val readingStatus = statusChipGroup.findViewById<Chip>(R.id.chip_reading)
        val notStarted = statusChipGroup.findViewById<Chip>(R.id.chip_not_started)
        val finished = statusChipGroup.findViewById<Chip>(R.id.chip_finished)

        // Status changes are saved and, like the display chips, call notifyFilterChanged.
        readingStatus.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("status_reading", isChecked)

            notifyFilterChanged()
        }

        notStarted.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("status_not_started", isChecked)

            notifyFilterChanged()
        }

        finished.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.getInstance(requireActivity())
                .putBoolean("status_finished", isChecked)

            notifyFilterChanged()
        }

        // Restore setting
        readingStatus.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("status_reading", true)
        notStarted.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("status_not_started", true)
        finished.isChecked = AppPreferences.getInstance(requireActivity())
            .getBoolean("status_finished", true)
    }


}
