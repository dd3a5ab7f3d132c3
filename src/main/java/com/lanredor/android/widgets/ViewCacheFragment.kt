/*
 * Fragment with no behavior of its own; create returns a new instance on every call.
 */
package com.lanredor.android.widgets

import android.content.Context
import androidx.fragment.app.Fragment

class ViewCacheFragment : Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(context: Context): ViewCacheFragment {
            return ViewCacheFragment()
        }
    }
}
