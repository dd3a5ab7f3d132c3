/*
 * Tests whether a given link shares the href of the captured link.
 */
package com.lanredor.android.utils

import org.readium.r2.shared.publication.Link

private class SameHrefMatcher(private val link: Link) : (Link) -> Boolean {
    override operator fun invoke(it: Link): Boolean =
        it.href == link.href
}
