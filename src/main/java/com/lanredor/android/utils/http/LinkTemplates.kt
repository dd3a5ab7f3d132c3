/*
 * Lists the variable names found in an LCP link's href URI template.
 */
package com.lanredor.android.utils.http

import org.readium.r2.lcp.license.model.components.Link
import org.readium.r2.shared.util.URITemplate

val Link.templateParameters: List<String>
    get() = URITemplate(href).parameters
