/*
 * Extensions that finish or reach the host activity from fragments and views, and restart an
 * activity by relaunching its own intent without animations.
 */
package app.ext.android

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.view.View

@Suppress("DEPRECATION")
fun Fragment.finishActivity() = activity?.finish()

fun androidx.fragment.app.Fragment.finishSupportActivity() = activity?.finish()

/**
 * The cast throws if the view's context is not itself an Activity.
 */
fun View.getActivity() = context as Activity

fun Activity.restartActivity() {
    val thisIntent = intent
    overridePendingTransition(0, 0)
    // Relaunch without the push/pop transition animation
    thisIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    finish()
    overridePendingTransition(0, 0)
    startActivity(thisIntent)
}

val Activity.toActivity: Activity
    get() = this
