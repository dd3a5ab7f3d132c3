// Stand-in for Readium's org.readium.r2.lcp LcpLicense, its licence document and the
// Publication.lcpLicense extension (not served by any registry here). The licence document is read
// from a .lcpl file or from the licence packaged in a publication; its dates only choose the
// refusal. No licence is ever opened, so a publication has no LcpLicense.
package org.readium.r2.lcp

import org.json.JSONObject
import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import java.io.File
import java.util.Date
import java.util.zip.ZipFile

interface LcpLicense {
    val license: LicenseDocument
    val canRenewLoan: Boolean
    suspend fun renewLoan(): Try<Date?, LcpException>
    val canReturnPublication: Boolean
    suspend fun returnPublication(): Try<Unit, LcpException>
}

class LicenseDocument(val json: JSONObject) {

    class Rights(val start: Date?, val end: Date?)

    val rights: Rights = json.optJSONObject("rights").let {
        Rights(it?.optNullableString("start")?.iso8601ToDate(), it?.optNullableString("end")?.iso8601ToDate())
    }

    companion object {
        /** Null unless [bytes] are a licence document (JSON with a provider and encryption). */
        fun parse(bytes: ByteArray): LicenseDocument? =
            runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrNull()
                ?.takeIf { it.has("provider") && it.has("encryption") }
                ?.let { LicenseDocument(it) }

        /** The licence of [file]: a licence document itself, or one packaged in a ZIP publication. */
        fun read(file: File): LicenseDocument? {
            if (!file.isFile) return null
            if (file.inputStream().use { it.read() } == '{'.code) return parse(file.readBytes())
            return runCatching {
                ZipFile(file).use { zip ->
                    val entry = zip.getEntry("META-INF/license.lcpl") ?: zip.getEntry("license.lcpl")
                    entry?.let { parse(zip.getInputStream(it).use { s -> s.readBytes() }) }
                }
            }.getOrNull()
        }
    }
}

val Publication.lcpLicense: LcpLicense? get() = null
