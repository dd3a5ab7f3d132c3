/*
 * Context, activity, fragment and view extensions for dp and pixel conversion, view lookup, layout
 * inflation, media scanning, battery status, camera detection and notification building. Most are
 * thin calls to platform APIs. dpToPx and pxToDp share the displayMetrics property, and every
 * inflate helper funnels into the private inflateLayout.
 */
package app.ext.android

import android.app.Activity
import android.app.Fragment
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import java.io.File

/**
 * Asks the media scanner to scan the given file so that it shows up in media storage.
 **/
fun Context.scanMediaFile(file: File) = MediaScannerConnection.scanFile(
    this,
    arrayOf(file.path),
    null,
    null
)

fun Context.dpToPx(dp: Int): Int {
    val metrics = displayMetrics
    // Multiplying by density and adding 0.5 before truncation rounds to the nearest pixel, so 3 dp
    // at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
    return (dp.toFloat() * metrics.density + 0.5).toInt()
}

inline fun <reified T : View> Activity.findActivityView(id: Int): T =
    findViewById(id)

inline fun <reified T : View> Fragment.findFragmentView(id: Int): T =
    view.findViewById(id)

inline fun <reified T : View> View.findChildView(id: Int): T =
    findViewById(id)

/**
 * Registering a null receiver for the sticky battery broadcast just returns the last battery
 * Intent, or null if none has been sent.
 */
val Context.batteryStatusIntent
    get() = applicationContext.registerReceiver(
        null,
        IntentFilter(
            Intent.ACTION_BATTERY_CHANGED
        )
    )

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

val Context.inflater: LayoutInflater
    get() = LayoutInflater.from(this)

fun Context.resolveDimension(resId: Int): Int {
    val value = TypedValue()
    resources.getValue(resId, value, true)
    // complexToFloat unpacks the stored number without applying its unit, so a 16dp dimension
    // yields 16 rather than a pixel count.
    return TypedValue.complexToFloat(value.data).toInt()
}

/**
 * Whether the device has a back or a front camera
 */
val Context.hasCamera
    get() = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)

/**
 * Inflating with no parent means the XML root's layout parameters are not applied.
 */
fun Context.inflateView(layoutResId: Int): View = inflateLayout(layoutResId, null, false)

fun Context.inflateViewWithParent(layoutResId: Int, parent: ViewGroup): View =
    inflateViewAttached(layoutResId, parent, true)

fun Context.inflateViewAttached(layoutResId: Int, parent: ViewGroup, attachToRoot: Boolean): View =
        inflateLayout(layoutResId, parent, attachToRoot)

private fun Context.inflateLayout(layoutResId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(this).inflate(layoutResId, root, attachToRoot)

fun Context.sendScanBroadcast(uri: Uri) = sendBroadcast(
    Intent(
        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri
    )
)

inline fun Context.buildNotification(func: NotificationCompat.Builder.() -> Unit): Notification =
    NotificationCompat.Builder(this).apply(func).build()

fun Context.pxToDp(px: Int): Int {
    val metrics = displayMetrics
    // Divides by density with the same +0.5 rounding, so 5 px at density 2 gives 2.5 + 0.5 = 3.0,
    // which becomes 3.
    return (px.toFloat() / metrics.density + 0.5).toInt()
}
