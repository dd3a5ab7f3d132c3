package com.lanredor.android.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class TimeFormatterTest {
    @Test
    fun onlyAPastExpiryDateIsExpired() {
        // Opening a book is refused when this says expired; a book without an expiry date never is.
        val now = System.currentTimeMillis()
        assertTrue(TimeFormatter.isExpired(Date(now - 60_000)))
        assertFalse(TimeFormatter.isExpired(Date(now + 86_400_000)))
        assertFalse(TimeFormatter.isExpired(null))
    }
}
