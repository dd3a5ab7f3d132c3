// Stand-in for Readium's org.readium.r2.shared.util.URITemplate (not served by any registry here): the
// variables of a template such as "/search{?query,page}" or "/s/{searchTerms}", and its expansion.
package org.readium.r2.shared.util

import java.net.URLEncoder

class URITemplate(val uri: String) {

    private val expression = Regex("""\{([?&]?)([^}]+)\}""")

    /** The variable names, in order of appearance. */
    val parameters: List<String>
        get() = expression.findAll(uri)
            .flatMap { it.groupValues[2].split(",").asSequence() }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .toList()

    /** Fills the variables from [parameters]; missing ones are left out. */
    fun expand(parameters: Map<String, String>): String =
        expression.replace(uri) { match ->
            val operator = match.groupValues[1]
            val names = match.groupValues[2].split(",").map { it.trim() }.filter { parameters.containsKey(it) }
            if (operator.isEmpty()) {
                names.joinToString(",") { encode(parameters.getValue(it)) }
            } else if (names.isEmpty()) {
                ""
            } else {
                val separator = if (operator == "?" && !uri.substring(0, match.range.first).contains('?')) "?" else "&"
                separator + names.joinToString("&") { "$it=${encode(parameters.getValue(it))}" }
            }
        }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
