/*
 * Parses, fetches and queries an OPDS authentication document: a title, an id, optional links and
 * a list of authentication entries, each with a type, login and password labels, and links. The
 * parseJson function needs a non-blank id, a non-blank title and an authentication array, or it
 * returns null. It skips each entry that is unusable and logs why. The parseBytes and
 * fetchAuthenticationDocument functions read UTF-8 bytes, from memory or from an HTTP response,
 * and pass them to parseJson. The selectAuthentication function tries the caller's type first,
 * then each type from OPDSUtilities.getAuthenticationTypes in order, and then the first entry, so
 * with no match in a list [A, B] it returns A.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.http.OPDSProfileMediaType
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.extensions.optNullableString
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.firstWithMediaType
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.fetchWithDecoder
import org.readium.r2.shared.util.logging.ConsoleWarningLogger
import org.readium.r2.shared.util.logging.WarningLogger
import org.readium.r2.shared.util.logging.log
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * When built by parseJson, id and title are never blank, but the authentications list may be
 * empty, because parseJson only logs that case.
 */
public data class AuthenticationDocument(
    val id: String,
    val title: String,
    val description: String? = null,
    val authentications: List<Authentication> = emptyList(),
    val links: List<Link> = emptyList(),
) : Serializable {

    /**
     * One authentication method offered by the server; labels hold the texts shown for the login
     * and password fields and are both null when the JSON has no labels object.
     */
    public data class Authentication(
        val type: String,
        val labels: AuthenticationDocument.Labels = Labels(),
        val links: List<Link> = emptyList(),
    ) : Serializable

    public data class Labels(
        val login: String? = null,
        val password: String? = null,
    ) : Serializable

    /**
     * Finds the authentication information with the given type.
     */
    private fun findAuthentication(type: String): Authentication? =
        authentications.firstOrNull { it.type == type }

    /**
     * Selects an authentication information from known OPDS types, or falls back to the first one.
     */
    fun selectAuthentication(type: String? = null): Authentication? =
        ((listOfNotNull(type) + OPDSUtilities.getAuthenticationTypes())
            .firstNotNullOfOrNull { findAuthentication(it) }
            ?: authentications.firstOrNull())

    /**
     * Gets the first link with the OPDS profile media type.
     */
    fun getFirstMediaTypeLink(): Link? =
        links.firstWithMediaType(MediaType.OPDSProfileMediaType)

    /**
     * Entry points that turn raw JSON, bytes or a URL into an AuthenticationDocument.
     */
    companion object {
        /**
         * Fetches an [AuthenticationDocument] from the given [url].
         */
        public suspend fun fetchAuthenticationDocument(
            context: Context,
            url: String,
        ): Try<AuthenticationDocument, HttpException> =
            HttpClient.createHttpClient(context, opdsAuthentication = false)
                .fetchWithDecoder(HttpRequest(url)) {
                    // A null parse result is thrown as an exception inside the decoder block, so
                    // the fetch does not succeed with an empty document.
                    parseJson(JSONObject(String(it.body, Charsets.UTF_8)))
                        ?: throw Exception("Invalid Authentication Document response")
                }

        // Returns null either when the bytes are not a valid JSON object, because the JSONObject
        // constructor throws and the error is logged, or when parseJson rejects the document.
        fun parseBytes(
            json: ByteArray,
            warnings: WarningLogger? = ConsoleWarningLogger()
        ): AuthenticationDocument? =
            try {
                parseJson(JSONObject(String(json, Charsets.UTF_8)), warnings)
            } catch (e: Exception) {
                warnings?.log(
                    AuthenticationDocument::class.java,
                    "Malformed response: ${e.toString()}"
                )
                null
            }

        // Returns null only when a required field is missing; otherwise it returns a document,
        // even one with zero valid authentications.
        fun parseJson(
            json: JSONObject,
            warnings: WarningLogger? = ConsoleWarningLogger()
        ): AuthenticationDocument? {
            val id = json.optNullableString("id")
            val title = json.optNullableString("title")
            val authentication: JSONArray? = json.optJSONArray("authentication")

            // isNullOrBlank also rejects whitespace-only values such as " ", and an authentication
            // value that is not an array reads as null here.
            if (id.isNullOrBlank() || title.isNullOrBlank() || authentication == null) {
                warnings?.log(
                    AuthenticationDocument::class.java,
                    "[id], [title] and [authentication] are required",
                    json
                )
                return null
            }

            val authentications = mutableListOf<Authentication>()
            // Each entry is checked on its own, so a bad entry drops only itself: with three
            // entries and the second invalid, two are kept.
            for (index in 0 until authentication.length()) {
                try {
                    // getJSONObject throws when the element is not an object; the catch below logs
                    // it and moves on to the next index.
                    val obj = authentication.getJSONObject(index)
                    val type = obj.optNullableString("type")
                    if (type.isNullOrBlank()) {
                        warnings?.log(Authentication::class.java, "[type] is required", obj)
                        continue
                    }

                    val labels = obj.optJSONObject("labels")
                    val links: List<Link> = Link.fromJSONArray(obj.optJSONArray("links"), warnings = warnings)

                    // OAuth links need an authenticate link.
                    if (
                        listOf(
                            "http://opds-spec.org/auth/oauth/implicit",
                            "http://opds-spec.org/auth/oauth/password"
                        ).contains(type) &&
                        links.firstWithRel("authenticate") == null
                    ) {
                        // An OAuth entry without an authenticate link is dropped rather than kept
                        // as incomplete.
                        warnings?.log(
                            Authentication::class.java,
                            "OAuth Authentication Flow without an authenticate link",
                            obj
                        )
                        continue
                    }

                    authentications.add(
                        Authentication(
                            type = type,
                            labels = Labels(
                                login = labels?.optNullableString("login"),
                                password = labels?.optNullableString("password")
                            ),
                            links = links
                        )
                    )
                } catch (e: Exception) {
                    // The whole document is logged here because obj may not have been read when
                    // the exception happened.
                    warnings?.log(
                        Authentication::class.java,
                        e.localizedMessage ?: e.toString(),
                        json
                    )
                }
            }

            // An empty list is only warned about; the document is still returned below.
            if (authentications.isEmpty()) {
                warnings?.log(
                    AuthenticationDocument::class.java,
                    "No valid Authentication object in the Authentication Document",
                    json
                )
            }

            return AuthenticationDocument(
                id = id,
                title = title,
                description = json.optNullableString("description"),
                authentications = authentications,
                links = Link.fromJSONArray(json.optJSONArray("links")),
            )
        }
    }
}
