/*
 * Maps a schema.org type URI, in its http or https form, to one of four media categories, and
 * returns null for null or any other string.
 */
package com.lanredor.android.utils.http

enum class MediaCategory {
    BOOK, AUDIOBOOK, PUBLICATION_ISSUE, MOVIE;
    companion object {
        fun fromSchemaType(value: String?): MediaCategory? {
            // Matching is exact string equality, so a trailing slash or different letter case
            // falls through to null.
            return when (value) {
                "http://schema.org/Book",
                "https://schema.org/Book",
                -> BOOK
                "http://schema.org/Audiobook",
                "https://schema.org/Audiobook",
                -> AUDIOBOOK
                "http://schema.org/PublicationIssue",
                "https://schema.org/PublicationIssue",
                -> PUBLICATION_ISSUE
                "http://schema.org/Movie",
                "https://schema.org/Movie",
                -> MOVIE
                else -> null
            }
        }
    }
}
