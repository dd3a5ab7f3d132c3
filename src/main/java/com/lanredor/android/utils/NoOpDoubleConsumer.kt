/*
 * Supplies a Double-accepting function whose invocation has no effect at all.
 */
package com.lanredor.android.utils

private object NoOpDoubleConsumer : (Double) -> Unit {
    override fun invoke(double: Double) {
        // NO-OP
    }
}
