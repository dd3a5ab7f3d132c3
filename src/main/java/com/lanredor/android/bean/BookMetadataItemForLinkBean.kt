/*
 * Serializable title paired with a nullable LinkItem list, null by default.
 */
package com.lanredor.android.bean

import java.io.Serializable

class BookMetadataItemForLinkBean(
    var title: String = "",
    var value: List<LinkItem>? = null
) : Serializable
