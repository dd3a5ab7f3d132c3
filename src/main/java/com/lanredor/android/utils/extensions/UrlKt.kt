package com.lanredor.android.utils.extensions

import java.io.File
import java.net.URL

/**
 * Returns the extension of a file behind an URL or `null` if none were found.
 */
val URL.extension: String?
  get() = File(this.path).extension.takeIf { it.isNotBlank() }
