/*
 * A private function object that accepts a Double and does nothing.
 */
package com.lanredor.android.utils.migrator.classic

private object DoubleConsumer : (Double) -> Unit {
    override fun invoke(p1: Double) {}
}
