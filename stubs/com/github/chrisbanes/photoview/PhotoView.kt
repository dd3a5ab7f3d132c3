// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView, not served by any registry here): shows the
// image like an ImageView, without pinch zoom; the app calls none of its own members.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr)
