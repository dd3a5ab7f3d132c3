/*
 * Checks the log helpers: verbose and debug calls write nothing, info and the levels above it
 * write with the thread name appended, an error keeps its throwable, and a lazy message is built
 * only when its level is written.
 */
package app.log

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogKtTest {
    @Test
    fun writesFromInfoUpWithTheThreadAndSkipsLowerLevelsWithoutBuildingTheirText() {
        ShadowLog.clear()
        var built = 0
        verbose("Reader", "not shown")
        debugLazy("Reader", { built++; "not shown" })
        info("Reader", "opened")
        warnLazy("Reader", { "slow page" })
        val failure = IllegalStateException("broken")
        error("Reader", "failed", failure)
        wtf("Reader", "impossible")

        // Zero proves that the skipped debug lambda never ran.
        assertEquals(0, built)
        val logs = ShadowLog.getLogsForTag("Reader")
        assertEquals(listOf(Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT), logs.map { it.type })
        val thread = Thread.currentThread().name
        assertEquals(listOf("opened [thread:$thread]", "slow page [T:$thread]", "failed [thread:$thread]", "impossible [thread:$thread]"),
            logs.map { it.msg })
        assertEquals(failure, logs[2].throwable)
    }
}
