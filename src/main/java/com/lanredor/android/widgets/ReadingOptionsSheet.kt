/*
 * Builds a bottom sheet menu for the book being read. It shows the cover, title, author and
 * progress passed in as fragment arguments, and offers customize-styles, table-of-contents,
 * bookmark and bookshelf actions. newInstance stores the listener in the companion and packs the
 * book data into a Bundle. initViews unpacks that data into fields before bindViews fills the
 * views and wires the clicks. Each action calls the listener and then dismisses the sheet.
 * onDismiss reports onDismissed and clears the listener, and a drag is turned into a request for
 * the collapsed state.
 */
package com.lanredor.android.widgets

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.book.mvp.base.callback.BottomSheetCallback
import app.book.presenter.BottomSheetPresenter
import com.lanredor.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.bumptech.glide.Glide

class ReadingOptionsSheet : BottomSheetDialogBase<BottomSheetPresenter>(), BottomSheetCallback {

    companion object {
        /* Keys for arguments passed to this dialog */
        private const val ARG_TITLE = "title"
        private const val ARG_COVER_URL = "cover_url"
        private const val ARG_AUTHOR = "author"
        private const val ARG_PROGRESSION = "progress"
        private const val ARG_CAN_CUSTOMIZE_STYLES = "canCustomizeStyles"

        /**
         * Static and shared by all instances. It is cleared in onDismiss rather than in
         * onDestroyView.
         */
        private var sListener: ReadingOptionsListener? = null

        /**
         * The book fields go into the arguments Bundle, which the fragment framework restores if
         * the sheet is recreated. The listener is kept only in the companion.
         */
        fun newInstance(
            listener: ReadingOptionsListener,
            bookTitle: String,
            bookCoverUrl: String,
            bookAuthor: String,
            bookProgress: String,
            canCustomizeStyles: Boolean = true,
        ): ReadingOptionsSheet {
            setListener(listener)

            val sheet = ReadingOptionsSheet()

            val bundle = Bundle()
            bundle.putString(getTitleArgKey(), bookTitle)
            bundle.putString(getCoverUrlArgKey(), bookCoverUrl)
            bundle.putString(getAuthorArgKey(), bookAuthor)
            bundle.putString(getProgressionArgKey(), bookProgress)
            bundle.putBoolean(getCanCustomizeStylesArgKey(), canCustomizeStyles)
            sheet.arguments = bundle

            return sheet
        }

        public fun getListener(): ReadingOptionsListener? {
            return sListener
        }

        public fun setListener(listener: ReadingOptionsListener?) {
            sListener = listener
        }

        /**
         * Every method has an empty default body, so implementers override only the actions they
         * handle.
         */
        interface ReadingOptionsListener {
            fun onDismissed() {}
            fun onBookmarkClicked() {}
            fun onTableOfContentsClicked() {}
            fun onCustomizeStylesClicked() {}
            fun onBookshelfClicked() {}
        }

        /**
         * Exposes the private key constants so other code can read or write the same argument
         * keys.
         */
        public fun getTitleArgKey() = ARG_TITLE

        public fun getCoverUrlArgKey() = ARG_COVER_URL

        public fun getAuthorArgKey() = ARG_AUTHOR

        public fun getProgressionArgKey() = ARG_PROGRESSION

        public fun getCanCustomizeStylesArgKey() = ARG_CAN_CUSTOMIZE_STYLES
    }

    /** CONTROLS */
    private lateinit var coverView: ImageView
    private lateinit var titleView: TextView
    private lateinit var authorView: TextView
    private lateinit var progressionView: TextView
    private lateinit var customizeStylesLayout: LinearLayout
    private lateinit var tableOfContentsLayout: LinearLayout
    private lateinit var bookmarkLayout: LinearLayout
    private lateinit var bookshelfLayout: LinearLayout

    /**
     * These empty defaults stay in place when no arguments were given. canCustomizeStyles defaults
     * to true, matching the newInstance default.
     */
    private var bookTitle: String = ""
    private var bookCoverUrl: String = ""
    private var bookAuthor: String = ""
    private var bookProgression: String = ""
    private var canCustomizeStyles: Boolean = true

    /**
     * Reads the book fields, so it must run after initViews has copied them from the arguments.
     */
    private fun bindViews() {
        coverView = requireView().findViewById(R.id.iv_cover)
        titleView = requireView().findViewById(R.id.tv_title)
        authorView = requireView().findViewById(R.id.tv_author)
        progressionView = requireView().findViewById(R.id.tv_progression)
        customizeStylesLayout = requireView().findViewById(R.id.ll_customize_styles)
        tableOfContentsLayout = requireView().findViewById(R.id.ll_table_of_contents)
        bookmarkLayout = requireView().findViewById(R.id.ll_bookmark)
        bookshelfLayout = requireView().findViewById(R.id.ll_bookshelf)

        // Cover
        Glide.with(activity)
            .load(bookCoverUrl)
            .into(coverView)

        // Title
        titleView.text = bookTitle

        // Author
        authorView.text = bookAuthor

        // Progression
        progressionView.text = bookProgression

        // Customize styles
        customizeStylesLayout.visibility = if (canCustomizeStyles) View.VISIBLE else View.GONE

        // dismiss sits inside let, so with no listener a tap does nothing and the sheet stays
        // open. The same holds for the three actions below.
        customizeStylesLayout.setOnClickListener {
            getListener()?.let {
                it.onCustomizeStylesClicked()
                dismiss()
            }
        }

        // Table Of Contents
        tableOfContentsLayout.setOnClickListener {
            getListener()?.let {
                it.onTableOfContentsClicked()
                dismiss()
            }
        }

        // Bookmark
        bookmarkLayout.setOnClickListener {
            getListener()?.let {
                it.onBookmarkClicked()
                dismiss()
            }
        }

        // Bookshelf
        bookshelfLayout.setOnClickListener {
            getListener()?.let {
                it.onBookshelfClicked()
                dismiss()
            }
        }
    }

    override val layoutResId: Int get() {
        return R.layout.bottom_sheet_dialog_book_reading
    }

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    override fun initViews() {
        // With null arguments every field keeps its default, for example an empty title and a
        // visible customize-styles row.
        arguments?.let {
            bookTitle = it.getString(getTitleArgKey(), "")
            bookCoverUrl = it.getString(getCoverUrlArgKey(), "")
            bookAuthor = it.getString(getAuthorArgKey(), "")
            bookProgression = it.getString(getProgressionArgKey(), "")
            canCustomizeStyles = it.getBoolean(getCanCustomizeStylesArgKey(), true)
        }

        bindViews()
    }

    override fun loadData() {
        setState(1006)
    }

    override fun onDismissRequested() {
        // Unlike BookshelfFilterSheet, a dismiss request ends the host activity and not just the
        // sheet.
        activity?.finish()
    }

    /**
     * Unlike BookshelfFilterSheet, the bar stays invisible after a hide-triggered dismiss as well
     * as when expanded.
     */
    override fun onSlideStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            requireView().findViewById<View>(R.id.greyBar).visibility = View.INVISIBLE
        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
            requireView().findViewById<View>(R.id.greyBar).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<View>(R.id.greyBar).visibility = View.VISIBLE
        }

        // Fall back to the collapsed state as soon as dragging starts
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The base dismissal runs first. The listener is then notified and cleared, so onDismissed
        // fires at most once for each listener set.
        super.onDismiss(dialog)

        sListener?.onDismissed()
        sListener = null
    }

    override fun onBehaviorReady() {
        behaviorOrNull()?.let {
            // The peek height follows ll_root's current height, so the collapsed sheet shows the
            // whole root layout. If that view is not found, the peek height is left unchanged.
            val layout = view?.findViewById<LinearLayout>(R.id.ll_root)
            if (layout != null) {
                it.peekHeight = layout.height
            }
        }
    }

}
