/*
 * Shows a publication's table of contents and its saved bookmarks in two tabs, and returns the
 * chosen position to the caller. createIntent packs the publication and the book id, and onCreate
 * reads both back. The contents list is filled directly in onCreate, while bookmarks load from the
 * database in a coroutine. Deleting a bookmark from its row menu reloads the whole list by calling
 * loadBookmarks again. Picking an entry of either kind ends in finishWith.
 */
package com.lanredor.android.ui.reading

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.binding.BookmarkItemBinding
import com.lanredor.android.binding.OutlineContainerBinding
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.UiHelper
import java.text.DateFormat
import kotlinx.coroutines.launch
import org.readium.r2.shared.extensions.getPublication
import org.readium.r2.shared.extensions.putPublicationFrom
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.toLocator

/**
 * Table of contents and bookmarks of the reader's publication. The chosen entry goes back to the
 * reader as a "locator" extra with RESULT_OK.
 */
class R2OutlineActivity : AppCompatActivity() {

    private lateinit var binding: OutlineContainerBinding
    /**
     * Resolved on first use inside loadBookmarks, so the database is opened only after the
     * activity exists as a Context.
     */
    private val bookmarkDao by lazy { CantookDatabase.getDatabase(this).bookmarkDao() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OutlineContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val publication = intent.getPublication(this)
        title = publication.metadata.title

        // setup must run before addTab when the TabHost comes from a layout rather than from a
        // TabActivity.
        binding.tabHost.setup()
        binding.tabHost.addTab(binding.tabHost.newTabSpec("toc")
            .setIndicator(getString(R.string.table_of_contents)).setContent(R.id.toc_tab))
        binding.tabHost.addTab(binding.tabHost.newTabSpec("bookmarks")
            .setIndicator(getString(R.string.bookmarks)).setContent(R.id.bookmarks_tab))
        // Only two tabs are added, so the page list and landmarks panels stay hidden.
        binding.pagelistsTab.visibility = View.GONE
        binding.landmarksTab.visibility = View.GONE

        // Audiobooks often have no table of contents, so the reading order stands in for it.
        val toc = publication.tableOfContents.ifEmpty { publication.readingOrder }
        // An entry without a title shows its href. The labels are built from toc in the same
        // order, so a clicked position indexes toc directly.
        binding.tocList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, toc.map { it.title ?: it.href })
        binding.tocList.setOnItemClickListener { _, _, position, _ -> finishWith(toc[position].toLocator()) }

        // If the book id extra is missing, it reads as -1 and the bookmark query is run with that
        // value.
        loadBookmarks(intent.getLongExtra(EpubActivity.bookIdKey, -1))
    }

    private fun loadBookmarks(bookId: Long) {
        lifecycleScope.launch {
            val bookmarks = bookmarkDao.findByPublicationIdOrdered(bookId)
            // Each reload builds a new adapter and a new click listener over the fresh list, so
            // clicked positions stay aligned with the rows shown.
            binding.bookmarkList.adapter = BookmarkAdapter(bookmarks) { loadBookmarks(bookId) }
            binding.bookmarkList.setOnItemClickListener { _, _, position, _ ->
                finishWith(bookmarks[position].toLocator())
            }
        }
    }

    private fun finishWith(locator: Locator) {
        // The reader reads this back under the key locator.
        setResult(Activity.RESULT_OK, Intent().putExtra("locator", locator))
        finish()
    }

    private inner class BookmarkAdapter(bookmarks: List<Bookmark>, private val onDeleted: () -> Unit) :
        ArrayAdapter<Bookmark>(this, 0, bookmarks) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = BookmarkItemBinding.inflate(layoutInflater, parent, false)
            val bookmark = getItem(position)!!
            item.chapter.text = bookmark.title ?: bookmark.href
            // totalProgression is converted to Float for the helper.
            item.progression.text = UiHelper.formatProgression(bookmark.totalProgression.toFloat())
            // Uses the default locale's date and time style.
            item.timestamp.text = DateFormat.getDateTimeInstance().format(bookmark.created)
            item.overflow.setOnClickListener { anchor ->
                PopupMenu(context, anchor).apply {
                    menu.add(R.string.delete).setOnMenuItemClickListener {
                        // The delete runs in the activity's lifecycle scope, so it is cancelled if
                        // the activity is destroyed first. The reload runs only after the delete
                        // returns.
                        lifecycleScope.launch {
                            bookmarkDao.delete(bookmark)
                            onDeleted()
                        }
                        // Returning true marks the menu click as handled.
                        true
                    }
                }.show()
            }
            return item.root
        }
    }

    companion object {
        fun createIntent(activity: Activity, book: MPublication): Intent =
            Intent(activity, R2OutlineActivity::class.java).apply {
                putPublicationFrom(activity)
                // Stored as a Long so that getLongExtra in onCreate reads it back.
                putExtra(EpubActivity.bookIdKey, book.id.toLong())
            }
    }
}
