/*
 * Provides a base activity that installs the toolbar as the action bar with an up arrow, and
 * places each subclass's own layout inside the shared app bar layout. Subclasses supply their
 * layout through getContentLayout(), and can react to the book shelf switching between cover and
 * list views by overriding onViewModeChanged. refreshViewMode keeps the toggle menu item's title
 * and the stored preference in step, and does nothing until a subclass has assigned
 * mToggleMenuItem. Pressing the home arrow finishes the activity.
 */
package com.lanredor.android.ui.base

import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.lanredor.android.R
import com.lanredor.android.utils.AppPreferences
import mvp.library.base.presenter.core.BasePresenter

/**
 * Base activity that use toolbar
 *
 * @param <T> presenter.base.BasePresenter, this is for MVP pattern
 */
abstract class BaseToolbarActivity<T : BasePresenter<*>> : BaseActivity<T>() {
    /**
     * A subclass must assign this, normally while building its options menu, before
     * refreshViewMode can have any effect.
     */
    lateinit var mToggleMenuItem: MenuItem

    override val layoutResId: Int get() = R.layout.app_bar_base

    override fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
        // Subclass content goes into the R.id.content frame of app_bar_base, so subclasses
        // override getContentLayout rather than layoutResId.
        layoutInflater.inflate(getContentLayout(), findViewById<FrameLayout>(R.id.content))
    }

    abstract fun getContentLayout(): Int

    fun setToolbarTitle(title: String) {
        findViewById<Toolbar>(R.id.toolbar).title = title
    }

    open fun onViewModeChanged(useCoverView: Boolean) {}

    /**
     * Change the ui of book shelf
     */
    fun refreshViewMode(needResetRecyclerView: Boolean) {
        // The menu item may not exist yet, for example before the options menu is created, so the
        // call is skipped rather than failing on an uninitialized lateinit.
        if (this::mToggleMenuItem.isInitialized) {
            // A missing preference counts as cover view.
            val isGrid = AppPreferences.getInstance(this).getBoolean("book_shelf_use_cover_view", true)
            // The title names the mode the item switches to, after any toggle. Example: isGrid
            // true with needResetRecyclerView false gives true != false, so the title is
            // use_list_view. With needResetRecyclerView true the comparison is false, so the title
            // is use_cover_view, because the view is about to become a list.
            mToggleMenuItem.setTitle(if (isGrid != needResetRecyclerView) R.string.use_list_view else R.string.use_cover_view)
            if (needResetRecyclerView) {
                // The listener is given the new mode first, and only then is the flipped value
                // stored.
                onViewModeChanged(!isGrid)
                AppPreferences.getInstance(this).putBoolean("book_shelf_use_cover_view", !isGrid)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
