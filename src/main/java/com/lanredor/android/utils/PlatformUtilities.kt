package com.lanredor.android.utils

import android.os.Build

object PlatformUtilities {
    /** ACTION_GET_CONTENT with CATEGORY_OPENABLE (the storage access framework) came with KitKat. */
    fun supportsGetContent(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
}
