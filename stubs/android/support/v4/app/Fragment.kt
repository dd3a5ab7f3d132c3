// Stand-in for the support library's android.support.v4.app.Fragment (its AAR is not on the class path): Glide 3.7,
// built before AndroidX, names this type next to FragmentActivity; the app's fragments are AndroidX ones, so no
// instance of it exists.
package android.support.v4.app

open class Fragment
