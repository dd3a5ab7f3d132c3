package com.lanredor.android.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import kotlin.reflect.KClass

/**
 * Handles the instancing of Fragments, by looking for registered factories and otherwise
 * falls back to the reflection-based implementation from The Android Framework.
 */
class FragmentFactoryRegistry : FragmentFactory() {

    /**
     * Keyed by Java class name, the same string FragmentManager passes to instantiate.
     */
    private val factories: MutableMap<String, () -> Fragment> = mutableMapOf()

    fun getFactory(kClass: KClass<Fragment>): (() -> Fragment)? = factories[kClass.java.name]

    fun <F: Fragment> registerFactory(kClass: KClass<F>, factory: () -> F) {
        // Registering the same class again replaces the earlier factory.
        factories[kClass.java.name] = factory
    }

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        // Unregistered classes fall back to reflection, which needs a public no-arg constructor.
        return factories[className]?.invoke() ?: super.instantiate(classLoader, className)
    }
}
