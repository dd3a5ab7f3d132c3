package com.lanredor.android.bean.event

import java.io.File
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

// Event to request the import of an LCP book
data class LCPBookImportEvent(
    val file: File,
    val hashedPassphrase: String? = null,
    val link: Link? = null,
    val publication: Publication? = null
)
