/*
 * Shows a long toast with the user-facing message derived from an HTTP error.
 */
package com.lanredor.android.utils

import org.readium.r2.shared.util.http.HttpException

private suspend fun PublicationVersionSwapper.showRemoteErrorCoroutine(
    error: HttpException
) {
    ToastHelper.showLong(context, error.getUserMessage(context))
}
