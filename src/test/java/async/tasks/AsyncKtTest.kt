/*
 * Tests the async helpers called on any object. The action runs on a worker thread, and its result
 * or error reaches callbacks on the main thread. A delayed action waits for its whole delay, and a
 * target that has finished or been garbage-collected meanwhile gets no callback. Work on other
 * threads posts back to the main looper, so each test drives that looper by hand.
 */
package async.tasks

import android.app.Activity
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AsyncKtTest {

    /**
     * This runs queued main-looper work until done holds or five seconds pass, and the short sleep
     * gives worker threads time to post.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun runsTheActionOnTheExecutorAndDeliversItsOutcomeOnTheMainThread() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val main = Thread.currentThread()
        val seen = mutableListOf<String>()

        activity.submitWithResultDefault({ Thread.currentThread() }, { worker ->
            assertNotEquals(main, worker)
            assertEquals(main, Thread.currentThread())
            seen += "ran"
        }, { seen += "failed" })
        // The action throws, and the exception reaches the bi-callback as its second argument.
        activity.submitWithBiCallbackDefault({ throw IllegalStateException("no file") }) { _: Unit?, error ->
            assertEquals(main, Thread.currentThread())
            seen += error!!.message!!
        }
        idleUntil { seen.size == 2 }
        assertEquals(setOf("ran", "no file"), seen.toSet())

        activity.runDelayedWithCallback(1_000, { 42 }) { seen += "delayed $it" }
        // At 999 ms of simulated time nothing has been delivered, even after the worker has had
        // time to finish; one more millisecond lets the result through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, seen.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        idleUntil { seen.size == 3 }
        assertEquals("delayed 42", seen.last())
    }

    @Test
    fun aTargetThatIsFinishedOrCollectedMeanwhileGetsNoCallback() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // Both actions count down started and then block on release, so each target can be
        // finished or dropped while its work is still running.
        val started = CountDownLatch(2)
        val release = CountDownLatch(1)
        val done = CountDownLatch(2)
        val seen = mutableListOf<String>()

        val finished = controller.get().submitWithResultDefault({ started.countDown(); release.await(); done.countDown() }, { seen += "activity" }, { seen += "error" })
        var target: Any? = Any()
        val collected = WeakReference(target)
        target!!.submitWithResultDefault({ started.countDown(); release.await(); done.countDown() }, { seen += "object" }, { seen += "error" })
        // This drops the only strong reference so the object can be collected, and the
        // WeakReference shows when it has been.
        target = null

        assertTrue(started.await(5, TimeUnit.SECONDS))
        controller.get().finish()
        // Garbage collection is requested up to 50 times until the weak reference clears.
        repeat(50) { if (collected.get() != null) { System.gc(); Thread.sleep(10) } }
        assertEquals(null, collected.get())
        release.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Waiting on the returned future ensures the activity's action has ended before the looper
        // is idled.
        finished.get(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), seen)

        // A plain submission on the finished activity completes its future without running the
        // block.
        controller.get().submitAsyncDefault { seen += "ran" }.get(5, TimeUnit.SECONDS)
        assertEquals(emptyList<String>(), seen)
    }
}
