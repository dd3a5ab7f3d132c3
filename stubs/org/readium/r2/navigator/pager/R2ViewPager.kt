// Stand-in for Readium's org.readium.r2.navigator.pager.R2ViewPager (not served by any registry
// here): the pager holding the page views of an EPUB.
package org.readium.r2.navigator.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class R2ViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
