/*
 * A singleton helper for OPDS catalogs built on Readium Link and Publication objects. It
 * classifies links by rel and media type, picks cover, sample, search, entry and return links, and
 * formats contributor names, languages and prices for display. openLink sends a tapped link to one
 * handler: catalog navigation, browser or external view, borrow handling through UrlHandler, LCP
 * license import, or publication download. openCatalog uses the catalog's stored type. When no
 * type is stored, it probes the catalog URL over HTTP and caches the media type in the database
 * before opening the catalog.
 */
package com.lanredor.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.http.isOpdsAcquisition
import com.lanredor.android.utils.http.lcpHashedPassphrase
import com.lanredor.android.utils.extensions.readium.createHttpClient
import java.net.URLEncoder
import java.text.NumberFormat
import kotlinx.coroutines.launch
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.images
import org.readium.r2.shared.util.Href
import org.readium.r2.shared.util.URITemplate
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * The constructor is private, so instances come only from getInstance. mContext is the Context
 * from the first getInstance call, and getLinkTypeId and openCatalog's default argument read it.
 */
class OPDSUtilities private constructor(private val mContext: Context) {

    /**
     * Returns whether this link is a borrow acquisition link.
     */
    private fun isBorrow(link: Link): Boolean {
        return link.rels.contains(REL_BORROW)
    }

    /**
     * Rel matching is exact string equality against the link's rel set, so a longer rel such as
     * the borrow or buy acquisition rels never counts as the plain rel it starts with.
     */
    private fun hasRel(link: Link, rel: String): Boolean {
        return link.rels.contains(rel)
    }

    /**
     * Returns whether this link is a related link.
     */
    private fun isRelated(link: Link): Boolean {
        return hasRel(link, REL_RELATED)
    }

    /**
     * Returns whether this link is a replies link.
     */
    private fun isReplies(link: Link): Boolean {
        return hasRel(link, REL_REPLIES)
    }

    fun openInBrowser(url: String, context: Context) {
        CustomTabLauncher.openCustomTab(url, context)
    }

    /**
     * The method returns without action when the fragment has no activity or the link is null. The
     * when branches are tried in order and only the first match runs. An OPDS-typed link therefore
     * navigates even if it carries a borrow rel. A link that matches no branch is ignored.
     */
    fun openLink(fragment: Fragment, link: Link?, sourcelink: Link?, publication: Publication?, publicationLoadAndHoldListener: UrlHandler.PublicationLoadAndHoldListener?) {
        val activity = fragment.activity ?: return

        val link = link ?: return
        val navigateUrl = link.href ?: return

        when {
            // Navigation link
            link.mediaType.isOpds -> {
                OPDSActivity.start(activity, navigateUrl, null)
            }
            // opds_html_provisioning
            link.mediaType.isHtml -> {
                // HTML acquisition links go to an ACTION_VIEW intent so another app can handle
                // them; other HTML pages open in a custom tab.
                if (link.isOpdsAcquisition) {
                    openExternally(link, activity)
                } else {
                    openInBrowser(navigateUrl, activity)
                }
            }
            // Borrow link
            isBorrow(link) -> {
                val available = link.properties.availability?.state != Availability.State.UNAVAILABLE
                // The launch is tied to the fragment's view lifecycle, so it is cancelled when the
                // view is destroyed; reading viewLifecycleOwner requires the view to exist.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    UrlHandler.openUrl(
                        activity,
                        navigateUrl,
                        null,null)
                }
            }
            // This check comes before the generic publication branch, so a matching link takes the
            // LCP import path with the hashed passphrase from its properties. The originating
            // source link and publication are passed along too.
            isLcpLicense(link) -> {
                Logger.logInfo("lcp link href======${link.href}")
                // lcp_link
                FileDownloadUtilities.getInstance(activity)
                    .downloadAndImportLCPFile(activity, link.href, link.properties.lcpHashedPassphrase,publicationLoadAndHoldListener,publication,sourcelink)
            }
            // Acquisition link
            link.mediaType.isPublication -> {
                Logger.logInfo("link href======${link.href}")
                FileDownloadUtilities.getInstance(activity).requestPermissionAndDownload(link,publication,fragment)

            }
        }
    }

    /**
     * Uses equality, not matches. OPDS 1 feeds and entries map to the opds_one resource integer.
     * OPDS 2 feeds and publications, authentication documents and plain JSON map to opds_two. Any
     * other type, or null, gives null.
     */
    fun getLinkTypeId(mediaType: MediaType?): Int? {
        return if ( mediaType == MediaType.OPDS1 ||  mediaType == MediaType.OPDS1_ENTRY) {
            mContext.resources.getInteger(R.integer.link_type_opds_one)
        } else if (mediaType == MediaType.OPDS2 || mediaType == MediaType.OPDS2_PUBLICATION || mediaType == MediaType.OPDS_AUTHENTICATION || mediaType == MediaType.JSON) {
            mContext.resources.getInteger(R.integer.link_type_opds_two)
        } else  {
            null
        }
    }

    fun findSampleLink(links: List<Link>): Link? {
        return links.firstWithRel(REL_SAMPLE)
    }

    /**
     * Images are checked in this order: the first image whose width is exactly 260 wins at once.
     * Otherwise the last image of width 110 is used, because the loop keeps overwriting it. Then
     * any first image, then the first publication link carrying the image or cover rel. Example:
     * widths [110a, 300, 110b] give 110b.
     */
    fun findCoverLink(publication: Publication): Link? {
        var hasFallbackImage = false
        var fallbackImage: Link? = null
        // Select image by width if link has width metadata
        for (link in publication.images) {
            val width = link.width
            if (width != null && width == 260) {
                return link
            } else {
                if (width != null && width == 110) {
                    hasFallbackImage = true
                    fallbackImage = link
                }
            }
        }

        // If not found, select the image with the fallback width
        if (hasFallbackImage && fallbackImage != null) {
            return fallbackImage
        }

        fallbackImage = publication.images.firstOrNull()
        if (fallbackImage != null) {
            return fallbackImage
        }

        // If not found, select by any supported rel
        for (l in publication.links) {
            // Each link is tested for image and then cover before moving on, so link order decides
            // the winner, not rel priority.
            if (l.rels.contains(REL_IMAGE)) {
                return l
            } else if (l.rels.contains(REL_COVER)) {
                return l
            }
        }

        return publication.linkWithRel("cover")
    }

    /**
     * Joins names with a bare comma and no space, so ["A", "B"] gives "A,B", and an empty list
     * gives "".
     */
    fun joinContributorNames(contributors: List<Contributor>): String {
        var names = StringBuilder()

        for (contributor in contributors) {
            names.append(contributor.name + ",")
        }

        if (names.isNotEmpty()) {
            // Drops the comma added after the last name.
            names = names.deleteCharAt(names.length - 1)
        }

        return names.toString()
    }

    /**
     * Same joining as joinContributorNames, but codes are turned into display names through
     * UiHelper, and an empty input list returns null instead of "".
     */
    fun joinLanguages(context: Context,language:List<String>):String?
    {
        var languageName = StringBuilder()
        for (languageCode in language) {

            languageName.append(UiHelper.getLanguageName(context,languageCode) + ",")

        }
        if (languageName.isNotEmpty()) {
            languageName = languageName.deleteCharAt(languageName.length - 1)
        }

        if (languageName.isNotEmpty()) {
            return languageName.toString()
        }else{
            return  null
        }
    }

    /**
     * Formats with the German currency format (decimal comma and euro sign). If formatting throws,
     * it falls back to Double.toString, e.g. "4.5".
     */
    fun formatPrice(price: Double): String {
        return try {
            val numberFormat:NumberFormat = NumberFormat.getCurrencyInstance(java.util.Locale.GERMANY)
            numberFormat.format(price)
        } catch (e: Exception) {
            price.toString()
        }
    }

    fun findOpdsLink(links: List<Link>): Link? {
        return links.firstOrNull { it.mediaType.matches(MediaType.OPDS2) }
    }

    fun findReturnLink(links: List<Link>): Link? {
        return links.firstOrNull { hasRel(it, REL_RETURN) }
    }

    fun findSearchLink(links: List<Link>): Link? {
        // Both conditions are required: an OPDS 2 media type and the search rel.
        return links.firstOrNull { it.mediaType.matches(MediaType.OPDS2) && it.rels.contains(REL_SEARCH) }
    }

    fun buildSearchUrl(baseUrl: String, link: Link, queryString: String): String {
        val href = link.href
        var template = href

        // remove template
        if (template.indexOf("{?") != -1) {
            // "{?" is removed before "?" because cutting at "?" first would leave a dangling "{"
            // at the end of the template.
            template = template.substring(0, template.indexOf("{?"))
        }

        // remove query
        if (template.indexOf("?") != -1) {
            template = template.substring(0, template.indexOf("?"))
        }

        var base = baseUrl
        // The base URL's own query is dropped so it does not affect how the relative href
        // resolves.
        if (base.indexOf("?") != -1) {
            base = base.substring(0, base.indexOf("?"))
        }

        val url = if (!href.startsWith("http")) Href(href, base).string else template

        // A template left in a relative href is expanded with the query; otherwise the query is
        // appended. Either way the query is encoded.
        if (url.contains("{")) return URITemplate(url).expand(mapOf("query" to queryString))
        return url + "?query=" + URLEncoder.encode(queryString, "UTF-8")
    }

    /**
     * Returns the first link that has the self rel, or the alternate rel together with the OPDS 1
     * entry media type.
     */
    fun findEntryLink(links: List<Link>): Link? {
        return links.firstOrNull { it.rels.contains(REL_SELF) || (
                    it.rels.contains(REL_ALTERNATE) && it.mediaType.matches(MediaType.OPDS1_ENTRY)
                ) }
    }

    /**
     * Mirrors findCoverLink with the widths swapped: width 110 wins at once and the last width-260
     * image is the fallback. It returns hrefs. The rel stage tests the thumbnail rel before cover
     * on each link, and it returns null when nothing matches.
     */
    fun getCoverUrl(publication: Publication): String? {
        var hasFallbackImage = false
        var fallbackImage: Link? = null
        // Select image by width if link has width metadata
        for (link in publication.images) {
            val width = link.width
            if (width != null && width == 110) {
                return link.href
            } else {
                if (width != null && width == 260) {
                    hasFallbackImage = true
                    fallbackImage = link
                }
            }
        }

        // If not found, select the image with the fallback width
        if (hasFallbackImage && fallbackImage != null) {
            return fallbackImage.href
        }

        fallbackImage = publication.images.firstOrNull()
        if (fallbackImage != null) {
            return fallbackImage.href
        }

        // If not found, select by any supported rel
        for (l in publication.links) {
            if (l.rels.contains("http://opds-spec.org/image/thumbnail")) {
                return l.href
            } else if (l.rels.contains(REL_COVER)) {
                return l.href
            }
        }

        return null
    }

    /**
     * A null link gives false. Only the exact generic acquisition rel counts, so borrow, buy or
     * sample rels alone do not. An OPDS 1 media type whose kind parameter is "acquisition" also
     * counts.
     */
    fun isAcquisition(link: Link?): Boolean {
        if (link != null) {
            if (link.rels.contains(REL_ACQUISITION)) {
                return true
            } else if (link.mediaType.matches(MediaType.OPDS1) && (link.mediaType.parameters["kind"] == "acquisition")) {
                return true
            }
        }
        return false
    }

    fun isSample(link: Link): Boolean {
        return hasRel(link, REL_SAMPLE)
    }

    /**
     * Decides by media type alone, unlike isAudiobookManifest, which also needs the acquisition
     * rel.
     */
    fun isAudiobook(link: Link): Boolean {
        return link.mediaType.matches(MediaType.READIUM_AUDIOBOOK)
    }

    fun isAudiobookManifest(link: Link): Boolean {
        return (link.rels.contains(REL_ACQUISITION) &&
                link.mediaType.matches(MediaType.READIUM_AUDIOBOOK_MANIFEST))
    }

    /**
     * openLink uses this to route license documents into LCP import; both the acquisition rel and
     * the license media type are required.
     */
    fun isLcpLicense(link: Link): Boolean {
        return link.rels.contains(REL_ACQUISITION) &&
                link.mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT)
    }

    /**
     * Returns whether this titled link points to related content (related, recommended, featured,
     * same author or series, author pages or replies).
     */
    fun isRelationLink(link: Link?): Boolean {
        val mediaType = link?.mediaType
        val title = link?.title
        // Links without a title or media type never count.
        if (link != null && title != null && mediaType != null) {
            // The related rel counts only for HTML, OPDS or publication types. The recommended,
            // featured, same-author and same-series rels count for any type.
            if (isRelated(link) && (mediaType.isHtml || mediaType.isOpds || mediaType.isPublication)) {
                return true
            }
            if (hasRel(link, REL_RECOMMENDED) || hasRel(link, REL_FEATURED)
                || hasRel(link, REL_SAME_AUTHOR) || hasRel(link, REL_SAME_SERIES)) {
                return true
            }
            if (mediaType.isHtml || mediaType.isOpds) {
                // These literal rels are matched case-sensitively and only for HTML or OPDS links;
                // replies counts only for HTML.
                if (hasRel(link, "Author Search")) {
                    return true
                }
                if (hasRel(link, "All Romance Ebooks")) {
                    return true
                }
                if (hasRel(link, "authorprofile")) {
                    return true
                }
                if (hasRel(link, "author")) {
                    return true
                }
                if (hasRel(link, "author1")) {
                    return true
                }
            }
            return isReplies(link) && mediaType.isHtml
        }
        return false
    }

    companion object {

        /**
         * Holds the shared instance and its first Context for as long as the class stays loaded;
         * later getInstance calls ignore their context.
         */
        @SuppressLint("StaticFieldLeak")
        private var mInstance: OPDSUtilities? = null

        const val REL_IMAGE = "http://opds-spec.org/image"
        const val REL_IMAGE_THUMBNAIL = "http://opds-spec.org/image/thumbnail"
        const val REL_COVER = "cover"
        const val REL_SELF = "self"
        const val REL_ALTERNATE = "alternate"
        const val REL_ACQUISITION = "http://opds-spec.org/acquisition"
        const val REL_BUY = "http://opds-spec.org/acquisition/buy"
        const val REL_SAMPLE = "http://opds-spec.org/acquisition/sample"
        const val REL_BORROW = "http://opds-spec.org/acquisition/borrow"
        const val REL_SUBSCRIBE = "http://opds-spec.org/acquisition/subscribe"
        const val REL_CATALOG = "http://opds-spec.org/catalog"
        const val REL_NEXT = "next"
        const val REL_SEARCH = "search"
        const val REL_RECOMMENDED = "http://opds-spec.org/recommended"
        const val REL_RELATED = "related"
        const val REL_REPLIES = "replies"
        const val REL_RETURN = "return"
        const val REL_FEATURED = "http://opds-spec.org/featured"
        const val REL_SAME_AUTHOR = "http://www.feedbooks.com/opds/same_author"
        const val REL_SAME_SERIES = "http://www.feedbooks.com/opds/same_series"
        const val REL_SHELF = "http://opds-spec.org/shelf"
        const val REL_SUBSCRIPTIONS = "http://opds-spec.org/subscriptions"

        private const val AUTH_OAUTH_PASSWORD = "http://opds-spec.org/auth/oauth/password"
        private const val AUTH_OAUTH_IMPLICIT = "http://opds-spec.org/auth/oauth/implicit"
        private const val AUTH_BASIC = "http://opds-spec.org/auth/basic"
        /**
         * The order is implicit OAuth, password OAuth, then basic; getAuthenticationTypes returns
         * this same list.
         */
        private val AUTH_TYPES = listOf(AUTH_OAUTH_IMPLICIT, AUTH_OAUTH_PASSWORD, AUTH_BASIC)

        fun getAuthenticationTypes(): List<String> {
            return AUTH_TYPES
        }

        /**
         * Checks once without the lock and again inside it, so only the first caller to reach the
         * lock constructs the instance.
         */
        fun getInstance(context: Context): OPDSUtilities {
            if (mInstance == null) {
                synchronized(OPDSUtilities::class.java) {
                    if (mInstance == null) {
                        mInstance = OPDSUtilities(context)
                    }
                }
            }
            return mInstance!!
        }
    }

    fun openExternally(link: Link, activity: FragmentActivity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link.href)
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException, and
        // this method does not catch it.
        activity.startActivity(intent)
    }

    /**
     * When the catalog has a stored type, no network call is made. Otherwise the href is fetched
     * with a client configured for this catalog id. OPDS 1 and 2 catalogs open in OPDSActivity and
     * HTML opens in a custom tab; any other type does nothing.
     */
    suspend fun openCatalog( catalog: Catalog, context: Context = mContext) {
        val type = catalog.catalogType ?: run {
            val client =
                HttpClient.createHttpClient(
                    context,
                    true,
                    catalogId = catalog.id
                )
            val request = HttpRequest(catalog.href)

            // Only the response's media type string is kept from the fetch.
            val response =  client.fetch(request).map { it.response.mediaType.toString() }

            // A failed fetch throws here to the caller before the database update, so no type is
            // cached and the next call probes again.
            val mediaType =  response.getOrThrow()
            // Persisting the probed type lets later calls skip the network request.
            CantookDatabase.getDatabase(context).catalogDao().updateType(catalog.id, mediaType)
            Catalog.Type.fromMediaType(mediaType)
        }

        when (type) {
            Catalog.Type.OPDS1, Catalog.Type.OPDS2 -> {
                OPDSActivity.start(context, catalog.href, null)

            }
            Catalog.Type.HTML -> {
                openInBrowser(catalog.href,context)
            }
            else->{}
        }
    }
}
