/*
 * Collects mutable, nullable publication metadata such as title, subjects, description, cover,
 * creator, series and rights, plus a sample flag that defaults to false.
 */
package com.lanredor.android.bean

import android.graphics.Bitmap
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Subject

class MetadataModel {
    var title: String? = null
    var subjects: List<Subject>? = null
    var description: String? = null
    var coverPath: String? = null
    var coverPathIdName: String? = null
    /**
     * Keeps a cover image in memory, next to the two cover path strings.
     */
    var coverBitmap: Bitmap? = null
    var creator: String? = null
    var publisher: String? = null
    /**
     * The series index is stored as a string, not as a number.
     */
    var series_index: String? = null
    var identifier: String? = null
    var source: String? = null
    var rights: String? = null
    var language: String? = null
    var rating: String? = null
    /**
     * Collection and series are lists of Contributor objects rather than plain strings.
     */
    var collection: List<Contributor>? = null
    var series: List<Contributor>? = null
    var sample: Boolean = false
}
