/*
 * Reads a resource's bytes and decodes them into an Android Bitmap. Read errors, decoder
 * exceptions and out-of-memory are all returned as a wrapped Resource.Exception failure.
 */
package com.lanredor.android.utils.http

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.util.Try

suspend fun Resource.readBitmap(): Try<Bitmap, Resource.Exception> {
    val result = read()
    return try {
        val bytes = result.getOrThrow()
        Try.success(
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        )
    } catch (e: Exception) {
        Try.failure(Resource.Exception.wrap(e))
    } catch (e: OutOfMemoryError) {
        Try.failure(Resource.Exception.wrap(e))
    }
}
