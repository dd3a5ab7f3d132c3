/*
 * Covers how a shelf tap turns a library book into an intent. The activity is chosen by media
 * type, the intent carries the reader's extras, and no intent is returned when opening is refused,
 * with a toast giving the reason. The first test stores a location for the audiobook first, so the
 * player intent must carry it. The second test builds one EPUB whose expiry lies a minute in the
 * past and another that contains a licence file, and expects null and an explanatory toast for
 * each.
 */
package com.lanredor.android.utils

import android.content.Intent
import com.lanredor.android.R
import com.lanredor.android.TestBooks
import com.lanredor.android.TestBooks.Companion.add
import com.lanredor.android.TestBooks.Companion.idleUntil
import com.lanredor.android.TestBooks.Companion.openFromShelf
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.audiobook.AudioBookPlayActivity
import com.lanredor.android.ui.pdf.PdfActivity
import com.lanredor.android.ui.reading.EpubActivity
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookOpenUtilitiesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns null when the book must not be opened.
     */
    private fun open(book: MPublication): Intent? = openFromShelf(book)

    @Test
    fun opensEachBookInTheReaderOfItsMediaTypeAtTheSavedPosition() {
        val books = TestBooks(tmp.root)
        val epub = add(books.epub(), MediaType.EPUB.toString())
        val pdf = add(books.pdf(), MediaType.PDF.toString())
        val audio = add(books.audiobook(), MediaType.READIUM_AUDIOBOOK_MANIFEST.toString())
        // Halfway through the second track; the player intent must carry exactly this href and
        // progression.
        val saved = Locator(href = "t2.mp3", type = "audio/mpeg", title = "Part Two", locations = Locator.Locations(progression = 0.5))
        // The suspending DAO call is launched on the main scope, and idleUntil drives the looper
        // until the job completes.
        val saving = MainScope().launch { CantookDatabase.getDatabase(app).publicationDao().setCurrentLocation(audio.id, saved) }
        idleUntil { saving.isCompleted }

        val reader = open(epub)!!
        assertEquals(EpubActivity::class.java.name, reader.component!!.className)
        // The EPUB intent must carry the book id as a Long, the name "book", and a non-null base
        // URL.
        assertEquals(epub.id.toLong(), reader.getLongExtra(EpubActivity.bookIdKey, -1))
        assertEquals("book", reader.getStringExtra(EpubActivity.epubNameKey))
        assertNotNull(reader.getStringExtra(EpubActivity.baseUrlKey))

        assertEquals(PdfActivity::class.java.name, open(pdf)!!.component!!.className)

        val player = open(audio)!!
        assertEquals(AudioBookPlayActivity::class.java.name, player.component!!.className)
        val locator = player.getParcelableExtra<Locator>("locator")!!
        assertEquals("t2.mp3" to 0.5, locator.href to locator.locations.progression)
    }

    @Test
    fun anExpiredOrLicenceRestrictedBookShowsWhyAndDoesNotOpen() {
        val books = TestBooks(tmp.root)
        // An expiry 60 000 ms before now makes the book count as expired without any waiting.
        val expired = add(books.epub("old.epub"), MediaType.EPUB.toString(), expires = Date(System.currentTimeMillis() - 60_000))
        assertNull(open(expired))
        assertEquals(app.getString(R.string.book_has_expired), ShadowToast.getTextOfLatestToast())

        // Clears the last toast so the next check cannot pass on the expired-book message.
        ShadowToast.reset()
        val lcpl = """{"id":"lic-1","issued":"2020-01-01T00:00:00Z","provider":"http://127.0.0.1/provider",
            "encryption":{"profile":"http://readium.org/lcp/basic-profile"},"rights":{"end":"2021-01-01T00:00:00Z"}}"""
        // The licence file inside the EPUB makes it LCP-protected, and its rights have ended, so
        // opening must fail with a message naming the licence end.
        val locked = add(books.epub("locked.epub", "META-INF/license.lcpl" to lcpl), MediaType.EPUB.toString())
        assertNull(open(locked))
        // The toast text is also the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("The licence expired on"))
    }
}
