/*
 * Serializable holder for one description string, empty by default.
 */
package com.lanredor.android.bean

import java.io.Serializable

class BookMetadataDescriptionBean(
    var description: String = ""
) : Serializable
