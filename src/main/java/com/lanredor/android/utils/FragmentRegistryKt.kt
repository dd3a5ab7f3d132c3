package com.lanredor.android.utils

import androidx.fragment.app.Fragment

/**
 * Contributes a factory for Fragment F.
 *
 * @param factory A factory of that fragment.
 */
inline fun <reified F : Fragment> FragmentFactoryRegistry.add(noinline factory: () -> F) =
    registerFactory(F::class, factory)
