package com.lanredor.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.lanredor.android.R

/**
 * Launch a url in a Custom Tab
 */
internal object CustomTabLauncher {


    /**
     * Open a url in a Custom Tab
     *
     * @param url the url to load
     * @param context the activity context
     *
     * @return true if the url is launched in a Custom Tab, false otherwise
     */
    fun openCustomTab(url: String?, context: Context): Boolean {

        // Null or empty urls are rejected without building an intent.
        if (url.isNullOrEmpty()) {
            return false
        }

        try {

            // 1. Create a Custom Tabs intent with color customization
            val builder = CustomTabsIntent.Builder().apply {
                setToolbarColor(ContextCompat.getColor(context, R.color.white))
                // The close icon is only replaced when the bitmap loads; otherwise the default
                // icon is kept.
                BitmapUtils.loadDrawableBitmap(context, R.drawable.ic_back_toolbar)?.let {
                    setCloseButtonIcon(it)
                }
            }
            val customTabsIntent = builder.build()

            // 2. Launch the url in a Custom Tab
            customTabsIntent.launchUrl(context, Uri.parse(url))

            return true

        } catch (ane: ActivityNotFoundException) {
            // Returns false when no installed app can handle the intent; other exceptions
            // propagate.
            ane.printStackTrace()
            return false
        }
    }
}
