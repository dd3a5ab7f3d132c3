// Stand-in for Readium's org.readium.r2.shared.util.Href (not served by any registry here): resolves
// a relative href against a base URL or path.
package org.readium.r2.shared.util

import java.net.URI
import java.net.URL

class Href(private val href: String, private val baseHref: String = "/") {

    /** The absolute URL or path of href. */
    val string: String
        get() {
            if (href.isBlank()) return baseHref
            return runCatching { URL(URL(baseHref), href).toString() }.getOrNull()
                ?: runCatching { URI(baseHref).resolve(URI(href)).toString() }.getOrNull()
                ?: href
        }
}
