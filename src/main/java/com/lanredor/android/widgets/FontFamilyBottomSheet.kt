/*
 * Bottom sheet dialog that lists the fonts from its arguments, marks the one at the given index,
 * and passes a tapped position to a listener before closing. newInstance stores the listener in a
 * companion field and packs the fonts and index into a Bundle, and initViews unpacks them into
 * beans for a lazily created adapter. The listener is held until onDestroy clears it.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.presenter.BottomSheetPresenter
import com.lanredor.android.R
import com.lanredor.android.bean.BookFontBean
import com.lanredor.android.ui.base2.ViewBinderListAdapter
import app.book.mvp.base.callback.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * 可选择字体的底部弹窗
 */
class FontFamilyBottomSheet : BottomSheetDialogBase<BottomSheetPresenter>(),
    BottomSheetCallback {
    /**
     * Built on first use; requireActivity throws if the fragment is not yet attached.
     */
    private val adapterProvider by lazy {
        ViewBinderListAdapter(BookFontAdapter(requireActivity(), FontItemClickListener()))
    }

    override val layoutResId: Int get() = R.layout.bottom_sheet_dialog_font_family

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    override fun initViews() {
        val fontFamilyRecyclerView = requireView().findViewById<RecyclerView>(R.id.fontFamilyRecyclerView)

        with(fontFamilyRecyclerView) {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            adapter = this@FontFamilyBottomSheet.getAdapter()
            isNestedScrollingEnabled = false
        }
        // Missing arguments fall back to index 0 and an empty list, so nothing is shown.
        val currentFontIndex = arguments?.getInt(KEY_INDEX) ?: 0
        val fonts = arguments?.getParcelableArrayList<FontFamily>(KEY_FONTS)?.toList() ?: listOf()
        // Only the font whose position equals the current index is flagged; e.g. index 2 of four
        // marks the third.
        getAdapter().submitList(fonts.mapIndexed { index, fontFamily -> BookFontBean(fontFamily, index == currentFontIndex) })
    }

    override fun loadData() {
        setState(1006)
    }

    override fun onDismissRequested() {
        dismiss()
    }

    /**
     * Any state change hides the grey bar; hiding dismisses, and dragging is forced back to
     * collapsed.
     */
    override fun onSlideStateChanged(bottomSheet: View, newState: Int) {
        val view = requireView()
        val greyBar = view.findViewById<View>(R.id.greyBar)
        greyBar.visibility = View.INVISIBLE
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        }
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onBehaviorReady() {
        val containView = view?.findViewById<LinearLayout>(R.id.ll_root)
        if (containView != null) {
            // Without the root view the behavior keeps its previous peek height.
            mBehavior.peekHeight = containView.height
        }
    }

    private inner class FontItemClickListener : BookFontAdapter.OnFontClickListener {
        override fun onItemClick(position: Int) {
            // The adapter position matches the index in the list given to newInstance, since order
            // is kept.
            selectedListener?.onFontSelected(position)
            dismiss()
        }
    }

    private fun getAdapter(): ViewBinderListAdapter<BookFontBean, BookFontAdapter.ViewHolder> = adapterProvider

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared listener so the companion does not hold it after this sheet.
        selectedListener = null
    }

    companion object {
        private const val KEY_FONTS = "fonts"
        private const val KEY_INDEX = "index"

        /**
         * Shared by all instances, so each newInstance call replaces it for any sheet still open.
         */
        private var selectedListener: OnFontSelectedListener? = null

        fun newInstance(listener: OnFontSelectedListener, fonts: List<FontFamily>, currentIndex: Int): FontFamilyBottomSheet {
            selectedListener = listener
            val fontFamilyBottomSheet = FontFamilyBottomSheet()
            val bundle = Bundle()
            bundle.putInt(KEY_INDEX, currentIndex)
            bundle.putParcelableArrayList(KEY_FONTS, ArrayList(fonts))
            fontFamilyBottomSheet.arguments = bundle
            return fontFamilyBottomSheet
        }
    }

    /**
     * 选中字体
     */
    interface OnFontSelectedListener {
        fun onFontSelected(index: Int)
    }
}
