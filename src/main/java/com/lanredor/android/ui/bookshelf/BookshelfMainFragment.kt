/*
 * Shows the bookshelf screen as a four-page ViewPager with tabs for publications, authors,
 * categories and collections, and keeps the toolbar menu in step with the selected page. initViews
 * builds the pager adapter, links the tabs to the pager, sets the toolbar title and menu, then
 * registers a page listener. Each page change records the new index in currentPosition and redraws
 * the menu. The menu click handler reads both adapter and currentPosition, so it sends each menu
 * action to the fragment on the page that is currently selected.
 */
package com.lanredor.android.ui.bookshelf

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.book.mvp.base.callback.BottomSheetCallback
import app.book.presenter.BottomSheetPresenter
import com.lanredor.android.R
import com.lanredor.android.pager.TabPagerAdapter
import com.lanredor.android.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout

class BookshelfMainFragment : BaseFragment<BottomSheetPresenter>(), BottomSheetCallback {

    /**
     * Assigned in initViews and null before that, so the menu click handler uses a safe call on
     * it.
     */
    private var adapter: TabPagerAdapter? = null
    /**
     * Index of the selected page. It starts at 0 to match the pager's first page and is changed
     * only by onPageSelected.
     */
    private var currentPosition = 0

    override val layoutResId: Int get() = R.layout.fragment_bookshelf_main

    override fun initData() {
        presenter = BottomSheetPresenter()
    }

    /**
     * Looked up on every access through requireView, so reading it before the view exists or after
     * it is destroyed throws.
     */
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)

    override fun initViews() {
        val viewpager = requireView().findViewById<ViewPager>(R.id.viewpager)
        val tablayout = requireView().findViewById<TabLayout>(R.id.tablayout)
        // The order of addFragment calls fixes tab order and page indices: index 0 is the
        // publications page, which is the only page that gets the book menu.
        adapter = TabPagerAdapter(childFragmentManager, requireActivity()).apply {
            addFragment(
                BookshelfPublicationsFragment.newInstance(),
                getString(R.string.publications)
            )
            addFragment(BookshelfItemFragment.newInstance(), getString(R.string.authors))
            addFragment(BookshelfCategoriesFragment.create(), getString(R.string.categories))
            addFragment(
                BookshelfCollectionsFragment.newInstance(),
                getString(R.string.collections)
            )
        }.apply {
            viewpager.adapter = this
        }

        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set on the pager first.
        tablayout.setupWithViewPager(viewpager)

        toolbar.title = getString(R.string.bookshelf)
        // onPageSelected is not fired for the page that shows first, so the menu is drawn once
        // here with currentPosition still at its starting value of 0.
        updateToolbarMenu()

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                updateToolbarMenu()
            }

        })
    }

    // Only the first page shows the book menu; menu actions go to the current page's fragment
    private fun updateToolbarMenu() {
        if (currentPosition != 0) {
            toolbar.menu.clear()
        } else {
            // Clear before inflating because inflateMenu adds to the menu, and without the clear
            // each call would add a second copy of the items.
            toolbar.menu.clear()
            toolbar.inflateMenu(R.menu.menu_book)
            toolbar.setOnMenuItemClickListener {
                // Returns false whatever the page fragment's handler returns, so the toolbar
                // always reports the click as not consumed.
                adapter?.getItem(currentPosition)?.onOptionsItemSelected(it)
                false
            }
        }
    }

    override fun loadData() {
        setState(1006)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun createInstance(): BookshelfMainFragment = BookshelfMainFragment()
    }
}
