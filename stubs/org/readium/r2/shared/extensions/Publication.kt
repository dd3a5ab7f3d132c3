// Stand-in for Readium's org.readium.r2.shared.extensions publication hand-over (not served by any registry
// here): Publication is not parcelable, so a process-wide registry keeps it under an id put in the extra.
package org.readium.r2.shared.extensions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.readium.r2.shared.publication.Publication

private const val PUBLICATION_KEY = "org.readium.r2.shared.PublicationId"
private val publications = ConcurrentHashMap<String, Publication>()

private fun register(publication: Publication): String =
    UUID.randomUUID().toString().also { publications[it] = publication }

fun Intent.putPublication(publication: Publication) {
    putExtra(PUBLICATION_KEY, register(publication))
}

fun Bundle.putPublication(publication: Publication) {
    putString(PUBLICATION_KEY, register(publication))
}

/** Hands the publication of [activity]'s intent over to this intent. */
fun Intent.putPublicationFrom(activity: Activity) {
    putExtra(PUBLICATION_KEY, activity.intent.getStringExtra(PUBLICATION_KEY))
}

fun Intent.getPublicationOrNull(activity: Activity?): Publication? =
    getStringExtra(PUBLICATION_KEY)?.let { publications[it] }

fun Bundle.getPublicationOrNull(): Publication? = getString(PUBLICATION_KEY)?.let { publications[it] }

fun Intent.getPublication(activity: Activity?): Publication =
    getPublicationOrNull(activity) ?: throw IllegalStateException("No publication was put in the intent")

/** Releases the publication once [activity] is finishing for good. */
fun Intent.destroyPublication(activity: Activity?) {
    if (activity == null || (activity.isFinishing && !activity.isChangingConfigurations)) {
        getStringExtra(PUBLICATION_KEY)?.let { publications.remove(it) }
    }
}
