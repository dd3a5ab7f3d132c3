package com.lanredor.android.ui.dispatcher

import android.app.Activity
import com.lanredor.android.ui.MainActivity

/**
 * Opens MainActivity with the dispatched URI and whether it is an LCP licence, under the extras
 * MainActivity reads back.
 */
class DispatchCallback {

    fun onDispatch(activity: Activity, uri: String, isLcp: Boolean) {
        activity.startActivity(MainActivity.createIntent(activity).putExtra("URI", uri).putExtra("LCP", isLcp))
    }
}
