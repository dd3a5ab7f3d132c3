// Stand-in for Readium's org.readium.r2.lcp.license.model.components.Link (not served by any
// registry here): a link of an LCP licence document.
package org.readium.r2.lcp.license.model.components

data class Link(val href: String, val type: String? = null, val title: String? = null)
