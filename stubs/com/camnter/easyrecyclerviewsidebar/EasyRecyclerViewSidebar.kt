// Stand-in for com.camnter.easyrecyclerviewsidebar's EasyRecyclerViewSidebar and EasyFloatingImageView
// (EasyRecyclerViewSidebar, not served by any registry here): plain views so layouts inflate them; the app calls
// none of their own members.
package com.camnter.easyrecyclerviewsidebar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class EasyRecyclerViewSidebar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr)

class EasyFloatingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr)
