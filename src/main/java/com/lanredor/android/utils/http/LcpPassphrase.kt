/*
 * Turns the Base64 LCP hashed passphrase stored in publication properties into a lowercase hex
 * string, or null when absent.
 */
package com.lanredor.android.utils.http

import android.util.Base64
import org.readium.r2.shared.publication.Properties

val Properties.lcpHashedPassphrase: String?
    get() {
        val lcpHashedPassphrase = this["lcp_hashed_passphrase"] as? String ?: return null
        val byteArray = Base64.decode(lcpHashedPassphrase, 0)
        // Each byte becomes two hex digits, and %02x on a negative Byte still gives two, e.g. -1
        // gives ff.
        return byteArray.joinToString("") { "%02x".format(it) }
    }
