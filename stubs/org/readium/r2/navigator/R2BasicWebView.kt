// Stand-in for Readium's org.readium.r2.navigator.R2BasicWebView and R2WebView (not served by any
// registry here): web views of a resource page. Nothing is rendered; the user settings sent to a page
// are kept in userProperties.
package org.readium.r2.navigator

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class R2BasicWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    val userProperties = mutableMapOf<String, String>()

    fun setProperty(key: String, value: String) {
        userProperties[key] = value
    }
}

open class R2WebView(context: Context, attrs: AttributeSet? = null) : R2BasicWebView(context, attrs)
