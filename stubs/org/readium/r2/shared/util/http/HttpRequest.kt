// Stand-in for Readium's org.readium.r2.shared.util.http.HttpRequest (not served by any registry here):
// URL, method, headers and body of a request, with a builder.
package org.readium.r2.shared.util.http

import java.net.URLEncoder

class HttpRequest(
    val url: String,
    val method: Method = Method.GET,
    val headers: Map<String, String> = emptyMap(),
    val body: ByteArray? = null
) {

    enum class Method { DELETE, GET, HEAD, PATCH, POST, PUT }

    fun buildUpon(): Builder = Builder(url, method, headers.toMutableMap(), body)

    override fun toString(): String = "HttpRequest(${method.name} $url)"

    companion object {
        operator fun invoke(url: String, build: Builder.() -> Unit): HttpRequest = Builder(url).apply(build).build()
    }

    class Builder(
        val url: String,
        var method: Method = Method.GET,
        private val headers: MutableMap<String, String> = mutableMapOf(),
        private var body: ByteArray? = null
    ) {
        fun setHeader(name: String, value: String): Builder = apply { headers[name] = value }

        /** A POST of [formData] as application/x-www-form-urlencoded; null values are left out. */
        fun setPostForm(formData: Map<String, String?>): Builder = apply {
            method = Method.POST
            setHeader("Content-Type", "application/x-www-form-urlencoded")
            body = formData.entries
                .filter { it.value != null }
                .joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
                .toByteArray()
        }

        /** `from..-1L` asks for everything from `from`. */
        fun setRange(range: LongRange): Builder = apply {
            val end = if (range.last >= range.first) range.last.toString() else ""
            setHeader("Range", "bytes=${range.first.coerceAtLeast(0)}-$end")
        }

        fun build(): HttpRequest = HttpRequest(url, method, headers.toMap(), body)
    }
}
