/*
 * Tests the Android extension helpers under Robolectric: joining and hex or size formatting, date
 * formatting and parsing, function composition, cursor reading, transaction rollback, dp and pixel
 * conversion, bundle merging, inflating into a parent, and fragment argument delegates with their
 * defaults.
 */
package app.ext.android

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.lanredor.android.utils.delegates.arg
import com.lanredor.android.utils.delegates.booleanArg
import com.lanredor.android.utils.delegates.intArg
import com.lanredor.android.utils.delegates.withArgs
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ExtHelpersTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun formatsCollectionsBytesSizesAndDatesForDisplay() {
        assertEquals("1,2,3", listOf(1, 2, 3).join())
        assertEquals("a=1;b=2", mapOf("a" to 1, "b" to 2).joinEntriesWith(";"))
        assertEquals("", emptyArray<String>().joinArray())
        assertEquals(listOf(0, 1, 2), 0.prependItem(listOf(1, 2)))
        assertEquals(listOf(1), listOf(1, 2).dropLast())
        assertEquals("00ff10", byteArrayOf(0, -1, 16).toHexString())
        assertEquals("512B" to "1.5 KB", 512L.formatSize() to 1536L.formatSize())
        // The default zone is set to UTC so that 86,400,000 ms formats as exactly one day after
        // the epoch; it is not restored afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("1970-01-02 00:00:00", Date(86_400_000).format())
        // Only the leading date is parsed, and the trailing text is ignored.
        assertEquals(86_400_000L, parseDate("1970-01-02 00:00:00 trailing").time)
        val half = { x: Int -> x / 2 }
        // andThen applies half first (6 / 2 + 1 = 4), while compose applies the lambda first ((6 +
        // 1) / 2 = 3 in integer division).
        assertEquals(4 to 3, (half andThen { it + 1 })(6) to (half compose { x: Int -> x + 1 })(6))
    }

    @Test
    fun readsCursorRowsAndRollsBackAFailedTransaction() {
        // A null factory gives an in-memory database, so every run starts with no table.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE books (title TEXT, pages INTEGER, done INTEGER)")
        db.transaction {
            execSQL("INSERT INTO books VALUES (?, ?, ?)", arrayOf("One", 10, 1))
            execSQL("INSERT INTO books VALUES (?, ?, ?)", arrayOf("Two", 20, 0))
        }
        // The block throws after its insert, and runCatching swallows the error; the row list
        // below shows that Three was rolled back while the first transaction's two rows stayed.
        runCatching {
            db.transaction {
                execSQL("INSERT INTO books VALUES (?, ?, ?)", arrayOf("Three", 30, 0))
                error("disk full")
            }
        }
        val rows = db.rawQuery("SELECT * FROM books", null)
            .toListClosing { Triple(getString("title"), getInt("pages"), getBoolean("done")) }
        assertEquals(listOf(Triple("One", 10, true), Triple("Two", 20, false)), rows)
        // A null cursor gives an empty list instead of throwing.
        assertEquals(emptyList<String>(), (null as android.database.Cursor?).toList { getString("title") })
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun convertsBetweenDpAndPixelsAndBuildsBundlesAndViews() {
        // xhdpi is density 2, so 10 dp is 20 px and 20 px is 10 dp.
        assertEquals(20 to 10, app.dpToPx(10) to app.pxToDp(20))
        // The block's value replaces the copied bundle's value for the same key, and the other
        // keys are kept.
        val bundle = buildBundleFrom(Bundle().apply { putString("a", "old"); putInt("b", 1) }) { putString("a", "new") }
        assertEquals("new" to 1, bundle.getString("a") to bundle.getInt("b"))
        val parent = FrameLayout(app)
        val view = app.inflateViewWithParent(android.R.layout.simple_list_item_1, parent)
        // The call returns the parent itself, with the inflated item attached as its only child.
        assertTrue(view === parent && parent.childCount == 1)
        assertEquals(20, parent.dpToPixels(10))
    }

    /**
     * Each property reads the fragment's arguments; the second test sets the first two under the
     * property names shown and count.
     */
    class Args : Fragment() {
        val shown by booleanArg(true)
        val count by intArg(7)
        val name: String by arg("name", "none")
    }

    @Test
    fun fragmentArgumentsFallBackToTheDefaultOfAMissingKey() {
        // A bundle holding only an unrelated key leaves every delegate on its default.
        val args = Args().withArgs { putString("other", "x") }
        assertEquals(Triple(true, 7, "none"), Triple(args.shown, args.count, args.name))
        assertEquals(Triple(false, 2, "set"), Args().withArgs { putBoolean("shown", false); putInt("count", 2); putString("name", "set") }
            .run { Triple(shown, count, name) })
    }
}
