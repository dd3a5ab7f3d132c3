/*
 * Chooses candidate links for switching the entity to the requested publication version and
 * reports them to the swapper as an event.
 */
package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.utils.http.isPackaged

internal suspend fun PublicationVersionSwapper.selectLinksCoroutine(version: PublicationVersion) {

    // The entity is already in the requested form, so a Cancel event is raised and no filtering
    // happens.
    if (
        version == PublicationVersion.MANIFEST && entity.mediaType.isRwpm
        || version == PublicationVersion.PACKAGE && entity.mediaType.isPackaged
    ) {
        raise(PublicationVersionSwapper.Event.Cancel)
        return
    }

    val filter = AlternateLinksFilter(this)
    val links = when (version) {
        PublicationVersion.MANIFEST -> filter(RwpmMediaTypeMatcher)
        PublicationVersion.PACKAGE -> filter(LcpOrPackageMediaTypeMatcher)
    }

    raise(PublicationVersionSwapper.Event.SelectedLinks(links))
}
