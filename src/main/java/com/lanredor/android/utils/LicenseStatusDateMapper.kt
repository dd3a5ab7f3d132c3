/*
 * Maps an exception to a date: only LcpException.LicenseStatus cases yield one, taking the end for
 * Expired and the status date for Returned, Revoked and Cancelled, while NotStarted and every
 * other exception give null.
 */
package com.lanredor.android.utils

import java.util.Date
import org.readium.r2.lcp.LcpException

/**
 * Returns the date carried by a license status exception, if any.
 */
internal object LicenseStatusDateMapper : (Exception?) -> Date? {

    override fun invoke(exception: Exception?): Date? {
        return (exception as? LcpException.LicenseStatus)
            ?.let {
                when (it) {
                    is LcpException.LicenseStatus.Expired -> it.end
                    is LcpException.LicenseStatus.NotStarted -> null
                    is LcpException.LicenseStatus.Returned -> it.date
                    is LcpException.LicenseStatus.Revoked -> it.date
                    is LcpException.LicenseStatus.Cancelled -> it.date
                }
            }
    }

}
