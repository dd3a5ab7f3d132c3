// Stand-in for Readium's org.readium.r2.shared.publication ContentProtection (not served by any
// registry here; written with the streamer, which is its only user): a protection scheme the
// streamer asks whether it locks a publication file.
package org.readium.r2.shared.publication

import org.readium.r2.shared.UserException
import java.io.File

interface ContentProtection {
    /** The error that keeps [file] locked when this scheme protects it, else null. */
    suspend fun lockError(file: File): UserException?
}
