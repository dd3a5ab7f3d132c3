// Stand-in for Readium's org.readium.r2.lcp.LcpException (not served by any registry here): the
// errors of the LCP stand-in, whose service always refuses. LicenseStatus tells why a licence is not
// in force, read from the licence's own dates.
package org.readium.r2.lcp

import org.readium.r2.shared.UserException
import java.util.Date

sealed class LcpException(message: String) : UserException(message) {

    /** No licence service is available: nothing protected by LCP can be acquired or opened. */
    class Unavailable : LcpException("LCP-protected publications cannot be opened in this app.")

    sealed class LicenseStatus(message: String) : LcpException(message) {
        class Expired(val end: Date) : LicenseStatus("The licence expired on $end.")
        class NotStarted(val start: Date) : LicenseStatus("The licence starts on $start.")
        class Returned(val date: Date) : LicenseStatus("The publication was returned on $date.")
        class Revoked(val date: Date) : LicenseStatus("The licence was revoked on $date.")
        class Cancelled(val date: Date) : LicenseStatus("The licence was cancelled on $date.")
    }
}
