/*
 * Names a source either by a plain string key or by a Readium link.
 */
package com.lanredor.android.bean.config

sealed class Source {

    data class Key(val value: String) : Source()
    data class Link(val link: org.readium.r2.shared.publication.Link) : Source()
}
