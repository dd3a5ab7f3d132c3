/*
 * Checks that showShortToast on a context shows the given text, which is read back from
 * Robolectric's record of the latest toast.
 */
package app.ext.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastsTest {
    @Test
    fun showsTheMessageAsAToast() {
        RuntimeEnvironment.getApplication().showShortToast("Book imported")
        assertEquals("Book imported", ShadowToast.getTextOfLatestToast())
    }
}
