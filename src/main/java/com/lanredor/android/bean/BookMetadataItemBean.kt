/*
 * Serializable title and value string pair, both empty by default.
 */
package com.lanredor.android.bean

import java.io.Serializable

class BookMetadataItemBean(
    var title: String = "",
    var value: String = ""
) : Serializable
