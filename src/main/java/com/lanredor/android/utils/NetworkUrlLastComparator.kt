/*
 * Orders links so non-network hrefs come before network URLs, because Boolean false compares below
 * true.
 */
package com.lanredor.android.utils

import android.webkit.URLUtil
import org.readium.r2.shared.publication.Link

internal object NetworkUrlLastComparator : Comparator<Link> {
    override fun compare(link: Link, other: Link): Int =
        URLUtil.isNetworkUrl(link.href).compareTo(URLUtil.isNetworkUrl(other.href))
}
