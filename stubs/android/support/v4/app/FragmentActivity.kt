// Stand-in for the support library's android.support.v4.app.FragmentActivity (its AAR is not on the class path):
// Glide 3.7, built before AndroidX, asks `context instanceof FragmentActivity` in Glide.with(Context). The app's
// activities are AndroidX ones, so no instance of this type exists and Glide takes its android.app.Activity path.
package android.support.v4.app

open class FragmentActivity : android.app.Activity()
