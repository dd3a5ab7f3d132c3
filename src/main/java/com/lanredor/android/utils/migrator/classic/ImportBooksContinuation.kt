package com.lanredor.android.utils.migrator.classic

import kotlin.jvm.internal.Ref

/**
 * Coroutine block of the books import, reporting the current progress [p] to [progress].
 */
internal class ImportBooksContinuation(
    private val p: Ref.DoubleRef,
    private val progress: (Double) -> Unit
) {
    suspend operator fun invoke(scope: Any?) {
        // Reads p.element at call time, so the latest value is reported.
        progress(p.element)
    }
}
