/*
 * Fetches a URL with the app's HTTP client and decides how to open it from the response media
 * type. OPDS or JSON responses are passed to the listener, or open the OPDS screen when there is
 * no listener. Any other type opens in the browser. Fetch failures are logged and reported through
 * the listener's status callback with a user-facing message.
 */
package com.lanredor.android.utils

import android.content.Context
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.extensions.readium.createHttpClient
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import timber.log.Timber

object UrlHandler {

    /**
     * The callbacks report an OPDS feed URL, a load or hold status with an optional publication,
     * and LCP download progress.
     */
    interface PublicationLoadAndHoldListener {
        fun onOpdsUrlLoaded(urlString: String)
        fun onLoadOrHoldStatusCallback(status: String, publication: Publication?, keepButtons: Boolean = false)
        fun onLcpProgress(progress: Double, lcpFilePath: String)
    }

    suspend fun openUrl(context: Context, urlString: String, catalogId: Int?, publicationLoadAndHoldListener: PublicationLoadAndHoldListener?) {
        // The catalog id is passed to client creation so that the request is made in that
        // catalog's context.
        val client = HttpClient.createHttpClient(context, true, catalogId = catalogId)
        client.fetch(HttpRequest(urlString)).onFailure {
            Timber.e(it)
            publicationLoadAndHoldListener?.onLoadOrHoldStatusCallback(it.getUserMessage(context), null)
        }.onSuccess {
            val mediaType = it.response.mediaType
            // Any other media type, such as an HTML page, is handed to the browser even when a
            // listener is present.
            if (mediaType.isOpds || mediaType.isJson) {
                if (publicationLoadAndHoldListener != null) {
                    publicationLoadAndHoldListener.onOpdsUrlLoaded(urlString)
                } else OPDSActivity.start(context, urlString, null)
            } else //Otherwise open in browser
                OPDSUtilities.getInstance(context).openInBrowser(urlString, context)
        }
    }

}
