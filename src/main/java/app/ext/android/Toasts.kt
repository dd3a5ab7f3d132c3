/*
 * Shows a toast from a Fragment of either library, from a View or from a Context. Every overload
 * forwards to the Context version, which builds the Toast with makeText and shows it at once. Long
 * and short variants differ only in the duration constant, and each takes either a string resource
 * id or ready text.
 */
package app.ext.android

import android.app.Fragment
import android.content.Context
import android.view.View
import android.widget.Toast

public fun androidx.fragment.app.Fragment.showLongToast(resId: Int) {
    // activity!! throws a NullPointerException when the fragment is not attached to an activity,
    // so these androidx variants only work while attached.
    activity!!.showLongToast(resId)
}

public fun androidx.fragment.app.Fragment.showLongToast(text: CharSequence) {
    activity!!.showLongToast(text)
}

public fun androidx.fragment.app.Fragment.showShortToast(resId: Int) {
    activity!!.showShortToast(resId)
}

public fun androidx.fragment.app.Fragment.showShortToast(text: CharSequence) {
    activity!!.showShortToast(text)
}

public fun Fragment.showLongToast(resId: Int) {
    activity.showLongToast(resId)
}

public fun Fragment.showLongToast(text: CharSequence) {
    activity.showLongToast(text)
}

public fun Fragment.showShortToast(resId: Int) {
    activity.showShortToast(resId)
}

public fun Fragment.showShortToast(text: CharSequence) {
    activity.showShortToast(text)
}

public fun View.showLongToast(resId: Int) {
    context.showLongToast(resId)
}

public fun View.showLongToast(text: CharSequence) {
    context.showLongToast(text)
}

public fun View.showShortToast(resId: Int) {
    context.showShortToast(resId)
}

public fun View.showShortToast(text: CharSequence) {
    context.showShortToast(text)
}

public fun Context.showLongToast(resId: Int) {
    // makeText with an id loads the string from resources, so an id that is not a string resource
    // fails here.
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
}

public fun Context.showLongToast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

public fun Context.showShortToast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

public fun Context.showShortToast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
