// Stand-in for Readium's org.readium.r2.streamer.Streamer (not served by any registry here): opens a
// publication file. EPUB (container.xml, OPF metadata, spine, manifest, cover, nav document or NCX
// table of contents), PDF (read with Apache PDFBox: one reading-order item, its number of pages,
// titled after its document information's title, else after the file), a Readium Web Publication or
// audiobook manifest (JSON; remote resources read through the HTTP client) or such a package (ZIP with
// manifest.json). Resources are read from the file on demand. A ZIP carrying a licence or encrypted
// resources opens restricted, with the protection error of the content protection that claims it, else
// Forbidden.
package org.readium.r2.streamer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.json.JSONObject
import org.readium.r2.opds.attr
import org.readium.r2.opds.child
import org.readium.r2.opds.children
import org.readium.r2.opds.descendants
import org.readium.r2.opds.parseXml
import org.readium.r2.opds.text
import org.readium.r2.shared.UserException
import org.readium.r2.shared.extensions.iso8601ToDate
import org.readium.r2.shared.fetcher.BytesResource
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.Publication.OpeningException
import org.readium.r2.shared.publication.Subject
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.util.Href
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.shared.publication.asset.FileAsset
import org.w3c.dom.Element
import java.io.File
import java.io.FileNotFoundException
import java.net.URI
import java.util.zip.ZipFile

class Streamer(
    context: Context,
    private val contentProtections: List<ContentProtection> = emptyList(),
    private val httpClient: HttpClient? = null
) {

    /**
     * allowUserInteraction is ignored here and there is no credentials parameter. Readium's
     * Streamer passes both to its content protections, so a protection can ask the user for a
     * passphrase or unlock the file.
     */
    suspend fun open(asset: FileAsset, allowUserInteraction: Boolean = false): Try<Publication, OpeningException> {
        val file = asset.file
        if (!file.isFile) return Try.failure(OpeningException.NotFound())
        val mediaType = asset.mediaType()
        return withContext(Dispatchers.IO) {
            try {
                // CBZ and ZAB files fall through to UnsupportedFormat in this stub, while
                // Readium's Streamer opens them with its image and audio parsers.
                Try.success(
                    when {
                        mediaType == MediaType.EPUB -> openEpub(file)
                        mediaType == MediaType.PDF -> openPdf(file)
                        mediaType.isRwpm -> openManifest(file, mediaType)
                        mediaType.matchesAny(
                            MediaType.READIUM_WEBPUB, MediaType.READIUM_AUDIOBOOK, MediaType.LCP_PROTECTED_AUDIOBOOK,
                            MediaType.LCP_PROTECTED_PDF, MediaType.DIVINA
                        ) -> openPackage(file, mediaType)
                        else -> return@withContext Try.failure(OpeningException.UnsupportedFormat())
                    }
                )
            } catch (e: Exception) {
                Try.failure(OpeningException.ParsingFailed(e))
            }
        }
    }

    // ZIP packages

    private fun ZipFile.bytes(path: String): ByteArray? =
        getEntry(path.removePrefix("/"))?.let { e -> getInputStream(e).use { it.readBytes() } }

    /** Reads a link's resource from the ZIP [file]; hrefs are absolute paths within it. */
    private fun zipResource(file: File): (Link) -> Resource = { link ->
        BytesResource {
            ZipFile(file).use { it.bytes(link.href.substringBefore('#')) ?: throw FileNotFoundException(link.href) }
        }
    }

    /** The error of a protected ZIP: from the content protection that claims it, else Forbidden. */
    private suspend fun protectionError(file: File, zip: ZipFile): UserException? {
        for (protection in contentProtections) protection.lockError(file)?.let { return it }
        val licensed = zip.getEntry("META-INF/license.lcpl") != null || zip.getEntry("license.lcpl") != null
        // Font obfuscation alone leaves the content readable.
        val encrypted = zip.bytes("META-INF/encryption.xml")?.let { parseXml(it).descendants("EncryptionMethod") }
            ?.any { it.attr("Algorithm") !in fontObfuscation } == true
        return if (licensed || encrypted) OpeningException.Forbidden() else null
    }

    /** [href] resolved against the ZIP path [base], as an absolute path ("/OEBPS/text/ch1.xhtml#note"). */
    private fun resolve(base: String, href: String): String {
        val uri = URI("file:///" + base.replace(" ", "%20")).resolve(href.replace(" ", "%20"))
        if (uri.scheme != "file") return href
        return uri.path + (uri.rawFragment?.let { "#$it" } ?: "")
    }

    // EPUB

    private suspend fun openEpub(file: File): Publication = ZipFile(file).use { zip ->
        val container = parseXml(zip.bytes("META-INF/container.xml") ?: throw FileNotFoundException("container.xml"))
        val opfPath = container.descendants("rootfile").firstNotNullOf { it.attr("full-path") }
        val opf = parseXml(zip.bytes(opfPath) ?: throw FileNotFoundException(opfPath))
        val meta = opf.child("metadata") ?: throw IllegalArgumentException("OPF without metadata")

        val refines = meta.children("meta").filter { it.attr("refines") != null }
            .groupBy({ it.attr("refines")!!.removePrefix("#") }, { it.attr("property") to it.text })
        fun refined(element: Element, property: String) =
            element.attr("id")?.let { id -> refines[id]?.firstOrNull { it.first == property }?.second }
        fun contributor(element: Element, defaultRole: String?): Contributor {
            val role = element.attr("role", OPF) ?: refined(element, "role") ?: defaultRole
            return Contributor(
                name = element.text,
                sortAs = element.attr("file-as", OPF) ?: refined(element, "file-as"),
                roles = setOfNotNull(role)
            )
        }
        val creators = meta.children("creator", DC).map { contributor(it, "aut") }
        val identifiers = meta.children("identifier", DC)
        val languages = meta.children("language", DC).map { it.text }
        val properties = meta.children("meta").associate { (it.attr("property") ?: it.attr("name")) to (it.attr("content") ?: it.text) }
        val metadata = Metadata(
            identifier = (identifiers.firstOrNull { it.attr("id") == opf.attr("unique-identifier") } ?: identifiers.firstOrNull())?.text,
            title = meta.child("title", DC)?.text ?: file.nameWithoutExtension,
            published = meta.child("date", DC)?.text?.iso8601ToDate(),
            languages = languages,
            subjects = meta.children("subject", DC).map { Subject(name = it.text) },
            authors = creators.filter { "aut" in it.roles }.map { it.copy(roles = it.roles - "aut") },
            contributors = creators.filter { "aut" !in it.roles } + meta.children("contributor", DC).map { contributor(it, null) },
            publishers = meta.children("publisher", DC).map { Contributor(name = it.text) },
            description = meta.child("description", DC)?.text
        )

        val coverId = properties["cover"]
        val items = (opf.child("manifest")?.children("item") ?: emptyList()).mapNotNull { item ->
            val id = item.attr("id") ?: return@mapNotNull null
            val href = item.attr("href") ?: return@mapNotNull null
            val itemProperties = item.attr("properties")?.split(' ') ?: emptyList()
            id to Link(
                href = resolve(opfPath, href),
                type = item.attr("media-type"),
                rels = setOfNotNull(
                    "cover".takeIf { "cover-image" in itemProperties || id == coverId },
                    "contents".takeIf { "nav" in itemProperties }
                )
            )
        }.toMap()
        val spine = opf.child("spine")
        val readingOrder = (spine?.children("itemref") ?: emptyList()).mapNotNull { items[it.attr("idref")] }
        val toc = runCatching { items.values.toList().firstWithRel("contents")?.let { navDocument(zip, it.href) } }.getOrNull()
            ?: runCatching { spine?.attr("toc")?.let { items[it] }?.let { ncx(zip, it.href) } }.getOrNull()
            ?: emptyList()

        val rtl = spine?.attr("page-progression-direction") == "rtl"
        val cjk = languages.firstOrNull()?.substringBefore('-') in setOf("zh", "ja", "ko")
        Publication(
            Manifest(
                metadata = metadata,
                readingOrder = readingOrder,
                resources = items.values.filter { it !in readingOrder },
                tableOfContents = toc
            ),
            type = if (properties["rendition:layout"] == "pre-paginated") Publication.TYPE.FXL else Publication.TYPE.EPUB,
            cssStyle = when {
                cjk && rtl -> "cjk-vertical"
                cjk -> "cjk-horizontal"
                rtl -> "rtl"
                else -> "ltr"
            },
            protectionError = protectionError(file, zip),
            resource = zipResource(file)
        )
    }

    /** The table of contents of an EPUB 3 navigation document, flattened in reading order. */
    private fun navDocument(zip: ZipFile, href: String): List<Link>? {
        val html = parseXml(zip.bytes(href) ?: return null)
        val navs = html.descendants("nav")
        val nav = navs.firstOrNull { it.attr("type", OPS)?.split(' ')?.contains("toc") == true } ?: navs.firstOrNull() ?: return null
        // Nested list items all become siblings here, whereas Readium's EPUB parser keeps the
        // outline, placing sub-entries as children of their parent link.
        return nav.descendants("li").mapNotNull { li ->
            val a = li.child("a") ?: return@mapNotNull null
            Link(href = resolve(href, a.attr("href") ?: return@mapNotNull null), title = a.text)
        }
    }

    /** The table of contents of an EPUB 2 NCX, flattened in reading order. */
    private fun ncx(zip: ZipFile, href: String): List<Link>? {
        val ncx = parseXml(zip.bytes(href) ?: return null)
        return ncx.descendants("navPoint").mapNotNull { point ->
            val src = point.child("content")?.attr("src") ?: return@mapNotNull null
            Link(href = resolve(href, src), title = point.child("navLabel")?.child("text")?.text)
        }
    }

    // PDF

    private fun openPdf(file: File): Publication {
        val href = "/" + file.name
        val (pages, title) = Loader.loadPDF(file).use { it.numberOfPages to it.documentInformation.title }
        return Publication(
            Manifest(
                metadata = Metadata(title = title?.takeIf { it.isNotBlank() } ?: file.nameWithoutExtension, numberOfPages = pages.takeIf { it > 0 }),
                readingOrder = listOf(Link(href = href, type = MediaType.PDF.toString()))
            ),
            resource = { link -> BytesResource { if (link.href == href) file.readBytes() else throw FileNotFoundException(link.href) } }
        )
    }

    // Readium Web Publication / audiobook

    private fun type(mediaType: MediaType): Publication.TYPE = when {
        mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST, MediaType.LCP_PROTECTED_AUDIOBOOK) ->
            Publication.TYPE.AUDIO
        mediaType == MediaType.DIVINA -> Publication.TYPE.DiViNa
        else -> Publication.TYPE.WEBPUB
    }

    /** A manifest file: relative hrefs are resolved against its "self" link, or read beside the file. */
    private fun openManifest(file: File, mediaType: MediaType): Publication {
        val json = JSONObject(file.readText())
        val self = Link.fromJSONArray(json.optJSONArray("links")).firstWithRel("self")?.href
        val manifest = Manifest.fromJSON(json) { href -> self?.let { Href(href, it).string } ?: href }
            ?: throw IllegalArgumentException("Manifest without metadata")
        return Publication(manifest, type = type(mediaType)) { link ->
            val href = link.href.substringBefore('#')
            BytesResource {
                if (href.startsWith("http://") || href.startsWith("https://"))
                    (httpClient ?: throw FileNotFoundException(href)).fetch(HttpRequest(href)).getOrThrow().body
                else
                    File(file.parentFile, href.removePrefix("/")).readBytes()
            }
        }
    }

    /** A ZIP package with manifest.json at its root. */
    private suspend fun openPackage(file: File, mediaType: MediaType): Publication = ZipFile(file).use { zip ->
        val json = JSONObject(String(zip.bytes("manifest.json") ?: throw FileNotFoundException("manifest.json"), Charsets.UTF_8))
        val manifest = Manifest.fromJSON(json) { resolve("", it) } ?: throw IllegalArgumentException("Manifest without metadata")
        Publication(manifest, type = type(mediaType), protectionError = protectionError(file, zip), resource = zipResource(file))
    }

    private companion object {
        const val DC = "http://purl.org/dc/elements/1.1/"
        const val OPF = "http://www.idpf.org/2007/opf"
        const val OPS = "http://www.idpf.org/2007/ops"
        val fontObfuscation = setOf("http://www.idpf.org/2008/embedding", "http://ns.adobe.com/pdf/enc#RC")
    }
}
