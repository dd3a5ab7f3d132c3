/*
 * Hands the launching intent to R2Dispatcher once on creation, ignores any
 * IllegalArgumentException it throws, and finishes the activity in the finally block after
 * dispatch.
 */
package com.lanredor.android.ui.dispatcher

import android.app.Activity
import android.os.Bundle
import com.lanredor.android.utils.Logger

class R2DispatcherActivity: Activity() {
    private val dispatcher = R2Dispatcher(this, DispatchCallback())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.logWarn("R2DispatcherActivity=====")
        try {
            dispatcher.dispatch(intent)
        } catch (e: IllegalArgumentException) {
        }
        finally {
            finish()
        }
    }
}
