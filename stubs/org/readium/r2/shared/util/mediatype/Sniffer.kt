// Stand-in for Readium's org.readium.r2.shared.util.mediatype SnifferContext and sniffers (not served by
// any registry here): known types from hints or content (ZIP entries, JSON, XML, PDF header).
package org.readium.r2.shared.util.mediatype

import android.util.Xml
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class SnifferContext internal constructor(
    mediaTypes: List<String>,
    fileExtensions: List<String>,
    private val file: File? = null,
    private val content: (() -> InputStream)? = null,
    /** True in the hints-only pass when a content pass follows. */
    internal val contentFollows: Boolean = false
) {
    val mediaTypes: List<MediaType> = mediaTypes.mapNotNull { MediaType.parse(it) }
    val fileExtensions: List<String> = fileExtensions.map { it.lowercase(Locale.ROOT) }

    fun hasFileExtension(vararg extensions: String): Boolean = extensions.any { it in fileExtensions }

    /** A hint is of one of [types], with at least its parameters. */
    fun hasMediaType(vararg types: MediaType): Boolean = mediaTypes.any { hint -> types.any { hint.isA(it) } }

    private fun open(): InputStream? = runCatching { file?.inputStream() ?: content?.invoke() }.getOrNull()

    /** Up to [max] first bytes of the content, null without content. */
    fun read(max: Int): ByteArray? = runCatching {
        open()?.use { input ->
            val buffer = ByteArray(max)
            var size = 0
            while (size < max) {
                val n = input.read(buffer, size, max - size)
                if (n < 0) break
                size += n
            }
            buffer.copyOf(size)
        }
    }.getOrNull()

    /** The first bytes as Latin-1, without a UTF-8 byte order mark or leading blanks. */
    private val head: String? by lazy { read(512)?.toString(Charsets.ISO_8859_1)?.removePrefix("\u00EF\u00BB\u00BF")?.trimStart() }

    fun startsWith(prefix: String): Boolean = head?.startsWith(prefix) == true

    /** The content as a JSON object, null if it is not one. */
    val json: JSONObject? by lazy {
        if (!startsWith("{")) return@lazy null
        val bytes = read(MAX_TEXT + 1)?.takeIf { it.size <= MAX_TEXT } ?: return@lazy null
        runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrNull()
    }

    /** Namespace and local name of the XML root element. */
    val xmlRoot: Pair<String, String>? by lazy {
        if (!startsWith("<")) return@lazy null
        runCatching {
            open()?.use { input ->
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
                parser.setInput(input, null)
                while (parser.next() != XmlPullParser.START_TAG) Unit
                parser.namespace to parser.name
            }
        }.getOrNull()
    }

    /** Names of the ZIP entries, null if the content is not a ZIP. */
    val zipEntries: Set<String>? by lazy {
        if (!startsWith("PK\u0003\u0004")) return@lazy null
        runCatching {
            file?.let { f -> ZipFile(f).use { zip -> zip.entries().asSequence().map { it.name }.toSet() } }
                ?: open()?.use { input ->
                    val zip = ZipInputStream(input)
                    generateSequence { zip.nextEntry }.map { it.name }.toSet()
                }
        }.getOrNull()
    }

    fun zipEntry(name: String): ByteArray? {
        if (zipEntries?.contains(name) != true) return null
        return runCatching {
            file?.let { f -> ZipFile(f).use { zip -> zip.getInputStream(zip.getEntry(name)).use { it.readBytes() } } }
                ?: open()?.use { input ->
                    val zip = ZipInputStream(input)
                    generateSequence { zip.nextEntry }.firstOrNull { it.name == name }?.let { zip.readBytes() }
                }
        }.getOrNull()
    }

    private companion object {
        const val MAX_TEXT = 5 * 1024 * 1024
    }
}

private const val ATOM = "http://www.w3.org/2005/Atom"
private val OPDS_AUTHENTICATION_ALIAS = MediaType.parse("application/vnd.opds.authentication.v1.0+json")!!

/**
 * Unlike Readium's default sniffer list, this one has no HTML or bitmap image sniffer. HTML or
 * image content without a matching hint is never resolved to those types; at most, XHTML may come
 * out as plain XML.
 */
internal val defaultSniffers: List<suspend (SnifferContext) -> MediaType?> = listOf(
    ::sniffOpds, ::sniffLcpLicense, ::sniffAcsm, ::sniffEpub, ::sniffRwpm, ::sniffLpf, ::sniffArchive, ::sniffPdf,
    ::sniffGeneric
)

private suspend fun sniffOpds(c: SnifferContext): MediaType? {
    when {
        c.hasMediaType(MediaType.OPDS1_ENTRY) -> return MediaType.OPDS1_ENTRY
        c.hasMediaType(MediaType.OPDS1) -> return MediaType.OPDS1
        c.hasMediaType(MediaType.OPDS2) -> return MediaType.OPDS2
        c.hasMediaType(MediaType.OPDS2_PUBLICATION) -> return MediaType.OPDS2_PUBLICATION
        c.hasMediaType(MediaType.OPDS_AUTHENTICATION, OPDS_AUTHENTICATION_ALIAS) -> return MediaType.OPDS_AUTHENTICATION
    }
    c.xmlRoot?.takeIf { it.first == ATOM }?.let { (_, name) ->
        if (name == "feed") return MediaType.OPDS1
        if (name == "entry") return MediaType.OPDS1_ENTRY
    }
    val json = c.json ?: return null
    return when {
        json.has("authentication") && (json.has("id") || json.has("title")) -> MediaType.OPDS_AUTHENTICATION
        !json.has("metadata") || json.has("readingOrder") -> null
        listOf("navigation", "publications", "groups", "facets").any { json.has(it) } -> MediaType.OPDS2
        json.optJSONArray("links").rels().any { it.startsWith("http://opds-spec.org/acquisition") } -> MediaType.OPDS2_PUBLICATION
        else -> null
    }
}

private suspend fun sniffLcpLicense(c: SnifferContext): MediaType? {
    if (c.hasFileExtension("lcpl") || c.hasMediaType(MediaType.LCP_LICENSE_DOCUMENT)) return MediaType.LCP_LICENSE_DOCUMENT
    val json = c.json ?: return null
    return MediaType.LCP_LICENSE_DOCUMENT.takeIf { listOf("id", "issued", "provider", "encryption").all { json.has(it) } }
}

private suspend fun sniffAcsm(c: SnifferContext): MediaType? {
    if (c.hasFileExtension("acsm") || c.hasMediaType(MediaType.ACSM)) return MediaType.ACSM
    return MediaType.ACSM.takeIf { c.xmlRoot?.second == "fulfillmentToken" }
}

private suspend fun sniffEpub(c: SnifferContext): MediaType? {
    if (c.hasFileExtension("epub") || c.hasMediaType(MediaType.EPUB)) return MediaType.EPUB
    val mimetype = c.zipEntry("mimetype")?.toString(Charsets.US_ASCII)?.trim()
    return MediaType.EPUB.takeIf { mimetype == "application/epub+zip" }
}

private suspend fun sniffRwpm(c: SnifferContext): MediaType? {
    val hinted = listOf(
        MediaType.READIUM_AUDIOBOOK to "audiobook", MediaType.READIUM_AUDIOBOOK_MANIFEST to null,
        MediaType.READIUM_WEBPUB to "webpub", MediaType.READIUM_WEBPUB_MANIFEST to null,
        MediaType.DIVINA to "divina", MediaType.DIVINA_MANIFEST to null,
        MediaType.LCP_PROTECTED_AUDIOBOOK to "lcpa", MediaType.LCP_PROTECTED_PDF to "lcpdf"
    )
    hinted.firstOrNull { (type, ext) -> c.hasMediaType(type) || (ext != null && c.hasFileExtension(ext)) }
        ?.let { return it.first }

    c.json?.takeIf { it.has("metadata") && it.has("readingOrder") }?.let { manifest ->
        return when (manifest.kind()) {
            Kind.AUDIO -> MediaType.READIUM_AUDIOBOOK_MANIFEST
            Kind.IMAGE -> MediaType.DIVINA_MANIFEST
            else -> MediaType.READIUM_WEBPUB_MANIFEST
        }
    }
    val manifest = c.zipEntry("manifest.json")
        ?.let { runCatching { JSONObject(String(it, Charsets.UTF_8)) }.getOrNull() }
        ?: return null
    val protected = c.zipEntries?.contains("license.lcpl") == true
    return when (manifest.kind()) {
        Kind.AUDIO -> if (protected) MediaType.LCP_PROTECTED_AUDIOBOOK else MediaType.READIUM_AUDIOBOOK
        Kind.IMAGE -> MediaType.DIVINA
        Kind.PDF -> if (protected) MediaType.LCP_PROTECTED_PDF else MediaType.READIUM_WEBPUB
        else -> MediaType.READIUM_WEBPUB
    }
}

private enum class Kind { AUDIO, IMAGE, PDF, OTHER }

private fun JSONObject.kind(): Kind {
    if (optJSONObject("metadata")?.optString("@type") == "http://schema.org/Audiobook") return Kind.AUDIO
    val order = optJSONArray("readingOrder") ?: return Kind.OTHER
    val types = (0 until order.length()).map { order.optJSONObject(it)?.optString("type").orEmpty() }
    return when {
        types.isEmpty() -> Kind.OTHER
        types.all { it.startsWith("audio/") } -> Kind.AUDIO
        types.all { it.startsWith("image/") } -> Kind.IMAGE
        types.all { it == "application/pdf" } -> Kind.PDF
        else -> Kind.OTHER
    }
}

private fun JSONArray?.rels(): List<String> {
    this ?: return emptyList()
    return (0 until length()).flatMap { i ->
        when (val rel = optJSONObject(i)?.opt("rel")) {
            is String -> listOf(rel)
            is JSONArray -> (0 until rel.length()).map { rel.optString(it) }
            else -> emptyList()
        }
    }
}

private suspend fun sniffLpf(c: SnifferContext): MediaType? {
    if (c.hasFileExtension("lpf") || c.hasMediaType(MediaType.LPF)) return MediaType.LPF
    return MediaType.LPF.takeIf { c.zipEntries?.contains("publication.json") == true }
}

private val imageExtensions = setOf("bmp", "dib", "gif", "jif", "jfi", "jfif", "jpg", "jpeg", "png", "tif", "tiff", "webp", "avif")
private val audioExtensions = setOf("aac", "aiff", "alac", "flac", "m4a", "m4b", "mp3", "ogg", "oga", "mogg", "opus", "wav", "webm")
private val ignoredExtensions = setOf("xml", "txt", "asx", "bio", "m3u", "m3u8", "pla", "pls", "smil", "vlc", "wpl", "xspf", "zpl")

private suspend fun sniffArchive(c: SnifferContext): MediaType? {
    if (c.hasFileExtension("cbz") || c.hasMediaType(MediaType.CBZ, MediaType.parse("application/x-cbz")!!)) return MediaType.CBZ
    if (c.hasFileExtension("zab") || c.hasMediaType(MediaType.ZAB)) return MediaType.ZAB
    val extensions = (c.zipEntries ?: return null)
        .map { it.substringAfterLast('/') }
        .filter { it.isNotEmpty() && !it.startsWith(".") && !it.startsWith("__MACOSX") }
        .map { it.substringAfterLast('.', "").lowercase(Locale.ROOT) }
        .filter { it !in ignoredExtensions }
    return when {
        extensions.isEmpty() -> null
        extensions.all { it in imageExtensions } -> MediaType.CBZ
        extensions.all { it in audioExtensions } -> MediaType.ZAB
        else -> null
    }
}

private suspend fun sniffPdf(c: SnifferContext): MediaType? =
    MediaType.PDF.takeIf { c.hasFileExtension("pdf") || c.hasMediaType(MediaType.PDF) || c.startsWith("%PDF-") }

/** Plain JSON or XML, decided only once the specific types had a chance on the content. */
private suspend fun sniffGeneric(c: SnifferContext): MediaType? {
    if (c.contentFollows) return null
    return when {
        c.hasMediaType(MediaType.JSON) || c.json != null -> MediaType.JSON
        c.hasMediaType(MediaType.XML, MediaType.parse("text/xml")!!) || c.xmlRoot != null -> MediaType.XML
        else -> null
    }
}
