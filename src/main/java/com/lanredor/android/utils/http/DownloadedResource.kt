/*
 * Pairs an HTTP response with the file its body was saved to.
 */
package com.lanredor.android.utils.http

import org.readium.r2.shared.util.http.HttpResponse
import java.io.File

class DownloadedResource(
    val response: HttpResponse,
    val file: File,
)
