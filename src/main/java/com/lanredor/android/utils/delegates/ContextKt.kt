package com.lanredor.android.utils.delegates

import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Helper method for starting a foreground service upgrades to startForegroundService() if the
 * Android version is Oreo or above.
 */
fun Context.startForegroundServiceCompat(intent: Intent) {
  // From Oreo on, the started service must call startForeground() shortly after it starts.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    startForegroundService(intent)
  } else {
    startService(intent)
  }
}
