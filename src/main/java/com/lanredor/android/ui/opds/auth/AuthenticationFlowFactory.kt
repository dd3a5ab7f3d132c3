/*
 * Builds the handler for one entry of an OPDS authentication document, choosing the flow by the
 * entry's type URI: basic, OAuth implicit or OAuth password. createHandler first works out a
 * fallback request from the document's shelf or subscriptions link and prepares a login form from
 * the document's title, logo, register and help links. It then passes these, the shared callback
 * and the HTTP client into the chosen flow. Unknown types, and known types that lack a link or
 * request they need, give null.
 */
package com.lanredor.android.ui.opds.auth

import android.webkit.URLUtil
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest

class AuthenticationFlowFactory(
    private val callback: OpdsAuthHandler.AuthRequestHandler,
    private val httpClient: HttpClient
) : AuthHandlerFactory {

    override fun createHandler(
        document: AuthenticationDocument,
        authentication: AuthenticationDocument.Authentication,
        unauthorizedRequest: HttpRequest?
    ): OpdsAuthHandler? {
        // The shelf link wins over the subscriptions link. With neither, catalogRequest is null,
        // which matters only to basic auth when no rejected request is passed in.
        val catalogRequest = (
            document.links.firstWithRel("http://opds-spec.org/shelf") ?: document.links.firstWithRel(
                "http://opds-spec.org/subscriptions"
            )
            )?.let { link ->
            HttpRequest(link.href)
        }
        // A lambda, so the form is built only by the basic and password flows that show it; the
        // implicit flow never builds one.
        val formProvider = {
            val logo: Link? = document.links.firstWithRel("logo")?.takeIf { URLUtil.isNetworkUrl(it.href) }
            val signup: Link? = document.links.firstWithRel("register")
            val helpLinks: List<Link> = document.links.filter { link ->
                (link.rels.contains("help") && link.mediaType.isHtml)
            }
            OpdsAuthHandler.LoginForm(
                title = document.title,
                description = document.description,
                usernameLabel = authentication.labels.login,
                passwordLabel = authentication.labels.password,
                logoLink = logo,
                registerLink = signup,
                helpLinks = helpLinks
            )
        }
        return when (authentication.type) {
            "http://opds-spec.org/auth/basic" -> {
                // The request that was rejected is retried first, then the catalog request; with
                // neither, no handler can validate credentials, so null is returned.
                val request = unauthorizedRequest ?: catalogRequest ?: return null
                HttpBasicFlow(request, formProvider(), callback, httpClient)
            }
            "http://opds-spec.org/auth/oauth/implicit" -> {
                // A missing authenticate link makes createHandler return null before the flow is
                // built, while a missing refresh link just passes null.
                OAuthImplicitFlow(
                    documentId = document.id,
                    authenticateUrl = authentication.links.firstWithRel("authenticate")
                        ?.href
                        ?: return null,
                    refreshUrl = authentication.links.firstWithRel("refresh")?.href,
                    callback = callback,
                    httpClient = httpClient,
                )
            }
            "http://opds-spec.org/auth/oauth/password" -> {
                // As with the implicit flow, only the authenticate link is required here.
                OAuthPasswordFlow(
                    form = formProvider(),
                    authenticateUrl = authentication.links.firstWithRel("authenticate")
                        ?.href
                        ?: return null,
                    refreshUrl = authentication.links.firstWithRel("refresh")?.href,
                    callback = callback,
                    httpClient = httpClient,
                )
            }
            else -> {
                // The authentication type is not supported.
                null
            }
        }
    }

}
