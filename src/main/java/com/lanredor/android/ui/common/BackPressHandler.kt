/*
 * One-method contract for handling back presses, reporting the outcome as a Boolean.
 */
package com.lanredor.android.ui.common

interface BackPressHandler {
    fun handleBackPress(): Boolean
}
