/*
 * Holds a paging stream of publications for one OPDS url, plus the feed loaded most recently. The
 * Pager builds OPDSBookPagingSource instances that share a single OpdsClient and the same
 * feedState, so each of them can publish the feed it loads, and the screen observes that through
 * feed. The nested factory passes the context and url in, since the view model takes constructor
 * arguments.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.lanredor.android.ui.opds.paging.OPDSBookPagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Publication

class OpdsBooksViewModel(
    context: Context,
    url: String
) : ViewModel() {

    /**
     * Created with allowUserInteraction set to true and no catalog id.
     */
    private val opdsClient = OpdsClient(context, true, null)

    /**
     * Every paging source the factory below builds writes the loaded feed here.
     */
    private val feedState = MutableStateFlow<Feed?>(null)

    val pagingData: Flow<PagingData<Publication>>

    init {
        // Pages of 20 items; cachedIn keeps loaded pages in viewModelScope, so a new collector
        // after a configuration change reuses them instead of reloading.
        pagingData = Pager(
            config = PagingConfig(
                pageSize = 20
            ),
            pagingSourceFactory = { OPDSBookPagingSource(opdsClient, url, feedState) }
        ).flow.cachedIn(viewModelScope)
    }

    /**
     * A read-only view of feedState.
     */
    val feed: StateFlow<Feed?> get() = feedState

    class OpdsBooksViewModelFactory(
        val context: Context,
        val url: String
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other class fails with IllegalAccessException.
            if (modelClass.isAssignableFrom(OpdsBooksViewModel::class.java))
                return OpdsBooksViewModel(context, url) as T
            throw IllegalAccessException("Unknown ViewModel class")
        }
    }
}
