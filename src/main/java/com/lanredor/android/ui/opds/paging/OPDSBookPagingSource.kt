/*
 * Feeds the Paging library with publications from an OPDS catalog, using each page's "next" link
 * href as the key for the following load. Each successful load also writes its feed into a state
 * flow that getFeedState exposes.
 */
package com.lanredor.android.ui.opds.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.lanredor.android.ui.opds.OpdsClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithRel
import timber.log.Timber

class OPDSBookPagingSource(
    private val opdsClient: OpdsClient,
    private val url: String,
    private val feedState: MutableStateFlow<Feed?> = MutableStateFlow(null),
) : PagingSource<String, Publication>() {

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Publication> {
        // The first load has no key, so it falls back to the constructor URL; later loads use the
        // previous page's next href.
        val url = params.key ?: this.url
        try {
            val response = opdsClient.get(url)
                .mapFailure { Exception("Failed to load OPDS page at $url", it) }
            val feed = response.getOrThrow().feed
                ?: throw Exception("The OPDS page is not a publications feed, at $url")
            // Overwritten on every page, so after appends it holds the most recently loaded feed,
            // not the first one.
            feedState.value = feed
            return LoadResult.Page(
                data = feed.publications,
                prevKey = null,
                // Paging stops when the next link points back to the current page.
                nextKey = feed.links.firstWithRel("next")
                    ?.href
                    .takeIf { it != url }
            )
        } catch (e: Exception) {
            // Fetch failures and non-publication feeds both end here as an error result for the
            // pager.
            Timber.e(e)
            return LoadResult.Error(e)
        }
    }

    fun getFeedState(): StateFlow<Feed?> = feedState

    // A refresh starts again from the constructor URL.
    override fun getRefreshKey(state: PagingState<String, Publication>): String? = null
}
