// Stand-in for Readium's org.readium.r2.shared.UserException (not served by any registry here):
// an exception whose user-facing message is a string resource, or a plain message.
package org.readium.r2.shared

import android.content.Context
import androidx.annotation.StringRes

open class UserException : Exception {

    @StringRes private val userMessageId: Int
    private val args: Array<out Any?>

    constructor(@StringRes userMessageId: Int, vararg args: Any?, cause: Throwable? = null) : super(cause) {
        this.userMessageId = userMessageId
        this.args = args
    }

    constructor(message: String, cause: Throwable? = null) : super(message, cause) {
        userMessageId = 0
        args = emptyArray()
    }

    /** [includesCauses] appends the message of the cause. */
    open fun getUserMessage(context: Context, includesCauses: Boolean = false): String {
        val text = if (userMessageId != 0) context.getString(userMessageId, *args) else message ?: javaClass.simpleName
        val cause = cause?.takeIf { includesCauses } ?: return text
        val causeText = (cause as? UserException)?.getUserMessage(context, true) ?: cause.localizedMessage
        return if (causeText.isNullOrBlank() || causeText == text) text else "$text: $causeText"
    }
}
