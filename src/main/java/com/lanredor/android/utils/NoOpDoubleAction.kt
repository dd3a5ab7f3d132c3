/*
 * Holds a Double callback that ignores its argument and does nothing.
 */
package com.lanredor.android.utils

private object NoOpDoubleAction : (Double) -> Unit {
    override fun invoke(double: Double) {
        // NO-OP
    }
}
