package com.lanredor.android.binding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        // The binding classes of the project's sources (tests run from app/ or from the root).
        val dir = listOf("../src/main/java", "src/main/java").map { File(it, "com/lanredor/android/binding") }
            .first { it.isDirectory }
        // The readers' layouts build their navigator fragment through the FragmentFactory EpubActivity and
        // PdfActivity install for an opened publication, so they inflate only inside those screens.
        val readers = setOf("ActivityR2EpubBinding", "ActivityR2PdfBinding")
        val names = dir.list()!!.filter { it.endsWith(".java") }.map { it.removeSuffix(".java") }.minus(readers).sorted()
        assertTrue(names.isNotEmpty())
        // A themed activity (the manifest's AppTheme) with AppCompat's view factory, as the screens inflate.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val failures = names.mapNotNull { name ->
            runCatching {
                val methods = Class.forName("com.lanredor.android.binding.$name").methods.filter { it.name == "inflate" }
                val parent = FrameLayout(activity)
                val binding = methods.firstOrNull { it.parameterTypes.size == 3 }?.invoke(null, inflater, parent, false)
                    ?: methods.firstOrNull { it.parameterTypes.size == 2 }?.invoke(null, inflater, parent)
                    ?: methods.first { it.parameterTypes.size == 1 }.invoke(null, inflater)
                checkNotNull((binding as ViewBinding).root)
            }.exceptionOrNull()?.let { e ->
                val top = (e as? InvocationTargetException)?.targetException ?: e
                val cause = generateSequence(top) { it.cause }.last()
                "$name: $top" + if (cause !== top) " <- $cause" else ""
            }
        }
        assertEquals("bindings that fail to inflate", "", failures.joinToString("\n"))
    }
}
