// Stand-in for Readium's org.readium.r2.shared.util.mediatype.MediaType (not served by any registry here):
// a MIME type with parameters, the known types, and sniffing of hints, a file or a content Uri.
package org.readium.r2.shared.util.mediatype

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaType private constructor(
    val type: String,
    val subtype: String,
    val parameters: Map<String, String>
) {

    /** The canonical MIME string, e.g. "application/atom+xml;profile=opds-catalog". */
    override fun toString(): String =
        "$type/$subtype" + parameters.toSortedMap().entries.joinToString("") { ";${it.key}=${it.value}" }

    override fun equals(other: Any?): Boolean =
        other is MediaType && type == other.type && subtype == other.subtype && parameters == other.parameters

    override fun hashCode(): Int = toString().hashCode()

    /**
     * Same type and subtype ("*" matches any), and the parameters of one are all found, with the same
     * values, in the other: "application/atom+xml;profile=opds-catalog;kind=acquisition" matches OPDS1.
     */
    fun matches(other: MediaType?): Boolean {
        other ?: return false
        if (type != "*" && other.type != "*" && type != other.type) return false
        if (subtype != "*" && other.subtype != "*" && subtype != other.subtype) return false
        return parameters.isIn(other.parameters) || other.parameters.isIn(parameters)
    }

    fun matches(other: String?): Boolean = matches(other?.let { parse(it) })

    fun matchesAny(vararg others: MediaType): Boolean = others.any { matches(it) }

    /** True when this is of [known] type and has at least its parameters. */
    internal fun isA(known: MediaType): Boolean =
        type == known.type && subtype == known.subtype && known.parameters.isIn(parameters)

    val isJson: Boolean get() = subtype == "json" || subtype.endsWith("+json")
    val isHtml: Boolean get() = matchesAny(HTML, XHTML)
    val isOpds: Boolean get() = matchesAny(OPDS1, OPDS1_ENTRY, OPDS2, OPDS2_PUBLICATION, OPDS_AUTHENTICATION)
    val isRwpm: Boolean get() = matchesAny(READIUM_AUDIOBOOK_MANIFEST, DIVINA_MANIFEST, READIUM_WEBPUB_MANIFEST)
    val isPublication: Boolean
        get() = isRwpm || matchesAny(
            READIUM_AUDIOBOOK, READIUM_WEBPUB, DIVINA, EPUB, PDF, CBZ, ZAB, LPF,
            LCP_PROTECTED_AUDIOBOOK, LCP_PROTECTED_PDF
        )

    /** The usual file extension of a known type. */
    val fileExtension: String? get() = known.firstOrNull { it.first == this }?.second

    /** The known type this one stands for, or itself. */
    suspend fun canonicalMediaType(): MediaType = of(mediaTypes = listOf(toString())) ?: this

    companion object {

        fun parse(string: String): MediaType? {
            val parts = string.split(';').map { it.trim() }
            val types = parts.first().lowercase(Locale.ROOT).split('/')
            if (types.size != 2 || types.any { it.isEmpty() }) return null
            val parameters = parts.drop(1)
                .mapNotNull { p ->
                    val i = p.indexOf('=').takeIf { it > 0 } ?: return@mapNotNull null
                    p.substring(0, i).trim().lowercase(Locale.ROOT) to p.substring(i + 1).trim().trim('"')
                }
                .toMap()
            return MediaType(types[0], types[1], parameters)
        }

        private fun create(string: String): MediaType = parse(string)!!

        val ACSM = create("application/vnd.adobe.adept+xml")
        val BINARY = create("application/octet-stream")
        val CBZ = create("application/vnd.comicbook+zip")
        val DIVINA = create("application/divina+zip")
        internal val DIVINA_MANIFEST = create("application/divina+json")
        val EPUB = create("application/epub+zip")
        internal val HTML = create("text/html")
        val JSON = create("application/json")
        val LCP_LICENSE_DOCUMENT = create("application/vnd.readium.lcp.license.v1.0+json")
        val LCP_PROTECTED_AUDIOBOOK = create("application/audiobook+lcp")
        val LCP_PROTECTED_PDF = create("application/pdf+lcp")
        val LPF = create("application/lpf+zip")
        val OPDS1 = create("application/atom+xml;profile=opds-catalog")
        val OPDS1_ENTRY = create("application/atom+xml;type=entry;profile=opds-catalog")
        val OPDS2 = create("application/opds+json")
        val OPDS2_PUBLICATION = create("application/opds-publication+json")
        val OPDS_AUTHENTICATION = create("application/opds-authentication+json")
        val PDF = create("application/pdf")
        val READIUM_AUDIOBOOK = create("application/audiobook+zip")
        val READIUM_AUDIOBOOK_MANIFEST = create("application/audiobook+json")
        val READIUM_WEBPUB = create("application/webpub+zip")
        val READIUM_WEBPUB_MANIFEST = create("application/webpub+json")
        internal val XHTML = create("application/xhtml+xml")
        val XML = create("application/xml")
        val ZAB = create("application/x.readium.zab+zip")

        private val known: List<Pair<MediaType, String?>> = listOf(
            ACSM to "acsm", CBZ to "cbz", DIVINA to "divina", DIVINA_MANIFEST to "json", EPUB to "epub",
            HTML to "html", JSON to "json", LCP_LICENSE_DOCUMENT to "lcpl", LCP_PROTECTED_AUDIOBOOK to "lcpa",
            LCP_PROTECTED_PDF to "lcpdf", LPF to "lpf", OPDS1 to "atom", OPDS1_ENTRY to "atom", OPDS2 to "json",
            OPDS2_PUBLICATION to "json", OPDS_AUTHENTICATION to "json", PDF to "pdf",
            READIUM_AUDIOBOOK to "audiobook", READIUM_AUDIOBOOK_MANIFEST to "json", READIUM_WEBPUB to "webpub",
            READIUM_WEBPUB_MANIFEST to "json", XHTML to "xhtml", XML to "xml", ZAB to "zab", BINARY to null
        )

        /** The default sniffers, most specific first. */
        val sniffers: List<suspend (SnifferContext) -> MediaType?> = defaultSniffers

        /**
         * Resolves the hints ([mediaTypes], [fileExtensions]) and, when given, the [content] into a
         * known type: hints are tried first, then the content. Falls back to the first parseable hint.
         */
        suspend fun of(
            mediaTypes: List<String> = emptyList(),
            fileExtensions: List<String> = emptyList(),
            sniffers: List<suspend (SnifferContext) -> MediaType?> = MediaType.sniffers,
            file: File? = null,
            content: (() -> InputStream)? = null
        ): MediaType? = withContext(Dispatchers.IO) {
            val light = SnifferContext(mediaTypes, fileExtensions, contentFollows = file != null || content != null)
            for (sniffer in sniffers) sniffer(light)?.let { return@withContext it }
            if (file != null || content != null) {
                val heavy = SnifferContext(mediaTypes, fileExtensions, file, content)
                for (sniffer in sniffers) sniffer(heavy)?.let { return@withContext it }
            }
            // Readium next tries the system-wide registrations (Android's MimeTypeMap for the
            // hinted extensions) before this last resort, but this stub does not. An unknown
            // extension with no parseable media type hint therefore gives null.
            mediaTypes.firstNotNullOfOrNull { parse(it) }
        }

        suspend fun ofFile(file: File, mediaType: String? = null): MediaType? =
            of(listOfNotNull(mediaType), listOf(file.extension).filter { it.isNotEmpty() }, file = file)

        suspend fun ofFile(path: String, mediaType: String? = null): MediaType? = ofFile(File(path), mediaType)

        suspend fun ofUri(uri: Uri, contentResolver: ContentResolver): MediaType? {
            val name = withContext(Dispatchers.IO) {
                runCatching {
                    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                        if (it.moveToFirst()) it.getString(0) else null
                    }
                }.getOrNull() ?: uri.lastPathSegment
            }
            val extension = name?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            return of(
                listOfNotNull(contentResolver.getType(uri)),
                listOfNotNull(extension),
                content = { contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString()) }
            )
        }
    }
}

private fun Map<String, String>.isIn(other: Map<String, String>): Boolean = all { other[it.key] == it.value }
