package com.lanredor.android.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiHelperTest {
    @Test
    fun progressionIsShownAsAWholePercentage() {
        // The readers pass a locator's total progression, which may be missing; the bookshelf a stored one.
        assertEquals("43%", UiHelper.formatProgression(0.4321f))
        assertEquals("100%", UiHelper.formatProgression(1f))
        assertEquals("0%", UiHelper.formatProgression(null))
    }
}
