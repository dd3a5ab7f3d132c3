/*
 * Pairs a name with an optional link href and an optional position.
 */
package com.lanredor.android.bean

import java.io.Serializable

class LinkItem(var name: String = "", var linkHref: String? = null,var position: Double? = null) : Serializable
