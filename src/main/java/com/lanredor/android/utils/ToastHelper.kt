package com.lanredor.android.utils

import android.content.Context
import androidx.annotation.StringRes
import app.ext.android.showLongToast
import app.ext.android.showShortToast
import org.readium.r2.shared.UserException

/**
 * Toasts that do nothing when there is no context (a detached fragment).
 */
object ToastHelper {
    fun showShort(context: Context?, message: String) {
        context?.showShortToast(message)
    }

    fun showLong(context: Context?, message: String) {
        context?.showLongToast(message)
    }

    /** Shows [messageId] followed by what went wrong, e.g. "Login failed: Unauthorized". */
    fun showError(context: Context?, error: Throwable, @StringRes messageId: Int) {
        context ?: return
        val cause = (error as? UserException)?.getUserMessage(context) ?: error.localizedMessage
        showLong(context, listOfNotNull(context.getString(messageId), cause).joinToString(": "))
    }
}
