/*
 * Builds a search screen on BaseActivity. The fixed app_bar_base_search layout holds a toolbar
 * with back, clear, search, filter and title views and an edit field, and initViews inflates
 * contentLayoutId into its content frame. The screen switches between an editing mode, with the
 * field shown and the keyboard up, and a result mode, with the submitted text shown as the title.
 * Submitting non-empty text through the IME search action calls onSearch, and reopening through
 * the icon or the title calls onSearchOpened. toggleViewMode flips a stored cover/list preference
 * and updates toggleMenuItem's label.
 */
package com.lanredor.android.ui.base

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lanredor.android.R
import com.lanredor.android.utils.AppPreferences
import com.lanredor.android.utils.KeyboardUtils
import mvp.library.base.presenter.core.BasePresenter

abstract class BaseSearchActivity<T : BasePresenter<*>> : BaseActivity<T>() {
    /**
     * toggleViewMode checks isInitialized and does nothing until a subclass assigns this.
     */
    lateinit var toggleMenuItem: MenuItem
    fun setToolbarTitle(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
    }

    abstract fun onSearch(searchString: String)
    abstract fun onSearchOpened()
    abstract val contentLayoutId: Int
    override val layoutResId: Int
        get() = R.layout.app_bar_base_search

    override fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        // supportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar; title and home display are switched off in favour of the custom views.
        actionBar!!.setDisplayShowHomeEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setDisplayShowTitleEnabled(false)
        val inflater = layoutInflater
        inflater.inflate(contentLayoutId, findViewById<FrameLayout>(R.id.content))
        val backButton = findViewById<ImageView>(R.id.iv_back)
        backButton.setOnClickListener {
            KeyboardUtils.hide(this@BaseSearchActivity)
            finish()
        }
        val clearButton = findViewById<ImageView>(R.id.iv_clear)
        clearButton.setOnClickListener {
            val editText = findViewById<EditText>(R.id.edt_search)
            // Setting empty text also triggers onTextChanged below, which hides iv_clear as well.
            editText.setText("")
            findViewById<View>(R.id.iv_clear).visibility = View.GONE
        }
        val editText = findViewById<EditText>(R.id.edt_search)
        editText.requestFocus()
        // Returns true for every editor action, so the event is consumed even when the action is
        // not search or the text is empty; an empty submission leaves the field open and calls
        // nothing.
        editText.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchString = v.text.toString()
                if (!TextUtils.isEmpty(searchString)) {
                    (findViewById<View>(R.id.tv_title) as TextView).text = searchString
                    // Switches to result mode with the query as the title. For example, submitting
                    // "kotlin" shows "kotlin" in tv_title and hides the field before onSearch
                    // receives it.
                    findViewById<View>(R.id.edt_search).visibility = View.GONE
                    findViewById<View>(R.id.iv_clear).visibility = View.GONE
                    findViewById<View>(R.id.iv_search).visibility = View.VISIBLE
                    findViewById<View>(R.id.iv_search).clearFocus()
                    findViewById<View>(R.id.tv_title).visibility = View.VISIBLE
                    onSearch(searchString)
                    KeyboardUtils.hide(this@BaseSearchActivity)
                }
            }
            true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // iv_clear is visible only while the field has text: typing "a" shows it, and
                // deleting back to empty hides it.
                if (TextUtils.isEmpty(s)) {
                    findViewById<View>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        val searchButton = findViewById<ImageView>(R.id.iv_search)
        searchButton.setOnClickListener {
            // Returns to editing mode and also hides iv_filter. The previous query stays in the
            // field, so clear-button visibility is recomputed from it.
            findViewById<View>(R.id.tv_title).visibility = View.GONE
            findViewById<View>(R.id.iv_search).visibility = View.GONE
            findViewById<View>(R.id.iv_filter).visibility = View.GONE
            val editText = findViewById<EditText>(R.id.edt_search)
            if (TextUtils.isEmpty(editText.text.toString())) {
                findViewById<View>(R.id.iv_clear).visibility = View.GONE
            } else {
                findViewById<View>(R.id.iv_clear).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.edt_search).visibility = View.VISIBLE
            findViewById<View>(R.id.edt_search).requestFocus()
            onSearchOpened()
            KeyboardUtils.show(this@BaseSearchActivity)
        }
        val titleView = findViewById<TextView>(R.id.tv_title)
        // Does the same mode switch as the search icon, so tapping the shown query reopens it for
        // editing.
        titleView.setOnClickListener {
            findViewById<View>(R.id.tv_title).visibility = View.GONE
            findViewById<View>(R.id.iv_search).visibility = View.GONE
            findViewById<View>(R.id.iv_filter).visibility = View.GONE
            val editText = findViewById<EditText>(R.id.edt_search)
            if (TextUtils.isEmpty(editText.text.toString())) {
                findViewById<View>(R.id.iv_clear).visibility = View.GONE
            } else {
                findViewById<View>(R.id.iv_clear).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.edt_search).visibility = View.VISIBLE
            findViewById<View>(R.id.edt_search).requestFocus()
            onSearchOpened()
            KeyboardUtils.show(this@BaseSearchActivity)
        }
        // The screen starts in editing mode with the field focused, so the keyboard opens at once.
        KeyboardUtils.show(this)
    }

    fun toggleViewMode(needResetRecyclerView: Boolean) {
        if (this::toggleMenuItem.isInitialized) {
            // A missing preference reads as true, meaning cover view.
            val useCoverView = AppPreferences.getInstance(this).getBoolean("book_shelf_use_cover_view", true)
            // The label offers the mode not in effect after this call. With a stored true and no
            // reset, true != false picks use_list_view; with a reset, true != true picks
            // use_cover_view, matching the list view applied below.
            toggleMenuItem.setTitle(if (useCoverView != needResetRecyclerView) R.string.use_list_view else R.string.use_cover_view)
            if (needResetRecyclerView) {
                // The new mode is applied before it is stored, so each reset call flips the stored
                // flag once.
                resetRecyclerView(!useCoverView)
                AppPreferences.getInstance(this).putBoolean("book_shelf_use_cover_view", !useCoverView)
            }
        }
    }

    /**
     * Empty by default; toggleViewMode passes it the newly chosen mode.
     */
    open fun resetRecyclerView(useCoverView: Boolean) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item finishes the activity like the custom back button, but without hiding the
        // keyboard first.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
